/*
 * Receives purchase screen events: a tab switch, a welcome package tap, and a tap on a ruby or
 * shell item.
 */
package com.quatera.school.scene.purchase;

import com.quatera.school.scene.purchase.layout.PurchaseItem;
import com.quatera.school.scene.purchase.layout.PurchaseTab;

public interface PurchaseCallback {
    void onTabSwitch(PurchaseTab purchaseTab);

    void onClickWelcomePackage();

    void onClickRuby(PurchaseItem item);

    void onClickShell(PurchaseItem item);
}
