package com.quatera.school.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.mailbox.model.Mailbox;

import java.util.Arrays;

/**
 * One mail per item of the welcome package, each with its coupon. Shared by the Android, iOS and
 * desktop welcome package requests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseWelcomePackageRes extends ApiResponse {
    public Mailbox[] mails;

    @Override
    public String toString() {
        return "PurchaseWelcomePackageRes{" + super.toString() +
                " mails=" + Arrays.toString(mails) +
                '}';
    }
}
