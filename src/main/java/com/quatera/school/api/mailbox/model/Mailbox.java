/*
 * One mail entry decoded from JSON: send time, message text and an optional coupon. Equality and
 * hashing delegate entirely to the coupon, so two entries count as equal when their coupons share
 * an id, whatever their message or send time.
 */
package com.quatera.school.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mailbox {

    public long sendDateTime;
    public String message;
    public Coupon coupon;


    @Override
    public int hashCode() {
        // A present coupon gives 77 plus the coupon's hash; without one the hash is 7.
        if (coupon != null) {
            return 11 * 7 + coupon.hashCode();
        }
        return 7;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (this.getClass() != obj.getClass()) return false;

        Mailbox target = (Mailbox) obj;

        // An entry without a coupon equals only itself. Otherwise Coupon.equals decides, and it
        // also returns false when the target has no coupon.
        boolean equals = false;
        if (this.coupon != null) {
            equals = this.coupon.equals(target.coupon);
        }
        return equals;
    }


    @Override
    public String toString() {
        // The send time is labelled startDate in this output.
        String ret = "Mailbox { message:" + message
                + " startDate:" + DatetimeUtils.formatDate(sendDateTime);
        ret += " " + coupon;
        ret += " }";

        return ret;
    }
}
