/*
 * Tracks per-item stock counts in gameData.coreData.warehouse and enforces capacity for two
 * storage kinds, crop and product, chosen from each item's item_type. Capacity comes from the
 * user's current limit level looked up in ItemLimitHolder, with Setting defaults when no row
 * exists, and additions are checked against the summed stock of every item of that kind. Expansion
 * reads the next level's required items, buys any shortfall with ruby, removes the required items
 * and raises the level. Selling, reward-receipt checks and session display counters build on the
 * same helpers, and stock changes set isModifySaveData.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.UserData;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.ItemLimit;
import com.quatera.school.entity.staticdata.ItemLimitHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.Setting;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WarehouseManager {

    /**
     * Floor for stored counts: addWarehouseWithoutDisplay clamps to it and isAddableItem rejects
     * totals below it.
     */
    public static final int MIN = 0;

    /**
     * Adds count to the session display counter for the item's storage kind; an item whose kind is
     * null goes to displayWarehouse, the same as products.
     */
    public static void addDisplayWarehouse(GameData gameData, int itemId, int count) {
        WarehouseType warehouseType = itemIdToType(itemId);
        if (warehouseType == WarehouseType.CROP) {
            gameData.sessionData.displaySilo += count;
        } else {
            gameData.sessionData.displayWarehouse += count;
        }
    }

    /**
     * Changes the real stock and the display counter by the same amount with no capacity check;
     * count may be negative, which is how expand and sellItem remove items.
     */
    public static void addWarehouse(GameData gameData, int itemId, int count) {
        addWarehouseWithoutDisplay(gameData, itemId, count);
        addDisplayWarehouse(gameData, itemId, count);
    }

    /**
     * 倉庫最大数を加味しない場合に使う
     */
    public static void addWarehouseWithoutDisplay(GameData gameData, int itemId, int count) {
        // A missing entry starts from zero and the result is clamped at MIN, so removing 5 from a
        // stock of 3 stores 0, not -2; the display counter is left alone.
        Map<Integer, Integer> warehouse = gameData.coreData.warehouse;
        Integer value = warehouse.get(itemId);
        if (value == null) {
            gameData.coreData.warehouse.put(itemId, Math.max(count, MIN));
        } else {
            gameData.coreData.warehouse.put(itemId, Math.max(value + count, MIN));
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Capacity-checked add: the new count is stored and success runs only when isAddableItem
     * passes; otherwise reject runs and stock is unchanged. The display counter is not updated.
     */
    public static void addWarehouse(GameData gameData, int itemId, int count, Runnable success, Runnable reject) {
        if (isAddableItem(gameData, itemId, count)) {
            Integer value = gameData.coreData.warehouse.get(itemId);
            int c = value != null ? value + count : MIN + count;
            Logger.debug("倉庫 " + itemId + "/count = " + c);
            gameData.coreData.warehouse.put(itemId, c);
            gameData.sessionData.isModifySaveData = true;
            success.run();
        } else {
            reject.run();
        }
    }

    /**
     * Items never stored read as 0.
     */
    public static int getWarehouse(GameData gameData, int itemId) {
        Integer count = gameData.coreData.warehouse.get(itemId);
        return (count == null) ? 0 : count;
    }

    /**
     * Returns a copy, so iterating or changing it does not touch stored stock.
     */
    public static HashMap<Integer, Integer> findAll(GameData gameData) {
        return new HashMap<>(gameData.coreData.warehouse);
    }

    /**
     * item_type 1 or 3 maps to CROP and 2 or 5 to PRODUCT; unknown ids and any other type give
     * null, which callers treat as belonging to neither kind.
     */
    public static WarehouseType itemIdToType(int itemId) {
        Item item = ItemHolder.INSTANCE.findById(itemId);
        if (item == null) {
            return null;
        } else if (item.item_type == 1 || item.item_type == 3) {
            return WarehouseType.CROP;
        } else if (item.item_type == 2 || item.item_type == 5) {
            return WarehouseType.PRODUCT;
        } else {
            return null;
        }
    }

    /**
     * Sums counts over every stored item whose kind matches; passing null sums the items that map
     * to no kind.
     */
    public static int currentItemCount(GameData gameData, WarehouseType warehouseType) {
        int s = 0;
        for (Map.Entry<Integer, Integer> entry : findAll(gameData).entrySet()) {
            Integer itemId = entry.getKey();
            Integer count = entry.getValue();
            if (itemIdToType(itemId) == warehouseType) {
                s += count;
            }
        }
        return s;
    }

    /**
     * warehouse_limit_1 is the crop level and warehouse_limit_2 the product level; both read the
     * same ItemLimit rows, crop taking max_limit and product max_limit2. A level with no row falls
     * back to the Setting defaults.
     */
    public static int currentLimit(GameData gameData, WarehouseType warehouseType) {
        boolean isCrop = warehouseType == WarehouseType.CROP;
        int warehouse_limit_id = (isCrop) ? gameData.userData.warehouse_limit_1 : gameData.userData.warehouse_limit_2;
        ItemLimit itemLimit = ItemLimitHolder.INSTANCE.findById(warehouse_limit_id);
        if (itemLimit == null) {
            Setting setting = SettingHolder.INSTANCE.getSetting();
            return (isCrop) ? setting.silo_default_limit : setting.warehouse_default_limit;
        } else {
            return (isCrop) ? itemLimit.max_limit : itemLimit.max_limit2;
        }
    }

    /**
     * Looks one level ahead; -1 means no next row exists, so there is no further expansion.
     */
    public static int nextLimit(GameData gameData, WarehouseType warehouseType) {
        boolean isCrop = warehouseType == WarehouseType.CROP;
        int warehouse_limit_id = (isCrop) ? gameData.userData.warehouse_limit_1 : gameData.userData.warehouse_limit_2;
        ItemLimit itemLimit = ItemLimitHolder.INSTANCE.findById(warehouse_limit_id + 1);
        if (itemLimit == null) {
            return -1;
        } else {
            return (isCrop) ? itemLimit.max_limit : itemLimit.max_limit2;
        }
    }

    /**
     * このアイテムを追加または消費したときに、倉庫あふれが起こらないかチェックする
     */
    public static boolean isAddableItem(GameData gameData, int itemId, int count) {
        WarehouseType warehouseType = itemIdToType(itemId);

        if (warehouseType == null) {
            return false;
        }

        // count may be negative for consumption. With 40 of the kind stored and a limit of 50:
        // adding 15 gives 55 and fails, removing 45 gives -5 and fails, adding 10 gives 50 and
        // passes.
        int sum = currentItemCount(gameData, warehouseType) + count;
        int currentLimit = currentLimit(gameData, warehouseType);

        return sum >= MIN && sum <= currentLimit;
    }

    /**
     * Reward types 5, 12, 7 and 8 are treated as item rewards whose rewardId is an item id; every
     * other reward skips storage checks.
     */
    private static boolean isItem(InfoData infoData) {
        int type = infoData.rewardType;
        return (type == 5) || (type == 12) || (type == 7) || (type == 8);
    }

    /**
     * Non-item rewards and items with no storage kind are always receivable; otherwise the reward
     * count must fit under the current limit.
     */
    public static boolean isReceivable(GameData gameData, InfoData infoData) {
        if (WarehouseManager.isItem(infoData)) {
            WarehouseManager.WarehouseType warehouseType = WarehouseManager.itemIdToType(infoData.rewardId);
            if (warehouseType == null) {
                return true;
            } else {
                return WarehouseManager.isAddableItem(gameData, infoData.rewardId, infoData.rewardCount);
            }
        } else {
            return true;
        }
    }


    /**
     * そのインフォの配列を一度に受け取ることが出来るかどうかをチェックする。
     */
    public static boolean isReceivable(GameData gameData, Array<InfoData> infoList, WarehouseType checkType) {
        // Adds up only the rewards of checkType and compares against the limit; e.g. limit 100
        // with 90 stored and rewards of 6 and 5 gives 101 and fails, though either alone would
        // fit.
        int sum = 0;
        for (InfoData infoData : infoList) {
            if (!WarehouseManager.isItem(infoData)) {
                continue;
            }
            int itemId = infoData.rewardId;
            int count = infoData.rewardCount;
            WarehouseType type = WarehouseManager.itemIdToType(itemId);
            if (type == checkType) {
                sum += count;
            }

        }
        int currentLimit = currentLimit(gameData, checkType);
        int currentCount = currentItemCount(gameData, checkType);
        return (currentCount + sum <= currentLimit);
    }

    /**
     * <p>そのインフォの配列から受け取ることが出来るものだけを返す</p>
     */
    public static Array<InfoData> filterReceivable(GameData gameData, Array<InfoData> infoList) {
        // All-or-nothing per kind: if the combined crop rewards overflow, every crop reward is
        // dropped, while products are judged separately. Non-item rewards and items with a null
        // kind always pass, and list order is kept.
        boolean isReceivableCrop = WarehouseManager.isReceivable(gameData, infoList, WarehouseManager.WarehouseType.CROP);
        boolean isReceivableProduct = WarehouseManager.isReceivable(gameData, infoList, WarehouseManager.WarehouseType.PRODUCT);

        Array<InfoData> filtered = new Array<>();
        for (InfoData infoData : infoList) {
            if (WarehouseManager.isItem(infoData)) {
                WarehouseManager.WarehouseType type = WarehouseManager.itemIdToType(infoData.rewardId);
                boolean isCrop = type == WarehouseManager.WarehouseType.CROP;
                boolean isProduct = type == WarehouseManager.WarehouseType.PRODUCT;
                boolean isOther = type == null;
                if ((isCrop && isReceivableCrop) ||
                        (isProduct && isReceivableProduct) ||
                        isOther) {
                    filtered.add(infoData);
                }
            } else {
                filtered.add(infoData);
            }
        }
        return filtered;
    }

    /**
     * 1段階ぶんの拡張をするためにタイプごとに必要なものを返す
     */
    public static HashMap<Integer, Integer> requiredItemForExpand(GameData gameData, WarehouseType warehouseType) {
        // Requirements come from the next limit row, so null means the top level is reached. Crop
        // maps item ids 10004–10006 to required_item1..3_id and product maps 10007–10009 to
        // required_item4..6_id; those values are used as needed counts.
        boolean isCrop = warehouseType == WarehouseType.CROP;
        int warehouse_limit_id = (isCrop) ? gameData.userData.warehouse_limit_1 : gameData.userData.warehouse_limit_2;
        ItemLimit itemLimit = ItemLimitHolder.INSTANCE.findById(warehouse_limit_id + 1);

        if (itemLimit == null) {
            return null;
        }

        HashMap<Integer, Integer> hashMap = new HashMap<>();
        if (isCrop) {
            hashMap.put(10004, itemLimit.required_item1_id);
            hashMap.put(10005, itemLimit.required_item2_id);
            hashMap.put(10006, itemLimit.required_item3_id);
        } else {
            hashMap.put(10007, itemLimit.required_item4_id);
            hashMap.put(10008, itemLimit.required_item5_id);
            hashMap.put(10009, itemLimit.required_item6_id);
        }

        return hashMap;
    }

    /**
     * 必要アイテムから実際に倉庫に入っている数を引いた不足分をItemId & countで返す
     */
    public static IntIntMap shortItemForExpand(GameData gameData, WarehouseType warehouseType) {
        HashMap<Integer, Integer> requiredItemMap = requiredItemForExpand(gameData, warehouseType);
        if (requiredItemMap == null) {
            return null;
        }
        // Only positive shortfalls are put, so an empty map means every required item is in stock;
        // e.g. need 3 with 1 stored gives 2, with 5 stored gives no entry.
        IntIntMap result = new IntIntMap(3);
        Set<Map.Entry<Integer, Integer>> entries = requiredItemMap.entrySet();
        for (Map.Entry<Integer, Integer> entry : entries) {
            int targetItemId = entry.getKey();
            int warehouseCount = getWarehouse(gameData, targetItemId);
            int short_item = Math.max(entry.getValue() - warehouseCount , 0);
            if (short_item != 0) {
                result.put(targetItemId, short_item);
            }
        }
        return result;
    }

    /**
     * itemIntMapと同じ形式で与えられたアイテムを買った時のコストを返す
     */
    public static int costOfItems(IntIntMap itemIntMap) {
        // Sums expansion_ruby times count per entry, e.g. 2 of an item at 10 plus 1 at 30 costs
        // 50. Every id must exist in ItemHolder, as the item is dereferenced directly.
        int cost = 0;

        for (IntIntMap.Entry itemEntry : itemIntMap) {
            int itemId = itemEntry.key;
            int needCount = itemEntry.value;
            Item item = ItemHolder.INSTANCE.findById(itemId);
            cost += item.expansion_ruby * needCount;
        }

        return cost;
    }

    public static boolean isExpandable(GameData gameData, WarehouseType warehouseType) {
        HashMap<Integer, Integer> requiredItemMap = requiredItemForExpand(gameData, warehouseType);
        if (requiredItemMap == null) {
            return false;
        }

        // Expandable when a next level exists and either all required items are stocked or the
        // ruby balance covers buying the shortfall; with everything stocked the shortfall is empty
        // and costs 0.
        boolean isAllEnoughItem = true;
        for (Map.Entry<Integer, Integer> entry : requiredItemMap.entrySet()) {
            int targetItemId = entry.getKey();
            if (entry.getValue() > getWarehouse(gameData, targetItemId)) {
                isAllEnoughItem = false;
            }
        }

        IntIntMap shortItemForExpand = shortItemForExpand(gameData, warehouseType);
        if (shortItemForExpand == null) {
            return false;
        }
        boolean isEnoughRuby = gameData.coreData.ruby >= WarehouseManager.costOfItems(shortItemForExpand);
        return isAllEnoughItem || isEnoughRuby;
    }

    /**
     * 倉庫の容量を増やす。txlog込
     */
    public static void expand(GameData gameData, WarehouseType warehouseType) {
        if (!isExpandable(gameData, warehouseType)) {
            return;
        }

        // Requirement and shortfall are recomputed here; isExpandable already returned false if
        // either were null.
        HashMap<Integer, Integer> requiredItemMap = requiredItemForExpand(gameData, warehouseType);
        if (requiredItemMap == null) {
            return;
        }
        IntIntMap shortItemForExpand = shortItemForExpand(gameData, warehouseType);
        if (shortItemForExpand == null) {
            return;
        }

        //足りないアイテムがある時そこにルビを使う
        if (shortItemForExpand.size != 0) {

            // The shortfall is first added to stock and then charged in ruby with a cause naming
            // it, so the removal below takes each item exactly to zero instead of being clamped.
            for (IntIntMap.Entry itemEntry : shortItemForExpand) {
                int itemId = itemEntry.key;
                int needCount = itemEntry.value;
                addWarehouse(gameData, itemId, needCount);
            }

            int cost = WarehouseManager.costOfItems(shortItemForExpand);

            String causeDetail = "short_item=" + shortItemForExpand.toString();
            UserDataManager.addRuby(gameData, -cost, new ApiCause(ApiCause.CauseType.WAREHOUSE_EXPANSION, causeDetail));
        }
        // Removes the full requirement; e.g. need 3 with 1 stored is topped up to 3 above and ends
        // at 0.
        for (Map.Entry<Integer, Integer> entry : requiredItemMap.entrySet()) {
            addWarehouse(gameData, entry.getKey(), -entry.getValue());
        }

        // Raising the level makes currentLimit and nextLimit read the following rows.
        if (warehouseType == WarehouseType.CROP) {
            gameData.userData.warehouse_limit_1++;
        } else {
            gameData.userData.warehouse_limit_2++;
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Price is price_sell times count; the item id must exist in ItemHolder.
     */
    public static int sellPrice(int itemId, int count) {
        Item item = ItemHolder.INSTANCE.findById(itemId);
        return item.price_sell * count;
    }

    /**
     * Units held back when selling: one for crop items, none for anything else.
     */
    public static int getEnableSellCount(int itemId) {
        WarehouseType type = itemIdToType(itemId);
        if (type == WarehouseType.CROP) {
            return 1;
        }
        return 0;
    }

    /**
     * A sale must leave the held-back unit; e.g. 5 crops stored: selling 4 passes and 5 fails,
     * while a product with 5 stored can sell all 5.
     */
    public static boolean isSellable(GameData gameData, int itemId, int sellCount) {
        if (sellCount <= 0) {
            return false;
        }
        int enableSellCount = getEnableSellCount(itemId);
        int warehouse = getWarehouse(gameData, itemId);
        return (warehouse - enableSellCount) >= sellCount;
    }

    public static void sellItem(GameData gameData, int itemId, int sellCount) {
        if (sellCount < getEnableSellCount(itemId)) {
            return;
        }

        if (!isSellable(gameData, itemId, sellCount)) {
            return;
        }

        // Shell is paid first, then the items are removed through addWarehouse, which also lowers
        // the display counter.
        ApiCause apiCause = new ApiCause(ApiCause.CauseType.SALE, "item_id=" + itemId);
        UserDataManager.addShell(gameData, sellPrice(itemId, sellCount), apiCause);

        addWarehouse(gameData, itemId, -sellCount);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * The two storage kinds, each with a localized display name looked up by key.
     */
    public enum WarehouseType {
        CROP() {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("pt_silo");
            }
        },
        PRODUCT() {
            @Override
            public String getName() {
                return LocalizeHolder.INSTANCE.getText("pt_warehouse");
            }
        };

        public abstract String getName();
    }
}
