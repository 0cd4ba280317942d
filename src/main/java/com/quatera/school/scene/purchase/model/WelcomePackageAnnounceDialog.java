/*
 * Announcement dialog for the welcome package. initContent builds a banner with language-specific
 * art, a description, one icon per package item laid out centered in a row, a seven-day countdown
 * from the package start time and a purchase button. Pressing the button first makes sure the
 * session's token status is 1 or 2, confirming it over the network when it is not. It then opens
 * either a transfer notice (status 1) or the purchase dialog (status 2) on top of this one, with
 * this dialog's content hidden. The child dialog hides its own fill, takes over this dialog's fill
 * while closing, and closes this announcement when disposed.
 */
package com.quatera.school.scene.purchase.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.api.user.model.ModelChangeReq;
import com.quatera.school.api.user.model.WelcomePackageRes;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.CountDown;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.AbstractAnnouncement;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.component.dialog.UnderTransferDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.remotedata.WelcomePackage;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.WelcomePackagePurchaseDialog;
import com.quatera.school.scene.purchase.layout.WelcomePackageItemIcon;
import com.quatera.school.scene.transfer.TransferManager;

import java.util.concurrent.TimeUnit;

public class WelcomePackageAnnounceDialog extends AbstractAnnouncement {
    private final FarmScene farmScene;

