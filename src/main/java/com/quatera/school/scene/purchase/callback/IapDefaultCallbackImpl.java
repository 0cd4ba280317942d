/*
 * Purchase callback for any host SceneObject next to a FarmScene, handling both ruby purchases and
 * welcome packages. Every callback posts its work to the game thread first. A ruby purchase
 * follows the same receive, save and first-purchase steps as the purchase-scene callback, except
 * that the dialog's icon is looked up from the product id in rubyHolder. A welcome package is
 * marked purchased, its coupons are received through InfoManager onto the farm's icon layer, the
 * charge time is saved, and a WelcomePackageReceiveDialog opens; closing it resets the popup
 * layer. Cancel, failure and recover hide the wait layer, and pending does nothing.
 */
package com.quatera.school.scene.purchase.callback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.mailbox.model.Coupon;
import com.quatera.school.component.dialog.IconNumDialog;
import com.quatera.school.entity.remotedata.Ruby;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.iap.IapCallback;
import com.quatera.school.logic.FirstPurchaseCampaignManager;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.logic.WelcomePackageManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.PurchaseBonusReceiveDialog;
import com.quatera.school.scene.purchase.WelcomePackageReceiveDialog;

public class IapDefaultCallbackImpl implements IapCallback {
    /**
     * Supplies the icon layer for coupon receipt, the farm for the dialogs and the target of the
     * ruby effect; it is assigned only in the constructor.
     */
    private FarmScene farmScene;
    /**
     * Host scene over which every dialog from this callback is shown.
     */
    private final SceneObject scene;
    private final RootStage rootStage;

    public IapDefaultCallbackImpl(FarmScene farmScene, final SceneObject scene, RootStage rootStage) {
        this.farmScene = farmScene;
        this.scene = scene;
        this.rootStage = rootStage;
    }

    @Override
    public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase success product_id:" + productId);

