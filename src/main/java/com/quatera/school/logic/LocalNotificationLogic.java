/*
 * Builds the local notifications scheduled from farm tile state: one for when the latest running
 * production finishes, and one for each function deco waiting on repair. getNotificationDataList
 * builds both only when finish_notification is enabled, and uses one baseTime for both so their
 * one-minute cutoffs match. RepairLogic and CompleteLogic are small helpers whose fields
 * createRepairNotify and createCompleteNotify fill in before the tile scan. A notification time is
 * epoch milliseconds, built from tile set_time plus a duration in seconds.
 */
package com.quatera.school.logic;

import com.quatera.school.entity.GameData;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PackageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocalNotificationLogic {

    public static class NotificationData {
        public String text;
        public long time;
    }

    public static List<NotificationData> getNotificationDataList(GameData gameData, TimeZone timeZone) {
        List<NotificationData> dataList = new ArrayList<>();
        long baseTime = System.currentTimeMillis();
        if (gameData.localSaveData.setting_data.finish_notification) {
            NotificationData completeNotifyData = createCompleteNotify(baseTime, gameData);
            if (completeNotifyData != null) {
                dataList.add(completeNotifyData);
            }
            dataList.addAll(createRepairNotify(baseTime, gameData));
        }
        boolean enable_event = gameData.localSaveData.setting_data.event_notification;

        // Debug packages log each entry with its date, time and zone offset. %<t reuses the same
        // Date argument for each part.
        if (PackageType.isDebugModePackage()) {
            StringBuilder buf = new StringBuilder();
            for (NotificationData notifyData : dataList) {
                buf.append(String.format("%tF %<tT%<tz:%s%n", new Date(notifyData.time), notifyData.text));
            }
            Logger.debug("Notification SCHOOL:\n" + buf);
        }
        return dataList;
    }

    static class RepairLogic {

        /**
         * Handles only tiles with no blocker, a function deco, and item_id 9999999. The time is
         * set_time + repair_sec*1000. Example: set_time = now and repair_sec 30 gives now+30000,
         * which is under the now+60000 cutoff and is rejected. repair_sec 120 is scheduled at
         * now+120000. The now and gameData fields must be set first.
         */
        public void create(List<NotificationData> dataList, TileData tileData) {
            if (tileData == null) return;
            if (tileData.blocker != 0) return;
            FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findByShopId(tileData.id);
            if (functionDeco == null) return;
            if (tileData.item_id != 9999999) return;
            long time = tileData.set_time + functionDeco.repair_sec * 1000;
            // 1分以上なければ棄却
            if (time < now + 1 * 60 * 1000) return;
            NotificationData notifyData = new NotificationData();
            Shop shop = ShopHolder.INSTANCE.findById(functionDeco.shop_id);
            // The shop is looked up through the deco's shop_id, and its name in the session
            // language fills the notification_2 text.
            notifyData.text = LocalizeHolder.INSTANCE.getText("notification_2", shop.getName(gameData.sessionData.lang));
            notifyData.time = time;
            dataList.add(notifyData);
        }

        private long now;
        private GameData gameData;
    }

    private static List<NotificationData> createRepairNotify(long baseTime, GameData gameData) {
        RepairLogic repairLogic = new RepairLogic();
        repairLogic.now = baseTime;
        repairLogic.gameData = gameData;
        List<NotificationData> list = new ArrayList<>();
        for (TileData[] tiles : gameData.tiles) {
            for (TileData tileData : tiles) {
                repairLogic.create(list, tileData);
            }
        }
        return list;
    }

    static class CompleteLogic {

        /**
         * Returns the epoch-ms finish time of a tile, or 0 when none applies. Repair tiles
         * (item_id 9999999) return 0, so they never affect the completion notification.
         */
        private long check(TileData tileData) {
            if (tileData == null) return 0;
            if (tileData.blocker != 0) return 0;
            FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findByShopId(tileData.id);
            if (functionDeco == null) return 0;
            if (tileData.item_id == 9999999) return 0;
            long time = 0;
            // Types 1 and 3 use the item's required_sec, and type 2 uses the deco's own
            // required_sec. Type 4 adds each slot item's time and then the current item's time,
            // skipping unknown ids. Example: set_time T with slot items of 60 s and 90 s and a
            // current item of 30 s gives T+180000. Other types return 0.
            switch (functionDeco.function_type) {
                case 1:
                case 3:
                    if (tileData.item_id == 0) { return 0; }
                    Item item = ItemHolder.INSTANCE.findById(tileData.item_id);
                    if (item == null) return 0;
                    time = tileData.set_time + item.required_sec * 1000;
                    break;
                case 4:
                    if (tileData.item_id == 0) { return 0; }
                    time = tileData.set_time;
                    List<Integer> required_item_id_list = new ArrayList<>(UserDataManager.getSlotItems(gameData, functionDeco.id));
                    required_item_id_list.add(tileData.item_id);
                    for (Integer required_item_id : required_item_id_list) {
                        item = ItemHolder.INSTANCE.findById(required_item_id);
                        if (item == null) continue;
                        time += (long) (CalcUtil.getItemRequiredSec(gameData, item) * 1000);
                    }
                    break;
                case 2:
                    time = tileData.set_time + functionDeco.required_sec * 1000;
                    break;
                default:
                    // NOP
                    break;
            }
            return time;
        }

        private GameData gameData;
    }

    /**
     * Only the latest finish time over all tiles is kept, so there is at most one completion
     * notification. It is created only if that time is more than one minute after baseTime;
     * otherwise null.
     */
    private static NotificationData createCompleteNotify(long baseTime, GameData gameData) {
        CompleteLogic completeLogic = new CompleteLogic();
        completeLogic.gameData = gameData;
        long maxTime = 0;
        for (TileData[] tiles : gameData.tiles) {
            for (TileData tileData : tiles) {
                long time = completeLogic.check(tileData);
                if (time > maxTime) maxTime = time;
            }
        }
        if (maxTime > baseTime + 1 * 60 * 1000) {
            NotificationData data = new NotificationData();
            data.text = LocalizeHolder.INSTANCE.getText("notification_1", "");
            data.time = maxTime;
            return data;
        }
        return null;
    }


    private LocalNotificationLogic() {
    }
}
