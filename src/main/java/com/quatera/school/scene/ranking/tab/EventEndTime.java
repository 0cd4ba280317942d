/*
 * Shows the event's end time as one line of bold edged text: init formats info.end as MM/dd HH:mm
 * in the environment's time zone, inserts it into the localized ranking_event01 string and centers
 * the text on this component.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.title.BoldEdgingTextObject;

import java.util.TimeZone;

public class EventEndTime extends AbstractComponent {

	BoldEdgingTextObject textObject;
	private final RootStage rootStage;
	private final RankingEventManager.RankingEventInfo info;

	public EventEndTime(RootStage rootStage, RankingEventManager.RankingEventInfo info) {
		this.rootStage = rootStage;
		this.info = info;
	}

	@Override
	public void init() {
		TimeZone tz = rootStage.environment.getTimeZone();
		String text = LocalizeHolder.INSTANCE.getText("ranking_event01", DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", tz, info.end));

		textObject = new BoldEdgingTextObject(rootStage, 512, 32);
		textObject.setFont(1);
		textObject.setColor(ColorConstants.TEXT_BASIC);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setText(text, 18f, 0, -1);
		addActor(textObject);
		PositionUtil.setCenter(textObject, 0, 0);
	}

	@Override
	public void dispose() {
		// textObject is only assigned in init, so dispose expects init to have run first.
		textObject.dispose();
	}
}
