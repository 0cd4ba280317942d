/*
 * Shows a splash screen with a full-size background fill, a centered logo texture and a title
 * image anchored near the bottom margin. After a 0.3 second delay it calls
 * ResourceManager.afterLogo and sets the onFinish callback. From then on, each act frame hands
 * that callback to ResourceManager.waitAssets. The callback runs its body once, guarded by
 * swichingScene. It installs a hidden LoadingLayer on the root stage, then goes to the title scene
 * if the saved data says the opening movie was played, and to the movie scene otherwise.
 */
package com.quatera.school.scene.logo;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.LoadingLayer;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;

public class LogoScene extends SceneObject {

    /**
     * Stays null until the delayed action fires, so act does nothing but super.act during the
     * first 0.3 seconds.
     */
    private Runnable onFinish;
    /**
     * Set on the first run of onFinish, because act passes the same callback to waitAssets on
     * every frame after the delay. Without it a second loading layer and a second transition could
     * start.
     */
    private boolean swichingScene;

    public LogoScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group parent) {
        FillRectObject background = new FillRectObject(1, 1, 1, 1);
        background.setSize(getParent().getWidth(), getParent().getHeight());
        parent.addActor(background);

        Texture logo = rootStage.assetManager.get("poppin.png", Texture.class);
        // Linear filtering smooths the texture, which is drawn at 1.5 times its size.
        logo.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        Image iconImageView = new Image(logo);
        iconImageView.setScale(1.5f);
        parent.addActor(iconImageView);
        PositionUtil.setCenter(iconImageView, 0, 0);

        TextureAtlas atlas = rootStage.assetManager.get("image/title.txt");

        AtlasRegion learnningGear = atlas.findRegion("title_letter_C");
        AtlasImage title = new AtlasImage(learnningGear);
        title.setScale(0.75f);
        parent.addActor(title);
        // The vertical offset is the content area's bottom margin plus 2.
        PositionUtil.setAnchor(title, 4, 0, rootStage.getEnvironment().getContentAreaMargin().getBottom() + 2f);

        addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                ResourceManager.INSTANCE.afterLogo();
                onFinish = new Runnable() {
                    @Override
                    public void run() {
                        if (swichingScene) {
                            return;
                        }
                        swichingScene = true;
                        // The layer is created hidden and attached to the root stage here, so
                        // later scenes can use rootStage.loadingLayer, for example MenuScene's
                        // transfer flow.
                        rootStage.loadingLayer = new LoadingLayer(rootStage);
                        rootStage.loadingLayer.setVisible(false);
                        rootStage.addActor(rootStage.loadingLayer);

                        if (rootStage.gameData.localSaveData.isPlayedOpeningMovie) {
                            goToTitleScene();
                        } else {
                            goToMovieScene();
                        }
                    }
                };
            }
        })));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (onFinish == null) {
            return;
        }
        // Runs every frame once onFinish is set.
        ResourceManager.INSTANCE.waitAssets(onFinish);
    }

    @Override
    protected void dispose() {
        // Only the logo texture is unloaded here; the title atlas is left loaded.
        rootStage.assetManager.unload("poppin.png");
    }

    @Override
    public boolean onBack() {
        return false;
    }

    private void goToTitleScene() {
        rootStage.fadeLayer.goToTitleScene(rootStage);
    }

    private void goToMovieScene() {
        rootStage.fadeLayer.goToMovieScene(rootStage);
    }
}
