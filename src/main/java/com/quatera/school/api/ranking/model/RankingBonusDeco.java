/*
 * Describes a deco by id, type and index, read from JSON with unknown properties skipped. The two
 * constants name the type values 1 and 2.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingBonusDeco {
  public static final int FARM_TYPE = 1;
  public static final int ROOM_TYPE = 2;

  public int id;
  public int type;
  public int index;

  /**
   * Jackson needs this no-argument constructor to deserialize the class once the three-argument
   * constructor exists.
   */
  public RankingBonusDeco() {
  }

  /**
   * Builds a deco directly in code, with type expected to be one of the constants above.
   */
  public RankingBonusDeco(int id, int type, int index) {
    this.id = id;
    this.type = type;
    this.index = index;
  }

  @Override
  public String toString() {
    return "RankingBonusDeco{" +
        "id=" + id +
        ", type=" + type +
        ", index=" + index +
        '}';
  }
}
