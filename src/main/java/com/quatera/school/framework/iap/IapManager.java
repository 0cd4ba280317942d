/*
 * Platform purchase operations: price lookups reported through QueryCallback, purchases reported
 * through IapCallback, separate Android and iOS setup, and resending remaining receipts.
 */
package com.quatera.school.framework.iap;

import com.badlogic.gdx.utils.Array;

public interface IapManager {
  void queryPriceStrings(Array<String> arrayList, QueryCallback callback);

  boolean isProcessing(String productId);

  void buyProduct(String productId, IapCallback callback);

  void initInAppPurchaseAndroid();

  void checkPurchaseAndroid();

  void queryPurchasesAsync();

  void sendRemainingReceipts(Runnable success, Runnable error);

  void sendRemainingReceipts();

  void initInAppPurchaseIOS();
}
