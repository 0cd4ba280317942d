/*
 * Answers what the gacha result animation asks about each obtained item: whether it is rare enough
 * for the special animation and whether a character is a duplicate. The ownership list is kept by
 * reference and grown by checkPossessed. Once the first copy of a character in a batch is checked,
 * a second copy counts as already owned.
 */
package com.quatera.school.scene.gacha.model.presentation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;

public class GachaActingDialogModel {
    private static final int RARE_THRESHOLD = 3;

    private final Array<Integer> alreadyPossessedItemIds;
    private final ItemModel[] obtaindedItems;

    public GachaActingDialogModel(Array<Integer> alreadyPossessedItemIds, ItemModel[] obtaindedItems) {
        this.alreadyPossessedItemIds = alreadyPossessedItemIds;
        this.obtaindedItems = obtaindedItems;
    }

    public ItemModel[] getObtaindedItems() {
        return obtaindedItems;
    }

    public boolean isSuperRare(ItemModel itemModel) {
        return itemModel.rarity >= RARE_THRESHOLD;
    }

    public boolean shouldTransform(ItemModel itemModel) {
        if (itemModel.type != GachaType.CHARA) { // キャラ以外の重複演出なし
            return false;
        }

        return hasAlreadyOwned(itemModel);
    }

    public boolean hasAlreadyOwned(ItemModel itemModel) {
        // Passing false makes contains compare with equals, which boxed Integer ids need.
        return alreadyPossessedItemIds.contains(itemModel.id, false);
    }

    public void checkPossessed(int itemIdToCheck) {
        alreadyPossessedItemIds.add(itemIdToCheck);
    }

    public boolean showsWithSuperRareAnimation(ItemModel itemModel) {
        if (!isSuperRare(itemModel)) {
            return false;
        }
        // Rolled again on every call, so two calls for the same item can differ.
        return MathUtils.randomBoolean(0.9f);
    }
}
