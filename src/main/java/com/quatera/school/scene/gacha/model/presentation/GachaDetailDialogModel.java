/*
 * Backs the gacha detail dialog. View pieces come from GachaPresentationLogic, and runs go through
 * GachaDataManager at the dia cost this model works out from the GachaModel. Before each run it
 * snapshots which of the gacha's items the player already owns, so the result screen can tell
 * duplicates apart, then maps the returned server items back onto the gacha's own ItemModels. A
 * successful single run ends the first-run discount through checkRun, and the tutorial path skips
 * GachaDataManager and grants the first item directly.
 */
package com.quatera.school.scene.gacha.model.presentation;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.gacha.model.Item;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.GachaDataManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.gacha.component.ItemComponent;
import com.quatera.school.scene.gacha.model.GachaModel;
import com.quatera.school.scene.gacha.model.GachaRunCostType;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.tutorial.GachaCharaScriptListener;

public class GachaDetailDialogModel {
    final RootStage rootStage;
    final GachaModel model;

    /**
     * Null until a run or the tutorial run takes the first snapshot; each later run replaces it.
     */
    private Array<Integer> idsOfPossessionItemsBeforeRunningGacha;

    public GachaDetailDialogModel(GachaModel model, RootStage rootStage) {
        this.model = model;
        this.rootStage = rootStage;
    }

    public GachaModel getGachaModel() {
        return model;
    }

    public Array<Integer> getPossessionItemIdsBeforeRunGacha() {
        return this.idsOfPossessionItemsBeforeRunningGacha;
    }

    public Array<ItemComponent> createItemImages() {
        return GachaPresentationLogic.createItemComponents(model, rootStage);
    }

    public String createPeriodText() {
        return GachaPresentationLogic.createPreiodText(model, rootStage.environment.getTimeZone());
    }

    public Actor createTitleLabel() {
        return GachaPresentationLogic.createGachaTitleLabel(model, rootStage.assetManager, rootStage.getEnvironment().getLang());
    }

    public interface GachaRunCallback {
        void onSuccessInGacha(ItemModel[] items);
        void onFailureInGacha(int errorCode);
    }

    public boolean canRunGachaBy(GachaRunCostType type) {
        if (type != GachaRunCostType.DIA) {
            throw new IllegalArgumentException("Running gacha with tickets is not supported yet");
        }
        // Compared with the single-run price, so a player with 50 rubies can run a gacha whose
        // first price is 50 even when the regular unit is 150.
        return rootStage.gameData.coreData.ruby >= getNextCostOfGachaRunSingle();
    }

    public int getNextCostOfGachaRunSingle() {
        return model.getNextUnit();
    }

    public void runGacha(FarmScene farmScene, GachaRunCostType costType, final GachaRunCallback callback) {
        if (costType != GachaRunCostType.DIA) {
            throw new IllegalArgumentException("Running gacha with tickets is not supported yet");
        }
        final GachaDataManager.GachaRunInformation gachaRunInformation =
                new GachaDataManager.GachaRunInformation(model.id, GachaDataManager.CostType.DIA, getNextCostOfGachaRunSingle(), 1, model.gachaType);

        // Taken before the request, so the snapshot reflects ownership before the new items are
        // added.
        refreshPossessionItemsIdsBeforeRunGacha();
        // true marks this as a single run, so the success callback ends the first-run discount.
        GachaDataManager.runGacha(rootStage, farmScene, gachaRunInformation, toGachaDataManagerCallback(callback, true));
    }

    public boolean canMultiplyRunGacha() {
        return rootStage.gameData.coreData.ruby >= getNextCostOfMultipleGachaRun();
    }

    public int getNextCostOfMultipleGachaRun() {
        // Always uses the regular unit price, never the first-run price; the total for
        // continuityCount runs comes from GachaRunInformation.getCost.
        return new GachaDataManager.GachaRunInformation(model.id, GachaDataManager.CostType.DIA, model.unit, model.continuityCount, model.gachaType).getCost();
    }

