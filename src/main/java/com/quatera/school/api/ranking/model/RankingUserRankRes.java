/*
 * Response adding a single int rank to ApiResponse; rank stays 0 when the JSON lacks it.
 * RankingUserResultRes builds on this class.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingUserRankRes extends ApiResponse {
  public int rank;

  @Override
  public String toString() {
    return "RankingUserProgressRes{" +
        "rank=" + rank +
        '}';
  }
}
