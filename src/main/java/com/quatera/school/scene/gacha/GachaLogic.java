/*
 * Static rules for the gacha feature: when it unlocks, which reward id replaces a duplicate item,
 * whether a gacha contains ranking-event bonus items, and which tutorial phase the player is in.
 * None of it keeps state, and each answer is worked out from the GameData or model passed in.
 */
package com.quatera.school.scene.gacha;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.school.entity.GameData;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.gacha.model.GachaModel;
import com.quatera.school.scene.gacha.model.GachaType;
import com.quatera.school.scene.gacha.model.ItemModel;
import com.quatera.school.scene.gacha.tutorial.GachaCharaScriptListener;

public class GachaLogic {
	private GachaLogic() {}

	/**
	 * ガチャを引けるかどうかを判定
	 */
	public static boolean isEnabled(GameData gameData) {
		// Unlocks at level 10 or above, so level 9 gives false and level 10 gives true.
		return gameData.coreData.lv >= 10;
	}

	/**
	 * 重複したアイテムの代わりに与える報酬アイテムのID（レアリティから決まる）
	 */
	public static int getItemIdOfDuplicationReward(ItemModel itemModel) {
		return getItemIdOfDuplicationReward(itemModel.rarity);
	}

	public static int getItemIdOfDuplicationReward(int itemRarity) {
		// The rarity is offset by 20000 and clamped to 20001..20003. Rarity 2 gives 20002, rarity
		// 0 gives 20001, and rarity 5 gives 20003, so every rarity maps to one of three ids.
		return MathUtils.clamp(itemRarity + 20000, 20001, 20003);
	}

	public static boolean containsRankingEventBonusItem(GameData gameData, GachaModel gachaModel){
		// Returns true at the first qualifying item and false for an empty item list. The
		// best/good chara lookups run for every item, but they count only when the item type is
		// CHARA.
		for (ItemModel itemModel : gachaModel.items) {
			boolean isChara = itemModel.type == GachaType.CHARA;
			boolean isBestChara = RankingEventManager.isBestChara(gameData, itemModel.id);
			boolean isGoodChara = RankingEventManager.isGoodChara(gameData, itemModel.id);

			if (isChara && (isBestChara || isGoodChara)) return true;
			if (itemModel.type == GachaType.FARM_DECO && RankingEventManager.isBonusFarmDeco(gameData, itemModel.id)) {
				return true;
			}
			if (itemModel.type == GachaType.ROOM_DECO && RankingEventManager.isBonusRoomDeco(gameData, itemModel.id)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTutorialGachaRunPhase(GameData gameData) {
		// Story 19 is the same story id that GachaScene passes to storyManager.start. The stored
		// progress is compared with the RUN_GACHA phase value of the script listener.
		return UserDataManager.getStoryProgress(gameData, 19) == GachaCharaScriptListener.GachaCharaStoryProgramPhase.RUN_GACHA.progress;
	}

	public static boolean isTutorialQuitGachaScenePhase(GameData gameData) {
		// Compares with the QUIT_FROM_GACHA_PHASE value, which GachaScene.closeScene uses to allow
		// leaving during the tutorial.
		return UserDataManager.getStoryProgress(gameData, 19) == GachaCharaScriptListener.GachaCharaStoryProgramPhase.QUIT_FROM_GACHA_PHASE.progress;
	}
}
