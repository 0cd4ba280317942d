/*
 * Builds an announcement for a purchase bonus campaign: it loads the PURCHASE_BONUS atlas
 * synchronously and lays out a background, language-suffixed art, a banner, one BonusIcon per
 * bonus item, the product's price, a countdown and a notice. The banner comes from image bytes
 * held in session data, or from a default atlas when those bytes give no texture. Both showQueue
 * and showScene hold back display until session price strings exist, querying the IAP manager
 * first when the map is empty. dispose unloads the atlas that initContent loaded.
 */
package com.quatera.school.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.campaign.model.BonusRes;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CountDown;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.AbstractAnnouncement;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.iap.IapManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.TextureManager;
import com.quatera.school.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.school.scene.purchase.layout.BonusIcon;

public class PurchaseBonusDialog extends AbstractAnnouncement {

    private static final float TOP_IMAGE_WIDTH = 400.0f;

    public PurchaseBonusDialog(RootStage rootStage) {
        super(rootStage, 3);
    }

    @Override
    protected void initContent(final Group content) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
        // Blocks until every queued asset is loaded, so the assetManager.get calls below find
        // their atlases.
        rootStage.assetManager.finishLoading();

        TextureAtlas firstCampAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        final BonusRes bonusRes = rootStage.gameData.sessionData.purchaseBonus;
        // The suffix comes from the environment language and is appended to region names; the
        // banner fallback further down reads sessionData.lang instead.
        final String lang;
        if (rootStage.getEnvironment().getLang() == Lang.JA) {
            lang = "_ja";
        } else {
            lang = "_en";
        }

        // 背景
        TextureAtlas bgAtlas = rootStage.assetManager.get("image/sale_banner_itemback_bg_1.txt", TextureAtlas.class);
        AtlasImage bg = new AtlasImage(bgAtlas.findRegion("sale_banner_itemback_bg"));
        bg.setScale(0.8f);
        content.addActor(bg);
        PositionUtil.setAnchor(bg, 2, 0, -40);

        AtlasImage itemBackIcon = new AtlasImage(firstCampAtlas.findRegion("sale_banner_itemback_icon" + lang));
        itemBackIcon.setScale(0.9f);
        content.addActor(itemBackIcon);
        PositionUtil.setAnchor(itemBackIcon, 10, 0, 0);

