/*
 * Manages the mystery box: it asks the server for a user whose box can be opened, stores the
 * result in userData.mbox, and hands out rewards from BoxList entries in id order. loadMboxUser
 * skips the server while enable_time is still in the future and reports resType 2. updateMboxUser
 * ignores that type, and for other results records the user, the new enable_time, a reset get_time
 * and a random position. receiveBox moves to the next id via nextBoxId, grants the reward, and
 * sets get_time to enable_time, which existsNewBox compares against. Every state change sets
 * isModifySaveData.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.social.MysteryBox;
import com.quatera.school.api.social.model.MysteryBoxReq;
import com.quatera.school.api.social.model.MysteryBoxRes;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.MBoxData;
import com.quatera.school.entity.staticdata.BoxList;
import com.quatera.school.entity.staticdata.BoxListHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;

public class MysteryBoxManager {

    public interface MysteryBoxListener {
        class MysteryBoxResult {
            public int resType;
            public String userId;
            public long enableTime;
        }
        void onStart();
        void onSuccess(MysteryBoxResult result);
        void onFailure();
    }

    /**
     * Eight map coordinates. Index 0 to 7 matches both the clamp in getPosition and the inclusive
     * MathUtils.random(0, 7) in updateMboxUser.
     */
    private static final float[][] BOX_POS = { // ポジション
            { 2950f, 3450f },
            { 6100f, 2200f },
            { 6000f, 200f },
            { 5100f, 500f },
            { 700f, 600f },
            { 500f, 1000f },
            { 800f, 2200f },
            { 350f, 3050f }
    };

    /**
     * Out-of-range indexes are clamped, e.g. -3 becomes 0 and 12 becomes 7. A new array is
     * returned, so changing it leaves the table untouched.
     */
    public static float[] getPosition(int position) {
        int index = MathUtils.clamp(position, 0, 7);
        return new float[] { BOX_POS[index][0], BOX_POS[index][1] };
    }

    /**
     * Returns false and changes nothing for resType 2 (the skipped load). Any other type updates
     * the box and returns true.
     */
    public static boolean updateMboxUser(GameData gameData, MysteryBoxListener.MysteryBoxResult result) {
        MBoxData mBoxData = gameData.userData.mbox;
        Logger.debug("updateMboxUser:type=" + result.resType + "/code=" + result.userId );
        if (result.resType == 2) {
            return false;
        }

        // Any type other than 1 or 2 counts as failure and stores the fixed placeholder id.
        if (result.resType == 1) {
            // 成功
            mBoxData.last_user_id = result.userId;
        } else {
            // 失敗
            mBoxData.last_user_id = "@@@@@@";
        }
        mBoxData.enable_time = result.enableTime;
        // Clearing get_time lets existsNewBox report the new box once enable_time is past the
        // 24-hour margin.
        mBoxData.get_time = 0;
        mBoxData.position = MathUtils.random(0, 7);
        gameData.sessionData.isModifySaveData = true;
        return true;
    }

    /**
     * Steps to current + 1 and wraps to the first entry's id when that exceeds the number of
     * entries. Example: with 5 entries and current 5, next is 6, which is more than 5, so
     * list.get(0).id is used.
     */
    public static int nextBoxId(GameData gameData) {
        int current = gameData.userData.mbox.current_box_id;
        int next = current + 1;
        Array<BoxList> list = BoxListHolder.INSTANCE.findAll();
        if (next > list.size) {
            next = list.get(0).id;
        }
        Logger.debug("next box id = " + next);
        return next;
    }

    public static BoxList receiveBox(GameData gameData) {
        MBoxData mBoxData = gameData.userData.mbox;
        int next = nextBoxId(gameData);
        BoxList boxList = BoxListHolder.INSTANCE.findById(next);
        // Type 1 grants shells, type 2 rubies, and types 3 to 5 put id_specified into the
        // warehouse. Any other type grants nothing, but the box still advances below.
        switch (boxList.item_type) {
            case 1:
                String cause1 = "box_list.id=" + mBoxData.current_box_id;
                UserDataManager.addShell(gameData, boxList.value, new ApiCause(ApiCause.CauseType.MYSTERY_BOX, cause1));
                break;
            case 2:
                String cause2 = "box_list.id=" + mBoxData.current_box_id;
                UserDataManager.addRuby(gameData, boxList.value, new ApiCause(ApiCause.CauseType.MYSTERY_BOX, cause2));
                break;
            case 3:
            case 4:
            case 5:
                // 倉庫に追加
                WarehouseManager.addWarehouseWithoutDisplay(gameData, boxList.id_specified, boxList.value);
                break;
        }
        mBoxData.current_box_id = next;
        // Setting get_time equal to enable_time makes existsNewBox false until a later update sets
        // a new enable_time.
        mBoxData.get_time = mBoxData.enable_time;
        Logger.debug("mystery box id=" + boxList.id);

        gameData.sessionData.isModifySaveData = true;
        return boxList;
    }

    /**
     * True when get_time lies more than 24 hours before enable_time. Example: after
     * updateMboxUser, get_time 0 and enable_time E give true once E > 86400000. After receiveBox,
     * get_time E gives false.
     */
    public static boolean existsNewBox(GameData gameData) {
        return gameData.userData.mbox.get_time < gameData.userData.mbox.enable_time - 24 * 60 * 60 * 1000;
    }

    public static void loadMboxUser(RootStage rootStage, final MysteryBoxListener listener) {
        // While enable_time is in the future, no request is sent. A type 2 result is posted to the
        // game thread instead, and updateMboxUser ignores that type.
        if (System.currentTimeMillis() < rootStage.gameData.userData.mbox.enable_time) {
            Logger.debug("skip load mysterybox user");
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    MysteryBoxListener.MysteryBoxResult result = new MysteryBoxListener.MysteryBoxResult();
                    result.resType = 2;
                    listener.onSuccess(result);
                }
            });
            return;
        }

        fetchMysteryBox(rootStage.environment, rootStage.gameData, listener);
    }

    /**
     * onStart fires before the request is built. An unset or non-positive enable_time is sent as
     * -1. The listener's onSuccess and onFailure run from the request callbacks without a
     * game-thread hop.
     */
    private static void fetchMysteryBox(Environment environment, final GameData gameData, final MysteryBoxListener listener) {
        listener.onStart();
        MysteryBoxReq req = new MysteryBoxReq();
        req.code = gameData.coreData.code;
        req.enableTime = gameData.userData.mbox.enable_time;
        if (req.enableTime <= 0) {
            req.enableTime = -1;
        }

        MysteryBox mysteryBox = new MysteryBox("https://api.example/c/social/box", req, gameData.sessionData) {
            @Override
            public void onSuccess(MysteryBoxRes res) {
                super.onSuccess(res);
                MysteryBoxListener.MysteryBoxResult result = new MysteryBoxListener.MysteryBoxResult();
                result.resType = res.type;
                result.userId = res.targetCode;
                result.enableTime = res.enableTime;
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(int responseCode, byte[] responseBody) {
                super.onFailure(responseCode, responseBody);
                listener.onFailure();
            }
        };
        // The request is started through the environment rather than through
        // connectionManager.post.
        mysteryBox.connect(environment);
    }
}
