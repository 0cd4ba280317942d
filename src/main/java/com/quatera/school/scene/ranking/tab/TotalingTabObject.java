/*
 * Builds the totaling tab of the ranking event screen as a set of actors added to this group. init
 * runs initRanking and then initMap. initRanking lays out a row of two scaled wavy boxes,
 * localized rank and point labels, an event icon and the player's point total. initMap adds a
 * shadowed banner, a date image, the map and a bordered caption over the map. The point total is
 * read only inside init, because onShowScene does nothing. Text objects are registered in
 * autoDisposables; the images are not.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.WavyRectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.ranking.AbstractTabContent;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.title.BoldEdgingTextObject;

/**
 * Ranking summary row (label, point label, score box) above an event banner and map.
 */
public class TotalingTabObject extends AbstractTabContent {
	public TotalingTabObject(RankingEventScene scene, Group parentLayer) {
		super(scene, parentLayer);
	}

	@Override
	public void init() {
		initRanking();
		initMap();
	}

	@Override
	public void onShowScene() {
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event07", "");
	}

	/**
	 * Both boxes are 640 by 100 scaled by 0.47, about 301 by 47. Their centers sit at x offsets
	 * -155 and 155 and y offset 80, and every element of this row uses that same y offset of about
	 * 80.
	 */
	private void initRanking() {
		TextureAtlas common_texture = scene.rootStage.assetManager.get("image/common.txt");
		WavyRectObject base = new WavyRectObject(scene.rootStage);
		base.setSize(640, 100);
		addActor(base);

		PositionUtil.setCenter(base, -155, 80);
		base.setScale(0.47f);

		String rankText = LocalizeHolder.INSTANCE.getText("ranking_event02");
		TextObject rankTextObj = new TextObject(scene.rootStage, 256, 32);
		autoDisposables.add(rankTextObj);
		rankTextObj.setColor(ColorConstants.TEXT_BASIC);
		rankTextObj.setFont(1);
		rankTextObj.setText(rankText, 22, Align.bottom, -1);
		addActor(rankTextObj);
		// The rank label is left-aligned at center minus 300 and the point label is right-aligned
		// at center minus 10, so both fall inside the left box, which spans roughly -305 to -5.
		rankTextObj.setPosition(getWidth() / 2 - 300, getHeight() / 2 + 80, Align.left);

		String pointText = LocalizeHolder.INSTANCE.getText("ranking_event14");
		TextObject pointTextObj = new TextObject(scene.rootStage, 256, 32);
		autoDisposables.add(pointTextObj);
		pointTextObj.setColor(ColorConstants.TEXT_BASIC);
		pointTextObj.setFont(1);
		pointTextObj.setText(pointText, 22, Align.left, -1);
		addActor(pointTextObj);
		pointTextObj.setPosition(getWidth() / 2 - 10, getHeight() / 2 + 80, Align.right);

		WavyRectObject base2 = new WavyRectObject(scene.rootStage);
		base2.setSize(640, 100);
		addActor(base2);
		// Each channel is a byte divided by 255, for example 0xe8 / 255 is about 0.91, giving an
		// opaque color for the right-hand box.
		base2.setColor(0xe8 / 255f, 0x5d / 255f, 0x39 / 255f, 1.f);

		PositionUtil.setCenter(base2, 155, 80);
		base2.setScale(0.47f);

		AtlasImage icon = new AtlasImage(common_texture.findRegion("common_icon_event2"));
		addActor(icon);

		PositionUtil.setCenter(icon, 40, 82);
		icon.setScale(0.62f);

		// Read once while the tab is built, so a later change to the stored point is not shown
		// until the tab is built again.
		int myPoint = scene.rootStage.gameData.userData.ranking_event_data.point;

		String ssScoreText = LocalizeHolder.INSTANCE.getText("ranking_event18", myPoint);
		TextObject ssScoreTextObj = new TextObject(scene.rootStage, 256, 32);
		autoDisposables.add(ssScoreTextObj);
		ssScoreTextObj.setColor(Color.WHITE);
		ssScoreTextObj.setFont(1);
		ssScoreTextObj.setText(ssScoreText, 24, Align.left, -1);
		addActor(ssScoreTextObj);
		// Right-aligned at center plus 280, inside the right box, which spans roughly 5 to 305.
		ssScoreTextObj.setPosition(getWidth() / 2 + 280, getHeight() / 2 + 80, Align.right);
	}

	private void initMap() {
		TextureAtlas event_texture = scene.rootStage.assetManager.get("image/event.txt");
		AtlasImage base = new AtlasImage(event_texture.findRegion("limiteve_banner1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before super.draw so that the banner image covers it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(base);
		PositionUtil.setCenter(base, 0, 160);
		// The scale makes the banner 810 units wide whatever the region's size; a 900-wide region
		// gets a scale of 0.9.
		base.setScale(810f / base.getWidth());

		AtlasImage date = new AtlasImage(event_texture.findRegion(getLangResourceName("limiteve_tex02")));
		addActor(date);

		PositionUtil.setCenter(date, 0, 160);
		date.setScale(0.82f);

		AtlasImage image = new AtlasImage(event_texture.findRegion("limiteve_map"));
		addActor(image);

		PositionUtil.setCenter(image, 0, -50);
		// The same approach fixes the map at 750 units wide.
		image.setScale(750f / image.getWidth());

		String totaling = LocalizeHolder.INSTANCE.getText("ranking_event15");
		BoldEdgingTextObject totalingTest = new BoldEdgingTextObject(scene.rootStage, 1024, 32);
		autoDisposables.add(totalingTest);
		totalingTest.setColor(ColorConstants.TEXT_BASIC);
		totalingTest.setEdgeColor(Color.WHITE);
		totalingTest.setFont(1);
		totalingTest.setText(totaling, 22, 0, -1);
		addActor(totalingTest);
		// The caption is centered on the same point as the map, and because it is added later it
		// draws on top of it.
		PositionUtil.setCenter(totalingTest, 0, -50);
	}
}
