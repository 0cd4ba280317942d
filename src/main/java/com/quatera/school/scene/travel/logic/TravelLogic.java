/*
 * Computes the rewards for finishing a travel to a destination. Shells and xp come from the summed
 * base value of the items it requires; it also adds event points and at most one of a character
 * meeting, an expansion item or a chance ruby. createTravelReward tries these in a fixed order,
 * stops at the first that applies, and asks TravelEventLogic about shell, ruby, heart and point
 * events. Meetings draw on unlocked, befriended characters: the team's bonus character raises the
 * encounter chance, and the destination's process_select rule chooses between a random pick and
 * the lowest character_orders. Rolls use libGDX MathUtils, so results vary per call.
 */
package com.quatera.school.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.Explore;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.ItemLimit;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.logic.CollectionManager;

import java.util.Comparator;

public class TravelLogic {

  private static final int BG_WATER = 11;
  private static final int BG_MOUNTAIN = 12;
  private static final int BG_BUILDING = 13;
  private static final int BG_GRASS = 14;
  private static final int UNLOCK_TYPE_ADVENTURE = 1;

  public static ResourceManager.TextureAtlasSet getBgAtlasName(final Explore explore) {
    int bgType = explore.type;
    return ResourceManager.TextureAtlasSet.TRAVEL_BG1;
  }

  public static int calcShell(GameData gameData, int index) {
    int baseSum = calcBaseSum(gameData, index);
    Explore explore = TravelDataManager.getExplore(gameData, index);
    // xp_range splits 200 percent of the base sum between shells and xp: base 100 with xp_range 40
    // gives 160 shells here and 40 xp in calcXp.
    int reward = (int) (baseSum * (200 - explore.xp_range) / 100f);
    if (!TravelEventLogic.hasShellEvent(gameData, index)) {
      return reward;
    }

    // scaleFactor is a percent bonus rounded up: 160 at 15 gives 2400, so 24 extra and 184 in
    // total; 155 at 15 gives 2325, so 23 plus 1 for the remainder.
    int scaled = reward * gameData.sessionData.eventData.scaleFactor;
    int v_up_reward = scaled / 100;
    if (scaled % 100 > 0) {
      v_up_reward += 1;
    }
    return reward + v_up_reward;
  }

  public static int calcXp(GameData gameData, int index) {
    // A ruby event on this destination replaces xp with the event's ruby.
    if (TravelEventLogic.hasRubyEvent(gameData, index)) {
      return 0;
    }
    int baseSum = calcBaseSum(gameData, index);
    Explore explore = TravelDataManager.getExplore(gameData, index);
    float reward = baseSum * explore.xp_range / 100f;
    return (int) reward;
  }

  /**
   * Sums base_value times the required count over each required item; an empty requirement gives
   * 0.
   */
  static int calcBaseSum(GameData gameData, int index) {
    IntIntMap required = TravelDataManager.getRequired(gameData, index);
    int baseSum = 0;
    for (IntIntMap.Entry itemId : required) {
      int baseValue = ItemHolder.INSTANCE.findById(itemId.key).base_value;
      baseSum += baseValue * itemId.value;
    }
    return baseSum;
  }

  public static TravelReward createTravelReward(GameData gameData, int index, Array<Chara> team, long current) {
    final TravelReward.TravelRewardBuilder builder = new TravelReward.TravelRewardBuilder();
    builder.shell = calcShell(gameData, index);
    builder.xp = calcXp(gameData, index);
    builder.eventPoint = TravelEventLogic.calcEventPoint(gameData, index, current);
    Explore explore = TravelDataManager.getExplore(gameData, index);
    boolean dinnerItemBonus = canGetDinnerItemBonus(team, explore);
    if (dinnerItemBonus) {
      builder.dinnerItemAmount *= 2;
    }

    // A stored letter character is met directly with a full 100 progress, skipping the random
    // meeting draw.
    builder.meet = CharaHolder.INSTANCE.findById(gameData.userData.travel_data.letter_chara);

    // With no letter character, the ruby event ends the reward here, so no meeting or chance item
    // is rolled.
    if (TravelEventLogic.hasRubyEvent(gameData, index)) {
      builder.ruby = gameData.sessionData.eventData.amount;
      if (builder.meet == null) {
        return builder.getResult();
      }
    }

    if (builder.meet != null) {
      builder.progressAmount = 100;
      builder.progressAmountEvent = calcProgressAmountEvent(gameData, builder.meet, builder.progressAmount, current);
      return builder.getResult();
    }

    builder.meet = meet(gameData, explore, team);
    if (builder.meet != null) {
      builder.progressAmount = calcProgressAmount(builder.meet);
      builder.progressAmountEvent = calcProgressAmountEvent(gameData, builder.meet, builder.progressAmount, current);
      return builder.getResult();
    }

    // Expansion item, warehouse expansion item and ruby are tried in that order, each with a
    // per-mille roll, and only the first hit is granted.
    if (canGetExpansionItem(explore)) {
      builder.expansion = chooseExpansionItem();
      return builder.getResult();
    }

    if (canGetWarehouseExpansionItem(explore)) {
      builder.expansion = chooseWarehouseExpansionItem();
      return builder.getResult();
    }

    if (builder.ruby == 0 && canGetRuby(explore)) {
      builder.ruby = TravelReward.RUBY_AMOUNT;
      return builder.getResult();
    }

    return builder.getResult();
  }

