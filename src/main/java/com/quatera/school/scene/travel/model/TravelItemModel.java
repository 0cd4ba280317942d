/*
 * Bundles the explore looked up for the given number, the caller's own team array and a reward
 * into a holder whose fields never change; because the array is shared, later changes to it show
 * here.
 */
package com.quatera.school.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.scene.travel.logic.TravelDataManager;
import com.quatera.school.scene.travel.logic.TravelReward;

public class TravelItemModel {
    public final Explore explore;
    public final Array<TravelCharacterModel> team;
    public final TravelReward reward;

    TravelItemModel(GameData gameData, int exploreId, Array<TravelCharacterModel> team, TravelReward reward) {
        this.explore = TravelDataManager.getExplore(gameData, exploreId);
        this.team = team;
        this.reward = reward;
    }
}
