/*
 * Request model that LimitedDecoList passes to asJson, so these public fields form the body of the
 * list request.
 */
package com.quatera.school.api.limited_deco.model;

public class LimitedDecoListReq {

  public String code;
  public String uuid;
  public int targetType;
  public String clientVersion;

  @Override
  public String toString() {
    return "LimitedDecoListReq{" +
        "code='" + code + '\'' +
        ", uuid='" + uuid + '\'' +
        ", targetType=" + targetType +
        ", clientVersion='" + clientVersion + '\'' +
        '}';
  }
}
