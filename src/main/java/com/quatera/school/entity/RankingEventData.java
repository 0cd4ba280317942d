/*
 * Jackson-mapped player state in one ranking event: event id, index, points, milestone progress,
 * status and a points-changed flag.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingEventData {
  public String id = "";
  public int moominIndex;
  public int point;
  public int reachedMilestone;
  public int status;
  public int current_milestone;
  public int current_milestone_progress;
  public boolean pointChanged;
}
