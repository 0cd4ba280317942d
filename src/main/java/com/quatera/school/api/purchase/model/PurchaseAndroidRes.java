package com.quatera.school.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.campaign.model.BonusItem;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.mailbox.model.Mailbox;

import java.util.Arrays;

/**
 * The purchased rubies come as a mail with a coupon; bonusItems are the purchase bonus granted
 * with them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseAndroidRes extends ApiResponse {
    public Mailbox mail;
    public BonusItem[] bonusItems;

    @Override
    public String toString() {
        // super.toString() masks the key and adds the session id.
        return "PurchaseAndroidRes{" + super.toString() +
                " mail=" + mail +
                ", bonusItems=" + Arrays.toString(bonusItems) +
                '}';
    }
}
