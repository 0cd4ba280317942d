/*
 * Builds and runs the purchase dialog for a one-time welcome package. It lays out the package's
 * items, the store price and a buy button over a shadowed background, and turns a tap into a
 * save-then-buy sequence. Before the dialog is shown, showQueue and showScene make sure the store
 * price strings are in sessionData, and query the IAP manager behind the loading layer when they
 * are not. buy uploads save data first and starts the store purchase only if that upload succeeds.
 * Purchase results reach subclasses through the empty onSuccess and onFailure hooks, and the
 * texture atlas loaded in init is released in dispose.
 */
package com.quatera.school.scene.purchase;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.mailbox.model.Coupon;
import com.quatera.school.api.user.model.WelcomePackageRes;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.remotedata.WelcomePackage;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.iap.IapManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.WelcomePackageManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.callback.IapWelcomePackageCallbackImpl;
import com.quatera.school.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.school.scene.purchase.layout.WelcomePackageItemIcon;

public class WelcomePackagePurchaseDialog extends SceneObject {
    /**
     * Not used for layout; it is only handed to IapWelcomePackageCallbackImpl when a purchase
     * starts.
     */
    private final FarmScene farmScene;

    public WelcomePackagePurchaseDialog(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(final Group parentContainer) {
        // load texture
        final ResourceManager resourceManager = ResourceManager.INSTANCE;
        // The atlas is queued here, and finishLoading then blocks until every queued asset is
        // loaded, so the assetManager.get calls below can read atlases synchronously.
        resourceManager.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
        rootStage.assetManager.finishLoading();

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        // Picks the suffix for localized art region names: "ja" for Lang.JA and "en" for every
        // other language. Both the banner and the once icon use it.
        String lang = "ja";
        if (rootStage.gameData.sessionData.lang != Lang.JA) {
            lang = "en";
        }

        final Group base = new Group();
        parentContainer.addActor(base);

        // background
        final TextureAtlas bg1Atlas = rootStage.assetManager.get("image/sale_pop_welcomepack_bg_1.txt", TextureAtlas.class);
        // The shadow is drawn before super.draw, so the background image paints over it.
        final AtlasImage bgImage = new AtlasImage(bg1Atlas.getRegions().first()) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        bgImage.setScale(0.9f);
        // base takes the background's scaled size, so layout made against base follows the
        // background as it appears on screen, not its unscaled texture size.
        base.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
        PositionUtil.setCenter(base, 0, -10);
        base.addActor(bgImage);
        PositionUtil.setCenter(bgImage, 0, 0);

        // top
        final AtlasImage topIcon = new AtlasImage(commonAtlas.findRegion("sale_pop_welcomepack_top_" + lang));
        topIcon.setScale(0.85f);
        base.addActor(topIcon);
        PositionUtil.setAnchor(topIcon, Align.center, 0, 170);

        // top text
        final String hainichi = LocalizeHolder.INSTANCE.getText("ad_text6");
        final TextObject hainichiText = new TextObject(rootStage, 1024, 256);
        autoDisposables.add(hainichiText);
        hainichiText.setFont(1);
        hainichiText.setColor(ColorConstants.TEXT_BASIC);
        hainichiText.setText(hainichi, 22, 0, -1);
        // Attached to parentContainer rather than base, so this text is not a child of base and
        // its offset is not taken from base.
        parentContainer.addActor(hainichiText);
        PositionUtil.setCenter(hainichiText, 0, 95);

        // once
        final AtlasImage onceIcon = new AtlasImage(commonAtlas.findRegion("sale_icon_once_" + lang)) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.4f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        onceIcon.setScale(0.85f);
        base.addActor(onceIcon);
        PositionUtil.setAnchor(onceIcon, Align.topLeft, 20, -20);

        // item
        final WelcomePackageRes welcomePackageRes = rootStage.gameData.sessionData.welcomePackageData;
        final int length = welcomePackageRes.welcomePackageItems.length;
        for (int i = 0; i < length; i++) {
            final WelcomePackage item = welcomePackageRes.welcomePackageItems[i];
            final WelcomePackageItemIcon.BgType bgType;
            // Item backgrounds alternate by index: even positions are pink and odd positions are
            // green.
            if (i % 2 == 0) {
                bgType = WelcomePackageItemIcon.BgType.Pink;
            } else {
                bgType = WelcomePackageItemIcon.BgType.Green;
            }
            final WelcomePackageItemIcon itemIcon = new WelcomePackageItemIcon(rootStage, item, bgType);
            base.addActor(itemIcon);
            itemIcon.setScale(itemIcon.getScaleX() * 0.8f);
            itemIcon.showAmount();
            itemIcon.showName();
            // One slot is the icon width plus a 3-unit gap, scaled together with the icon.
            final float width = (itemIcon.getWidth() + 3f) * itemIcon.getScaleX();
            // Centres the row on zero. For 3 items, integer length / 2 is 1 and the parity term is
            // 0, giving offsets of -1, 0 and 1 slots. For 4 items the multiplier is i - 2 + 0.5,
            // giving -1.5, -0.5, 0.5 and 1.5 slots.
            PositionUtil.setCenter(itemIcon, width * (i - length / 2 - ((length % 2 - 1) * 0.5f)), 5);
        }

        // bottom text
        final String text2 = LocalizeHolder.INSTANCE.getText("ad_text2");
        final TextObject text2Object = new TextObject(rootStage, 1024, 512);
        autoDisposables.add(text2Object);
        text2Object.setFont(1);
        text2Object.setColor(ColorConstants.TEXT_BASIC);
        text2Object.setText(text2, 16, 0, -1);
        parentContainer.addActor(text2Object);
        PositionUtil.setCenter(text2Object, 0, -120);

        // The button holds no purchase state of its own; a tap only calls buy().
        final CommonSmallButton button = new CommonSmallButton(rootStage, 2) {
            @Override
            public void onClick() {
                buy();
            }
        };
        base.addActor(button);
        button.setScale(1);

        // image
        button.image.setScale(0.648f);
        PositionUtil.setAnchor(button.image, Align.center, 0, 0);
        button.shadow.setScale(0.648f);
        PositionUtil.setAnchor(button.shadow, Align.center, 4.5360003f, -4.5360003f);
        PositionUtil.setAnchor(button, Align.bottom, 0, 10);

        // price
        final TextObject priceNum = new TextObject(rootStage, 128, 64);
        autoDisposables.add(priceNum);
        button.imageGroup.addActor(priceNum);
        priceNum.setFont(1);

        final String productId = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
        // Shows the cached store price for the default welcome package product, with empty text as
        // the fallback when no entry is cached. showQueue fetches prices first so that the entry
        // exists.
        priceNum.setText(rootStage.gameData.sessionData.priceStrings.get(productId, ""), 28, 0, -1, true);
        priceNum.setColor(ColorConstants.TEXT_BASIC);
        PositionUtil.setCenter(priceNum, 0, 0);

        // Closing goes straight to closeScene and involves no purchase step.
        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        base.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 7, 10);
    }

