/*
 * Response that adds an array of Ranker rows to the ApiResponse fields and ignores unknown JSON
 * properties.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingRankersRes extends ApiResponse {
  /**
   * Empty by default, so an omitted property gives zero rows, not null.
   */
  public Ranker[] rankers = new Ranker[0];

  @Override
  public String toString() {
    return "RankingRankersRes{" +
        "rankers=" + Arrays.toString(rankers) +
        "}";
  }
}
