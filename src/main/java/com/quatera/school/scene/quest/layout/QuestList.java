/*
 * Lays out a vertical list of QuestDetail rows, one per model, and reveals them one at a time.
 * init() sizes the list for every row up front. run() creates all rows immediately but schedules
 * each addActor in a sequence of short delays, and dispose() releases every created row.
 */
package com.quatera.school.scene.quest.layout;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.quest.model.QuestDetailModel;

public class QuestList extends AbstractComponent implements Runnable {
	private final RootStage rootStage;
	private final Array<QuestDetailModel> array;
	private final Array<Disposable> autoDisposables = new Array<>(false, 16);

	private static final float LINE_MARGIN = 1;

	public QuestList(RootStage rootStage, Array<QuestDetailModel> array) {
		this.rootStage = rootStage;
		this.array = array;
	}

	@Override
	public void init() {
		// Each row reserves 76 + 1 units, so 3 quests give a height of 231.
		this.setSize(705, array.size * (QuestDetail.HEIGHT + LINE_MARGIN));
	}

	@Override
	public void run() {
		// Typed with Action.class so toArray() returns an Action[] for Actions.sequence.
		Array<Action> actions = Array.of(true, array.size, Action.class);
		for (int i = 0; i < array.size; i++) {
			final QuestDetailModel model = array.get(i);
			final QuestDetail detail = new QuestDetail(rootStage, model);
			// Registered at creation, so rows whose delayed add has not run yet are still
			// disposed.
			autoDisposables.add(detail);
			// Copied to an effectively final local because the anonymous Runnable cannot capture
			// the loop variable; rows stack downward, so row 2 sits at y = -154.
			final int rowOffset = -i;
			// Each delay starts after the previous step of the sequence, so row i appears (i+1)/16
			// s after run(), and row 3 after 0.25 s.
			actions.add(Actions.delay(0.0625f,
					Actions.run(new Runnable() {
						@Override
						public void run() {
							addActor(detail);
							PositionUtil.setAnchor(detail, 18, 0, (QuestDetail.HEIGHT + LINE_MARGIN) * rowOffset);
						}
					})
			));
		}

		addAction(Actions.sequence(actions.toArray()));
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}
}
