/*
 * One bonus entry inside a bonus offer, read from JSON with unknown keys ignored and printed field
 * by field for logs.
 */
package com.quatera.school.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusItem {
    public int presentType;
    public String presentCode;
    public int value;

    @Override
    public String toString() {
        return "BonusItem{" +
                "presentType=" + presentType +
                ", presentCode='" + presentCode + '\'' +
                ", value=" + value +
                '}';
    }
}
