package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.logic.CalcUtil;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;

import java.util.Comparator;

/**
 * Rules of the function decos on the tile data, without drawing.
 * <ul>
 * <li>A function of level 0 is set up first ("repair"): repair_cost shells, then repair_sec seconds
 * with item_id REPAIRING, as LocalNotificationLogic reads it. Finishing it gives level 1.</li>
 * <li>Types 1 and 3 make one item at a time: item_id and set_time of the tile.</li>
 * <li>Type 4 makes item_id and then the slot items one after another from set_time (the order
 * LocalNotificationLogic adds them up in); finished items wait in the function products.</li>
 * <li>Type 2 spots are ready required_sec seconds after set_time.</li>
 * </ul>
 */
final class FunctionLogic {
    static final int REPAIRING = 9999999;
    /**
     * A crop harvest gives back the crop planted plus one.
     */
    static final int CROP_HARVEST_COUNT = 2;

    static final int UNLOCK_OK = 0;
    static final int UNLOCK_NEED_EXPANSION = 1;
    static final int UNLOCK_NEED_CHARA = 2;

    private FunctionLogic() {
    }

    static boolean isRepairing(TileData td) {
        return td.item_id == REPAIRING;
    }

    static boolean isProducing(TileData td) {
        return td.item_id > 0 && td.item_id != REPAIRING;
    }

    static long getRepairEndTime(TileData td, FunctionDeco func) {
        return td.set_time + func.repair_sec * 1000L;
    }

    static int checkUnlock(GameData gameData, FunctionDeco func) {
        if (func.unlock_expansion_id > 0 && !UserDataManager.isExtension(gameData, func.unlock_expansion_id)) {
            return UNLOCK_NEED_EXPANSION;
        }
        if (func.required_chara > 0
                && CollectionManager.getCharaStatusId(gameData, func.required_chara) < func.required_chara_status) {
            return UNLOCK_NEED_CHARA;
        }
        return UNLOCK_OK;
    }

