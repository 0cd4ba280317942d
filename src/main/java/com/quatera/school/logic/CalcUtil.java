/*
 * Static helpers for item production time, shell-to-ruby price conversion and function-level time
 * reduction, using level, item, shell and function-deco static data.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.Level;
import com.quatera.school.entity.staticdata.LevelHolder;
import com.quatera.school.entity.staticdata.Shell;
import com.quatera.school.entity.staticdata.ShellHolder;

import java.util.Iterator;

public class CalcUtil {
	private CalcUtil() {
	}

	/**
	 * Returns required_sec unless the item's function deco has function_type 4 and its level is at
	 * least 2. In that case the time comes from spot3_shortening[level - 2]; for example, level 3
	 * reads index 1.
	 */
	public static int getItemRequiredSec(GameData gameData, Item itemData) {
		final FunctionDeco deco = FunctionDecoHolder.INSTANCE.findById(itemData.function_id);
		int ret = itemData.required_sec;
		if (deco.function_type != 4) {
			return ret;
		}
		int level = UserDataManager.getFunctionLevel(gameData, deco.id);
		if (level <= 1) {
			return ret;
		}
		return itemData.spot3_shortening[(level - 2)];
	}

	/**
	 * Converts a shell amount to a ruby cost, rounding up. Negative amounts cost 0.
	 */
	public static int toRuby(final int level, final int shellAmount) {
		if (shellAmount < 0) {
			return 0;
		}
		final Level levelData = LevelHolder.INSTANCE.findById(level);
		final int tier;
		long ruby = 0L;

		int t = 0;
		// Tier is the number of leading thresholds strictly below shellAmount. With thresholds 100
		// and 200, an amount of 100 gives tier 0 and an amount of 150 gives tier 1.
		for (int one : levelData.shell_price) {
			if (shellAmount > one) {
				t++;
				continue;
			} else {
				break;
			}
		}

		tier = t;
		long a = 0;
		long b = 0;
		// At the ends, the rate is a flat price per threshold. For example, with shell 1 priced at
		// 10 and a first threshold of 100, an amount of 55 gives 550/100, which rounds up to 6.
		if (tier == 0) {
			a = (long) shellAmount * ((Shell) ShellHolder.INSTANCE.findById(tier + 1)).price;
			b = levelData.shell_price[tier];
		} else if (tier == 6) {
			a = (long) shellAmount * ((Shell) ShellHolder.INSTANCE.findById(tier)).price;
			b = levelData.shell_price[tier - 1];
		} else {
			final long price1 = ((Shell) ShellHolder.INSTANCE.findById(tier)).price;
			final long price2 = ((Shell) ShellHolder.INSTANCE.findById(tier + 1)).price;
			final long shell1 = levelData.shell_price[tier - 1];
			final long shell2 = levelData.shell_price[tier];
			// Between tiers, the price is interpolated linearly between shell prices tier and
			// tier+1, and a is divided by b = shellAmount again. For example, with thresholds 100
			// and 200, prices 10 and 20, and an amount of 150, this gives (50*10)/100 + 10 = 15
			// rubies.
			a = shellAmount * (((shellAmount - shell1) * (price2 - price1)) / (shell2 - shell1) + price1);
			b = shellAmount;
		}
		ruby = a / b;
		if (a % b > 0) {
			ruby++;
		}
		// Results that reach Integer.MAX_VALUE are clamped to it.
		if (ruby >= Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		return (int) ruby;
	}

	/**
	 * Sums price_shell times quantity over the map, skips ids with no item data, and converts the
	 * total with the level-based toRuby.
	 */
	public static int toRuby(int levelId, IntIntMap itemMap) {
		int value = 0;

		final Iterator<IntIntMap.Entry> itr = itemMap.iterator();
		while (itr.hasNext()) {
			IntIntMap.Entry entry = itr.next();
			final int key = entry.key;
			int value2 = entry.value;
			Item item = ItemHolder.INSTANCE.findById(key);
			if (item == null) {
				continue;
			}
			value += item.price_shell * value2;
		}
		return toRuby(levelId, value);
	}

	// TODO:どこで使用するメソッドなのか、分かり次第実装
	public static int calcRubyNeedToSaveTime() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Levels 1 and below reduce nothing; each level above 1 adds 5, so level 4 gives 15.
	 */
	public static int getFunc4ReduceTime(final GameData gameData, final int reduceLevel) {
		if (reduceLevel <= 1) {
			return 0;
		}
		return 5 * (reduceLevel - 1);
	}
}
