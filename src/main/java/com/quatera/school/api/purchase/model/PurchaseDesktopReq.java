package com.quatera.school.api.purchase.model;

/**
 * Request body of PurchaseDesktop. No caller in the tree builds one, so it holds no fields yet.
 */
public class PurchaseDesktopReq {
}
