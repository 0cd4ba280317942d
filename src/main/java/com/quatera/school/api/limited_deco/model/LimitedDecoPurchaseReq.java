/*
 * Request model for a limited deco purchase, serialized by LimitedDecoPurchase. Besides the chosen
 * deco id, it carries core data, raw user, tile and home bytes, and a list of details.
 */
package com.quatera.school.api.limited_deco.model;

import com.quatera.school.entity.ApiDetail;
import com.quatera.school.entity.CoreData;

import java.util.Arrays;
import java.util.List;

public class LimitedDecoPurchaseReq {

  public String code;
  public String uuid;
  /**
   * A String, matching the type of LimitedDeco.id rather than the int decoId.
   */
  public String limitedDecoId;
  public String clientVersion;
  public int targetType;
  public CoreData coreData;
  public byte[] userData;
  public byte[] tiles;
  public byte[] homeData;
  public List<ApiDetail> details;

  @Override
  public String toString() {
    return "LimitedDecoPurchaseReq{" +
        "code='" + code + '\'' +
        ", uuid='" + uuid + '\'' +
        ", limitedDecoId='" + limitedDecoId + '\'' +
        ", clientVersion='" + clientVersion + '\'' +
        ", targetType=" + targetType +
        ", coreData=" + coreData +
        ", userData=" + Arrays.toString(userData) +
        ", tiles=" + Arrays.toString(tiles) +
        ", homeData=" + Arrays.toString(homeData) +
        ", details=" + details +
        '}';
  }
}