        // Starts with no region; one is set below once the banner source is known, and draw paints
        // the shadow before the image so it sits underneath.
        AtlasImage frame = new AtlasImage(0, 0) {

            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -6);
                super.draw(batch, parentAlpha);
            }
        };
        content.addActor(frame);

        // バナー画像
        Texture texture = TextureManager.loadBytes(rootStage.gameData.sessionData.purchaceBonusImage);
        if (texture != null) {
            // Registered so the texture is released together with the dialog.
            autoDisposables.add(texture);
            final int width = texture.getWidth();
            final int height = texture.getHeight();
            // The region spans the whole texture, from 0,0 to its full width and height.
            frame.updateAtlasRegion(new TextureAtlas.AtlasRegion(texture, 0, 0, width, height));
        } else {
            final TextureAtlas defaultAtlas = rootStage.assetManager.get("image/itemback_banner_default.txt", TextureAtlas.class);
            final String key;
            switch (rootStage.gameData.sessionData.lang) {
                case JA:
                    key = "itemback_banner_default";
                    break;
                default:
                    key = "itemback_banner_default_en";
                    break;
            }
            frame.updateAtlasRegion(defaultAtlas.findRegion(key));
            frame.setScale(frame.getScaleX() * 0.65f);
        }
        // The scale is 400 divided by the frame width, so the banner shows at a fixed width
        // whatever its source: an 800-wide frame gets scale 0.5.
        frame.setScale(TOP_IMAGE_WIDTH / frame.getWidth());
        PositionUtil.setAnchor(frame, 2, 0, -60);

        final int bonusItemsLen = bonusRes.bonusItems.length;
        for (int i = 0; i < bonusItemsLen; i++) {
            BonusItem b = bonusRes.bonusItems[i];

            // A lone item uses RIGHT mode; two or more use BOTTOM.
            BonusIcon bonusIcon = new BonusIcon(rootStage, b, bonusItemsLen == 1 ? BonusIcon.Mode.RIGHT : BonusIcon.Mode.BOTTOM);

            autoDisposables.add(bonusIcon);
            content.addActor(bonusIcon);
            // The step is the scaled icon width less 10 units, so neighbouring icons overlap
            // slightly.
            float width = (bonusIcon.getWidth() - 10) * bonusIcon.getScaleX();
            // Centres the row on x = 0. With 3 items, n/2 = 1 and the odd term is 0, giving
            // offsets -1, 0 and 1 widths; with 2 items the term adds 0.5, giving -0.5 and 0.5.
            PositionUtil.setCenter(bonusIcon, (i - bonusItemsLen / 2 - ((bonusItemsLen % 2) - 1) * 0.5f) * width, 0);
        }

        {
            final EdgingTextObject textObject = new EdgingTextObject(rootStage, 256, 64);
            autoDisposables.add(textObject);

            content.addActor(textObject);
            textObject.setFont(1);
            // The price is looked up by the campaign product id in the map that showQueue and
            // showScene fill before display.
            String priceText = rootStage.gameData.sessionData.priceStrings.get(bonusRes.productId);
            textObject.setText(priceText, 34, 8, -1, true);
            textObject.setColor(Color.RED);
            textObject.setEdgeColor(Color.WHITE);
            PositionUtil.setCenter(textObject, -300, 88);
        }

        {
            AtlasImage top = new AtlasImage(firstCampAtlas.findRegion("sale_banner_itemback_top" + lang));
            top.setScale(0.825f);
            content.addActor(top);
            PositionUtil.setAnchor(top, 8, 230, 90);
        }

        {
            // endDate is in seconds; the long multiply turns it into milliseconds without int
            // wraparound.
            CountDown countDown = new CountDown(rootStage, bonusRes.endDate * 1000L);
            content.addActor(countDown);
            PositionUtil.setCenter(countDown, 0, -110);
        }

        String notice = LocalizeHolder.INSTANCE.getText("ad_text4");

        TextObject noticeText = new TextObject(rootStage, 1024, 128);
        noticeText.setColor(ColorConstants.TEXT_BASIC);
        noticeText.setText(notice, 15, 0, -1);
        autoDisposables.add(noticeText);
        content.addActor(noticeText);
        PositionUtil.setCenter(noticeText, -35, -145);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unloaded after super.dispose, matching the load at the top of initContent.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PURCHASE_BONUS);
    }

    @Override
    public void showQueue() {
        // Prices are already known, so the dialog is queued at once.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showQueue();
            return;
        }

        // The loading layer is shown while the price query is in flight.
        rootStage.loadingLayer.setVisible(true);
        final IapManager iapManager = rootStage.environment.getIapManager();

        final QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {

            @Override
            protected void afterSuccess() {
                // The qualified super call skips this override, so success does not start another
                // query.
                PurchaseBonusDialog.super.showQueue();
            }

            @Override
            protected void afterFail(final NetworkErrorDialog errorDialog) {
                // On failure the dialog is never queued; only a debug line is logged.
                Logger.debug("Failed to query price strings in PurchaseBonusDialog");
            }
        };
        // Asks for the prices of every product id held by rubyHolder, not only the bonus product.
        iapManager.queryPriceStrings(rootStage.gameData.sessionData.rubyHolder.findAllProductIds(), callback);
    }

    @Override
    public void showScene(final Group parent) {
        // Same gate as showQueue, except success adds the dialog to the captured parent.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showScene(parent);
            return;
        }

        rootStage.loadingLayer.setVisible(true);
        final IapManager iapManager = rootStage.environment.getIapManager();

        final QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {

            @Override
            protected void afterSuccess() {
                PurchaseBonusDialog.super.showScene(parent);
            }

            @Override
            protected void afterFail(final NetworkErrorDialog errorDialog) {
                Logger.debug("Failed to query price strings in PurchaseBonusDialog");
            }
        };
        iapManager.queryPriceStrings(rootStage.gameData.sessionData.rubyHolder.findAllProductIds(), callback);
    }
}
