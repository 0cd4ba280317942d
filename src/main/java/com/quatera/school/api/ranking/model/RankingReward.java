/*
 * One reward entry read from JSON: an id, a border value, a present type and code, and a value.
 * Unknown properties are skipped by Jackson.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingReward {
  public int id;
  public int border;
  public int presentType;
  /**
   * Starts empty, so an omitted property is "" rather than null.
   */
  public String presentCode = "";
  public int value;

  @Override
  public String toString() {
    return "RankingReward{" +
        "id=" + id +
        ", border=" + border +
        ", presentType=" + presentType +
        ", presentCode='" + presentCode + '\'' +
        ", value=" + value +
        '}';
  }
}
