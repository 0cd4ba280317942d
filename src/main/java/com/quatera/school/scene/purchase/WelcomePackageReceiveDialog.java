/*
 * Shows the rewards granted by a welcome package purchase as one icon per coupon, with an OK
 * button that closes the window. Each Coupon is copied into a WelcomePackage so that the same
 * WelcomePackageItemIcon used by the purchase dialog can draw it. Closing calls the effect layer
 * for each ruby, xp or shell coupon, then starts the roulette ticket tutorial on farmScene, and
 * then closes through CommonWindow. init loads the atlas that dispose unloads.
 */
package com.quatera.school.scene.purchase;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.api.mailbox.model.Coupon;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.entity.remotedata.WelcomePackage;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.layout.WelcomePackageItemIcon;

public class WelcomePackageReceiveDialog extends CommonWindow {
    private final FarmScene farmScene;
    /**
     * These are the rewards to display and animate: each element gets one icon and at most one
     * effect.
     */
    private final Coupon[] coupons;

    public WelcomePackageReceiveDialog(final RootStage rootStage, final FarmScene farmScene, final Coupon[] coupons) {
        super(rootStage, false);
        this.farmScene = farmScene;
        this.coupons = coupons;
    }

    @Override
    protected void init(final Group parentContainer) {
        // load texture
        final ResourceManager resourceManager = ResourceManager.INSTANCE;
        resourceManager.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_RECEIVE);
        // finishLoading blocks until the queued atlas is loaded, so the get calls below can read
        // it.
        rootStage.assetManager.finishLoading();

        // The common atlas is fetched before super.init, while window, which holds all the layout
        // below, is only used after super.init runs.
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        super.init(parentContainer);

        final TextureAtlas bgAtlas = rootStage.assetManager.get("image/sale_banner_welcomepack_bg_1.txt");
        final AtlasImage bgImage = new AtlasImage(bgAtlas.findRegion("sale_banner_welcomepack_bg"));
        window.addActor(bgImage);
        bgImage.setScale(0.8f);
        PositionUtil.setAnchor(bgImage, Align.top, 0, -55);

        final Group base = new Group();
        // base and its children are scaled 0.8 as a group. The item icons and the button are added
        // to window instead and are scaled one by one.
        base.setScale(0.8f);
        window.addActor(base);
        PositionUtil.setAnchor(base, Align.top, 0, -65);

        final AtlasImage ribbon = new AtlasImage(commonAtlas.findRegion("common_window_ribon"));
        base.addActor(ribbon);
        PositionUtil.setAnchor(ribbon, Align.center, 0, 0);

        final String pokeText = LocalizeHolder.INSTANCE.getText("adventure2_text3");
        final TextObject textObject = new TextObject(rootStage, 512, 128);
        textObject.setColor(Color.WHITE);
        textObject.setFont(1);
        textObject.setText(pokeText, 50, 0, -1);
        autoDisposables.add(textObject);
        base.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, 20);

        // item
        final int length = coupons.length;
        for (int i = 0; i < length; i++) {
            final Coupon coupon = coupons[i];
            Logger.debug("WelcomePackageReceiveDialog coupon = " + coupon.toString());

            // Three fields are copied into a fresh WelcomePackage, and the cast narrows value to
            // int.
            final WelcomePackage wp = new WelcomePackage();
            wp.present_type = coupon.presentType;
            wp.present_code = coupon.presentCode;
            wp.value = (int)coupon.value;

            final WelcomePackageItemIcon.BgType bgType;
            if (i % 2 == 0) {
                bgType = WelcomePackageItemIcon.BgType.Pink;
            } else {
                bgType = WelcomePackageItemIcon.BgType.Green;
            }
            final WelcomePackageItemIcon itemIcon = new WelcomePackageItemIcon(rootStage, wp, bgType);
            window.addActor(itemIcon);
            itemIcon.setScale(itemIcon.getScaleX() * 0.8f);
            // The amount appears only for values above 1, so a single item shows no count.
            if (coupon.value > 1) {
                itemIcon.showAmount();
            }
            final float width = (itemIcon.getWidth() + 3f) * itemIcon.getScaleX();
            // Uses the same centring as the purchase dialog. For 2 coupons, length / 2 is 1 and
            // the parity term is -0.5, giving offsets of -0.5 and 0.5 slots.
            PositionUtil.setCenter(itemIcon, width * (i - length / 2 - ((length % 2 - 1) * 0.5f)), 30);
        }

        final CommonSmallButton buttonScript = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // OK only closes the window; the reward effects come from the closeScene override.
                closeScene();
            }
        };
        window.addActor(buttonScript);
        buttonScript.setScale(0.7f);
        PositionUtil.setCenter(buttonScript.imageGroup, 0, 0);
        PositionUtil.setCenter(buttonScript.image, 0, 0);
        PositionUtil.setCenter(buttonScript.shadow, 5, -5);
        PositionUtil.setCenter(buttonScript.touchArea, 0, 0);
        PositionUtil.setAnchor(buttonScript, Align.bottom, 0, 85);

        final String okText = LocalizeHolder.INSTANCE.getText("w_ok", "");
        final TextObject infoText = new TextObject(rootStage, 256, 64);
        autoDisposables.add(infoText);
        buttonScript.imageGroup.addActor(infoText);
        infoText.setFont(2);
        infoText.setColor(Color.WHITE);
        infoText.setText(okText, 40, 0, -1);
        PositionUtil.setCenter(infoText, 0, 0);
    }

    private void showEffect() {
        // count advances only when a coupon produces an effect. For example, present types 4, 9, 2
        // give indices 0 and 1, and type 9 is skipped.
        int count = 0;
        for (final Coupon coupon : coupons) {
            final int value = (int)coupon.value;
            // Every effect starts from the centre of the game screen.
            final int cX = RootStage.GAME_WIDTH / 2;
            final int cY = RootStage.GAME_HEIGHT / 2;

            // present types: 2 = xp, 3 = shell, 4 = ruby
            switch (coupon.presentType) {
                case 4:
                    rootStage.effectLayer.showGetRuby(farmScene, value, cX, cY, count++);
                    break;
                case 2:
                    rootStage.effectLayer.showGetXp(farmScene, value, cX, cY, count++);
                    break;
                case 3:
                    rootStage.effectLayer.showGetShell(farmScene, value, cX, cY, count++);
                    break;
            }
        }
    }

    @Override
    public void dispose() {
        // The parent's disposal runs first, and then the atlas loaded in init is released.
        super.dispose();
        final ResourceManager resourceManager = ResourceManager.INSTANCE;
        resourceManager.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_RECEIVE);
    }

    @Override
    public void closeScene() {
        // Effects and the tutorial start before super.closeScene, so every close that goes through
        // this method triggers them, including the OK button.
        showEffect();
        farmScene.startRouletteTicketTutorial();
        super.closeScene();
    }

}
