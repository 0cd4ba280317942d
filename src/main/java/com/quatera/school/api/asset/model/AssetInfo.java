/*
 * Holds one entry of the server's asset list: the download URL, file name, version and type codes,
 * the key and IV for its encryption, the expected hash and its size. Unknown JSON properties are
 * ignored, so extra server fields do not stop parsing.
 */
package com.quatera.school.api.asset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetInfo {
    /**
     * ファイル名
     */
    public String fileName;

    /**
     * クライアントバージョン
     */
    public String clientVersion;

    /**
     * アセットバージョン
     */
    public int assetVersion;

    /**
     * アセットタイプ
     */
    public int assetType;

    /**
     * 解像度タイプ
     */
    public int resolutionType;

    /**
     * アセットダウンロードURL
     */
    public String url;

    /**
     * 暗号化時のsecretKey
     */
    public String secretKey;

    /**
     * 暗号化時のiv
     */
    public String iv;

    /**
     * ハッシュ値
     */
    public String hash;

    /**
     * サイズ
     */
    public long fileSize;

    /**
     * Lists every field, secretKey and iv included.
     */
    @Override
    public String toString() {
        return "AssetInfo{" +
                "fileName='" + fileName + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", assetVersion=" + assetVersion +
                ", assetType=" + assetType +
                ", resolutionType=" + resolutionType +
                ", url='" + url + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", iv='" + iv + '\'' +
                ", hash='" + hash + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }
}
