/*
 * Shows the reward granted for a redeemed code: a picture and label chosen by the mail's coupon
 * type, plus one button. Every close goes through the overridden closeScene, which adds the mail
 * to the session mail list and queues an InfoScene for the farm before the dialog itself closes.
 * The picture builders scale each image with getFitScale so its longer side shows at most
 * MAX_IMAGE_SIZE units, and they register their labels in autoDisposables.
 */
package com.quatera.school.scene.menu.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.api.mailbox.model.Mailbox;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.info.InfoScene;

public class RewardDialog extends CommonMessageDialog {
    /**
     * Upper bound, in scaled units, for the longer side of a reward image; getFitScale only
     * shrinks to it and never enlarges.
     */
    private static final int MAX_IMAGE_SIZE = 100;
    private final Mailbox mail;
    private final FarmScene farmScene;

    public RewardDialog(RootStage rootStage, Mailbox mail, FarmScene farmScene) {
        // The message body is the empty string from content(); the reward visuals are added in
        // init instead.
        super(rootStage, title(), content(), true);
        this.mail = mail;
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group baseLayer) {
        super.init(baseLayer);

        // The button calls this dialog's overridden closeScene, so pressing it also files the mail
        // and opens InfoScene.
        final CommonSmallButton button = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                RewardDialog.this.closeScene();
            }
        };
        baseLayer.addActor(button);
        PositionUtil.setCenter(button, 0, -120);

        //ok button
        TextObject okText = new TextObject(rootStage, 128, 32);
        // Registered for disposal with the dialog, as is each label made in the picture builders.
        autoDisposables.add(okText);
        okText.setFont(1);
        // The label text comes from key "co_text6" with an empty extra argument.
        okText.setText(LocalizeHolder.INSTANCE.getText("co_text6", ""), 20, 0, Color.WHITE, -1);
        button.imageGroup.addActor(okText);
        PositionUtil.setCenter(okText, 0, 0);

        // The container is 140 by 140 and is centered 5 units above the dialog's middle.
        Group group = createRewardImage(mail);
        baseLayer.addActor(group);
        PositionUtil.setCenter(group, 0, 5);
    }

    @Override
    public void closeScene() {
        // Order: the mail is added first, then InfoScene is queued and the dialog closes through
        // super.closeScene.
        toInfobox();
        goInfoScene();
    }

    /**
     * InfoScene goes into the queue instead of opening at once, and the base closeScene is called
     * so the override does not run again.
     */
    private void goInfoScene() {
        new InfoScene(rootStage, farmScene).showQueue();
        super.closeScene();
    }

    private void toInfobox() {
        rootStage.gameData.sessionData.mailList.add(mail);
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("op_text16");
    }

    private Group createRewardImage(Mailbox mail) {
        Logger.debug("シリアル受け取り presentType " + mail.coupon.presentType);
        Logger.debug("シリアル受け取り presentCode=" + mail.coupon.presentCode);
        // Unlisted presentType values, such as 1 or 9, fall to default and return an empty Group,
        // so the dialog still opens with no picture.
        switch (mail.coupon.presentType) {
            default:
                return new Group();
            case 2: // XP
                return createImage("image/common.txt", "common_icon_XP", value(mail));
            case 3: // coins
                return createImage("image/common.txt", "common_icon_money1", value(mail));
            case 4: // cash
                return createImage("image/common.txt", "common_icon_money2", value(mail));
            case 6: // DECO
                // presentCode is parsed as an int here and in the name lookups; a non-numeric code
                // throws NumberFormatException.
                return createDecoImage(Integer.parseInt(mail.coupon.presentCode), decoName(rootStage, mail));
            case 5:
            case 7:
            case 8:
            case 12: // ITEM
                // Types 5, 7, 8 and 12 share the item atlas, where the region name is "item" plus
                // the raw code; for example code "34" gives region "item34".
                return createImage(TextureAtlasConstants.ITEM, "item" + mail.coupon.presentCode, itemName(rootStage, mail));
            case 15: // HOME_DECO
                return createRoomDecoImage(Integer.parseInt(mail.coupon.presentCode), roomDecoName(rootStage, mail));
        }
    }

    private static String value(Mailbox mail) {
    	// The amount shown for XP, coin and cash rewards is the coupon value written as decimal
    	// text.
    	return String.valueOf(mail.coupon.value);
    }

    private static String decoName(RootStage rootStage, Mailbox mail) {
        // Name in the session language, taken from the shop entry whose id is presentCode parsed
        // as an int.
        return ShopHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode)).getName(rootStage.gameData.sessionData.lang);
    }

    private static String roomDecoName(RootStage rootStage, Mailbox mail) {
        return RoomShopHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode)).getName(rootStage.gameData.sessionData.lang);
    }

    private static String itemName(RootStage rootStage, Mailbox mail) {
        return ItemHolder.INSTANCE.findById(Integer.parseInt(mail.coupon.presentCode)).getName(rootStage.gameData.sessionData.lang);
    }

    /**
     * Same 140-square layout as createImage, but the image comes from DecoImage.create and is
     * drawn without a shadow.
     */
    private Group createDecoImage(int itemId, String name) {
        Group container = new Group();
        float w = 140;
        float h = 140;
        container.setSize(w, h);

        // Decoの画像を作成
        DecoImage decoImage = DecoImage.create(rootStage.assetManager, itemId);
        decoImage.setScale(getFitScale(decoImage));
        container.addActor(decoImage);
        // The image is anchored to the bottom and raised 40 units, and the label sits 20 units
        // below the bottom, so the label ends up under the image.
        PositionUtil.setAnchor(decoImage, Align.bottom, 0, 40);

        // 名前作成
        TextObject text = new TextObject(rootStage, 256, 64);
        text.setFont(1);
        text.setText(name, 24, 0, ColorConstants.TEXT_BASIC, -1);
        container.addActor(text);
        PositionUtil.setAnchor(text, Align.bottom, 0, -20);
        autoDisposables.add(text);

        return container;
    }

    private Group createRoomDecoImage(int itemId, String name) {
        Group container = new Group();
        float w = 140;
        float h = 140;
        container.setSize(w, h);

        // HomeDecoの画像を作成
        HomeDecoImage homeDecoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, itemId);
        homeDecoImage.setScale(getFitScale(homeDecoImage));
        container.addActor(homeDecoImage);
        // Unlike the other builders, the home deco image is center-anchored, 17 units above the
        // middle.
        PositionUtil.setAnchor(homeDecoImage, Align.center, 0, 17);

        // 名前作成
        TextObject text = new TextObject(rootStage, 256, 64);
        text.setFont(1);
        text.setText(name, 24, 0, ColorConstants.TEXT_BASIC, -1);
        container.addActor(text);
        PositionUtil.setAnchor(text, Align.bottom, 0, -20);
        autoDisposables.add(text);

        return container;
    }

    /**
     * 画像、文字を作成.
     * @param packName atlas pack name
     * @param regionName region name
     * @param name item name label
     * @return container
     */
    private Group createImage(String packName, String regionName, String name) {
        Group container = new Group();
        float w = 140;
        float h = 140;
        container.setSize(w, h);

        // 画像作成
        AtlasImage image = new AtlasImage(getRegion(packName, regionName)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so the image paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(getFitScale(image));
        container.addActor(image);
        PositionUtil.setAnchor(image, Align.bottom, 0, 40);

        // 名前作成
        TextObject text = new TextObject(rootStage, 256, 64);
        text.setFont(1);
        text.setText(name, 24, 0, ColorConstants.TEXT_BASIC, -1);
        container.addActor(text);
        PositionUtil.setAnchor(text, Align.bottom, 0, -20);
        autoDisposables.add(text);

        return container;
    }

    /**
     * 画像を取得.
     * @param packName pack name
     * @param regionName region name
     * @return atlas region
     */
    private TextureAtlas.AtlasRegion getRegion(String packName, String regionName) {
        // The atlas must already be loaded in the asset manager; findRegion returns null for an
        // unknown region name.
        return rootStage.assetManager.<TextureAtlas>get(packName).findRegion(regionName);
    }

    private static float getFitScale(Actor actor) {
        // Uses the longer side times the current x scale; for example 200×150 at scale 1 gives
        // 200, which is over 100, so it returns 0.5 and the image shows 100 wide. An 80×60 image
        // keeps its current scaleX.
        float size = actor.getWidth() > actor.getHeight() ? actor.getWidth() : actor.getHeight();
        size *= actor.getScaleX();
        if(MAX_IMAGE_SIZE < size) {
            return MAX_IMAGE_SIZE / size;
        } else {
            return actor.getScaleX();
        }
    }
    
    private static String content() {
    	// The body is empty because the reward picture takes the place of message text.
    	return "";
    }
}