    @Override
    public void dispose() {
        final ResourceManager resourceManager = ResourceManager.INSTANCE;
        // Balances the loadTextureAtlas call made in init.
        resourceManager.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_PURCHASE);
    }

    @Override
    public void showQueue() {
        final String key = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
        // The dialog is queued at once only when the default product's price is already cached;
        // otherwise the store query below has to succeed first.
        if (rootStage.gameData.sessionData.priceStrings.containsKey(key)) {
            super.showQueue();
        } else {
            // The loading layer covers the wait for the store query.
            rootStage.loadingLayer.setVisible(true);
            final IapManager iapManager = rootStage.environment.getIapManager();
            final QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
                @Override
                protected void afterSuccess() {
                    // The qualified super call reaches SceneObject's showQueue. A plain
                    // showQueue() here would re-enter this override and repeat its price check.
                    WelcomePackagePurchaseDialog.super.showQueue();
                }

                @Override
                protected void afterFail(final NetworkErrorDialog dialog) {
                    // On failure only a log line is written here, and the dialog is not queued.
                    Logger.debug("Failed to query price strings in WelcomePackageDialog");
                }
            };

            final Array<String> targets = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
            // A single query covers every ruby product id plus the welcome package id, so both
            // sets of prices land in priceStrings together.
            targets.add(WelcomePackageManager.getDefaultProductId(rootStage.gameData));
            iapManager.queryPriceStrings(targets, callback);
        }
    }

    @Override
    public void showScene(final Group parent) {
        // This only checks that some price is cached, not the welcome package's own entry, so a
        // map holding only other products' prices skips the query.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            super.showScene(parent);
        } else {
            rootStage.loadingLayer.setVisible(true);
            final IapManager iapManager = rootStage.environment.getIapManager();
            final QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
                @Override
                protected void afterSuccess() {
                    // The qualified super call reaches SceneObject's showScene rather than
                    // re-entering this override.
                    WelcomePackagePurchaseDialog.super.showScene(parent);
                }

                @Override
                protected void afterFail(final NetworkErrorDialog dialog) {
                    Logger.debug("Failed to query price strings in WelcomePackageDialog");
                }
            };

            final Array<String> targets = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
            targets.add(WelcomePackageManager.getDefaultProductId(rootStage.gameData));
            iapManager.queryPriceStrings(targets, callback);
        }
    }

    private void buy() {
        // Without a network connection, the error dialog opens over this one and neither the save
        // nor the purchase is attempted.
        if (!rootStage.environment.isConnectedNetwork()) {
            new NetworkErrorDialog(rootStage).showScene(this);
            return;
        }
        // The wait overlay, shown without tips, goes up before the delayed save starts.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        // The save and purchase run as an action added to this actor, after a 0.5-second delay.
        final Action action = Actions.delay(0.5f,  Actions.run(new Runnable() {
            @Override
            public void run() {
                // セーブに失敗した場合は購⼊しないようにします
                rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                    @Override
                    public void onSuccess() {
                        final String productId = WelcomePackageManager.getDefaultProductId(rootStage.gameData);
                        final IapWelcomePackageCallbackImpl callback =
                                new IapWelcomePackageCallbackImpl(farmScene, WelcomePackagePurchaseDialog.this) {
                                    @Override
                                    public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
                                        super.onSuccessWelcomePackage(productId, coupons);
                                        // The base callback handles the success first, and then
                                        // the onSuccess hook runs. This path does not close the
                                        // dialog.
                                        WelcomePackagePurchaseDialog.this.onSuccess();
                                    }
                                    @Override
                                    public void onFailure(final String productId, final int errorCode) {
                                        // On a failed purchase, the base handling runs first, then
                                        // the onFailure hook, and then the dialog closes.
                                        super.onFailure(productId, errorCode);
                                        WelcomePackagePurchaseDialog.this.onFailure();
                                        WelcomePackagePurchaseDialog.this.closeScene();
                                    }
                                };
                        rootStage.environment.getIapManager().buyProduct(productId, callback);
                    }
                    @Override
                    public void onFailure(final int errorCode) {
                        // When the save fails, the UI work is posted through runGameThread rather
                        // than done directly inside the save callback.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // セーブエラー
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        new NetworkErrorDialog(rootStage).showScene(WelcomePackagePurchaseDialog.this);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }));
        addAction(action);
    }

    /**
     * Empty hooks for subclasses. onSuccess runs after a completed welcome package purchase, and
     * onFailure runs after a failed one, just before the dialog closes.
     */
    protected void onSuccess() {
    }
    protected void onFailure() {
    }
}
