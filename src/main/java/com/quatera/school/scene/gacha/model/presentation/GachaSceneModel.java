/*
 * Holds the gacha models for the gacha scene and turns them into GachaComponents for display. The
 * model list is built once in the constructor, from a fixed tutorial gacha while story progress is
 * below the threshold and otherwise from the session's gacha list. Tutorial mode is recomputed
 * from story progress on every query, so the phase checks follow progress made after construction
 * while the model list keeps whatever was chosen at construction.
 */
package com.quatera.school.scene.gacha.model.presentation;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.gacha.model.Gacha;
import com.quatera.school.api.gacha.model.Item;
import com.quatera.school.api.gacha.model.Itemset;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.GachaDataManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.gacha.GachaLogic;
import com.quatera.school.scene.gacha.component.GachaComponent;
import com.quatera.school.scene.gacha.model.GachaModel;

public class GachaSceneModel {
    private GameData gameData;
    private AssetManager assetManager;
    private final Lang lang;

    private final Array<GachaModel> gachaModels;

    public GachaSceneModel(GameData gameData, AssetManager assetManager, Lang lang) {
        this.gameData = gameData;
        this.assetManager = assetManager;
        this.lang = lang;
        gachaModels = new Array<>();
        // In tutorial mode the session's gacha list is ignored and the list holds only the single
        // tutorial gacha.
        if (isTutorialMode()) {
            gachaModels.add(createTutorialGachaModel());
        } else {
            for (Gacha gacha : this.gameData.sessionData.gachaList) {
                gachaModels.add(new GachaModel(gacha, gameData.sessionData.lang));
            }
        }
    }

    /**
     * Builds a local Gacha with id "first-trial-gacha", the same localized title for both
     * languages, item type 2 and five fixed item ids, and passes true so the model is marked as
     * the tutorial gacha.
     */
    private GachaModel createTutorialGachaModel() {
        Gacha g = new Gacha();
        g.id = "first-trial-gacha";
        g.titleJa = LocalizeHolder.INSTANCE.getText("roulette_text21");
        g.titleEn = LocalizeHolder.INSTANCE.getText("roulette_text21");
        g.unit = 0;
        g.firstUnit = -1;
        g.continuityCount = -1;
        g.ticket = -1;
        g.itemSets = new Itemset();
        g.itemSets.itemType = 2;
        final int[] items = new int[]{
                2008,
                1005,
                1005,
                1005,
                1005
        };
        // Each item carries only its id; every other Item field is left at its default.
        g.itemSets.items = new Item[items.length];
        for (int i = 0; i < items.length; i++) {
            g.itemSets.items[i] = createItem(items[i]);
        }

        return new GachaModel(g, gameData.sessionData.lang, true);
    }

    private static Item createItem(int id) {
        Item item = new Item();
        item.id = id;
        return item;
    }

    public Array<GachaComponent> createGachaComponents() {
        Array<GachaComponent> components = new Array<>();
        for (GachaModel gacha : gachaModels) {
            // Only models that are valid and currently being held become components; the others
            // are skipped here.
            if (gacha.isValidGacha() && gacha.isBeingHeld()) {
                Logger.debug(gacha.toString());
                components.add(new GachaComponent(gacha, gameData, assetManager, lang));
            }
        }
        return components;
    }

    /**
     * Reports the ids of every model, including those createGachaComponents filtered out, to
     * GachaDataManager in list order.
     */
    public void checkGachaWasShown() {
        String[] gachaIds = new String[gachaModels.size];
        for (int i = 0; i < gachaIds.length; i++) {
            gachaIds[i] = gachaModels.get(i).id;
        }
        GachaDataManager.checkShownGacha(gameData, gachaIds);
    }

    public boolean isTutorialMode() {
        // Reads story progress under key 19; a value of 99 still means tutorial mode, while 100 or
        // more ends it.
        int storyPosition = UserDataManager.getStoryProgress(gameData, 19);
        if (storyPosition >= 100) {
            return false;
        }
        return true;
    }

    /**
     * Returns false outside tutorial mode without consulting GachaLogic, so the phase checks apply
     * only while the tutorial gacha is in use.
     */
    public boolean isTutorialGachaRunPhase() {
        if (!isTutorialMode()) {
            return false;
        }
        return GachaLogic.isTutorialGachaRunPhase(gameData);
    }

    public boolean isTutorialQuitGachaScenePhase() {
        if (!isTutorialMode()) {
            return false;
        }
        return GachaLogic.isTutorialQuitGachaScenePhase(gameData);
    }
}
