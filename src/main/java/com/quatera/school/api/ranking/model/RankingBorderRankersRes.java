/*
 * Response that adds an array of BorderRanker entries to the ApiResponse fields and ignores
 * unknown JSON properties.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingBorderRankersRes extends ApiResponse {
  /**
   * Empty by default, so a reply without this property gives zero rankers instead of null.
   */
  public BorderRanker[] borderRankers = new BorderRanker[0];

  @Override
  public String toString() {
    return "RankingRankersRes{" +
        "borderRankers=" + Arrays.toString(borderRankers) +
        "}";
  }
}
