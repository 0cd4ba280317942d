/*
 * Holds one milestone entry read from JSON: numeric ids and thresholds, two hint texts, a present
 * type, code and value, and an event point. Jackson skips any JSON property without a matching
 * field, and toString lists every field for debug logging.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Milestone {
  public int id;
  public int milestoneType;
  public int idSpecified;
  public int clearValue;
  public int charaId;
  public int exploreId;
  /**
   * Starts as an empty string, so an omitted property leaves "" here rather than null.
   */
  public String hintJa = "";
  public String hintEn = "";
  public int presentType;
  public String presentCode = "";
  public int presentValue;
  public int eventPoint;

  @Override
  public String toString() {
    return "Milestone{" +
        "id=" + id +
        ", milestoneType=" + milestoneType +
        ", idSpecified=" + idSpecified +
        ", clearValue=" + clearValue +
        ", charaId=" + charaId +
        ", exploreId=" + exploreId +
        ", hintJa='" + hintJa + '\'' +
        ", hintEn='" + hintEn + '\'' +
        ", presentType=" + presentType +
        ", presentCode='" + presentCode + '\'' +
        ", presentValue=" + presentValue +
        ", eventPoint=" + eventPoint +
        '}';
  }
}
