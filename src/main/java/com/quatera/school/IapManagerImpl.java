/*
 * Connects the game to Google Play Billing for one-time products and passes each completed
 * purchase to the game server, which validates it and grants the reward. queryPriceStrings fetches
 * product details and caches them in productDetailsList. buyProduct needs that cache before it can
 * launch a billing flow, and it stores the caller's IapCallback. Purchases come from the billing
 * listener or from queryPurchasesAsync, and they are handled only outside tutorials and while a
 * FarmScene is on the back stack. Each purchased product is saved as a local Receipt, consumed,
 * and then sent to one of two server requests chosen by product id. A receipt leaves local save
 * data when the server accepts it or answers with error code "1", so sendRemainingReceipts can
 * resend whatever is left; initInAppPurchaseAndroid must run first because it builds
 * billingClient.
 */
package com.quatera.school;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.quatera.common.billing.BillingManager;
import com.quatera.school.api.ApiConstants;
import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.mailbox.model.Coupon;
import com.quatera.school.api.purchase.PurchaseAndroid;
import com.quatera.school.api.purchase.PurchaseAndroidWelcomePackage;
import com.quatera.school.api.purchase.model.PurchaseAndroidReq;
import com.quatera.school.api.purchase.model.PurchaseAndroidRes;
import com.quatera.school.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.quatera.school.api.purchase.model.PurchaseWelcomePackageRes;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.constant.StoryId;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.Receipt;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.iap.IapCallback;
import com.quatera.school.framework.iap.IapManager;
import com.quatera.school.framework.iap.QueryCallback;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WelcomePackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IapManagerImpl implements IapManager {
    private final RootStage rootStage;
    private AndroidLauncher androidLauncher;
    private BillingClient billingClient;
    /**
     * Cache of details returned by queryPriceStrings; entries are only appended here, and
     * getProductDetails returns the first one whose id matches.
     */
    private List<ProductDetails> productDetailsList;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Callback from the latest buyProduct call; handlePurchase sends the receipt with it, or with
     * the stage's default callback when it is null, and only the pending branch clears it.
     */
    private IapCallback iapCallback;
    private Runnable onSuccess;
    private Runnable onFailure;

    /**
     * Captures the main activity at construction; the billing client itself is not created until
     * initInAppPurchaseAndroid runs.
     */
    public IapManagerImpl(RootStage rootStage) {
        this.rootStage = rootStage;
        this.androidLauncher = AndroidLauncher.getMainActivity();
        this.productDetailsList = new ArrayList<ProductDetails>();
        this.iapCallback = null;
    }

    @Override
    public void initInAppPurchaseAndroid() {
        AndroidLauncher androidLauncher = getAndroidLauncher();
        this.purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
                Logger.debug("IapManagerImpl onPurchasesUpdated call");
                if (isTutorial()) {
                    return;
                }

                boolean existFarm = false;
                try {
                    for (SceneObject sceneObject :
                            rootStage.backStack) {
                        // FarmScene is looked up by name through the class loader and compared by
                        // exact class, so subclasses do not match; a failed lookup is printed and
                        // leaves existFarm false.
                        if (sceneObject.getClass() == getClass().getClassLoader().loadClass("com.quatera.school.scene.farm.FarmScene")) {
                            existFarm = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!existFarm) {
                    return;
                }

                // Only an OK result walks the purchase list, on the game thread;
                // ITEM_ALREADY_OWNED, USER_CANCELED and every other code only hide the waiting
                // indicator.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSceneClose = false;// PENDINGが複数あってもcloseSceneは１回だけ
                            for (int i = 0; i < purchases.size(); i++) {
                                if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Logger.debug("onPurchasesUpdated purchases(" + i + ") = " + purchases.get(i).toString());
                                    // Each product id listed in a purchase gets its own
                                    // saveReceipt lookup and its own consume call with that
                                    // purchase's token.
                                    for (int j = 0; j < purchases.get(i).getProducts().size(); j++) {
                                        String productId = purchases.get(i).getProducts().get(j);
                                        // The order text is the purchase's toString with the
                                        // "Purchase. Json: " prefix removed, leaving the purchase
                                        // JSON that is sent to the server as the receipt's order.
                                        Receipt newReceipt = saveReceipt(productId, purchases.get(i).getSignature(), purchases.get(i).toString().replace("Purchase. Json: ", ""));
                                        handlePurchase(purchases.get(i), newReceipt);
                                    }
                                }
                                else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    Logger.debug("IapManagerImpl isSceneClose = " + (isSceneClose ? "true" : "false"));
                                    if (!isSceneClose) {
                                        // The top scene is closed only when it is not FarmScene
                                        // and the first product of the last purchase in the list
                                        // is the default welcome-package id; the check reads the
                                        // list's last entry, not the entry at index i.
                                        SceneObject sceneObject = rootStage.backStack.get(rootStage.backStack.size - 1);
                                        Purchase purchase = purchases.get(purchases.size() - 1);
                                        try {
                                            if ((sceneObject.getClass() != getClass().getClassLoader().loadClass("com.quatera.school.scene.farm.FarmScene")) &&
                                                    (purchase.getProducts().get(0).equals(WelcomePackageManager.getDefaultProductId(rootStage.gameData)))) {
                                                sceneObject.closeScene();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Set whether or not a scene was closed, so later pending
                                        // purchases in the same batch skip the check.
                                        isSceneClose = true;
                                    }

                                    Logger.debug("onQueryPurchasesResponse Purchase PENDING");
                                    Logger.debug("purchase onPending");
                                    // Each pending purchase hides the wait indicator and opens its
                                    // own message dialog, so two pending purchases in one batch
                                    // give two dialogs.
                                    rootStage.loadingLayer.hideWaitTime(null);
                                    new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("sh_text23"), true) {
                                        @Override
                                        public void onOk() {
                                            closeScene();
                                        }
                                    }.showScene(rootStage.popupLayer);
                                    // 保留状態のIAP （遅延決済など）
                                    if (iapCallback != null) {
                                        // Clearing the callback right away means at most one
                                        // onPending per stored callback; later pending purchases
                                        // in the batch only get the dialog.
                                        iapCallback.onPending();
                                        iapCallback = null;
                                    }
                                }
                            }
                        }
                    });
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    rootStage.loadingLayer.hideWaitTime(null);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    rootStage.loadingLayer.hideWaitTime(null);
                } else {
                    rootStage.loadingLayer.hideWaitTime(null);
                }
            }
        };

        // Establish connection to billing client
        // code to connect to google play
        billingClient = BillingClient
                .newBuilder(androidLauncher)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Connection starts right after the build; nothing here waits for setup to finish before
        // other methods use billingClient.
        billingClientConnection();
    }

    /**
     * Starts the connection and calls itself again from onBillingServiceDisconnected each time the
     * service drops, with no delay or retry count between attempts.
     */
    private void billingClientConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready.
                    // You can query product details and purchases here.
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection.
                billingClientConnection();
            }
        });
    }

    @Override
    public void initInAppPurchaseIOS() {
        //ANDROIDはスルー
    }

    @Override
    public void checkPurchaseAndroid() {
        //ANDROIDはスルー
    }

    /**
     * Resends every saved receipt with a callback that only logs; unlike the overload below, it
     * does not check the receipts list for null.
     */
    @Override
    public void sendRemainingReceipts() {
        for (final Receipt receipt : rootStage.gameData.localSaveData.receipts) {
            sendReceipt(receipt, new IapCallback() {
                @Override
                public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItems) {
                    Logger.debug("Resend success id:" + productId + " value:" + coupon.value);
                }

                @Override
                public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
                    Logger.debug("Resend success id:" + productId + " " + Arrays.toString(coupons));
                }

                @Override
                public void onCancel() {
                    Logger.debug("Resend cancel");
                }

                @Override
                public void onFailure(String productId, int code) {
                    Logger.debug("Resend failed productId:" + productId + " code:" + code);
                }

                @Override
                public void onRecover() {
                    Logger.debug("Resend recover");
                }

                @Override
                public void onPending() {
                }
            });
        }
    }

    @Override
    public void sendRemainingReceipts(final Runnable onSuccess, final Runnable onFailure) {
        // A null or empty receipt list reports success at once on the calling thread, while every
        // other outcome is posted to the game thread.
        if (rootStage.gameData.localSaveData.receipts == null || rootStage.gameData.localSaveData.receipts.isEmpty()) {
            Logger.debug("未送信レシート無し");
            onSuccess.run();
            return;
        }
        // size is captured before sending, and only the callback of the receipt at the last index
        // decides the result. Example: with receipts at indices 0, 1 and 2, only the responses for
        // receipt 2 run onSuccess or onFailure; the responses for 0 and 1 only log.
        final int size = rootStage.gameData.localSaveData.receipts.size();
        for (int i = 0; i < size; i++) {
            final Receipt receipt = rootStage.gameData.localSaveData.receipts.get(i);
            final boolean isLastReceipt = (i == (size - 1));
            sendReceipt(receipt, new IapCallback() {
                @Override
                public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItems) {
                    Logger.debug("Resend success id:" + productId + " value:" + coupon.value);
                    if (!isLastReceipt) return;

                    // Success counts only if the whole list is empty at that moment. A receipt
                    // still in flight, or one rejected without code "1", turns the last success
                    // into onFailure.
                    if (rootStage.gameData.localSaveData.receipts.isEmpty()) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("レシート送信して空になった");
                                onSuccess.run();
                            }
                        });
                    } else {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("レシート送信したが、未だ残っている");
                                onFailure.run();
                            }
                        });
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel, failure and recover outcomes of the last receipt all report
                    // onFailure.
                    Logger.debug("Resend cancel");
                    if (!isLastReceipt) return;
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailure.run();
                        }
                    });
                }

                @Override
                public void onFailure(String productId, int code) {
                    Logger.debug("Resend failed productId:" + productId + " code:" + code);
                    if (!isLastReceipt) return;
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailure.run();
                        }
                    });
                }

                @Override
                public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
                    // The welcome-package success follows the same rule: onSuccess only if no
                    // receipts remain when the last one answers.
                    Logger.debug("Resend success id:" + productId + " " + Arrays.toString(coupons));
                    if (!isLastReceipt) return;

                    if (rootStage.gameData.localSaveData.receipts.isEmpty()) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("レシート送信して空になった");
                                onSuccess.run();
                            }
                        });
                    } else {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("レシート送信したが、未だ残っている");
                                onFailure.run();
                            }
                        });
                    }
                }

                @Override
                public void onRecover() {
                    Logger.debug("Resend recover");
                    if (!isLastReceipt) return;
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailure.run();
                        }
                    });
                }

                @Override
                public void onPending() {
                }
            });
        }
    }

    /**
     * Builds one INAPP product entry per id, queries Play asynchronously, caches every returned
     * ProductDetails, then passes the ids, the results and the caller's callback to the activity's
     * BillingManager, creating it on first use. The callback is not called directly in this
     * method.
     */
    @Override
    public void queryPriceStrings(final Array<String> productIds, final QueryCallback callback) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (int i = 0; i < productIds.size; i++) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIds.get(i)).setProductType(BillingClient.ProductType.INAPP).build());
        }
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        // Captured because this inside the anonymous listener refers to the listener, not to this
        // manager.
        IapManagerImpl iapManager = this;
        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> queryProductDetailsResult) {
                        // process returned productDetailsList
                        for (int i = 0; i < queryProductDetailsResult.size(); i++) {
                            ProductDetails productDetails = queryProductDetailsResult.get(i);
                            addProductDetails(productDetails);
                        }

                        AndroidLauncher androidLauncher = AndroidLauncher.getMainActivity();
                        if (androidLauncher.billingManager == null) {
                            androidLauncher.billingManager = new BillingManager(rootStage, iapManager);
                        }
                        androidLauncher.billingManager.queryAllProductsUseProductDetails(productIds, queryProductDetailsResult, callback);
                    }
                }
        );
    }

    private void addProductDetails(ProductDetails productDetails) {
        this.productDetailsList.add(productDetails);
    }

    @Override
    public void buyProduct(final String productId, IapCallback iapCallback) {
        ProductDetails productDetails = getProductDetails(productId);
        this.iapCallback = iapCallback;

        if (productDetails == null) {
            Logger.debug("lapManagerImpl ProductDetail is null! productId = " + productId);
        } else {
            AndroidLauncher androidLauncher = AndroidLauncher.getMainActivity();

            // A single ProductDetailsParams built from the one-time offer; the purchase outcome
            // arrives later in onPurchasesUpdated, not as a return value here.
            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .setProductDetails(productDetails)
                                    // Only one offer for InApp product.
                                    .setOfferToken(productDetails.getOneTimePurchaseOfferDetails().zza())
                                    .build()
                    );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            Logger.debug("Billing LaunchBillingFlow productDetails = " + productDetails.toString() + ", offerToken = " + productDetails.getOneTimePurchaseOfferDetails().toString());
            billingClient.launchBillingFlow(androidLauncher, billingFlowParams);
        }
    }

    /**
     * Consumes the purchase so the product can be bought again, and sends the receipt only after
     * Play confirms the consumption. If consumption fails, the receipt stays in local save data
     * for sendRemainingReceipts.
     */
    void handlePurchase(final Purchase purchase, final Receipt receipt) {
        Logger.debug("IapManagerImpl handlePurchase call");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) &&
                        (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                    Logger.debug("handlePurchase onConsumeResponse iapCallback is " + (iapCallback == null ? "null" : "not null"));
                    // The stored callback is not cleared here, so a later purchase made without a
                    // new buyProduct call reuses it.
                    sendReceipt(receipt, iapCallback == null ?
                            rootStage.createIapDefaultCallback() : iapCallback);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Linear search of the cache by product id; returns null for an id that queryPriceStrings
     * never returned.
     */
    private ProductDetails getProductDetails(String productId) {
        for (int i = 0; i < this.productDetailsList.size(); i++) {
            if (this.productDetailsList.get(i).getProductId().equals(productId)) {
                return this.productDetailsList.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean isProcessing(String productId) {
        return false;
    }

    /**
     * Removes duplicates by signature, so a purchase seen both by the listener and by
     * queryPurchasesAsync is stored once. Example: two calls with signature S and product P store
     * one receipt and both return it. If several stored receipts share a signature, the last one
     * in the list wins; otherwise a new type 0 receipt is added to save data.
     */
    public Receipt saveReceipt(String productId, String signature, String order) {
        Receipt result = null;
        for (Receipt receipt : UserDataManager.getReceipt(rootStage.gameData)) {
            if (receipt.signature.equals(signature)) {
                result = receipt;
            }
        }
        if (result == null) {
            Receipt receipt = new Receipt();
            receipt.type = 0;
            receipt.productId = productId;
            receipt.signature = signature;
            receipt.order = order;
            Logger.debug("Save this receipt to local");
            // Shares the instance lock with the synchronized removeReceipt, so adding and removing
            // local receipts never interleave.
            synchronized (this) {
                UserDataManager.addReceipt(rootStage.gameData, rootStage.saveDataManager, receipt);
            }
            result = receipt;
        }

        return result;
    }

    /**
     * Any product id other than the current default welcome-package id is sent through the ruby
     * purchase request.
     */
    public void sendReceipt(Receipt receipt, IapCallback callback) {
        // Welcome packageか判定
        if (receipt.productId.equals(WelcomePackageManager.getDefaultProductId(rootStage.gameData))) {
            sendWelcomePackageReceipt(receipt, callback);
            return;
        }
        sendRubyReceipt(receipt, callback);
    }

    /**
     * Posts the receipt's signature and order together with the user code and app version. On
     * success the work moves to the game thread: the product is marked purchased, the receipt is
     * removed, and the coupons are passed to onSuccessWelcomePackage.
     */
    private void sendWelcomePackageReceipt(Receipt receipt, final IapCallback callback) {
        Logger.debug("sendWelcomePackageReceipt start");
        PurchaseAndroidWelcomePackageReq req = new PurchaseAndroidWelcomePackageReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.signature = receipt.signature;
        req.order = receipt.order;

        final Receipt theReceipt = receipt;

        PurchaseAndroidWelcomePackage purchaseWelcomePackage = new PurchaseAndroidWelcomePackage("https://app.backend.example/c/purchase/welcome_package/android", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final PurchaseWelcomePackageRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Receipt validation success");
                        trackPurchaseEvent(theReceipt.productId);
                        WelcomePackageManager.addPurchased(rootStage.gameData, theReceipt.productId);
                        removeReceipt(theReceipt);
                        // One coupon per returned mail, in the same order; an empty mails array
                        // gives an empty coupon array.
                        Coupon[] coupons = new Coupon[response.mails.length];
                        for (int i = 0; i < response.mails.length; i++) {
                            coupons[i] = response.mails[i].coupon;
                        }
                        callback.onSuccessWelcomePackage(theReceipt.productId, coupons);

                    }
                });
            }

            @Override
            public void onFailure(final int code, final byte[] errorBody) {
                super.onFailure(code, errorBody);
                String responseBody = (errorBody != null) ? new String(errorBody, ApiConstants.UTF8) : "";
                ObjectMapper mapper = new ObjectMapper();
                ErrorRes errorRes = new ErrorRes();
                try {
                    // If parsing fails it is only logged, and errorRes stays a new ErrorRes whose
                    // code then decides whether the receipt is removed.
                    errorRes = mapper.readValue(responseBody, ErrorRes.class);
                } catch (IOException e) {
                    Logger.debug("Receipt Json parse error. json[" + responseBody + "]");
                }

                // Only server code "1" deletes the receipt; any other failure keeps it for a later
                // resend.
                if ("1".equals(errorRes.code)) {
                    Logger.debug("Invalid receipt. Remove this receipt from local");
                    removeReceipt(theReceipt);
                }
                // The callback gets code 4 here and code 11 from the ruby request; the HTTP code
                // passed in is not forwarded.
                callback.onFailure(theReceipt.productId, 4);
            }
        };
        rootStage.connectionManager.post(purchaseWelcomePackage);
    }

    /**
     * Creates the activity's BillingManager if it does not exist yet; nothing else happens here.
     */
    private void trackPurchaseEvent(String productId) {
        AndroidLauncher androidLauncher = AndroidLauncher.getMainActivity();
        if (androidLauncher.billingManager == null) {
            androidLauncher.billingManager = new BillingManager(rootStage, this);
        }
    }

    /**
     * Same flow as the welcome-package request, with the session language added. The success
     * handler is not posted to the game thread, and it reports the mail's coupon and the bonus
     * items through onSuccess.
     */
    public void sendRubyReceipt(Receipt receipt, final IapCallback callback) {
        Logger.debug("sendRubyReceipt start");
        PurchaseAndroidReq req = new PurchaseAndroidReq();
        req.code = rootStage.gameData.coreData.code;
        req.lang = rootStage.gameData.sessionData.lang;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.signature = receipt.signature;
        req.order = receipt.order;
        Logger.debug("sendRubyReceipt request = " + req.toString());
        final Receipt theReceipt = receipt;
        PurchaseAndroid purchase = new PurchaseAndroid("https://app-ext.backend.example/v2/purchase/android/school", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final PurchaseAndroidRes response) {
                Logger.debug("sendRubyReceipt success");
                super.onSuccess(response);
                Logger.debug("Receipt validation success");
                trackPurchaseEvent(theReceipt.productId);
                // 再送対策としてローカルのレシートを消す
                removeReceipt(theReceipt);
                callback.onSuccess(theReceipt.productId, response.mail.coupon, response.bonusItems);
            }

            @Override
            public void onFailure(final int code, final byte[] errorBody) {
                Logger.debug("sendRubyReceipt onFailure");
                super.onFailure(code, errorBody);
                String responseBody = (errorBody != null) ? new String(errorBody, ApiConstants.UTF8) : "";
                ObjectMapper mapper = new ObjectMapper();
                ErrorRes errorRes = new ErrorRes();
                try {
                    errorRes = mapper.readValue(responseBody, ErrorRes.class);
                } catch (IOException e) {
                    Logger.debug("Receipt Json parse error. json[" + responseBody + "]");
                }
                if ("1".equals(errorRes.code)) {
                    Logger.debug("Invalid receipt. Remove this receipt from local");
                    removeReceipt(theReceipt);
                }
                callback.onFailure(theReceipt.productId, 11);
            }
        };
        rootStage.connectionManager.post(purchase);
    }

    private synchronized void removeReceipt(Receipt receipt) {
        UserDataManager.removeReceipt(rootStage.gameData, rootStage.saveDataManager, receipt);
    }

    /**
     * Picks up owned INAPP purchases that have not been consumed, such as ones skipped by
     * onPurchasesUpdated. It returns early when a popup is queued, the back stack is empty, a
     * tutorial or story is in progress, or no FarmScene is on the back stack.
     */
    @Override
    public void queryPurchasesAsync() {
        Logger.debug("IapManagerImpl queryPurchasesAsync call");
        if (rootStage == null) {
            return;
        }

        if (rootStage.popupLayer.getQueueSize() > 0) {
            return;
        }

        if (rootStage.backStack.size == 0) {
            return;
        }

        if (isTutorial()) {
            return;
        }

        boolean existFarm = false;
        try {
            for (SceneObject sceneObject :
                    rootStage.backStack) {
                if (sceneObject.getClass() == getClass().getClassLoader().loadClass("com.quatera.school.scene.farm.FarmScene")) {
                    existFarm = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!existFarm) {
            return;
        }

        Logger.debug("IapManagerImpl queryPurchasesAsync existFarm");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // check bililngResult
                        // process returned purchase list
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Logger.debug("onQueryPurchasesResponse purchases(" + i + ") = " + purchases.get(i).toString());
                                    for (int j = 0; j < purchases.get(i).getProducts().size(); j++) {
                                        String productId = purchase.getProducts().get(j);
                                        trackPurchaseEvent(productId);
                                        Receipt receipt = saveReceipt(productId, purchase.getSignature(), purchase.toString().replace("Purchase. Json: ", ""));
                                        handlePurchase(purchase, receipt);
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * True while the main tutorial or any story from StoryId has progress strictly between 0 and
     * 100. Example: tutorial_progress 0 with every story at 0 or 100 gives false, and one story at
     * 50 gives true.
     */
    private boolean isTutorial() {
        Logger.debug("IapManagerImpl isTutorial call");
        if ((rootStage.gameData.coreData.tutorial_progress > 0) &&
                (rootStage.gameData.coreData.tutorial_progress < 100)) {
            return true;
        }
        final GameData gameData = rootStage.gameData;
        for (Integer storyId : StoryId.getStoryIdList()) {
            int progress = UserDataManager.getStoryProgress(gameData, storyId);
            Logger.debug("IapManagerImpl isTutorial storyId = " + storyId + ", progress = " + progress);
            if (0 < progress && progress < 100) {
                return true;
            }
        }
        return false;
    }

    public AndroidLauncher getAndroidLauncher() {
        return androidLauncher;
    }
}
