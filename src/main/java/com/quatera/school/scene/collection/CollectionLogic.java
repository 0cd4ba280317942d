/*
 * Puts collection results into player game data: it refreshes the star display through
 * CollectionManager and turns each reward model into a local info entry, marking that collection
 * as sent.
 */
package com.quatera.school.scene.collection;

import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.InfoManager;
import com.quatera.school.scene.collection.component.reward.RewardItemModel;

public class CollectionLogic {
    private final RootStage rootStage;

    public CollectionLogic(final RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public void updateStarDisplay() {
        CollectionManager.updateStarDisplay(rootStage.gameData);
    }

    /**
     * For each model, this adds an InfoData of type 2, keyed "local_collection_id:" plus the
     * collection id (for example "local_collection_id:12"), and then tells CollectionManager the
     * collection was sent; an empty array changes nothing.
     */
    public void updateInfoData(final Array<RewardItemModel> models) {
        for (final RewardItemModel model : models) {
            final InfoData data = new InfoData();
            data.type = 2;
            data.id = "local_collection_id:" + model.collection.id;
            data.rewardType = model.getRewardType().getInfoRewardType();
            data.rewardId = model.getInfoRewardTypeId();
            data.rewardCount = model.collection.reward_number;
            data.title = LocalizeHolder.INSTANCE.getText("co_text3");
            data.note = model.getBonusNote();

            InfoManager.addLocalInfoData(rootStage.gameData, data);
            CollectionManager.sendToInfo(rootStage.gameData, model.collection.id);
        }
    }
}
