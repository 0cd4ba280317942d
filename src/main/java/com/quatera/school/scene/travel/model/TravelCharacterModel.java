/*
 * Wraps one character for the travel screen together with the explore it is currently judged
 * against, so the bonus checks compare the character's id with that explore's item and meet bonus
 * ids. updateExplore must run before isItemBonus, isMeetBonus or getExploreId return anything but
 * false, false and -1.
 */
package com.quatera.school.scene.travel.model;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.scene.travel.logic.TravelDataManager;

public class TravelCharacterModel {
    private final GameData gameData;
    public Chara chara;
    private Explore explore;

    public TravelCharacterModel(GameData gameData, Chara chara) {
        this.gameData = gameData;
        this.chara = chara;
    }

    /**
     * Swaps only the chara references, so each model stays at its own position in whatever array
     * holds it; TravelModel relies on this to move characters between team and rest slots.
     */
    public static void switchEntity(TravelCharacterModel tcm1, TravelCharacterModel tcm2) {
        Chara buf = tcm1.chara;
        tcm1.chara = tcm2.chara;
        tcm2.chara = buf;
    }

    public boolean isItemBonus() {
        return explore != null && chara.id == explore.bonus_character_id_for_item;
    }

    public boolean isMeetBonus() {
        return explore != null && chara.id == explore.bonus_character_id_to_meet;
    }

    /**
     * The explore is cleared first, so a negative index leaves none and both bonus checks then
     * return false.
     */
    public void updateExplore(int exploreIndex) {
        explore = null;
        if (exploreIndex < 0) {
            return;
        }
        explore = TravelDataManager.getExplore(gameData, exploreIndex);
    }

    public int getExploreId() {
        if (explore == null) {
            return -1;
        }
        return explore.id;
    }
}