  static int calcProgressAmountEvent(GameData gameData, Chara chara, int baseAmount, long current) {
    if (!TravelEventLogic.isHeartUpTarget(gameData, chara, current)) {
      return 0;
    }
    // Same rounded-up percent bonus as calcShell: base 100 at 15 gives 15; base 7 at 15 gives 105,
    // so 1 plus 1 for the remainder.
    baseAmount *= gameData.sessionData.eventData.scaleFactor;
    int v_up_amount = baseAmount / 100;
    if (baseAmount % 100 > 0) {
      v_up_amount += 1;
    }
    return v_up_amount;
  }

  static Chara meet(final GameData gameData, final Explore explore, final Array<Chara> team) {
    final Array<Chara> meetTarget = extractMeetCharas(gameData);
    if (meetTarget.size <= 0) {
      return null;
    }
    final Array<Chara> enables = new Array<>(false, meetTarget.size, Chara.class);
    // 1000 is the default multiplier; a team member matching the destination's bonus character
    // switches it to the configured bonus ratio.
    int ratio = 1000;
    for (final Chara chara : team) {
      if (chara.id == explore.bonus_character_id_to_meet) {
        ratio = SettingHolder.INSTANCE.getSetting().explore_chara_bonus_ratio;
        break;
      }
    }
    for (final Chara target : meetTarget) {
      if (canMeet(gameData, target, ratio)) {
        enables.add(target);
      }
    }
    if (enables.size == 0) {
      return null;
    }
    // Type 1 takes the lowest character_orders from the full target list; any other type picks
    // randomly among the characters that passed canMeet.
    int processType = getProcessType(gameData, explore);
    if (processType == 1) {
      return selectMinimumOrderChara(meetTarget);
    } else {
      return enables.random();
    }
  }

  private static boolean canMeet(GameData gameData, Chara chara, int ratio) {
    int not_meet_count = TravelDataManager.getNotMeetCount(gameData, chara.id);
    // A character missed at least character_meet_safety_line times is met without a roll.
    if (not_meet_count >= chara.character_meet_safety_line) {
      return true;
    }

    // random(0, 999999) < (chara.encounter_rate * ratio)
    int chance = (chara.encounter_rate * ratio);
    // random is inclusive at both ends, so the chance is encounter_rate * ratio in a million: rate
    // 5 with ratio 1000 gives 5000, or 0.5%.
    return MathUtils.random(0, 999999) < chance;
  }

  static boolean canGetDinnerItemBonus(Array<Chara> team, Explore explore) {
    for (final Chara chara : team) {
      if (chara.id == explore.bonus_character_id_for_item) {
        return true;
      }
    }
    return false;
  }

  static Array<Chara> defaultTeam() {
    final Array<Chara> team = new Array<>();
    team.add(CharaHolder.INSTANCE.findById(1));
    team.add(CharaHolder.INSTANCE.findById(2));
    team.add(CharaHolder.INSTANCE.findById(3));
    return team;
  }

  /**
   * Candidates are enabled, level-unlocked characters at FRIEND status; adventure-unlocked ones
   * with no progress yet are skipped.
   */
  public static Array<Chara> extractMeetCharas(GameData gameData) {
    final Array<Chara> result = new Array<>(false, 8, Chara.class);
    for (Chara chara : selectUnlockedCharas(gameData)) {
      if (needHelp(gameData, chara)) {
        continue;
      }
      if (CollectionManager.getCharaStatus(gameData, chara.id) == CollectionManager.CharaStatus.FRIEND) {
        result.add(chara);
      }
    }
    return result;
  }