    public void runMultipleGacha(FarmScene farmScene, final GachaRunCallback callback) {
        final GachaDataManager.GachaRunInformation gachaRunInformation =
                new GachaDataManager.GachaRunInformation(model.id, GachaDataManager.CostType.DIA, model.unit, model.continuityCount, model.gachaType);

        refreshPossessionItemsIdsBeforeRunGacha();
        // false keeps the first-run discount available after a multiple run.
        GachaDataManager.runGacha(rootStage, farmScene, gachaRunInformation, toGachaDataManagerCallback(callback, false));
    }

    private void refreshPossessionItemsIdsBeforeRunGacha() {
        final Array<Integer> itemIds = new Array<>(model.items.length);
        for (ItemModel itemModel: model.items) {
            itemIds.add(itemModel.id);
        }
        // Only ids from this gacha's own item set are checked, using the gachaType's ownership
        // rule.
        idsOfPossessionItemsBeforeRunningGacha = model.gachaType.filterOutNonPossessionItemsFrom(itemIds, rootStage.gameData);
    }

    private GachaDataManager.GachaCallback<Array<Item>> toGachaDataManagerCallback(final GachaRunCallback callback, final boolean single) {
        return new GachaDataManager.GachaCallback<Array<Item>>() {
            @Override
            public void onSuccess(Array<Item> arr) {
                ItemModel[] result = new ItemModel[arr.size];
                for (int i = 0; i < arr.size; i++) {
                    result[i] = toItemModelFromServerItem(arr.get(i));
                }
                if (single) {
                    // Done before the callback, so any cost read inside onSuccessInGacha already
                    // sees the regular price.
                    model.checkRun();
                }
                callback.onSuccessInGacha(result);
            }

            @Override
            public void onFailure(int errorCode, Array<Item> arr) {
                // The item array that comes with a failure is not passed on; only the error code
                // is.
                callback.onFailureInGacha(errorCode);
            }
        };
    }

    ItemModel toItemModelFromServerItem(Item item) {
        // Returns the gacha's own instance for a matching id, so results share their details with
        // the list shown in the dialog.
        for (ItemModel itemInfo: model.items) {
            if (itemInfo.id == item.id) {
                return itemInfo;
            }
        }
        Logger.debug("warning : The item this user got from the server with a gacha is not contained in the gacha");
        return new ItemModel(item, model.gachaType, model.lang);
    }

    // ----------------------------------------------------------
    //   チュートリアル用
    // ----------------------------------------------------------

    public boolean isTutorialMode() {
        return model.isTutorial;
    }

    public boolean isTutorialGachaRunPhase() {
        if ( !isTutorialMode() ) {
            return false;
        }
        // Both tutorial phase checks read the same story progress entry and compare it with a
        // phase of GachaCharaStoryProgramPhase.
        final int storyProgress = UserDataManager.getStoryProgress(rootStage.gameData, 19);
        return storyProgress == GachaCharaScriptListener.GachaCharaStoryProgramPhase.RUN_GACHA.progress;
    }

    public boolean isTutorialQuitGachaScenePhase() {
        if ( !isTutorialMode() ) {
            return false;
        }
        final int storyProgress = UserDataManager.getStoryProgress(rootStage.gameData, 19);
        return storyProgress == GachaCharaScriptListener.GachaCharaStoryProgramPhase.QUIT_FROM_GACHA_PHASE.progress;
    }

    public void runTutorialGacha(final GachaRunCallback callback) {
        // Always the first item of the set, so the tutorial gacha needs at least one item.
        final ItemModel[] items = new ItemModel[] { model.items[0] };

        // The snapshot is taken before addChara, so the granted character does not count as
        // already owned in the result.
        refreshPossessionItemsIdsBeforeRunGacha();

        // No ruby is checked or spent here; the character is added to the game data directly.
        CharacterHouseLogic.addChara(rootStage.gameData, items[0].id);
        callback.onSuccessInGacha(items);
    }
}
