/*
 * Base for the panels of the ranking event window: each is an 800 by 470 component tied to the
 * scene and to the layer it draws into. Subclasses build their content in init and react in
 * onShowScene. Disposables they add to autoDisposables are released after the superclass dispose
 * runs.
 */
package com.quatera.school.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.logic.RankingEventManager;

public abstract class AbstractTabContent extends AbstractComponent {

	public static final Color TEXT_RED_COLOR = new Color(0.7529412f, 0.15294118f, 0.14117648f, 1.0f);
	protected Array<Disposable> autoDisposables = new Array<>();
	protected final RankingEventScene scene;
	protected final Group contentLayer;
	protected int rankingLimit;

	public AbstractTabContent(RankingEventScene scene, Group contentLayer) {
		this.scene = scene;
		this.contentLayer = contentLayer;
		setSize(800, 470);

		// rankingLimit ends as the largest rank[1] among the event's rank rewards; rewards with
		// rank[1] of 10 and 50 give 50. With no rewards it stays 0, so every rank then shows as
		// ---.
		for (RankingEventManager.RankingEventInfo.RankReward rankReward : scene.rankingEventInfo.rankRewards) {
			if (rankingLimit < rankReward.rank[1]) {
				rankingLimit = rankReward.rank[1];
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	/**
	 * Ranks outside 1..rankingLimit, such as 0 or 51 when the limit is 50, use the same localized
	 * pattern with --- in place of the number.
	 */
	public String rankingText(int i) {
		if (i >= 1 && i <= rankingLimit) {
			return LocalizeHolder.INSTANCE.getText("ranking_event03", Integer.toString(i));
		} else {
			return LocalizeHolder.INSTANCE.getText("ranking_event03", "---");
		}
	}

	public abstract String getTabName();

	@Override
	public abstract void init();

	public abstract void onShowScene();

	/**
	 * Japanese sessions get the _ja suffix; every other language falls back to _en.
	 */
	protected String getLangResourceName(String baseName) {
		if (scene.rootStage.gameData.sessionData.lang == Lang.JA) {
			return baseName + "_ja";
		} else {
			return baseName + "_en";
		}
	}
}
