/*
 * Handles the result of an in-app purchase started from one item of a purchase scene. Every
 * callback posts its work to the game thread before it touches the loading layer or the game data.
 * On a ruby purchase, InfoManager receives the coupon, the charge time is saved locally and the
 * first-purchase check runs. When the receipt succeeds, a RubyReceiveDialog shows the amount
 * beside the item's image; if bonus items came with the purchase, closing it uploads save data and
 * then opens the bonus dialog. Welcome-package results are sent to onFailure, while cancel,
 * failure and recover only hide the loading wait.
 */
package com.quatera.school.scene.purchase.callback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.mailbox.model.Coupon;
import com.quatera.school.component.dialog.IconNumDialog;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.framework.iap.IapCallback;
import com.quatera.school.logic.FirstPurchaseCampaignManager;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.scene.purchase.PurchaseBonusReceiveDialog;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.purchase.layout.PurchaseItem;

public class IapCallbackImpl implements IapCallback {
    private final PurchaseScene scene;
    private final RootStage rootStage;
    /**
     * The purchased item; its imageRegion is the icon shown next to the coupon amount in the
     * receive dialog.
     */
    private final PurchaseItem item;

    public IapCallbackImpl(final PurchaseScene scene, final PurchaseItem item) {
        this.scene = scene;
        // Taken from the scene once, so every callback reaches the same stage's loading layer,
        // game data and save manager.
        this.rootStage = scene.rootStage;
        this.item = item;
    }

    @Override
    public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
        // All work is posted through runGameThread, so the logging, the data writes and the dialog
        // calls below run on the game thread rather than on the calling thread.
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase success product_id:" + productId);

                // The receipt result arrives through the InfoCallback, while the three lines after
                // this call run straight after it returns, so the charge time and first-purchase
                // check are recorded whether the receipt later succeeds or fails.
                InfoManager.receivePurchasedRuby(rootStage, coupon, new InfoManager.InfoCallback() {

                    @Override
                    public void onSuccess() {
                        // The receipt callback posts back to the game thread itself before
                        // building any UI, since nothing here fixes which thread InfoManager calls
                        // it on.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is built first and shown only from the runnable given
                                // to hideWaitTime, so it opens once the wait overlay has been
                                // dismissed.
                                final IconNumDialog dialog = new RubyReceiveDialog(coupon, bonusItems);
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
                        // A failed receipt reuses this class's onFailure with code 1001, which
                        // logs and hides the wait layer.
                        IapCallbackImpl.this.onFailure(productId, 1001);
                    }
                });

                // Stored in whole seconds: currentTimeMillis divided by 1000 with integer
                // division, so 12345 ms becomes 12.
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000L;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
                // Runs after last_charge is set and saved, so the check sees the updated game
                // data.
                FirstPurchaseCampaignManager.checkFirstPurchase(rootStage.gameData);
            }
        });
    }

    @Override
    public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
        // This callback does not process welcome packages; the result goes to onFailure with code
        // 1003, which only hides the wait layer.
        onFailure(productId, 1003);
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

    /**
     * Dialog showing the received ruby amount. Closing it plays a ruby effect, and when bonus
     * items came with the purchase it sends the save data before the bonus dialog opens.
     */
    private class RubyReceiveDialog extends IconNumDialog {
        private final int value;
        private final BonusItem[] bonusItems;

        public RubyReceiveDialog(Coupon coupon, BonusItem[] bonusItems) {
            // The icon map is a one-entry ObjectMap filled in an anonymous-subclass initializer,
            // mapping the purchased item's imageRegion to the coupon value narrowed to int.
            super(IapCallbackImpl.this.rootStage, LocalizeHolder.INSTANCE.getText("n6title", ""), LocalizeHolder.INSTANCE.getText("n6content", ""), new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1) {
                {
                    put(IapCallbackImpl.this.item.imageRegion, (int) coupon.value);
                }
            });
            // Kept so the close animation can show the same amount the dialog listed.
            this.value = (int) coupon.value;
            this.bonusItems = bonusItems;
        }

        @Override
        public void onCloseAnimation() {
            super.onCloseAnimation();
            // Plays the ruby-gain effect on the purchase scene's farmScene, centred on screen at
            // half the game width and height.
            this.rootStage.effectLayer.showGetRuby(IapCallbackImpl.this.scene.farmScene, this.value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
        }

        @Override
        public void closeScene() {
            // With null or empty bonusItems the dialog simply closes; otherwise the save data must
            // reach the server before the bonus is shown.
            if (this.bonusItems != null && this.bonusItems.length > 0) {
                super.closeScene();
                // The dialog is closed before the wait mode starts, so the wait layer without tips
                // covers the screen while the save is in flight.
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
                                        // The session's purchase bonus is cleared only after the
                                        // save has succeeded and the wait layer is gone, and the
                                        // bonus dialog follows.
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
                                // On a failed save only the wait layer is hidden: the bonus dialog
                                // is not shown and the session's purchase bonus is left in place.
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
            // Anonymous subclass that, after the base inbox handling, also moves the purchase
            // scene to its inbox.
            PurchaseBonusReceiveDialog bonusReceivedDialog = new PurchaseBonusReceiveDialog(this.rootStage, IapCallbackImpl.this.scene.farmScene, bonusItems) {
                @Override
                protected void onGoToInbox() {
                    super.onGoToInbox();
                    IapCallbackImpl.this.scene.onGotoInbox();
                }
            };
            bonusReceivedDialog.showScene(IapCallbackImpl.this.scene);
        }
    }
}
