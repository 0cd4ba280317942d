/*
 * Supplies what BonusDialog shows for one reward: an icon built from the root stage, texts, a
 * count and identifiers.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.framework.RootStage;

public interface BonusItemRow {
	public Actor getIconImage(RootStage rootStage);

	public String getBonusTitle();

	public String getBonusNote();

	public int getRewardCount();

	public int getId();

	public int getInfoRewardType();

	public int getInfoRewardTypeId();
}
