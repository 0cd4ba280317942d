/*
 * Applies settings-menu toggle changes to the shared GameData by passing each new value, with the
 * caller's SaveDataManager, to the matching UserDataManager setter. The BGM toggle also stops
 * playback or starts the "home" track right after the flag is stored, so what is heard follows the
 * saved setting.
 */
package com.quatera.school.scene.menu.model;

import com.quatera.school.entity.GameData;
import com.quatera.school.framework.SaveDataManager;
import com.quatera.school.logic.BgmManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.IconLayer;

public class MenuSettingModel {

    /**
     * The one game data instance handed to every UserDataManager setter, so all toggles update the
     * same object.
     */
    private final GameData gameData;

    public MenuSettingModel(GameData gameData) {
        this.gameData = gameData;
    }

    /**
     * update BGM.
     */
    public void updateBgm(boolean newVal, SaveDataManager saveDataManager,
                          BgmManager bgmManager, IconLayer.Mode mode) {
        // The flag is stored before playback changes, so it is recorded in both branches.
        UserDataManager.setBgm(this.gameData, saveDataManager, newVal);
        if (!newVal) {
            bgmManager.stop();
        } else {
            // Enabling always plays the track keyed "home", whatever scene is current.
            bgmManager.play("home");
        }
    }

    /**
     * update SE.
     */
    public void updateSe(boolean newVal, SaveDataManager saveDataManager) {
        UserDataManager.setSe(this.gameData, saveDataManager, newVal);
    }

    /**
     * update finish notification settings.
     */
    public void updateFinishNotification(boolean newVal, SaveDataManager saveDataManager) {
        UserDataManager.setFinishNotification(this.gameData, saveDataManager, newVal);
    }

    /**
     * update start notification settings.
     */
    public void updateStartNotification(boolean newVal, SaveDataManager saveDataManager) {
        UserDataManager.setStartNotification(this.gameData, saveDataManager, newVal);
    }

    /**
     * update event notification settings.
     */
    public void updateEventNotification(boolean newVal, SaveDataManager saveDataManager) {
        UserDataManager.setEventNotification(this.gameData, saveDataManager, newVal);
    }
}
