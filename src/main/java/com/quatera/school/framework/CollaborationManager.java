/*
 * Declares a platform hook for checking a collaboration, plus a static helper that grants a
 * collaboration coupon. The helper builds a local info entry rewarding one item from the shop
 * entry set as the cross-promo deco. It adds that entry through InfoManager and then records the
 * status in user data.
 */
package com.quatera.school.framework;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.logic.InfoManager;

public interface CollaborationManager {
	String PETER = "peter";

	void checkPeter();
    public static class Logic {
        /**
         * The status names the collaboration and is stored in user data after the coupon is added.
         */
        public static void addCollaborationCoupon(final GameData gameData, String status) {
            int crossPromoDecoId = SettingHolder.INSTANCE.getSetting().cross_promo_deco_id;
            Shop shop = ShopHolder.INSTANCE.findById(crossPromoDecoId);
            InfoData couponInfo = new InfoData();
            couponInfo.type = 7;
            // The id is derived from the status, for example "peter" gives "collaboration_peter".
            couponInfo.id = "collaboration_" + status;
            couponInfo.title = LocalizeHolder.INSTANCE.getText("cross_promo1", "");
            couponInfo.note = LocalizeHolder.INSTANCE.getText("cross_promo2", "");
            couponInfo.rewardType = 6;
            couponInfo.rewardId = shop.id;
            couponInfo.rewardCount = 1;
            // Creation time is in epoch seconds; the limit time is set to 0.
            couponInfo.createDateTime = System.currentTimeMillis() / 1000L;
            couponInfo.limitDateTime = 0L;
            InfoManager.addLocalInfoData(gameData, couponInfo);

            //save
            enableCollaborationReceived(gameData, status);
        }

        /**
         * Appends the status to the user's collaboration list and flags the save data as modified.
         */
        private static void enableCollaborationReceived(final GameData gameData, final String status) {
            gameData.userData.collaboration.add(status);
            gameData.sessionData.isModifySaveData = true;
        }
    }

}
