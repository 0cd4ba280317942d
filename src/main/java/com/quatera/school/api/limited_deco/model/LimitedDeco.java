/*
 * One limited-time deco entry read from JSON, with unknown properties ignored so extra JSON fields
 * don't make parsing fail.
 */
package com.quatera.school.api.limited_deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedDeco {
  public static final int DECO_TYPE_SHOP = 1;
  public static final int DECO_TYPE_ROOM_SHOP = 2;

  public String id;
  public long startDate;
  public long endDate;
  /**
   * The DECO_TYPE_ constants above name values of this field: 1 for shop, 2 for room shop.
   */
  public int decoType;
  public int decoId;
  public int discount;
  public int priority;

  @Override
  public String toString() {
    return "LimitedDeco{" +
        "id='" + id + '\'' +
        ", startDate=" + startDate +
        ", endDate=" + endDate +
        ", decoType=" + decoType +
        ", decoId=" + decoId +
        ", discount=" + discount +
        ", priority=" + priority +
        '}';
  }
}
