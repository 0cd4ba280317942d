/*
 * Plain request payload holding an id and a code string.
 */
package com.quatera.school.api.ranking.model;

public class RankingBorderRankersReq {
  public String id;
  public String code;
}
