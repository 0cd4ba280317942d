/*
 * Adds welcome package items and purchased package names to ApiResponse, and Jackson skips unknown
 * JSON properties.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.entity.remotedata.WelcomePackage;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WelcomePackageRes extends ApiResponse {
    public WelcomePackage[] welcomePackageItems;
    public String[] purchasedPackages;

    @Override
    public String toString() {
        // Arrays.toString prints "null" for missing arrays; the inherited ApiResponse fields are
        // not included.
        return "WelcomePackageRes{" +
               "welcomePackageItems=" + Arrays.toString(welcomePackageItems) +
               ", purchasedPackages=" + Arrays.toString(purchasedPackages) +
               '}';
    }
}
