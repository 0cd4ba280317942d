/*
 * Device-local save state mapped with Jackson: identifiers, first launch time, last charge time,
 * settings, stored purchase receipts, and flags for the opening movie and user data deletion.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalSaveData {
    public String uuid;
    public String code;
    //ゲーム初回起動時間
    public long created_time;

    public long last_charge;

    /**
     * Settings and receipts start non-null, so a fresh save can be used without null checks.
     */
    public SettingData setting_data = new SettingData();
    public List<Receipt> receipts = new ArrayList<>();

    public boolean isPlayedOpeningMovie;

    public long last_cache_rewarded_video;

    public boolean user_data_delete;

    /**
     * Prints each receipt through Receipt.toString; user_data_delete is not included.
     */
    @Override
    public String toString() {
        return "LocalSaveData{" +
                "uuid='" + uuid + '\'' +
                ", code='" + code + '\'' +
                ", created_time=" + created_time +
                ", last_charge=" + last_charge +
                ", setting_data=" + setting_data + ", receipts=" + receipts +
                ", isPlayedOpeningMovie=" + isPlayedOpeningMovie +
                ", last_cache_rewarded_video=" + last_cache_rewarded_video +
                '}';
    }
}
