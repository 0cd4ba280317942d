/*
 * Wraps one character's static data together with the player's game data for a collection entry.
 * The friendship status is fixed once at construction and drives the displayed name and
 * visibility. getStar and getIntimacy instead query CollectionManager again on every call.
 * compareTo sorts entries by the character's orders field.
 */
package com.quatera.school.scene.collection.component.chara;

import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.logic.CollectionManager.CharaStatus;
import com.quatera.school.scene.collection.layout.Star;

public class CharaItemModel implements Comparable<CharaItemModel> {
	public final CollectionManager.CharaStatus status;
	public final Chara chara;
	private final GameData gameData;

	public CharaItemModel(Chara chara, GameData gameData) {
		this.gameData = gameData;
		this.chara = chara;
		// A progress of zero leaves status null, which the UI treats as not yet met; any other
		// progress takes the status CollectionManager reports.
		int progress = CollectionManager.getCharaProgress(gameData, chara.id);
		this.status = getStatus(progress);
	}

	private CollectionManager.CharaStatus getStatus(int progress) {
		if(progress == 0) return null;
		else return CollectionManager.getCharaStatus(gameData, chara.id);
	}

	public Star getStar(RootStage rootStage, CharaStatus status) {
		final CollectionManager.CharaStatus currentStatus = CollectionManager.getCharaStatus(gameData, chara.id);
		// Compares against a freshly queried status, not the cached field, so a star lights once
		// the current status has reached or passed the given one.
		if(currentStatus.ordinal() >= status.ordinal()) {
			return Star.smallYellow(rootStage);
		} else {
			return Star.smallSilhouette(rootStage);
		}
	}

	public boolean isBgFill(int orders) {
		// Bands of four alternate: for orders 0..7 this yields false, true, false, true, true,
		// false, true, false, and the pattern repeats every 12.
		final int i = orders % 12;
		return (i / 4) % 2 != i % 2;
	}

	public boolean isVisible() {
		return (status == CharaStatus.GOOD_FRIEND ||
				status == CharaStatus.CLOSE_FRIEND ||
				status == CharaStatus.BEST_FRIEND);
	}

	public String getIntimacy() {
		// The denominator is always 100, so progress 37 within the status reads "37/100".
		return String.format("%d/%d", CollectionManager.getCharaProgressInStatus(gameData, chara.id), 100);
	}

	public String getCharaName(RootStage rootStage) {
		if(status == null) {
			return LocalizeHolder.INSTANCE.getText("co_text7", "");
		} else {
			final Lang lang = rootStage.gameData.sessionData.lang;
			return chara.getName(lang);
		}
	}

	@Override
	public int compareTo(CharaItemModel given) {
		// Negative when this entry has the smaller orders value, giving ascending order.
		return this.chara.orders - given.chara.orders;
	}
}
