/*
 * Announcement dialog for a ruby sale. It loads the SALE atlas synchronously and layers a
 * background, a language-specific top image, an illustration, a sale pop image and localized
 * notice text. A countdown runs to the end date of the session's sale. dispose unloads the atlas
 * again.
 */
package com.quatera.school.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CountDown;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.AbstractAnnouncement;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;

public class SaleDialog extends AbstractAnnouncement {

    public SaleDialog(RootStage rootStage) {
        super(rootStage, 4);
    }

    @Override
    protected void initContent(final Group content) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SALE);
        // Waits for the queued atlas so the lookups below succeed.
        rootStage.assetManager.finishLoading();

        TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        final String lang;
        // Region suffixes follow sessionData.lang, while the pop image below follows the
        // environment language.
        if (rootStage.gameData.sessionData.lang == Lang.JA) {
            lang = "_ja";
        } else {
            lang = "_en";
        }

        // 背景
        TextureAtlas bgAtlas = rootStage.assetManager.get("image/sale_banner_ruby_bg_1.txt", TextureAtlas.class);
        AtlasImage bg = new AtlasImage(bgAtlas.findRegion("sale_banner_ruby_bg"));
        bg.setScale(0.8f);
        content.addActor(bg);
        PositionUtil.setAnchor(bg, 2, 0, -40);

        AtlasImage top = new AtlasImage(firstCampAtlas.findRegion("sale_banner_ruby_top" + lang));
        top.setScale(0.9f);
        content.addActor(top);
        PositionUtil.setCenter(top, -210, 110);

        AtlasImage srcTopImage = new AtlasImage(firstCampAtlas.findRegion("sale_banner_ruby_illust"));
        srcTopImage.setScale(0.8f);
        content.addActor(srcTopImage);
        PositionUtil.setCenter(srcTopImage, 0, 35);

        // The Japanese pop region has no suffix; every other language uses "_en".
        String popLang = rootStage.getEnvironment().getLang() == Lang.JA  ? "" : "_en";
        AtlasImage sale20 = new AtlasImage(firstCampAtlas.findRegion("sale20_pop_tex" + popLang));
        sale20.setScale(0.9f);
        content.addActor(sale20);
        PositionUtil.setCenter(sale20, 0, -60);

        String notice = LocalizeHolder.INSTANCE.getText("ad_text5");

        TextObject titleText = new TextObject(rootStage, 512, 128);
        autoDisposables.add(titleText);
        titleText.setFont(1);
        // The int constructor takes a packed RGBA8888 value.
        titleText.setColor(new Color(0x895a4eff));
        titleText.setText(notice, 12, 4, -1);
        content.addActor(titleText);
        PositionUtil.setAnchor(titleText, 12, 95, 50);

        // endDate is stored in seconds; the long multiply gives milliseconds for CountDown.
        long endDate = rootStage.gameData.sessionData.sale.endDate * 1000L;
        CountDown count = new CountDown(rootStage, endDate);
        // baseScale shrinks the countdown to 80%.
        count.baseScale = 0.8f;
        content.addActor(count);
        PositionUtil.setCenter(count, 0, -145);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the atlas loaded at the start of initContent.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SALE);
    }
}
