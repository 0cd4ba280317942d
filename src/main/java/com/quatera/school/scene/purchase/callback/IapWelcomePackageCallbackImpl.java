/*
 * Callback for welcome-package purchases made from a scene shown over the farm. A plain ruby
 * result is turned away to onFailure with code 1002. A welcome package is marked purchased, its
 * coupons are received through InfoManager onto the farm's icon layer, and the charge time is
 * saved locally. Once the receipt succeeds and the wait layer is hidden, a
 * WelcomePackageReceiveDialog opens over the host scene, and disposing it also closes that scene.
 * Cancel, failure and recover only hide the wait layer on the game thread.
 */
package com.quatera.school.scene.purchase.callback;

import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.mailbox.model.Coupon;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.iap.IapCallback;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.logic.WelcomePackageManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.WelcomePackageReceiveDialog;

public class IapWelcomePackageCallbackImpl implements IapCallback {
    /**
     * Supplies the icon layer for coupon receipt and the farm shown by the receive dialog; it is
     * assigned only in the constructor.
     */
    private FarmScene farmScene;
    private final SceneObject scene;
    private final RootStage rootStage;

    public IapWelcomePackageCallbackImpl(FarmScene farmScene, final SceneObject scene) {
        this.farmScene = farmScene;
        this.scene = scene;
        // The stage comes from the host scene, so scene must be non-null and already attached to a
        // stage when this callback is built.
        this.rootStage = scene.rootStage;
    }

    @Override
    public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
        // Ruby results are not handled by this callback; onFailure with code 1002 just logs and
        // hides the wait layer.
        this.onFailure(productId, 1002);
    }

    @Override
    public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase success product_id:" + productId);

                // Marked as purchased before the coupons are received, so the record stays even if
                // the receipt fails.
                WelcomePackageManager.addPurchased(rootStage.gameData, productId);

                // The charge-time save below runs as soon as this call returns, whichever way the
                // receipt ends.
                InfoManager.receivePurchasedWelcomePackage(rootStage, farmScene.iconLayer, coupons, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        WelcomePackageReceiveDialog welcomePackageReceiveDialog = new WelcomePackageReceiveDialog(rootStage, farmScene, coupons) {
                                            @Override
                                            public void closeScene() {
                                                // useAnimation is turned off before the base close
                                                // runs, so the base closeScene reads the new value.
                                                useAnimation = false;
                                                super.closeScene();
                                            }

                                            @Override
                                            public void dispose() {
                                                super.dispose();
                                                // Closing the host scene after the base dispose
                                                // means that tearing down the dialog also leaves the
                                                // screen it was shown on.
                                                IapWelcomePackageCallbackImpl.this.scene.closeScene();
                                            }
                                        };
                                        welcomePackageReceiveDialog.showScene(scene);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        IapWelcomePackageCallbackImpl.this.onFailure(productId, 1001);
                    }
                });

                // Whole seconds, from integer division of currentTimeMillis by 1000.
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000L;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);

            }
        });
    }

    @Override
    public void onCancel() {
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase cancel");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    @Override
    public void onFailure(String productId, int errorCode) {
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase failure");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    @Override
    public void onRecover() {
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase recover");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    /**
     * Does nothing; the loading layer stays as it was.
     */
    @Override
    public void onPending() {
    }
}
