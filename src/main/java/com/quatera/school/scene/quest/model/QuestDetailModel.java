package com.quatera.school.scene.quest.model;

import com.quatera.school.entity.staticdata.Quest;
import com.quatera.school.framework.RootStage;

/**
 * One quest as the quest list and the clear pane show it: title and hint in the session language,
 * and the rewards.
 */
public class QuestDetailModel {
	private final int id;
	private final String title;
	private final String description;
	/**
	 * True for a quest being cleared (create), false for one in the open list. Nothing reads it yet.
	 */
	private final boolean cleared;
	private final int xp;
	private final int shell;

	public QuestDetailModel(int id, String title, String description, boolean cleared, int xp, int shell) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.cleared = cleared;
		this.xp = xp;
		this.shell = shell;
	}

	/**
	 * Model of a quest that has just been cleared, in the session language.
	 */
	public static QuestDetailModel create(RootStage rootStage, Quest quest) {
		return new QuestDetailModel(quest.id,
				quest.getName(rootStage.gameData.sessionData.lang),
				quest.getHint(rootStage.gameData.sessionData.lang),
				true,
				quest.reward_xp,
				quest.reward_shell);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getXp() {
		return xp;
	}

	public int getShell() {
		return shell;
	}
}