  private static Iterable<Chara> selectUnlockedCharas(final GameData gameData) {
    return CharaHolder.INSTANCE.findAll().select(new Predicate<Chara>() {
      @Override
      public boolean evaluate(Chara chara) {
        if (chara.enable_flag == 0) {
          return false;
        }
        if (chara.unlock_lv > gameData.coreData.lv) {
          return false;
        }
        return true;
      }
    });
  }

  private static boolean needHelp(GameData gameData, Chara chara) {
    if (chara.unlock_type != UNLOCK_TYPE_ADVENTURE) {
      return false;
    }
    return CollectionManager.getCharaProgress(gameData, chara.id) <= 0;
  }

  /**
   * Letter candidates are unlocked characters with some progress that is still below the
   * GOOD_FRIEND threshold.
   */
  public static Array<Chara> extractLetterCharas(GameData gameData) {
    final Array<Chara> result = new Array<>(false, 8, Chara.class);
    for (Chara chara : selectUnlockedCharas(gameData)) {
      int progress = CollectionManager.getCharaProgress(gameData, chara.id);
      if (progress > 0 && progress < CollectionManager.CharaStatus.GOOD_FRIEND.threshold) {
        result.add(chara);
      }
    }
    return result;
  }

  static int calcProgressAmount(Chara chara) {
    // Inclusive range between the character's heart minimum and maximum.
    return MathUtils.random(chara.add_heart1_min, chara.add_heart1_max);
  }

  static boolean canGetExpansionItem(Explore explore) {
    return MathUtils.random(0, 999) < explore.reward_chance_expansion_item;
  }

  static int chooseExpansionItem() {
    // 5 = 拡張アイテムの種別
    Array<Item> items = ItemHolder.INSTANCE.findByType(5);
    // Expansion items (type 5) that appear in the required item list are left out of this draw;
    // chooseWarehouseExpansionItem picks from exactly that list.
    IntArray requiredItems = ItemLimit.requiredItems();
    for (Item item : ItemHolder.INSTANCE.findByType(5)) {
      if (requiredItems.contains(item.id)) {
        items.removeValue(item, true);
      }
    }
    return items.random().id;
  }

  static boolean canGetWarehouseExpansionItem(Explore explore) {
    return MathUtils.random(0, 999) < explore.reward_chance_expansion_item2;
  }

  static int chooseWarehouseExpansionItem() {
    IntArray requiredItems = ItemLimit.requiredItems();
    return requiredItems.random();
  }

  static boolean canGetRuby(Explore explore) {
    return MathUtils.random(0, 999) < explore.reward_chance_ruby;
  }

  /**
   * Always meets the first meet candidate, with no event points or chance items; libGDX
   * Array.first throws when there are no candidates.
   */
  public static TravelReward createTutorialReward(GameData gameData, int index, Array<Chara> team) {
    final TravelReward.TravelRewardBuilder builder = new TravelReward.TravelRewardBuilder();
    builder.shell = calcShell(gameData, index);
    builder.xp = calcXp(gameData, index);
    Explore explore = TravelDataManager.getExplore(gameData, index);
    boolean dinnerItemBonus = canGetDinnerItemBonus(team, explore);
    if (dinnerItemBonus) {
      builder.dinnerItemAmount *= 2;
    }

    Array<Chara> meetCandidate = extractMeetCharas(gameData);
    builder.meet = meetCandidate.first();
    builder.progressAmount = calcProgressAmount(builder.meet);
    return builder.getResult();
  }

  /**
   * 探検行動に応じたルールを取得する
   * @param gameData
   * @param explore
   * @return 0 => ランダム
   *        1 => 必ず順番
   */
  private static int getProcessType(GameData gameData, Explore explore) {
    // The rule cycles with the number of meetings here: a process_select of length 3 with 4
    // meetings uses entry 1.
    int meetCount = TravelDataManager.getExploreMeetCount(gameData, explore);
    int array_index = meetCount % explore.process_select.length;
    return explore.process_select[array_index];
  }

  private static Chara selectMinimumOrderChara(final Array<Chara> meetTarget) {
    // selectRanked with rank 1 returns the character with the smallest character_orders.
    return meetTarget.selectRanked(new Comparator<Chara>() {
      @Override
      public int compare(Chara o1, Chara o2) {
        return o1.character_orders - o2.character_orders;
      }
    }, 1);
  }

  private TravelLogic() {
  }
}
