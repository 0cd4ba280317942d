/*
 * Request payload holding the id and code strings.
 */
package com.quatera.school.api.ranking.model;

public class RankingUserRankReq {
  public String id;
  public String code;
}
