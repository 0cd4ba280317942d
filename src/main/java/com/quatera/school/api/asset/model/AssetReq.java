/*
 * Request body for the asset call: client version, resolution type and a code.
 */
package com.quatera.school.api.asset.model;

public class AssetReq {
    /**
     * クライアントバージョン
     */
    public String clientVersion;

    /**
     * 解像度タイプ
     */
    public int resolutionType;

    public String code;


    /**
     * code is left out of this text.
     */
    @Override
    public String toString() {
        return "AssetReq{" +
                "clientVersion='" + clientVersion + '\'' +
                ", resolutionType=" + resolutionType +
                '}';
    }

}