    public WelcomePackageAnnounceDialog(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, 2);
        this.farmScene = farmScene;
    }

    @Override
    protected void initContent(Group parent) {

        // The atlas set is queued and finishLoading blocks until it is ready, so the get calls
        // below can fetch the atlases without waiting.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WELCOME_PACKAGE_ANNOUNCE);
        rootStage.assetManager.finishLoading();

        TextureAtlas campAtlas = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        TextureAtlas welcomePackagePanelAtlas = rootStage.assetManager.get("image/sale_banner_welcomepack_bg_1.txt");

        final AtlasImage panelImage = new AtlasImage(welcomePackagePanelAtlas.findRegion("sale_banner_welcomepack_bg"));
        parent.addActor(panelImage);
        panelImage.setScale(0.8f);
        PositionUtil.setAnchor(panelImage, 2, 0, -40);

        // Japanese sessions use the _ja region, and every other language uses the _en region.
        final TextureAtlas.AtlasRegion region = rootStage.gameData.sessionData.lang == Lang.JA ? campAtlas.findRegion("sale_icon_once_ja") : campAtlas.findRegion("sale_icon_once_en");
        final AtlasImage oneTimeLimitedTag =
                new AtlasImage(region) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The shadow is drawn before the image, so the tag sits on top of it.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.2f, 2f, -2f);
                        super.draw(batch, parentAlpha);
                    }
                };

        parent.addActor(oneTimeLimitedTag);
        PositionUtil.setAnchor(oneTimeLimitedTag, 10, -5, 0);

        final TextureAtlas.AtlasRegion topRegion = rootStage.gameData.sessionData.lang == Lang.JA ? campAtlas.findRegion("sale_banner_welcomepack_top_ja") : campAtlas.findRegion("sale_banner_welcomepack_top_en");
        final AtlasImage topImage = new AtlasImage(topRegion);
        parent.addActor(topImage);
        PositionUtil.setAnchor(topImage, 2, 0, -60);
        // Multiplies the current scale, so any scale AtlasImage already set is kept and reduced to
        // 91%.
        topImage.setScale(topImage.getScaleX() * 0.91f);

        final String description = LocalizeHolder.INSTANCE.getText("ad_text7");
        final TextObject descriptionText = new TextObject(rootStage, 1024, 512);
        // Registered for disposal together with the dialog, as is the countdown below.
        autoDisposables.add(descriptionText);
        descriptionText.setFont(1);
        descriptionText.setText(description, 17, 0, ColorConstants.TEXT_BASIC, -1);
        content.addActor(descriptionText);
        PositionUtil.setAnchor(descriptionText, 2, 0, 95);

        final WelcomePackageRes data = rootStage.gameData.sessionData.welcomePackageData;
        int size = data.welcomePackageItems.length;
        for (int i = 0; i < size; i++) {
            WelcomePackage wp = data.welcomePackageItems[i];
            // Backgrounds alternate pink and green, starting with pink at index 0.
            final WelcomePackageItemIcon.BgType bgType = i % 2 == 0 ? WelcomePackageItemIcon.BgType.Pink : WelcomePackageItemIcon.BgType.Green;
            WelcomePackageItemIcon icon = new WelcomePackageItemIcon(rootStage, wp, bgType);
            parent.addActor(icon);
            icon.setScale(icon.getScaleX() * 0.75f);
            int pageCount = size / 2;
            float d = 15;
            float defaultLeft = icon.getWidth() * icon.getScaleX();
            // Spacing is the scaled icon width minus 15 scaled units, so neighboring icons overlap
            // slightly.
            final float iconInterval = defaultLeft - d * icon.getScaleX();
            // icons are laid out centered around x = 0
            float x = (i + (-pageCount - (1 * (size % 2 - 1)) * (0.5f))) * iconInterval;
            PositionUtil.setCenter(icon, x, -15);
        }

        // Adds seven days in milliseconds to welcome_package_start, so the countdown ends one week
        // after that stored start.
        final long expiredTime = rootStage.gameData.userData.welcome_package_start + TimeUnit.DAYS.toMillis(7);
        final CountDown countDown = new CountDown(rootStage, expiredTime);
        autoDisposables.add(countDown);
        parent.addActor(countDown);
        countDown.setScale(countDown.getScaleX() * 0.9f);
        PositionUtil.setCenter(countDown, 0, -145);

        final CommonSmallButton purchaseButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                showPurchaseDialog();
            }
        };
        purchaseButton.setScale(0.85f);

        parent.addActor(purchaseButton);
        // The button art is squashed to 90% height, and the image group and button then take the
        // scaled image size. The image, group and touch area are recentered, and the shadow is
        // offset 3 right and 3 down.
        purchaseButton.image.setScale(1, 0.9f);
        purchaseButton.shadow.setScale(1, 0.9f);
        purchaseButton.imageGroup.setSize(purchaseButton.image.getWidth() * purchaseButton.image.getScaleX(), purchaseButton.image.getHeight() * purchaseButton.image.getScaleY());
        purchaseButton.setSize(purchaseButton.imageGroup.getWidth(), purchaseButton.imageGroup.getHeight());
        PositionUtil.setCenter(purchaseButton.image, 0, 0);
        PositionUtil.setCenter(purchaseButton.shadow, 3, -3);
        PositionUtil.setCenter(purchaseButton.imageGroup, 0, 0);
        PositionUtil.setCenter(purchaseButton.touchArea, 0, 0);
        PositionUtil.setAnchor(purchaseButton, 20, -80, 60);

        final TextObject purchaseText = new TextObject(rootStage, 256, 32);
        purchaseText.setFont(1);
        purchaseText.setColor(Color.BLACK);
        purchaseText.setText(LocalizeHolder.INSTANCE.getText("ad_text8"), 23, 0, Color.WHITE, -1);
        // The label goes inside the image group, so it scales and moves with the button art.
        purchaseButton.imageGroup.addActor(purchaseText);
        PositionUtil.setCenter(purchaseText, 0, 0);
    }

    private void showPurchaseDialog() {
        // Token status must be 1 or 2 before a dialog is chosen; otherwise the status is confirmed
        // and, on success, this method runs again to re-check it.
        if(!isTokenStatusFixed()) {
            fixTokenStatus();
            return;
        }
        final SceneObject dialog = createDialog();
        // Hides this announcement's content while the child dialog is shown over it.
        contentLayer.setVisible(false);
        dialog.showScene(this);
    }

    private boolean isTokenStatusFixed() {
        int tokenStatus = rootStage.gameData.sessionData.tokenStatus;
        return tokenStatus == 1 || tokenStatus == 2;
    }

    private void fixTokenStatus() {
        // A wait overlay covers the screen until the confirmation returns.
        rootStage.loadingLayer.showAndInitWaitMode();
        TransferManager.confirmTokenStatus(rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
            @Override
            public void onSuccess(ModelChangeReq response) {
                // Callback work is posted to the game thread, and the overlay is hidden before the
                // retry or error dialog runs.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                showPurchaseDialog();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int resultCode, byte[] result) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, a network error dialog opens over this announcement
                                // and no purchase dialog is shown.
                                new NetworkErrorDialog(rootStage).showScene(WelcomePackageAnnounceDialog.this);
                            }
                        });
                    }
                });
            }
        });
    }

    private SceneObject createDialog() {
        // Picks the child dialog for the token status. Any status other than 1 or 2 yields null,
        // which showPurchaseDialog never reaches because it checks the status first.
        switch (rootStage.gameData.sessionData.tokenStatus) {
            case 1:
                final SceneObject transferDialog = new UnderTransferDialog(rootStage) {
                    @Override
                    public void onOk() {
                        closeScene();
                    }

                    @Override
                    protected void init(Group parent) {
                        super.init(parent);
                        // The child's own fill is hidden, leaving this announcement's fill behind
                        // it.
                        fill.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        // While closing, the child switches to this announcement's fill.
                        fill = WelcomePackageAnnounceDialog.this.fill;
                    }

                    @Override
                    public void dispose() {
                        super.dispose();
                        // Disposing the child also closes this announcement with its announcement
                        // state.
                        WelcomePackageAnnounceDialog.this.closeWithAnnouncementState();
                    }
                };
                // Takes this dialog's animation setting; the purchase dialog in case 2 does not
                // copy it.
                transferDialog.useAnimation = useAnimation;
                return transferDialog;
            case 2:
                return new WelcomePackagePurchaseDialog(rootStage, farmScene) {
                    @Override
                    protected void init(Group parent) {
                        super.init(parent);
                        fill.setVisible(false);
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        fill = WelcomePackageAnnounceDialog.this.fill;
                    }

                    @Override
                    public void dispose() {
                        super.dispose();
                        WelcomePackageAnnounceDialog.this.closeWithAnnouncementState();
                    }
                };
            default:
                return null;
        }
    }
}
