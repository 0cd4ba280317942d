/*
 * Request payload: id and code strings plus int offset and limit values.
 */
package com.quatera.school.api.ranking.model;

public class RankingRankersReq {
  public String id;
  public String code;
  public int offset;
  public int limit;
}
