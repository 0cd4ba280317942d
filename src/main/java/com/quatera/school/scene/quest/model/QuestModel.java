/*
 * Holds a public, initially empty list of quest detail models together with the root stage it was
 * built with.
 */
package com.quatera.school.scene.quest.model;

import com.quatera.school.framework.RootStage;

import java.util.ArrayList;
import java.util.List;

public class QuestModel {

	public List<QuestDetailModel> questList = new ArrayList<>();
	private final RootStage rootStage;

	public QuestModel(RootStage rootStage) {
		this.rootStage = rootStage;
	}

}
