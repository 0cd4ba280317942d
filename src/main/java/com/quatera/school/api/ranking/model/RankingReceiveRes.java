/*
 * Response whose only added field is an array of Coupon objects from the mailbox model.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.mailbox.model.Coupon;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingReceiveRes extends ApiResponse {
  /**
   * Defaults to an empty array, so callers can loop over it even when the reply carries no
   * coupons.
   */
  public Coupon[] coupons = new Coupon[0];

  @Override
  public String toString() {
    return "RankingReceiveRes{" +
        "coupons=" + Arrays.toString(coupons) +
        "}";
  }
}
