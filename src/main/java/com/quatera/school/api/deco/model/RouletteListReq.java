/*
 * Request body for the roulette list: code, uuid, client version and target type.
 */
package com.quatera.school.api.deco.model;

public class RouletteListReq {
    public String code;
    public String uuid;
    public String clientVersion;
    public int targetType;
}
