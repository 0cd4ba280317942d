/*
 * Holds the state of one chosen travel destination for a window. update(index) first clears the
 * required-item list and the explore entry. For a non-negative index it then reads the explore
 * entry and its required item counts from TravelDataManager, wrapping each id and count pair in a
 * RequiredItemModel backed by an ItemHolder lookup. A negative index leaves the model unselected.
 * The letter model is built once in the constructor from the same game data.
 */
package com.quatera.school.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.scene.travel.logic.TravelDataManager;

public class TravelWindowModel {

    private final GameData gameData;
    /**
     * Starts at -1, so isSelected is false until update receives a non-negative index.
     */
    private int index = -1;
    public Explore explore;
    public final Array<RequiredItemModel> required = new Array<>(true, 4, RequiredItemModel.class);

    public static class RequiredItemModel {
        public final Item item;
        public final int required;

        RequiredItemModel(int id, int required) {
            this.item = ItemHolder.INSTANCE.findById(id);
            this.required = required;
        }

        public String getKey() {
            return "item" + item.id;
        }

        /**
         * True when the held number meets or exceeds the requirement; for example, required 3 with
         * number 3 gives true, and number 2 gives false.
         */
        public boolean isEnough(int number) {
            return required <= number;
        }

        public int getId() {
            return item.id;
        }
    }

    public final TravelLetterModel letter;

    public TravelWindowModel(GameData gameData) {
        this.gameData = gameData;
        this.letter = new TravelLetterModel(gameData);
    }

    public final void update(int index) {
        this.index = index;
        this.required.clear();
        this.explore = null;
        if (index < 0) {
            return;
        }
        this.explore = TravelDataManager.getExplore(gameData, index);

        for (IntIntMap.Entry entry : TravelDataManager.getRequired(gameData, index)) {
            required.add(new RequiredItemModel(entry.key, entry.value));
        }
    }

    /**
     * Reads explore.id, so call it only while isSelected is true; update sets explore to null for
     * a negative index.
     */
    public String getIconKey() {
        return "explore" + explore.id;
    }

    public boolean isSelected() {
        return (index >= 0) && (explore != null);
    }

    public int getIndex() {
        return index;
    }

    public IntIntMap getShortItems() {
        return TravelDataManager.getShortItems(gameData, index);
    }
}