                // The steps after this call run as soon as it returns, so last_charge and the
                // first-purchase check are recorded whether the receipt succeeds or fails.
                InfoManager.receivePurchasedRuby(rootStage, coupon, new InfoManager.InfoCallback() {

                    @Override
                    public void onSuccess() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // The product id is passed through so the dialog can choose the
                                // ruby icon that matches the product.
                                final IconNumDialog dialog = new RubyReceiveDialog(coupon, bonusItems, productId);
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.showScene(scene);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // A failed receipt goes to onFailure with code 1001, which logs and hides
                        // the wait layer.
                        IapDefaultCallbackImpl.this.onFailure(productId, 1001);
                    }
                });

                // Whole seconds since the epoch, from integer division of milliseconds by 1000.
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000L;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
                FirstPurchaseCampaignManager.checkFirstPurchase(rootStage.gameData);
            }
        });
    }

    @Override
    public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase success product_id:" + productId);

                // The product is marked purchased in gameData before the coupons are received, so
                // the mark stays even if the receipt fails.
                WelcomePackageManager.addPurchased(rootStage.gameData, productId);

                // Coupons are handed to InfoManager together with the farm's icon layer; the
                // result comes back through the InfoCallback.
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
                                                // After the dialog closes, the popup layer is reset
                                                // through initForReturnToTitle.
                                                IapDefaultCallbackImpl.this.closePopupLayer();
                                            }

                                            @Override
                                            public void dispose() {
                                                // Unlike the welcome-package-only callback, dispose
                                                // here does not close the host scene.
                                                super.dispose();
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
                        IapDefaultCallbackImpl.this.onFailure(productId, 1001);
                    }
                });

                // This path saves the charge time but does not run the first-purchase check that
                // the ruby path runs.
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

    @Override
    public void onPending() {
    }

    /**
     * Resets the stage's popup layer; it is called only from the welcome-package dialog's
     * closeScene.
     */
    private void closePopupLayer() {
        this.rootStage.popupLayer.initForReturnToTitle();
    }

    /**
     * Ruby receive dialog whose icon comes from the product id rather than from a purchase item.
     * Its close behaviour matches the purchase-scene version, except that its bonus dialog does
     * not change scenes.
     */
    private class RubyReceiveDialog extends IconNumDialog {
        private final int value;
        private final BonusItem[] bonusItems;

        public RubyReceiveDialog(Coupon coupon, BonusItem[] bonusItems, final String productID) {
            super(IapDefaultCallbackImpl.this.rootStage, LocalizeHolder.INSTANCE.getText("n6title", ""), LocalizeHolder.INSTANCE.getText("n6content", ""),
                    new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1) {
                        {
                            // The ruby is looked up by product id; if none is found, nothing is
                            // put, and the dialog gets an empty icon map while still showing the
                            // texts.
                            final Ruby ruby = IapDefaultCallbackImpl.this.rootStage.gameData.sessionData.rubyHolder.findByProductId(productID);
                            if (ruby != null) {
                                String image, path;
                                // A ruby with id 1 uses "common_icon_money2" from the common
                                // atlas. Any other uses "ruby-N" from the money_1 atlas, with N
                                // set to image_id capped at 6: image_id 3 gives "ruby-3", and 9
                                // gives "ruby-6".
                                if (ruby.id == 1) {
                                    image = "common_icon_money2";
                                    path = "image/common.txt";
                                } else {
                                    image = "ruby-" + (ruby.image_id < 6 ? ruby.image_id : 6);
                                    path = "image/money_1.txt";
                                }
                                // The atlas for the chosen path is read from the stage's
                                // assetManager, so it must already be loaded when the dialog is
                                // built.
                                TextureAtlas.AtlasRegion rubyIcon = IapDefaultCallbackImpl.this.rootStage.assetManager.get(path, TextureAtlas.class).findRegion(image);
                                put(rubyIcon, (int) coupon.value);
                            }
                        }
                    }
            );
            this.value = (int) coupon.value;
            this.bonusItems = bonusItems;
        }

        @Override
        public void onCloseAnimation() {
            super.onCloseAnimation();
            // The ruby-gain effect plays on the farm scene, centred at half the game width and
            // height, with the amount taken from the coupon.
            this.rootStage.effectLayer.showGetRuby(IapDefaultCallbackImpl.this.farmScene, this.value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
        }

        @Override
        public void closeScene() {
            // The save data is sent first only when bonus items exist; with null or an empty array
            // the dialog just closes.
            if (this.bonusItems != null && this.bonusItems.length > 0) {
                super.closeScene();
                this.rootStage.loadingLayer.showAndInitWaitMode();
                this.rootStage.loadingLayer.showNoTips();
                this.rootStage.saveDataManager.sendSaveData(this.rootStage, new SaveDataManager.SaveDataCallback() {
                    @Override
                    public void onSuccess() {
                        RubyReceiveDialog.this.rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {

                                RubyReceiveDialog.this.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The purchase bonus is cleared from session data only
                                        // after a successful save, once the wait layer is hidden,
                                        // and then the bonus dialog opens.
                                        RubyReceiveDialog.this.rootStage.gameData.sessionData.clearPurchaseBonus();
                                        showBonusReceiveDialog();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        RubyReceiveDialog.this.rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed save only hides the wait layer, leaving the purchase
                                // bonus in session data and showing no bonus dialog.
                                RubyReceiveDialog.this.rootStage.loadingLayer.hideWaitTime(null);

                            }
                        });
                    }
                });
            } else {
                super.closeScene();
            }
        }

        private void showBonusReceiveDialog() {
            // The subclass only defers to the base inbox handling; no scene change is added here.
            PurchaseBonusReceiveDialog bonusReceivedDialog = new PurchaseBonusReceiveDialog(this.rootStage, IapDefaultCallbackImpl.this.farmScene, bonusItems) {
                @Override
                protected void onGoToInbox() {
                    super.onGoToInbox();
                }
            };
            bonusReceivedDialog.showScene(IapDefaultCallbackImpl.this.scene);
        }
    }
}
