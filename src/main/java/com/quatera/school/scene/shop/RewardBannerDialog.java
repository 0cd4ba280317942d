/*
 * Shows a reward-banner popup. init loads the banner atlases synchronously, then adds a sparkle
 * image, a ribbon and a close button right away. After 0.1 s it adds the message text, the
 * platform-specific banner images and a bonus caption. The model supplies the key suffix and key
 * list, and is marked as shown at the end of init. dispose unloads the atlas set that init loaded.
 */
package com.quatera.school.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.shop.model.RewardBannerDialogModel;

public class RewardBannerDialog extends CommonWindow {

    /**
     * Built from the stage's game data; supplies banner keys and records that the banner was
     * shown.
     */
    private final RewardBannerDialogModel model;

    public RewardBannerDialog(RootStage rootStage) {
        super(rootStage);
        this.model = new RewardBannerDialogModel(rootStage.gameData);
    }

    @Override
    protected void init(Group parent) {
        final RootStage r = rootStage;
        // finishLoading blocks until the queued atlases are loaded, so the assetManager.get calls
        // here and in the delayed runnable find them.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.REWARD_BANNER);
        r.assetManager.finishLoading();
        final TextureAtlas common = r.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas collection1 = r.assetManager.get("image/collection_1.txt", TextureAtlas.class);

        super.init(parent);

        // キラキラ
        {
            final AtlasImage img = new AtlasImage(collection1.findRegion("pop", 2));
            img.setScale(6f * 0.1f);
            window.addActor(img);
            PositionUtil.setCenter(img, 0, 0);
        }
        // リボン
        {
            final AtlasRegion reg = common.findRegion("common_window_ribon");
            final AtlasImage img = new AtlasImage(reg) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before super.draw so it sits beneath the ribbon sprite.
                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 1, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            img.setScale(0.65f);
            window.addActor(img);
            PositionUtil.setAnchor(img, Align.top, 0, 5);
        }
        // 文言
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                {
                    final TextObject textObject = new TextObject(rootStage, 512, 64);
                    // Registered in autoDisposables so the text object is disposed along with the
                    // dialog.
                    autoDisposables.add(textObject);
                    textObject.setFont(1);
                    textObject.setColor(Color.WHITE);
                    textObject.setText(LocalizeHolder.INSTANCE.getText("rw_text1") + LocalizeHolder.INSTANCE.getText("rw_text2"), 28, 0, -1);
                    window.addActor(textObject);
                    PositionUtil.setAnchor(textObject, Align.top, 0, -5);
                }
                {
                    final String keySuffix = model.getKeySuffix();
                    // iOS shows one banner; every other platform type falls through to the Android
                    // branch, which shows a row of banners.
                    switch (Gdx.app.getType()) {
                        case iOS:
                        {
                            final TextureAtlas reward_ios = rootStage.assetManager.get("image/reward_ios.txt", TextureAtlas.class);
                            // The iOS region name is "reward_banner" followed by the model's
                            // suffix.
                            final String key = "reward_banner" + keySuffix;
                            final AtlasRegion reg = reward_ios.findRegion(key);
                            final AtlasImage img = new AtlasImage(reg) {
                                @Override
                                public void draw(Batch batch, float parentAlpha) {
                                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 2, -2);
                                    super.draw(batch, parentAlpha);
                                }
                            };
                            window.addActor(img);
                            img.setScale(0.9f);
                            PositionUtil.setCenter(img, 0, 25);
                        }
                        break;
                        // default sits before the Android case so unknown platforms run the same
                        // row layout.
                        default:
                        case Android: {
                            final TextureAtlas reward_android = rootStage.assetManager.get("image/reward_android.txt", TextureAtlas.class);
                            final String[] keys = model.getKeys();
                            for (int i = 0; i < keys.length; i++) {
                                final String key = keys[i];
                                final AtlasImage img = new AtlasImage(reward_android.findRegion(key + keySuffix));
                                window.addActor(img);
                                img.setScale(0.9f);
                                // dx2 is the image width after the 0.9 scale, used as the spacing
                                // unit.
                                final float dx2 = img.getWidth() * 0.9f;
                                // Integer division centres the row on index keys.length / 2, with
                                // 8 px gaps. For 3 keys and dx2 = 100 this gives -108, 0 and 108.
                                float x = (i - keys.length / 2) * (dx2 + 8);
                                // For an even count the offset is -dx2/2, which shifts the row
                                // right by half a width. For 2 keys and dx2 = 100, x becomes -58
                                // and 50, so the pair straddles the centre. For an odd count the
                                // offset is 0.
                                final float offset = (keys.length % 2 - 1) * dx2 / 2;
                                x -= offset;
                                // Each banner gets a further 3 px shift left and sits 25 px above
                                // the window centre.
                                PositionUtil.setCenter(img, x - 3, 25);
                            }
                        }
                        break;
                    }
                }
                {
                    // The caption has an edge colour: white around basic text colour.
                    final EdgingTextObject bonus_get = new EdgingTextObject(rootStage, 512, 128);
                    autoDisposables.add(bonus_get);
                    window.addActor(bonus_get);
                    bonus_get.setFont(1);
                    bonus_get.setText(LocalizeHolder.INSTANCE.getText("rw_text3"), 22, 0, -1);
                    bonus_get.setColor(ColorConstants.TEXT_BASIC);
                    bonus_get.setEdgeColor(Color.WHITE);
                    PositionUtil.setCenter(bonus_get, 0, -105);
                }
            }
        })));

        // 閉じるボタン
        final CloseButton close = new CloseButton(r) {
            @Override
            public void onClick() {
                // Closing the scene is the only action the close button performs.
                RewardBannerDialog.this.closeScene();
            }
        };
        close.setScale(0.375f);
        window.addActor(close);
        PositionUtil.setAnchor(close, Align.topRight, -10, -10);

        // 初期処理完了
        model.setRewardBannerShown();
    }

    /**
     * Called synchronously, so the banner counts as shown before the delayed content appears.
     */
    @Override
    public void dispose() {
        super.dispose();
        // Unloads the atlas set loaded at the start of init, after the parent has disposed its
        // resources.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.REWARD_BANNER);
    }
}
