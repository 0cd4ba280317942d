/*
 * Holds one ranking row read from JSON (rank, code, name and point), with unknown properties
 * ignored; BorderRanker extends it with a border value.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ranker {
  public int rank;
  public String code;
  public String name;
  public int point;

  @Override
  public String toString() {
    return "Ranker{" +
        "rank=" + rank +
        ", code='" + code + '\'' +
        ", name='" + name + '\'' +
        ", point=" + point +
        '}';
  }
}
