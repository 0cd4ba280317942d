/*
 * Read-only view of one purchasable tile: assets, amount, price and its text, product id and
 * campaign flags.
 */
package com.quatera.school.scene.purchase.model;

public interface PurchaseEntity {
    int getId();

    String getImageName();

    String getAtlasName();

    int getAmount();

    int getPrice();

    String getPriceText();

    String getProductId();

    boolean isSale();

    boolean isPurchaseBonus();
}
