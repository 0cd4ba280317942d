/*
 * Decides whether the travel scene's timed events apply, and when a new event marker should be
 * placed on a destination. The shell and ruby checks share the same gates: tutorial progress of at
 * least 100, a non-empty session event id and the unlock level. They then match the current event
 * type and the destination index stored in travel_data.event_index. createEventData builds the
 * settings used for placement, and a running ranking event overrides the session event.
 * shouldSetNewEvent and shouldUpdateEventIndex compare those settings with the event id and last
 * execution time stored in travel_data.
 */
package com.quatera.school.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.logic.EventManager;
import com.quatera.school.logic.RankingEventManager;

import java.util.concurrent.TimeUnit;

public class TravelEventLogic {

  /**
   * True only when a shell-type event is running and the asked destination is the one carrying the
   * event marker.
   */
  public static boolean hasShellEvent(GameData gameData, int eventIndex) {
    if (gameData.coreData.tutorial_progress < 100) {
      return false; // チュートリアルではイベント発生させない
    }
    if (gameData.sessionData.eventData.id == null ||
        gameData.sessionData.eventData.id.isEmpty()) {
      return false;
    }
    if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) {
      return false; // イベント解放レベルに達しないと表示しない
    }
    if(EventManager.getCurrentEventType(gameData) != EventManager.EventType.TRAVEL_SHELL) {
      return false;
    }

    return gameData.userData.travel_data.event_index == eventIndex;
  }

  /**
   * Same gates as hasShellEvent, but for the ruby event type; when true, TravelLogic gives no xp
   * for that destination and pays the session event amount in ruby.
   */
  public static boolean hasRubyEvent(GameData gameData, int eventIndex) {
    if (gameData.coreData.tutorial_progress < 100) {
      return false; // チュートリアルではイベント発生させない
    }
    if (gameData.sessionData.eventData.id == null ||
        gameData.sessionData.eventData.id.isEmpty()) {
      return false;
    }
    if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) {
      return false; // イベント解放レベルに達しないと表示しない
    }
    if(EventManager.getCurrentEventType(gameData) != EventManager.EventType.TRAVEL_RUBY) {
      return false;
    }

    return gameData.userData.travel_data.event_index == eventIndex;
  }

  public static boolean hasTravelRewardUpEvent(GameData gameData, long current) {
    if (gameData.coreData.tutorial_progress < 100) {
      return false;
    }

    if(RankingEventManager.getEventStatus(gameData, current) == RankingEventManager.RankingEventStatus.EVENT) {
      // ランキングイベント開催中は常に報酬アップ対象
      return true;
    }

    // Outside a ranking event, the regular event must be enabled at this time, and only the shell
    // and ruby travel types raise rewards; a heart event does not.
    if(!EventManager.isEventEnabled(gameData, current)) {
      return false;
    }

    switch (EventManager.getCurrentEventType(gameData)) {
    case TRAVEL_SHELL:
    case TRAVEL_RUBY:
      return true;
    }
    return false;
  }

  public static boolean isHeartUpTarget(GameData gameData, Chara chara, long current) {
    if (gameData.coreData.tutorial_progress < 100) {
      return false; // チュートリアルではイベント発生させない
    }

    if(!EventManager.isEventEnabled(gameData, current)) {
      return false;
    }
    if(EventManager.getCurrentEventType(gameData) != EventManager.EventType.TRAVEL_HEART) {
      return false;
    }

    if (gameData.coreData.tutorial_progress < 100) {
      return false; // チュートリアルではイベント発生させない
    }

    // characterIds is a comma-separated id list matched as exact strings, so an entry "12" does
    // not match chara 1.
    String[] chara_list = gameData.sessionData.eventData.characterIds.split(",");
    String charaId = String.valueOf(chara.id);
    for(String singleCharaId : chara_list) {
      if(charaId.equals(singleCharaId)) {
        return true;
      }
    }
    return false;
  }

  public static int calcEventPoint(GameData gameData, int index, long current) {
    if(!hasTravelRewardUpEvent(gameData, current)) {
      return 0;
    }
    return calcEventPointInner(gameData, index);
  }

  /**
   * A destination other than the event one earns 0.
   */
  static int calcEventPointInner(GameData gameData, int index) {
    if(gameData.userData.travel_data.event_index != index) {
      return 0;
    }
    // Points are the ceiling of log10 of the squared, doubled base sum: base sum 50 gives 100,
    // squared 10000, log10 exactly 4, so 4; base sum 60 gives 14400, log10 about 4.16, rounded up
    // to 5.
    int base_point = TravelLogic.calcBaseSum(gameData, index) * 2;
    base_point *= base_point;
    int r = (int) Math.log10(base_point);
    if(Math.log10(base_point) > r) {
      r += 1;
    }
    return r;
  }

  public static TravelEventData createEventData(GameData gameData, long current) {
    TravelEventData.Builder builder = new TravelEventData.Builder();
    // A running ranking event reuses the ranking id with no wait and a certain hit; otherwise
    // frequency, in minutes, and probability, in percent, come from the session event.
    if(RankingEventManager.getEventStatus(gameData, current) == RankingEventManager.RankingEventStatus.EVENT) {
      builder.id = RankingEventManager.getRankEventInfo(gameData).id; // ランキングイベントのidを利用する。
      builder.duration = 0; // No wait between events
      builder.probability = 100; // Event hits 100%
    } else {
      builder.id = gameData.sessionData.eventData.id;
      builder.duration = gameData.sessionData.eventData.frequency;
      builder.probability = gameData.sessionData.eventData.probability;
    }
    return builder.build();
  }

  public static boolean isEventChanged(GameData gameData, TravelEventData eventData) {
    return !eventData.id.equals(gameData.userData.travel_data.event_id);
  }

  public static boolean shouldUpdateEventIndex(GameData gameData, long current, TravelEventData eventData) {
    // Only runs when no marker is placed (index -1). The first run (last exec 0) or an elapsed
    // duration places one at once; otherwise a roll of 0..99 must fall below the percent
    // probability, so 100 always passes and 0 never does.
    if (gameData.userData.travel_data.event_index != -1) {
      return false;
    }
    if (gameData.userData.travel_data.event_last_exec == 0) {
      return true;
    }
    if (isTimeToAddEvent(gameData, eventData, current)) {
      return true;
    }
    return MathUtils.random(0, 99) < gameData.sessionData.eventData.probability;
  }

  private static boolean isTimeToAddEvent(GameData gameData, TravelEventData eventData, long current) {
    // duration is in minutes: 30 becomes 1,800,000 ms added to event_last_exec.
    long duration = TimeUnit.MINUTES.toMillis(eventData.duration);
    return current >= gameData.userData.travel_data.event_last_exec + duration;
  }

  /**
   * A new event is needed when its id differs from the stored one or the wait has elapsed, whether
   * or not a marker is shown.
   */
  public static boolean shouldSetNewEvent(GameData gameData, long current) {
    final TravelEventData eventData = TravelEventLogic.createEventData(gameData, current);
    if (isEventChanged(gameData, eventData)) {
      return true;
    }
    if (isTimeToAddEvent(gameData, eventData, current)) {
      return true;
    }
    return false;
  }

  public static boolean isShowingEvent(GameData gameData, long current) {
    // -1は「イベントが表示されていない状態」
    if (gameData.userData.travel_data.event_index < 0) {
      return false;
    }
    // A marker counts as shown only once its destination's next_found_time has been reached.
    long foundTime = gameData.userData.travel_data.destinations.get(
        gameData.userData.travel_data.event_index).next_found_time;
    return current >= foundTime;
  }
}
