/*
 * An invisible scene that refreshes ruby data through saveDataManager.updateRubyInfo before the
 * balance dialog is shown. On success it queues a RubyConfirmationDialog; on failure it queues a
 * NetworkErrorDialog unless two or more popups are already queued. In both cases the scene closes
 * right away, and its closeScene also closes the menu that opened it.
 */
package com.quatera.school.scene.ruby;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.menu.MenuScene;

public class RubyConfirmationScene extends SceneObject {
    private final MenuScene menu;

    public RubyConfirmationScene(final RootStage rootStage, final MenuScene menu) {
        super(rootStage);
        this.menu = menu;
        // The menu's animation setting is copied here and later passed on to whichever dialog is
        // queued.
        this.useAnimation = menu.useAnimation;
    }

    @Override
    protected void init(final Group parent) {
        // Hiding fill keeps the scene itself from drawing its background.
        fill.setVisible(false);
        rootStage.saveDataManager.updateRubyInfo(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                RubyConfirmationDialog dialog = new RubyConfirmationDialog(rootStage) {
                    @Override
                    public void onOk() {
                        // The dialog's OK goes through this scene's closeScene, so it also calls
                        // closeScene on the menu.
                        RubyConfirmationScene.this.closeScene();
                    }
                };
                dialog.useAnimation = useAnimation;
                dialog.showQueue();
                closeScene();
            }

            @Override
            public void onFailure(int status) {
                // When two or more popups are already queued, no error dialog is added and the
                // scene simply closes.
                if (rootStage.popupLayer.getQueueSize() >= 2) {
                    closeScene();
                    return;
                }
                NetworkErrorDialog errorDialog = new NetworkErrorDialog(rootStage);
                errorDialog.useAnimation = useAnimation;
                errorDialog.showQueue();
                closeScene();
            }
        });
    }

    @Override
    public void closeScene() {
        // The scene closes itself first and then closes the menu it was opened from.
        super.closeScene();
        menu.closeScene();
    }

    @Override
    protected boolean onBack() {
        return false;
    }

    @Override
    protected void dispose() {
    }
}
