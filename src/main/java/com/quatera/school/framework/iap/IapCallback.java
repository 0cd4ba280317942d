/*
 * Receives the outcome of one purchase started by IapManager.buyProduct: success with rewards,
 * pending, cancel, recovery, failure with an error code, or a welcome-package success.
 */
package com.quatera.school.framework.iap;

import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.mailbox.model.Coupon;

public interface IapCallback {
  void onSuccess(String productId, Coupon reward, BonusItem[] bonusItems);

  void onPending();

  void onCancel();

  void onRecover();

  void onFailure(String productId, int errorCode);

  void onSuccessWelcomePackage(String productId, Coupon[] bonusItems);
}
