/*
 * Turns decorations a player picks for recycling into roulette tickets, and works out which stored
 * decorations may be offered for recycling. The recycle gauge is an integer where every 100 points
 * make one ticket. recycle adds the saved gauge to each picked deco's gauge value through
 * getRecyclePercentage, grants the whole tickets, keeps the remainder in user data and removes one
 * stored copy per picked deco. Two private discriminators, one for farm storage and one for home
 * storage, share one counting rule. They differ only in where stored counts come from, which ids
 * qualify and how copies in use are counted.
 */
package com.quatera.school.scene.recycleshop.recycle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.constant.TicketType;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.RecycleHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.logic.HomeDataManager.HomeDecoStrage;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoModel;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoType;

import java.util.Map;

public class RecycleDataManager {
    /**
     * Gauge points per ticket, used both for the ticket count and for the remainder that is kept.
     */
    public static final int TICKET_PER_PERCENTAGE = 100;

    /**
     * 回収予定の装飾品を回収し、ゲージからチケットを付与する
     *
     * @return 付与したチケットの数
     */
    public static int recycle(final GameData gameData, Array<RecyclableDecoModel> scheduledRecycledDecos) {
        int totalPercentage = getRecyclePercentage(gameData, scheduledRecycledDecos);
        int numberOfTickets = calcNumberOfTicketsFromPercentage(totalPercentage);
        // Example: a saved 40 plus decos worth 150 and 80 gives 270, so 2 tickets are granted and
        // 70 stays on the gauge.
        final int remainedPercentage = totalPercentage % TICKET_PER_PERCENTAGE;

        gameData.userData.recycle_data.recycle_percentage = remainedPercentage;

        // With zero tickets the grant is skipped, but the remainder above has already been stored.
        if (numberOfTickets >= 1) {
            UserDataManager.addTicket(gameData, TicketType.roulette, numberOfTickets, new ApiCause(ApiCause.CauseType.RECYCLE, ""));
        }

        // Each entry removes one copy, so an id listed twice removes two. Types other than LIMIT
        // and HOME_DECO leave storage unchanged.
        for (RecyclableDecoModel each : scheduledRecycledDecos) {
            if (each.type == RecyclableDecoType.LIMIT) {
                UserDataManager.addStorage(gameData, each.id, -1);
            } else if (each.type == RecyclableDecoType.HOME_DECO) {
                HomeDecoStrage.addStorage(gameData, each.id, -1);
            }
        }
        // Marks the session so the changed gauge, tickets and storage get saved.
        gameData.sessionData.isModifySaveData = true;

        return numberOfTickets;
    }

    public static int calcNumberOfTicketsFromPercentage(int percentage) {
        // Negative gauges are rejected; otherwise integer division floors, so 99 gives 0 and 250
        // gives 2.
        if (percentage < 0) {
            throw new IllegalArgumentException();
        }
        return percentage / TICKET_PER_PERCENTAGE;
    }

    /**
     * Changes no state, so it can preview the total before recycle runs; it starts from the
     * remainder left by the last recycle.
     */
    public static int getRecyclePercentage(final GameData gameData, Array<RecyclableDecoModel> scheduledRecycledDecos) {
        int totalPercentage = gameData.userData.recycle_data.recycle_percentage;
        for (RecyclableDecoModel each : scheduledRecycledDecos) {
            totalPercentage += each.getRecycleGagePercentage();
        }
        return totalPercentage;
    }

    public static int calcDecoPercentage(int decoType, int decoRank) {
        // A NullPointerException from the lookup or from reading recycle_ber is rethrown as
        // IllegalArgumentException for the given type and rank.
        try {
            return RecycleHolder.INSTANCE.findByDecoTypeAndRarity(decoType, decoRank).recycle_ber;
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static IntIntMap getRecyclableLimitDecos(GameData gameData) {
        return RecycleDataManager.farmDecoRecycleDescriminator.getRecyclableDecos(gameData);
    }

    public static IntIntMap getRecyclableHomeDecos(GameData gameData) {
        return RecycleDataManager.homeDecoRecycleDescriminator.getRecyclableDecos(gameData);
    }

    public static boolean hasNotFinishedRecycleTutorial(GameData gameData) {
        // True until story progress entry 21 equals exactly 100.
        return UserDataManager.getStoryProgress(gameData, 21) != 100;// 回収チュートリアル完了
    }

    /**
     * getRecyclableDecos walks the stored counts and asks the subclass hooks which ids qualify and
     * how many copies are in use.
     */
    private abstract static class RecycleDescriminator {
        abstract Map<Integer, Integer> getStoredDecos(GameData gameData);

        abstract boolean canRecycle(int decoId);

        abstract int getBeingUsedDecoCount(GameData gameData, int decoId);

        public IntIntMap getRecyclableDecos(GameData gameData) {
            final IntIntMap recyclable = new IntIntMap();
            for (Map.Entry<Integer, Integer> each : getStoredDecos(gameData).entrySet()) {
                final int id = each.getKey();
                if (!canRecycle(id)) {
                    continue;
                }
                final int storedCount = each.getValue();
                final int beingUsedCount = getBeingUsedDecoCount(gameData, id);
                final int recyclableCount = getRecyclableDecoCount(storedCount, beingUsedCount);

                // Every id that passes canRecycle is put, even when its count is 0.
                recyclable.put(id, recyclableCount);
            }
            return recyclable;
        }

        /**
         * One copy is held back when none is in use: stored 3 with 0 in use gives 2, and with 1 in
         * use gives 3. A stored count below 1 gives 0.
         */
        private static int getRecyclableDecoCount(int storedCount, int beingUsedCount) {
            if (storedCount < 1) {
                return 0;
            } else {
                return beingUsedCount == 0 ? storedCount - 1 : storedCount;
            }
        }
    }

    private static final RecycleDescriminator farmDecoRecycleDescriminator = new RecycleDescriminator() {
        @Override
        Map<Integer, Integer> getStoredDecos(GameData gameData) {
            return gameData.userData.storage;
        }

        @Override
        boolean canRecycle(int decoId) {
            final Shop shop = ShopHolder.INSTANCE.findById(decoId);
            // Farm decorations qualify only when their shop entry exists and its unlocked_lv
            // equals 1000.
            return shop != null && shop.unlocked_lv == 1000;
        }

        @Override
        int getBeingUsedDecoCount(GameData gameData, int decoId) {
            return UserDataManager.getDecoCount(gameData, decoId);
        }
    };

    private static final RecycleDescriminator homeDecoRecycleDescriminator = new RecycleDescriminator() {
        @Override
        Map<Integer, Integer> getStoredDecos(GameData gameData) {
            return gameData.homeData.home_deco_storage;
        }

        @Override
        boolean canRecycle(int decoId) {
            final RoomShop roomShop = RoomShopHolder.INSTANCE.findById(decoId);
            // Home decorations qualify only when a room shop entry exists and its always_sell_flag
            // is 0.
            return roomShop != null && roomShop.always_sell_flag == 0;
        }

        @Override
        int getBeingUsedDecoCount(GameData gameData, int decoId) {
            // Copies in use are all owned copies minus the copies still in home storage.
            return HomeDecoStrage.getAllCount(gameData, decoId) - HomeDecoStrage.getStorageCount(gameData, decoId);
        }
    };
}
