/*
 * Extends the rank response with an int point and a received flag, which stay 0 and false when
 * absent; toString prints rank, point and received.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingUserResultRes extends RankingUserRankRes {
  public int point;
  public boolean received;

  @Override
  public String toString() {
    return "RankingUserResultRes{" +
        "rank=" + rank +
        ", point=" + point +
        ", received=" + received +
        '}';
  }
}
