/*
 * Holds one coupon decoded from JSON, with Japanese and English title and message text, a start
 * and end time, and present and reason details; unknown JSON properties are ignored. Identity
 * rests on id alone, because hashCode and equals both skip every other field, so two coupons with
 * the same id match in hash sets even when their text differs.
 */
package com.quatera.school.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;
import com.quatera.school.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon {

    public String id;
    public String titleJa;
    public String messageJa;
    public String titleEn;
    public String messageEn;
    public long startDate;
    public long endDate;
    public String orderId;
    public int presentType;
    public String presentCode;
    public int reasonCode;
    public String reason;
    public long value;

    @Override
    public int hashCode() {
        // With a non-null id the hash is 161 plus the id's hash. A null id gives 7, which fits
        // equals treating such a coupon as equal only to itself.
        if (id != null) {
            return 23 * 7 + id.hashCode();
        }
        return 7;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (this.getClass() != obj.getClass()) return false;

        Coupon target = (Coupon) obj;

        // Starting at false means a coupon without an id matches only the same reference, which
        // the check above catches. A null target id makes String.equals return false.
        boolean equals = false;
        if (this.id != null) {
            equals = this.id.equals(target.id);
        }
        return equals;
    }

    /**
     * Dates go through DatetimeUtils.formatDate; id and orderId are left out of the text.
     */
    @Override
    public String toString() {
        // @formatter:off
        return "Coupon { titleJa:" + titleJa
                + " messageJa:" + messageJa
                + " titleEn:" + titleEn
                + " messageEn:" + messageEn
                + " startDate:" + DatetimeUtils.formatDate(startDate)
                + " endDate:" + DatetimeUtils.formatDate(endDate)
                + " presentType:" + presentType
                + " presentCode:" + presentCode
                + " reasonCode:" + reasonCode
                + " reason:" + reason
                + " value:" + value + " }";
        // @formatter:on
    }

    /**
     * Any language other than JA or EN falls back to the English title. A null language throws
     * NullPointerException from the switch.
     */
    public String getTitle(final Lang currentLang) {
        switch (currentLang) {
            case JA:
                return titleJa;
            case EN:
                return titleEn;
            default:
                return titleEn;
        }
    }

    /**
     * Uses the same language choice as getTitle, applied to the message text.
     */
    public String getMessage(final Lang currentLang) {
        switch (currentLang) {
            case JA:
                return messageJa;
            case EN:
                return messageEn;
            default:
                return messageEn;
        }
    }
}
