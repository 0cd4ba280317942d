/*
 * Celebration window shown after a level-up. The constructor builds a timed action that shows the
 * title (old to new level) after 0.4 s and an empty content label 0.01 s later. init draws a
 * shadowed background, ribbon, logo, sparkle effect and two mirrored flower illustrations, moves
 * in the borrowed character image, starts the timed action and adds an OK button that calls
 * closeScene. Callers react to the close by overriding closeScene, as LevelUpCharacterDialog does.
 */
package com.quatera.school.scene.characterhouse.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.effect.KiraKiaraFlareEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.characterhouse.model.CharacterHouseCharaModel;

public class LevelUpCompleteDialog extends SceneObject {
    /**
     * Added to the Y of both text labels in mini windows, moving them up by 15.
     */
    protected static final float OFFSETY_MINI = 15f;
    public static final float SCALE_WINDOW_NOMAL = 0.75f;
    public static final float SCALE_WINDOW_MINI = 0.75f;
    public final Group window = new Group();
    public String openSe = "se/ok_mes.wav";
    public String closeSe = "se/dialog2.wav";
    private final boolean isMiniWindow;
    private final CharacterHouseCharaModel model;
    private final LevelUpCharacterDialog parent;
    private final CharaImage charaImage;
    private final CharaImage image;
    /**
     * Built in the constructor with the title already resolved; init starts it once.
     */
    private final Action showTextAction;

