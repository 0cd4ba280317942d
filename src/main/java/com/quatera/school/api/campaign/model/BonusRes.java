/*
 * Bonus offer response holding a product id, a paid currency amount, bonus items, start and end
 * times, and titles and image URLs in Japanese and English. It extends ApiResponse, so it also
 * carries the session id and key.
 */
package com.quatera.school.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusRes extends ApiResponse {
    public int id;
    public String productId;
    public String titleJa;
    public String titleEn;
    public int currencyPaid;
    public BonusItem[] bonusItems;
    public long startDate;
    public long endDate;
    public String imgUrlJa;
    public String imgUrlEn;

    /**
     * Only JA returns the Japanese title; every other Lang value falls through to the English one.
     */
    public String getTitle(Lang lang) {
        switch (lang) {
            case JA:
                return titleJa;
            default:
                return titleEn;
        }
    }

    /**
     * Same language rule as getTitle: JA gets imgUrlJa, anything else imgUrlEn.
     */
    public String getImgUrl(Lang lang) {
        switch (lang) {
            case JA:
                return imgUrlJa;
            default:
                return imgUrlEn;
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints each BonusItem through its own toString, or "null" when the array
        // is absent; the inherited session fields are not printed.
        return "BonusRes{" +
                "id=" + id +
                ", productId='" + productId + '\'' +
                ", titleJa='" + titleJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", currencyPaid=" + currencyPaid +
                ", bonusItems=" + Arrays.toString(bonusItems) +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", imgUrlJa='" + imgUrlJa + '\'' +
                ", imgUrlEn='" + imgUrlEn + '\'' +
                '}';
    }
}
