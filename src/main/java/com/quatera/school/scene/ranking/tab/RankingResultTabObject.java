/*
 * Builds the result tab of the ranking event. It shows a shadowed banner with a localized title, a
 * scrolling list of ranking rows and a fixed row for the player outside the scroll pane. init must
 * run first, because it creates and sizes the scroll pane that refresh reads and resets. refresh
 * clears the list and adds one RankingRow per entry from RankingEventManager, staggering when each
 * row builds. When the scene is shown, the tab opens a reward dialog if the player has an
 * unclaimed rank reward.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.ScrollPaneV;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.RankingEventManager.RankingEventInfo;
import com.quatera.school.logic.RankingEventManager.RankingRowData;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.ranking.AbstractTabContent;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.ranking.RankingRewardDialog;

public class RankingResultTabObject extends AbstractTabContent {
	RootStage rootStage;
	Group listGroup;
	ScrollPaneV scroll;
	int rankingType = 0;

	public RankingResultTabObject(RankingEventScene scene, Group group) {
		super(scene, group);
		listGroup = new Group();
		rootStage = scene.rootStage;
	}

	@Override
	public void init() {
		scroll = new ScrollPaneV(scene.rootStage, listGroup);
		addActor(scroll);
		// The scroll pane is sized and placed before refresh runs, because refresh reads its
		// height to size the list.
		scroll.setSize(getWidth() - 70, getHeight() - 230);
		scroll.setPosition(0, 105, Align.bottomLeft);
		initTitle();
		initFotter();
		refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Clearing the list detaches its rows, and each RankingRow disposes its text objects once
		// its parent becomes null.
		listGroup.clear();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event02", "");
	}

	@Override
	public void onShowScene() {
		// The dialog opens only while the event reward is unclaimed and a reward band matches the
		// current rank; a null reward means no band applies, so nothing is shown.
		if (!RankingEventManager.isReceiveEventReward(rootStage.gameData)) {
			RankingEventInfo.RankReward reward = RankingEventManager.getCurrentRankReward(rootStage.gameData);
			if (reward != null) {
				String eventId = scene.rankingEventInfo.id;
				new RankingRewardDialog(rootStage, scene, eventId, reward).showScene(rootStage.popupLayer);
			}
		}
	}

	private void initTitle() {
		TextureAtlas atlas = rootStage.assetManager.get("image/event.txt");
		AtlasImage banner = new AtlasImage(atlas.findRegion("limiteve_banner3")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -3);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(banner);

		PositionUtil.setCenter(banner, 0f, 160);
		// Scales the banner so its drawn width is 810 px whatever the region's width; a 900 px
		// region gets scale 0.9.
		banner.setScale(810 / banner.getWidth());

		AtlasImage title = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex04")));
		addActor(title);
		PositionUtil.setCenter(title, 0, 160);
		title.setScale(0.82f);
	}

	private void initFotter() {
		TextureAtlas atlas = rootStage.assetManager.get("image/event.txt");
		AtlasImage banner = new AtlasImage(atlas.findRegion("limiteve_base_line")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 1, -2);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(banner);

		PositionUtil.setCenter(banner, 0f, -130);
		banner.setScale(830 / banner.getWidth());

		// The player's own row is built from session data rather than from the ranking list, so it
		// stays in view outside the scroll pane.
		RankingRowData playerData = new RankingRowData();
		playerData.name = rootStage.gameData.coreData.user_name;
		playerData.rank = rootStage.gameData.sessionData.rankingEventRank;
		playerData.point = rootStage.gameData.sessionData.rankingEventResultPoint;

		// With delay 0 the row builds on the first update of its delay action; the row is
		// registered in the tab's autoDisposables.
		RankingRow row = new RankingRow(scene, this, playerData, 0);
		autoDisposables.add(row);
		addActor(row);
		PositionUtil.setAnchor(row, 4, 0, 40);
		// Pale yellow tint (0xf8, 0xe7, 0xaa) marks the player's row; RankingRow forwards it to
		// its front background.
		row.setColor(0xf8 / 255f, 0xe7 / 255f, 0xaa / 255f, 1f);
	}

	public void refresh() {
		// Jumps back to the top before rebuilding, so a new list is not shown at an old scroll
		// offset.
		scroll.setScrollY(0);
		scroll.updateVisualScroll();
		listGroup.clear();

		final float ROW_HEIGHT = 47;
		final float ROW_MARGIN = 5;

		Array<RankingRowData> rankingData = RankingEventManager.getRnkingResultData(rootStage.gameData);
		// 52 px is reserved per row, matching the step between the rows below. The height is raised
		// to the scroll height so a short list still starts at the top.
		float height = rankingData.size * (ROW_HEIGHT + ROW_MARGIN);
		if (height < scroll.getHeight()) {
			height = scroll.getHeight();
		}
		listGroup.setSize(750, height);

		int num = 0;
		for (RankingRowData data : rankingData) {
			// Each row waits 0.016 s longer than the one above before building its content, so the
			// list fills in from the top; row 10 starts after 0.16 s.
			RankingRow row = new RankingRow(scene, this, data, num * 0.016f);
			listGroup.addActor(row);
			// Rows hang from the top edge of listGroup 52 px apart: row 0 at the full height, row
			// 2 at the height minus 104.
			row.setPosition(65, listGroup.getHeight() - num * ROW_HEIGHT - num * ROW_MARGIN, Align.topLeft);
			num++;
		}
	}
}
