/*
 * Adds an int border to the inherited rank, code, name and point fields, read from JSON with
 * unknown properties ignored.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BorderRanker extends Ranker {
  public int border;

  @Override
  public String toString() {
    return "Ranker{" +
        "border=" + border +
        ", rank='" + rank + '\'' +
        ", code='" + code + '\'' +
        ", name='" + name + '\'' +
        ", point=" + point +
        '}';
  }
}
