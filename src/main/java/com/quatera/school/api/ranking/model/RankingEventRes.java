/*
 * Describes one ranking event read from JSON: its id, five long timestamps, titles and image URLs
 * in two languages, milestones, rewards and a bonus block. getTitle and getImgUrl choose the text
 * for a Lang value, and toString dumps every field for logging.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingEventRes extends ApiResponse {
  public String id;
  public long announceDate;
  public long startDate;
  public long endDate;
  public long resultStartDate;
  public long resultEndDate;
  public String titleJa;
  public String titleEn;
  public String imgUrlJa;
  public String imgUrlEn;
  /**
   * Unlike the arrays in the response classes, these have no default and stay null when the JSON
   * omits them; Arrays.toString then prints "null".
   */
  public Milestone[] milestones;
  public RankingReward[] rankingRewards;
  public RankingBonus rankingBonus;

  public String getTitle(Lang lang) {
    // JA returns the Ja title; EN and any other Lang fall back to the En title. A null lang throws
    // NullPointerException from the enum switch.
    switch (lang) {
      case JA:
        return titleJa;
      case EN:
        return titleEn;
      default:
        return titleEn;
    }
  }

  public String getImgUrl(Lang lang) {
    // Same choice as getTitle: only JA gets the Ja URL, all other values get the En one.
    switch (lang) {
      case JA:
        return imgUrlJa;
      case EN:
        return imgUrlEn;
      default:
        return imgUrlEn;
    }
  }

  @Override
  public String toString() {
    return "RankingEventRes{" +
        "id='" + id + '\'' +
        ", announceDate=" + announceDate +
        ", startDate=" + startDate +
        ", endDate=" + endDate +
        ", resultStartDate=" + resultStartDate +
        ", resultEndDate=" + resultEndDate +
        ", titleJa='" + titleJa + '\'' +
        ", titleEn='" + titleEn + '\'' +
        ", imgUrlJa='" + imgUrlJa + '\'' +
        ", imgUrlEn='" + imgUrlEn + '\'' +
        ", milestones=" + Arrays.toString(milestones) +
        ", rankingRewards=" + Arrays.toString(rankingRewards) +
        ", rankingBonus=" + rankingBonus +
        '}';
  }
}
