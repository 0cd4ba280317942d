/*
 * Announcement dialog for the first-purchase campaign. It loads the campaign atlas, then lays out
 * a background banner, icon and text images chosen by language, a decoration with a sparkle effect
 * and a dark offset copy as its shadow, three characters, the decoration's name and an ad notice.
 * The decoration id and name come from a FirstPurchaseCampaignModel built from game data in the
 * constructor. Text objects go into the inherited autoDisposables list, and dispose unloads the
 * campaign atlas after super.dispose.
 */
package com.quatera.school.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.AbstractAnnouncement;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.model.FirstPurchaseCampaignModel;

public class FirstPurchaseCampaignDialog extends AbstractAnnouncement {

    private final FarmScene farmScene;
    private final FirstPurchaseCampaignModel model;

    public FirstPurchaseCampaignDialog(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage, 1);
        this.farmScene = farmScene;
        this.model = new FirstPurchaseCampaignModel(rootStage.gameData);
    }

    @Override
    protected void initContent(Group content) {
        // The atlas is queued here, and finishLoading then blocks until it and every other queued
        // asset are ready, so the get calls below succeed.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.FIRST_PURCHASE_CAMPAIGN);
        // アトラスの読み込み終了を待機
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas bg = rootStage.assetManager.get("image/sale_banner_firstcamp_bg_1.txt");

        {
            //背景
            AtlasImage bannerImage = new AtlasImage(bg.findRegion("sale_banner_firstcamp_bg"));
            content.addActor(bannerImage);
            PositionUtil.setAnchor(bannerImage, 2, 0, -40);
            bannerImage.setScale(0.8f);
        }

        //アイコン
        {
            // The language suffix is picked by findLangRegion, and the overridden draw paints a
            // faint shadow offset (2, -2) beneath the icon.
            AtlasImage iconImage = new AtlasImage(findLangRegion(atlas, "sale_banner_firstcamp_icon")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.2f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            content.addActor(iconImage);
            PositionUtil.setAnchor(iconImage, 10, 0, 0);
        }

        //文字情報
        {
            //(info01)
            AtlasImage info01Image = new AtlasImage(findLangRegion(atlas, "sale_banner_firstcamp_info01"));
            info01Image.setOrigin(Align.center);
            content.addActor(info01Image);
            PositionUtil.setCenter(info01Image, 0, 145f);
        }

        // decoGroup takes the size of the scaled base image, so the sparkle and the decoration
        // centered or anchored inside it line up with that base.
        Group decoGroup = new Group();
        content.addActor(decoGroup);
        //(デコAtlasImage)
        {
            //ライトグラデーション
            AtlasImage firstcamp_pop_deco_base = new AtlasImage(atlas.findRegion("firstcamp_pop_deco_base"));
            firstcamp_pop_deco_base.setScale(firstcamp_pop_deco_base.getScaleX() * 0.85f);
            decoGroup.addActor(firstcamp_pop_deco_base);
            decoGroup.setSize(
                    firstcamp_pop_deco_base.getWidth() * firstcamp_pop_deco_base.getScaleX(),
                    firstcamp_pop_deco_base.getHeight() * firstcamp_pop_deco_base.getScaleY());
            PositionUtil.setCenter(firstcamp_pop_deco_base, 0, 0);
            PositionUtil.setCenter(decoGroup, 0, 30);
        }
        //(キラアニメーション)
        KiraEffectObject kiraEffect = new KiraEffectObject(rootStage.assetManager);
        decoGroup.addActor(kiraEffect);
        {
            kiraEffect.setScale(kiraEffect.getScaleX() * 0.9f);
            PositionUtil.setCenter(kiraEffect, 0, 0);
        }
        //デコ(表示)
        DecoImage deco02_sub = DecoImage.create(rootStage.assetManager, model.decoId);
        // The half-transparent black copy serves as a shadow. It is added before deco02, so it is
        // drawn behind it.
        deco02_sub.setColor(new Color(0, 0, 0, 0.5f));
        decoGroup.addActor(deco02_sub);
        DecoImage deco02 = DecoImage.create(rootStage.assetManager, model.decoId);
        decoGroup.addActor(deco02);

        // スケールの調整処理：横幅か縦幅のどちらか大きい方がMAX幅より大きい場合、MAX幅に合わせる
        float scale;
        {
            final int WINDOW_MAX = 300; // ウィンドウ上にデコを表示する際の幅の最大値
            final int GAME_MAX = 300; // ゲーム内にデコを表示する際の幅の最大値
            final int MAX_WIDTH = WINDOW_MAX;

            float scale1 = 1;
            // The height is checked against WINDOW_MAX and the width against GAME_MAX; both limits
            // divide 300, and the smaller factor wins. For a 400x200 decoration, scale1 stays 1
            // and scale2 = 300 / 400 = 0.75, so 0.75 is used. Any scale already on the images is
            // multiplied, not replaced.
            if (WINDOW_MAX < deco02.getHeight()) {
                scale1 = (float) MAX_WIDTH / deco02.getHeight();
            }

            float scale2 = 1;
            if (GAME_MAX < deco02.getWidth()) {
                scale2 = (float) MAX_WIDTH / deco02.getWidth();
            }

            scale = scale1;
            if (scale2 < scale1) {
                scale = scale2;
            }
            deco02_sub.setScale(deco02.getScaleX() * scale);
            deco02.setScale(deco02.getScaleX() * scale);
        }

        // The shadow's offset shrinks along with the decoration. At scale 0.75 it sits 2.25 right
        // and 0.75 - 3.75 = -3.0 vertically.
        PositionUtil.setAnchor(deco02_sub, 4, 0 + 3 * scale, 0.75f - 5 * scale);
        PositionUtil.setAnchor(deco02, 4, 0, 0);
        //キャラ(左)
        {
            // Characters 2 and 1 are flipped and placed left of center, while character 11 keeps
            // its facing on the right. All three are drawn at 0.75 scale.
            Chara chara = CharaHolder.INSTANCE.findById(2);
            CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, 8);
            charaImage.setFlip(true);
            charaImage.setScale(0.75f);
            content.addActor(charaImage);
            PositionUtil.setCenter(charaImage, -230, 55);
        }
        //キャラ(左から2番目)
        {
            Chara chara = CharaHolder.INSTANCE.findById(1);
            CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, 8);
            charaImage.setFlip(true);
            charaImage.setScale(0.75f);
            content.addActor(charaImage);
            PositionUtil.setCenter(charaImage, -170, 55);
        }
        //キャラ(右)
        {
            Chara chara = CharaHolder.INSTANCE.findById(11);
            CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, 8);
            charaImage.setScale(0.75f);
            content.addActor(charaImage);
            PositionUtil.setCenter(charaImage, 200, 55);
        }
        // The name and info02 share group g, so that one anchor call positions both together.
        Group g = new Group();
        content.addActor(g);
        EdgingTextObject text = new EdgingTextObject(rootStage, 1024, 256);
        text.setEdgeColor(Color.WHITE);
        autoDisposables.add(text);
        {
            //名前

            g.addActor(text);
            text.setFont(1);
            text.setText(this.model.getDecoName(), 36f, 0, -1);
            // The Color(int) constructor reads the value as RGBA8888, giving an opaque blue.
            text.setColor(new Color(0x2E5AC6FF));
            PositionUtil.setCenter(text, 0, 22f);
            PositionUtil.setAnchor(g, 4, 0, 150f);
        }
        {
            //info02
            AtlasImage info02Image = new AtlasImage(findLangRegion(atlas, "sale_banner_firstcamp_info02"));
            info02Image.setOrigin(Align.center);
            g.addActor(info02Image);
            PositionUtil.setCenter(info02Image, 0, -15);
        }
        TextObject ad_text = new TextObject(rootStage, 1024, 256);
        autoDisposables.add(ad_text);
        content.addActor(ad_text);
        {
            ad_text.setFont(1);
            ad_text.setText(LocalizeHolder.INSTANCE.getText("ad_text3"), 14, 4, -1);
            ad_text.setColor(new Color(0x428385FF));
            // The notice is placed 700 left of the content's right edge at y = -10. With the
            // origin at bottom-left, the 0.86 scale shrinks it toward that corner.
            ad_text.setPosition(this.content.getWidth() - 700, -10, Align.bottomLeft);
            ad_text.setScale(0.86f);
            ad_text.setOrigin(Align.bottomLeft);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // This releases the atlas that initContent loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.FIRST_PURCHASE_CAMPAIGN);
    }

    /**
     * The suffix is "_ja" when the session language is JA and "_en" for every other language, so
     * "sale_banner_firstcamp_icon" becomes "sale_banner_firstcamp_icon_en" outside Japanese.
     */
    private TextureAtlas.AtlasRegion findLangRegion(TextureAtlas atlas, String name) {
        return atlas.findRegion(
                name + (rootStage.gameData.sessionData.lang == Lang.JA ? "_ja" : "_en"));
    }

}
