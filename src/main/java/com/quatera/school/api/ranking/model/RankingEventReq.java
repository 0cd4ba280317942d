/*
 * Request payload: an int target type, a code and the client version string.
 */
package com.quatera.school.api.ranking.model;

public class RankingEventReq {
  public int targetType;
  public String code;
  public String clientVersion;
}
