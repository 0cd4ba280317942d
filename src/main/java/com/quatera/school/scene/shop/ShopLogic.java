/*
 * Static helpers for the shop screen, each reading only its arguments or the static holders, with
 * no state shared between calls. One decides whether the reward banner may appear, one turns a
 * remaining time in seconds into a localized day, hour or minute text, two map room quests to the
 * room-shop decorations they unlock, and one applies a percentage discount to a price.
 */
package com.quatera.school.scene.shop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.RoomQuest;
import com.quatera.school.entity.staticdata.RoomQuestHolder;
import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.logic.UserDataManager;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ShopLogic {
  /**
   * Returns true only on iOS, once tutorial progress reaches 100, if the banner has not yet been
   * shown this session, and only after one calendar month has passed since account creation (no
   * purchase yet) or since the last purchase. Both stored times are epoch seconds and are turned
   * into milliseconds for Calendar.
   */
  public static boolean shouldShowRewardBanner(GameData gameData, TimeZone timeZone, long now,
      Application.ApplicationType applicationType) {
    //iOS以外では表示しない
    if (applicationType != Application.ApplicationType.iOS) {
      return false;
    }
    if (gameData.coreData.tutorial_progress < 100) {//チュートリアル実行中は要らない
      return false;
    }
    if (gameData.sessionData.rewardBannerShown) {//セッション中は最大１回だけ出したい
      return false;
    }

    final Calendar now2 = Calendar.getInstance();
    now2.setTimeInMillis(now);
    now2.setTimeZone(timeZone);
    if (gameData.localSaveData.last_charge == 0) {    //初課金未達成
      final Calendar hiddenLimit = Calendar.getInstance();
      hiddenLimit.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.created_time));
      hiddenLimit.setTimeZone(timeZone);
      // Calendar clamps the day to the end of a shorter month, so a base of January 31 gives a
      // limit of the last day of February.
      hiddenLimit.add(Calendar.MONTH, 1);
      Logger.debug("No reward banner limit(free):" + DatetimeUtils.formatDate(timeZone,
          TimeUnit.MILLISECONDS.toSeconds(hiddenLimit.getTimeInMillis())));
      // before() is strict, so a limit exactly equal to now still hides the banner.
      return hiddenLimit.before(now2);
    } else {
      final Calendar hiddenLimit = Calendar.getInstance();
      hiddenLimit.setTimeInMillis(TimeUnit.SECONDS.toMillis(gameData.localSaveData.last_charge));
      hiddenLimit.setTimeZone(timeZone);
      hiddenLimit.add(Calendar.MONTH, 1);
      Logger.debug("No reward banner limit(charged):" + DatetimeUtils.formatDate(timeZone,
          TimeUnit.MILLISECONDS.toSeconds(hiddenLimit.getTimeInMillis())));
      return hiddenLimit.before(now2);
    }
  }

  public static long msToSecond(long ms) {
    return TimeUnit.MILLISECONDS.toSeconds(ms);
  }

  /**
   * Both arguments are in seconds, and the largest fitting unit wins, truncated. For example, rest
   * 90000 gives 25 hours, so the day text with 1 is shown. Rest 3599 gives 59 minutes. A rest of
   * -120 makes minutes -2, which is clamped to 0.
   */
  public static String getRestTime(long now, long end) {
    long rest = end - now;
    final long day = TimeUnit.SECONDS.toDays(rest);
    final long hour = TimeUnit.SECONDS.toHours(rest);
    final long minuit = TimeUnit.SECONDS.toMinutes(rest);

    if (24 <= hour) {
      return LocalizeHolder.INSTANCE.getText("sh_text17", day);
    }

    if (60 <= minuit) {
      return LocalizeHolder.INSTANCE.getText("sh_text18", hour);
    }

    if (minuit < 0) {
      return LocalizeHolder.INSTANCE.getText("sh_text19", 0L);
    }
    return LocalizeHolder.INSTANCE.getText("sh_text19", minuit);
  }

  public static boolean unlockLimitedDecoLv(GameData gameData) {
    // True from level 6 upward.
    return 6 <= gameData.coreData.lv;
  }

  /**
   * Collects every enabled room quest that requires the given character, then looks up each
   * quest's id_specified in the room-shop data. Ids with no shop entry are skipped.
   */
  public static Array<RoomShop> getUnlockRoomDecoCharaStatus2(GameData gameData, int charaId) {
    //着せ替え(部屋)のクエストを全部取ってくる
    final Array<RoomQuest> allQuest = RoomQuestManager.enableAllQuest(gameData);
    //そのうち対象キャラのものを探索
    final Array<RoomQuest> questsTargetChara = new Array<>();
    for (RoomQuest quest : allQuest) {
      if (quest.required_character_id == charaId) {
        questsTargetChara.add(quest);
      }
    }
    //そのクエストのデコIDの一覧を選択
    final Array<RoomShop> bonusShop = new Array<>();
    for (RoomQuest quest : questsTargetChara) {
      final RoomShop roomShop = RoomShopHolder.INSTANCE.findById(quest.id_specified);
      if (roomShop != null) {
        bonusShop.add(roomShop);
      }
    }
    return bonusShop;
  }

  public static Array<RoomShop> getUnlockRoomDecoCharaStatus3(GameData gameData, int roomQuestId) {
    RoomQuest targetQuest = RoomQuestHolder.INSTANCE.findById(roomQuestId);

    // Targets the quest set that follows the given quest's set, limited to the quests currently
    // enabled in the same room.
    int seq = targetQuest.quest_set_id + 1;
    final Array<RoomQuest> quests = RoomQuestManager
        .enableCurrentRoomQuest(gameData, targetQuest.room_id);
    final Array<RoomShop> bonusShop = new Array<>();
    for (RoomQuest quest : quests) {
      if (quest.quest_set_id == seq) {
        bonusShop.add(RoomShopHolder.INSTANCE.findById(quest.id_specified));
      }
    }
    return bonusShop;
  }

  public static boolean isLimitedTutorial(GameData gameData) {
    // True while the progress of story 6 is strictly between 0 and 100, that is, started but not
    // finished.
    return UserDataManager.getStoryProgress(gameData, 6) > 0 && UserDataManager
        .getStoryProgress(gameData, 6) < 100;
  }

  /**
   * sale is a percentage and is applied only in 1..100. The float result is truncated to int, so a
   * price of 200 with sale 25 gives 150. Any other sale returns the price unchanged.
   */
  public static int calcPrice(int price, int sale) {
    if (0 < sale && 100 >= sale) {
      return (int) (price * (1 - (sale / 100f)));
    }
    return price;
  }
}
