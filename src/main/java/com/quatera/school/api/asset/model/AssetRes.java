/*
 * Asset response: the session fields inherited from ApiResponse plus the asset list, with unknown
 * JSON properties ignored.
 */
package com.quatera.school.api.asset.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetRes extends ApiResponse {
    public AssetInfo[] assetList;

    @Override
    public String toString() {
        // Arrays.toString prints null when assetList is absent.
        return "AssetRes{" +
                "assetList=" + Arrays.toString(assetList) +
                '}';
    }
}