    static void startRepair(GameData gameData, TileData td, FunctionDeco func, long now) {
        UserDataManager.addShell(gameData, -func.repair_cost, new ApiCause(ApiCause.CauseType.FUNC_UNLOCK, "function_id=" + func.id));
        td.item_id = REPAIRING;
        td.set_time = now;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * The function reaches level 1 (type 2 copies share the level, so a second finished set-up
     * adds nothing); a type 2 spot is ready at once (set_time 0).
     */
    static void finishRepair(GameData gameData, TileData td, FunctionDeco func) {
        td.item_id = 0;
        td.set_time = 0;
        if (UserDataManager.getFunctionLevel(gameData, func.id) == 0) {
            UserDataManager.upgradeFunctionLevel(gameData, func.id);
            QuestManager.progressQuestType5(gameData, func.id);
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Shells for raising the function to nextLevel. Types 2 and 3 read price2..5_shell. For type 4
     * the level is the number of slots beside the running item, so level n has n + 1 spots and
     * reservation_spot(n + 1)_price opens the new one.
     */
    static int getUpgradeCost(FunctionDeco func, int nextLevel) {
        if (func.function_type == 4) {
            switch (nextLevel + 1) {
                case 3:
                    return func.reservation_spot3_price;
                case 4:
                    return func.reservation_spot4_price;
                case 5:
                    return func.reservation_spot5_price;
                case 6:
                    return func.reservation_spot6_price;
                case 7:
                    return func.reservation_spot7_price;
                case 8:
                    return func.reservation_spot8_price;
                case 9:
                    return func.reservation_spot9_price;
                default:
                    return func.reservation_spot10_price;
            }
        }
        switch (nextLevel) {
            case 2:
                return func.price2_shell;
            case 3:
                return func.price3_shell;
            case 4:
                return func.price4_shell;
            default:
                return func.price5_shell;
        }
    }

    static void upgrade(GameData gameData, FunctionDeco func, int cost) {
        UserDataManager.addShell(gameData, -cost, new ApiCause(ApiCause.CauseType.FUNC_UPGRADE, "function_id=" + func.id));
        UserDataManager.upgradeFunctionLevel(gameData, func.id);
        QuestManager.progressQuestType12(gameData, func);
    }

    /**
     * Items this function makes at the player's level, in shop order.
     */
    static Array<Item> getProducibleItems(GameData gameData, FunctionDeco func) {
        final Array<Item> items = new Array<>();
        for (Item item : ItemHolder.INSTANCE.findAll()) {
            if (item.function_id == func.id && item.unlocked_lv <= gameData.coreData.lv) {
                items.add(item);
            }
        }
        items.sort(new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                return o1.orders != o2.orders ? o1.orders - o2.orders : o1.id - o2.id;
            }
        });
        return items;
    }

    /**
     * Ingredients that the warehouse lacks for one item, by item id.
     */
    static IntIntMap getShortIngredients(GameData gameData, Item item) {
        final IntIntMap result = new IntIntMap();
        for (int i = 0; i < item.ingredient_id.length; i++) {
            final int lack = item.ingredient_number[i] - WarehouseManager.getWarehouse(gameData, item.ingredient_id[i]);
            if (lack > 0) {
                result.getAndIncrement(item.ingredient_id[i], 0, lack);
            }
        }
        return result;
    }

    static long getRequiredMillis(GameData gameData, Item item) {
        return CalcUtil.getItemRequiredSec(gameData, item) * 1000L;
    }

    static long getFinishTime(GameData gameData, TileData td) {
        return td.set_time + getRequiredMillis(gameData, ItemHolder.INSTANCE.findById(td.item_id));
    }

    static boolean isFinished(GameData gameData, TileData td, long now) {
        return isProducing(td) && now >= getFinishTime(gameData, td);
    }

    /**
     * Takes the ingredients and starts the item on the tile.
     */
    static void startProduction(GameData gameData, TileData td, Item item, long now) {
        useIngredients(gameData, item);
        td.item_id = item.id;
        td.set_time = now;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Type 4: finished items move to the products and the next slot item starts where the last
     * one ended.
     */
    static void advanceQueue(GameData gameData, TileData td, FunctionDeco func, long now) {
        while (isFinished(gameData, td, now)) {
            final long end = getFinishTime(gameData, td);
            UserDataManager.addFunctionProduct(gameData, func.id, td.item_id);
            td.item_id = Math.max(UserDataManager.removeSlotItem(gameData, func.id), 0);
            td.set_time = end;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Type 4: the running spot or a free slot (one per level) takes another item.
     */
    static boolean canQueue(GameData gameData, TileData td, FunctionDeco func) {
        return !isProducing(td)
                || UserDataManager.getSlotItems(gameData, func.id).size() < UserDataManager.getFunctionLevel(gameData, func.id);
    }

    static void queue(GameData gameData, TileData td, FunctionDeco func, Item item, long now) {
        if (!isProducing(td)) {
            startProduction(gameData, td, item, now);
            return;
        }
        useIngredients(gameData, item);
        UserDataManager.addSlotItem(gameData, func.id, item.id);
    }

    static boolean isSpotReady(TileData td, FunctionDeco func, long now) {
        return !isRepairing(td) && now >= td.set_time + func.required_sec * 1000L;
    }

    /**
     * Type 2: one of the function's items, drawn by item_ratio (evenly when no item has a ratio);
     * null when the function makes nothing at this level.
     */
    static Item choosePickItem(GameData gameData, FunctionDeco func) {
        final Array<Item> items = getProducibleItems(gameData, func);
        if (items.size == 0) {
            return null;
        }
        int total = 0;
        for (Item item : items) {
            total += Math.max(item.item_ratio, 0);
        }
        if (total == 0) {
            return items.random();
        }
        int value = MathUtils.random(total - 1);
        for (Item item : items) {
            value -= Math.max(item.item_ratio, 0);
            if (value < 0) {
                return item;
            }
        }
        return items.peek();
    }

    /**
     * Puts made items into the warehouse with the item's xp; the caller checked the room and shows
     * the effects.
     */
    static void receive(GameData gameData, Item item, int count) {
        WarehouseManager.addWarehouseWithoutDisplay(gameData, item.id, count);
        UserDataManager.addXp(gameData, item.reward_xp, new ApiCause(ApiCause.CauseType.HARVEST, "item_id=" + item.id));
    }

    private static void useIngredients(GameData gameData, Item item) {
        for (int i = 0; i < item.ingredient_id.length; i++) {
            WarehouseManager.addWarehouse(gameData, item.ingredient_id[i], -item.ingredient_number[i]);
        }
    }
}
