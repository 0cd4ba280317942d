/*
 * Scene wrapping AwardClearPane for one award id over the farm scene. While the popup runs, the
 * scene ignores touch and hides the farm's icon-layer buttons. When counting starts, onShow
 * upgrades the award's stored clear status and shows the menu badge. onHide restores the buttons
 * and closes the scene; the back key also restores them.
 */
package com.quatera.school.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.entity.staticdata.AwardHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.farm.FarmScene;

public class AwardClearScene extends SceneObject {
    private final AwardItemModel model;
    private final FarmScene farmScene;
    private AwardClearPane pane;

    public AwardClearScene(RootStage rootStage, FarmScene farmScene, int awardId) {
        super(rootStage);
        this.model = new AwardItemModel(AwardHolder.INSTANCE.findById(awardId), rootStage.gameData, true);
        this.farmScene = farmScene;
    }


    @Override
    protected void init(Group mainLayer) {
        this.setTouchable(Touchable.disabled);

        mainLayer.addActor(pane = new AwardClearPane(rootStage, model) {
            @Override
            public void onShow(AwardItemModel model) {
                apply(model);
            }

            @Override
            public void onHide(AwardItemModel model) {
                farmScene.iconLayer.showButtons(true);
                closeScene();
            }
        });
        // Offset up by PANE_HEIGHT, the same distance the pane's opening moveBy travels down.
        PositionUtil.setAnchor(pane, Align.top, 0, AwardClearPane.PANE_HEIGHT);
        // Restored either in onHide or in onBack.
        farmScene.iconLayer.showButtons(false);
    }

    @Override
    protected boolean onBack() {
        // Returns true after restoring the buttons, marking the back press as handled.
        super.onBack();
        farmScene.iconLayer.showButtons(true);
        return true;
    }

    @Override
    protected void dispose() {
        pane.dispose();
    }

    private void apply(AwardItemModel model) {
        CollectionManager.upgradeAwardClearStatus(rootStage.gameData, model.award.id);
        farmScene.iconLayer.showMenuBadge(true);
    }
}
