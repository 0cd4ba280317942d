/*
 * Abstract scene that shows a farm without editing: init loads the view-farm atlas synchronously,
 * then lays out a plain background, a ViewFarmLayer inside a centred FarmScroll, a close button
 * and a button back to the social scene. The layer reads farmLogic and scroll from this scene, so
 * farmLogic is created in the constructor and scroll right after the layer. Subclasses supply
 * showFarm, which the SocialScene opened from here calls back into. dispose unloads the atlas that
 * init loaded.
 */
package com.quatera.school.scene.social.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.RoundButton;
import com.quatera.school.component.SquareButton;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmLogic;
import com.quatera.school.scene.farm.FarmScroll;
import com.quatera.school.scene.social.SocialScene;
import com.quatera.school.scene.social.model.UserModel;

public abstract class ViewFarmScene extends SceneObject {
    ViewFarmLayer farmLayer;
    final UserModel userModel;
    final FarmLogic farmLogic;
    FillRectObject bgcolor;
    GameData currentData;
    FarmScroll scroll;

    public ViewFarmScene(RootStage rootStage, UserModel userModel) {
        super(rootStage, false);
        this.userModel = userModel;
        this.setName("ViewFarmScene");
        // FarmLogic gets null as its second argument; the layer built in init reaches this
        // instance through the scene.
        farmLogic = new FarmLogic(rootStage, null);
    }

    @Override
    protected void init(final Group parent) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
        // finishLoading blocks until every queued asset is loaded, so the atlas requested just
        // above is ready before the layer and buttons are built.
        rootStage.assetManager.finishLoading();
        this.setSize(getParent().getWidth(), getParent().getHeight());
        // The inherited fill is hidden; the opaque bgcolor rectangle below covers the scene
        // instead.
        fill.setVisible(false);

        final TextureAtlas socialAtlas = rootStage.assetManager.get("image/social/social.txt", TextureAtlas.class);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        final Color plain = ColorConstants.PLAIN;
        // Alpha 1 makes the background fully opaque in the ColorConstants.PLAIN colour.
        bgcolor = new FillRectObject(plain.r, plain.g, plain.b, 1);
        bgcolor.setSize(getWidth(), getHeight());
        parent.addActor(bgcolor);

        farmLayer = new ViewFarmLayer(rootStage, this);
        autoDisposables.add(farmLayer);

        // The scroll wraps the layer and is inserted right after the background in child order, so
        // the farm draws over the plain colour and under the buttons added later.
        scroll = new FarmScroll(farmLayer);
        scroll.setSmoothScrolling(true);
        scroll.setOverscroll(false, false);
        scroll.setSize(parent.getWidth(), parent.getHeight());
        parent.addActorAfter(bgcolor, scroll);

        farmLayer.beginFarmScale();
        // layout computes the scrollable size before the percentages are set, so 0.5/0.5 centres
        // on the real farm size; updateVisualScroll then jumps there at once instead of easing in
        // through smooth scrolling.
        scroll.layout();
        scroll.setScrollPercentX(0.5f);
        scroll.setScrollPercentY(0.5f);
        scroll.updateVisualScroll(); //これを呼ばないと設定値が反映されない

        scroll.setFlingTime(0.33f);

        //closeボタン
        final SquareButton closeButton = new SquareButton(rootStage) {
            @Override
            public void onClick() {
                ViewFarmScene.this.closeScene();
            }
        };
        closeButton.setScale(0.4f);
        parent.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, 12, 130, 5);

        {
            final AtlasImage image = new AtlasImage(socialAtlas.findRegion("social_home"));
            image.setScale(1.5f);
            closeButton.imageGroup.addActor(image);
            PositionUtil.setCenter(image, 0, 0);
        }

        // ソーシャルへ戻るボタン
        final RoundButton returnFarm = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                new SocialScene(rootStage) {
                    @Override
                    protected void showFarm(final UserModel userModel) {
                        ViewFarmScene.this.showFarm(userModel);
                    }
                }.showScene(ViewFarmScene.this);
            }
        };
        // Scaled by RootStage.WIDE_SCALE times 0.66, unlike the close button's fixed 0.4.
        returnFarm.setScale(RootStage.WIDE_SCALE * 0.66f);
        parent.addActor(returnFarm);
        PositionUtil.setAnchor(returnFarm, 12, 5, 5);
        {
            final AtlasImage image = new AtlasImage(commonAtlas.findRegion("social_button"));
            returnFarm.imageGroup.addActor(image);
            PositionUtil.setCenter(image, 0f, 0f);
        }
    }

    @Override
    protected void dispose() {
        // Releases only the VIEW_FARM atlas loaded at the start of init.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
    }

    /**
     * Forwards pinch zoom to the layer; farmLayer is null until init runs, so earlier calls are
     * ignored.
     */
    public void farmZoom(final int initialDistance, final float distance) {
        if (farmLayer == null) {
            return;
        }
        farmLayer.farmZoom(initialDistance, distance);
    }

    /**
     * Implemented by subclasses; also reached from the SocialScene opened by the return button.
     */
    public abstract void showFarm(final UserModel userModel);

    public GameData getCurrentUserData() {
        return currentData;
    }
}
