/*
 * Builds the event information tab: a banner with a drop shadow, a localized title laid over it,
 * the event map and a line of text with the event start time. init runs initMap and then refresh,
 * whose body is empty, so the content stays as first built. Assets come from the event atlas
 * already held by the scene's asset manager.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.ranking.AbstractTabContent;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.title.BoldEdgingTextObject;

import java.util.TimeZone;

public class InfoTabObject extends AbstractTabContent {

	BoldEdgingTextObject rankingText;
	BoldEdgingTextObject rankingPoint;
	CharaImage charaImage;

	public InfoTabObject(RankingEventScene scene, Group parent) {
		super(scene, parent);
	}

	@Override
	public void onShowScene() {
	}

	@Override
	public void init() {
		initMap();
		refresh();
	}

	public void refresh() {
	}

	private void initMap() {
		TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
		AtlasImage kimono = new AtlasImage(atlas.findRegion("limiteve_banner1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before super.draw so it lies under the banner.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -3);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(kimono);
		PositionUtil.setCenter(kimono, 0, 160);
		// The scale makes the banner 810 px wide whatever its region width; a 1080 px region gets
		// 0.75.
		kimono.setScale(810f / kimono.getWidth());

		AtlasImage title = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex06")));
		addActor(title);
		PositionUtil.setCenter(title, 0, 160);
		// The title shares the banner's center so it reads on top of it.
		title.setScale(0.82f);

		AtlasImage map = new AtlasImage(atlas.findRegion("limiteve_map"));
		addActor(map);
		PositionUtil.setCenter(map, 0, -50);
		// Likewise the map is scaled to 750 px wide.
		map.setScale(750f / map.getWidth());

		String timezoneFormat = "MM/dd HH:mm";
		TimeZone tz = scene.rootStage.environment.getTimeZone();
		// The event start, in milliseconds, is formatted in the environment's time zone and
		// inserted into the localized ranking_event17 string.
		String runDate = DatetimeUtils.formatDateAsMilliSec(timezoneFormat, tz, scene.rankingEventInfo.start);
		String text = LocalizeHolder.INSTANCE.getText("ranking_event17", runDate);

		BoldEdgingTextObject textOfDay = new BoldEdgingTextObject(scene.rootStage, 1024, 32);
		autoDisposables.add(textOfDay);
		textOfDay.setColor(ColorConstants.TEXT_BASIC);
		textOfDay.setEdgeColor(Color.WHITE);
		textOfDay.setFont(1);
		textOfDay.setText(text, 22, 0, -1);
		addActor(textOfDay);
		// The date text is centered at the same point as the map, so it is drawn over it.
		PositionUtil.setCenter(textOfDay, 0, -50);
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event07", "");
	}
}
