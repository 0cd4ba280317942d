/*
 * Groups bonus data read from JSON: one best chara id, an array of good chara ids and an array of
 * decos. Arrays.toString prints "null" when an array was never set.
 */
package com.quatera.school.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingBonus {
  public int bestCharaId;
  public int[] goodCharaIds;
  public RankingBonusDeco[] decos;

  @Override
  public String toString() {
    return "RankingBonus{" +
        "bestCharaId=" + bestCharaId +
        ", goodCharaIds=" + Arrays.toString(goodCharaIds) +
        ", decos=" + Arrays.toString(decos) +
        '}';
  }
}
