/*
 * Plays sound effects by asset name, unless the player's SE setting is off. Each Sound is looked
 * up in the stage's asset manager on first use and then cached by name.
 */
package com.quatera.school;

import com.badlogic.gdx.audio.Sound;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.SeManager;

import java.util.HashMap;
import java.util.Map;

class SeManagerImpl implements SeManager {
  private final Map<String, Sound> seMap = new HashMap<>();

  private final RootStage rootStage;

  public SeManagerImpl(final RootStage rootStage) {
    this.rootStage = rootStage;
  }

  @Override
  public void play(final String seName) {
    // Null or empty names are ignored before the setting or cache is touched.
    if (seName == null || seName.isEmpty()) return;

    // SE設定がonか
    if (!rootStage.gameData.localSaveData.setting_data.se) return;

    final Sound se = getSound(seName);
    if (se != null) {
      // Stopping first makes a repeated effect restart rather than overlap. It then plays at full
      // volume, normal pitch and centred pan.
      se.stop();
      se.play(1, 1, 0);
    }
  }

  private Sound getSound(final String seName) {
    // Whatever the asset manager returns is stored, so each name is looked up at most once.
    if (!seMap.containsKey(seName)) {
      seMap.put(seName, rootStage.assetManager.get(seName, Sound.class));
    }
    return seMap.get(seName);
  }
}