    public LevelUpCompleteDialog(RootStage rootStage, LevelUpCharacterDialog parent,
            CharacterHouseCharaModel model, CharaImage charaImage, CharaImage image, boolean isMiniWindow) {
        super(rootStage);
        this.isMiniWindow = isMiniWindow;
        this.charaImage = charaImage;
        this.image = image;
        this.parent = parent;
        this.model = model;

        // The model already holds the new level, so at level 5 the title is house_text21 filled
        // with 4 and 5.
        final String title = LocalizeHolder.INSTANCE.getText("house_text21", this.model.level - 1, this.model.level);
        // Both delays start together, so the content label appears 0.01 s after the title.
        this.showTextAction = Actions.parallel(
            Actions.delay(0.4f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    LevelUpCompleteDialog.this.showTitle(title);
                }
            })),
            Actions.delay(0.41f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    LevelUpCompleteDialog.this.showContent("");
                }
            }))
        );
    }

    @Override
    protected void init(Group dialogParts) {
        // finishLoading blocks until this atlas is ready so the following get succeeds; the common
        // and lvup_1 atlases are only fetched with get, so they must already be loaded.
        rootStage.assetManager.load("image/collection_window_detail2_1.txt", TextureAtlas.class);
        rootStage.assetManager.finishLoading();
        AtlasRegion background_detail = rootStage.assetManager.get("image/collection_window_detail2_1.txt",
                TextureAtlas.class).findRegion("collection_window_detail2");
        AtlasImage imageDetail = new AtlasImage(background_detail) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // Shadow is drawn first so the image covers it.
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        imageDetail.setScale(0.7f);
        // Window matches the scaled background: a 1000 by 800 region at 0.7 gives 700 by 560.
        window.setSize(imageDetail.getWidth() * imageDetail.getScaleX(), imageDetail.getHeight() * imageDetail.getScaleY());
        dialogParts.addActor(window);
        PositionUtil.setCenter(window, 0, -30);
        window.addActor(imageDetail);
        PositionUtil.setCenter(imageDetail, 0, 0);

        TextureAtlas common = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        AtlasImage ribbon = new AtlasImage(common.findRegion("common_window_ribon"));
        ribbon.setScale(0.7f);
        TextureAtlas lvup_1 = this.rootStage.assetManager.get("image/lvup_1.txt", TextureAtlas.class);

        AtlasImage logo = new AtlasImage(lvup_1.findRegion("LvUP_font_logo"));
        logo.setScale(SCALE_WINDOW_NOMAL);
        window.addActor(ribbon);
        window.addActor(logo);

        PositionUtil.setAnchor(ribbon, Align.top, 0, 60);
        PositionUtil.setAnchor(logo, Align.top, 0, 40);

        KiraKiaraFlareEffectObject kiraeffect = new KiraKiaraFlareEffectObject(rootStage);
        window.addActor(kiraeffect);
        PositionUtil.setCenter(kiraeffect, 0, 0);
        {
            AtlasRegion flower = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("LvUP_illust_flower1");
            AtlasImage flowerillust = new AtlasImage(flower);
            flowerillust.setScale(0.9F);
            window.addActor(flowerillust);
            PositionUtil.setAnchor(flowerillust, Align.topLeft, -40, 40);

            AtlasRegion flower2 = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("LvUP_illust_flower1");
            AtlasImage flowerillust2 = new AtlasImage(flower2);
            flowerillust2.setScale(0.9F);
            // The second flower is mirrored and anchored at the top right to pair with the first.
            flowerillust2.setFlip(true);
            window.addActor(flowerillust2);
            PositionUtil.setAnchor(flowerillust2, Align.topRight, 40, 40);
        }
        addAction(this.showTextAction);

        this.setSize(this.rootStage.getWidth() * 0.7f, this.rootStage.getHeight() * 0.7f);

        // Adding the image to this window detaches it from the level-up dialog, which re-adds it
        // when this dialog closes.
        window.addActor(this.image);
        PositionUtil.setAnchor(this.image, Align.center | Align.bottom, 0, 100);

        // OK button whose click closes this dialog, which is what triggers any closeScene
        // override.
        AbstractButton close = new AbstractButton(this.rootStage, common.findRegion("common_button_halfsquare2", 3)) {
            @Override
            public void init() {
                super.init();
                String lebel = LocalizeHolder.INSTANCE.getText("w_ok");
                LabelObject text = new LabelObject(LabelObject.FontType.DEFAULT, 45, ColorConstants.CharaHouse.LEVEL_UP_OK, null, rootStage.getEnvironment().getLang());
                this.imageGroup.addActor(text);
                text.setText(lebel);
                PositionUtil.setCenter(text, -30, 0);
            }

            @Override
            public void onClick() {
                LevelUpCompleteDialog.this.closeScene();
            }
        };
        close.setScale(0.6F, 0.6F);
        window.addActor(close);
        this.autoDisposables.add(close);
        PositionUtil.setAnchor(close, Align.bottom, 0, 40);
    }

    /**
     * Label starts fully transparent and fades in over 0.3 s; it sits at -80 from the top, or -65
     * in a mini window.
     */
    protected void showTitle(String title) {
        final Color stroke = ColorConstants.CharaHouse.POWER_UP;
        final Color color = ColorConstants.CharaHouse.POWER_UP;
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 30, stroke, color, 0.5f, rootStage.getEnvironment().getLang());
        label.setText(title);
        label.getColor().a = 0;
        window.addActor(label);
        final float y = -80 + (isMiniWindow ? OFFSETY_MINI : 0f);
        PositionUtil.setAnchor(label, Align.top, -200, y);
        label.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        label.setText(title);
    }

    /**
     * Same fade-in as the title, at -160 from the top, or -145 in a mini window.
     */
    protected void showContent(String content) {
        final float offsetY = this.isMiniWindow ? OFFSETY_MINI : 0;

        final Color stroke = ColorConstants.CharaHouse.POWER_UP;
        final Color color = ColorConstants.CharaHouse.POWER_UP;
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 25, stroke, color, 0.5f, rootStage.getEnvironment().getLang());
        label.setText(content);
        label.getColor().a = 0;
        window.addActor(label);
        final float y = -160 + offsetY;
        PositionUtil.setAnchor(label, Align.top, -220, y);
        label.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    protected void dispose() {
        // Releases the OK button registered in autoDisposables.
        for (Disposable v : this.autoDisposables) {
            v.dispose();
        }
    }
}
