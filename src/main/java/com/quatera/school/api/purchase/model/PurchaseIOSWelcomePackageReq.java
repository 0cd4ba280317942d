package com.quatera.school.api.purchase.model;

/**
 * Request body of PurchaseIOSWelcomePackage. No caller in the tree builds one, so it holds no fields yet.
 */
public class PurchaseIOSWelcomePackageReq {
}
