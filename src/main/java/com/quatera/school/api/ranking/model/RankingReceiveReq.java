/*
 * Request payload naming an id and a code as two strings.
 */
package com.quatera.school.api.ranking.model;

public class RankingReceiveReq {
  public String id;
  public String code;
}
