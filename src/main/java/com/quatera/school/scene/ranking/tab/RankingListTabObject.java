/*
 * Shows the event ranking as a scrolling list of rows, a selector for three list kinds, a header
 * and a footer row for the player. init creates the scroll pane around listGroup, then the header,
 * which creates sortName, then the footer, and only then calls refresh, which needs both scroll
 * and sortName. The arrow buttons move sortType within 0 to 2 and call refresh, which fetches the
 * matching list from RankingEventManager and rebuilds every row in listGroup.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.ArrowButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.ScrollPaneV;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.RankingEventManager.RankingRowData;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.ranking.AbstractTabContent;
import com.quatera.school.scene.ranking.RankingEventScene;

public class RankingListTabObject extends AbstractTabContent {

	int rankingType = 0;
	TextObject sortName;
	/**
	 * Which list is shown: 0 top 300, 1 friends, 2 border; the arrow handlers keep it in 0 to 2.
	 */
	int sortType;
	EventEndTime eventEndTime;
	/**
	 * Created once and reused; refresh clears and refills it rather than replacing it.
	 */
	Group listGroup = new Group();
	ScrollPaneV scroll;
	RootStage rootStage;

	public RankingListTabObject(RankingEventScene scene, Group parent) {
		super(scene, parent);
		rootStage = scene.rootStage;
	}

	@Override
	public void onShowScene() {
	}

	@Override
	public void init() {
		addActor(scroll = new ScrollPaneV(scene.rootStage, listGroup));
		// The pane leaves 105 px below for the footer, 125 px above for the header and 70 px of
		// width.
		scroll.setSize(getWidth() - 70, getHeight() - 230);
		scroll.setPosition(0, 105, Align.bottomLeft);

		initTitle();
		initFotter();
		refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Clearing after super.dispose drops every row still in listGroup.
		listGroup.clear();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event02", "");
	}

	private void initTitle() {
		TextureAtlas eventAtlas = scene.rootStage.assetManager.get("image/event.txt");
		TextureAtlas comAtlas = scene.rootStage.assetManager.get("image/common.txt");
		AtlasImage body = new AtlasImage(eventAtlas.findRegion("limiteve_banner2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -3);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(body);
		PositionUtil.setCenter(body, 0, 160);
		body.setScale(810f / body.getWidth());

		AtlasImage bgImg = new AtlasImage(comAtlas.findRegion("common_icon_base7"));
		addActor(bgImg);
		PositionUtil.setCenter(bgImg, 240, 160);
		bgImg.setColor(235f / 255f, 104f / 255f, 170f / 255f, 0.7f);
		bgImg.setScale(1.25f, 0.8f);

		AtlasImage topBase = new AtlasImage(comAtlas.findRegion("common_icon_base7"));
		AtlasImage topShadow = new AtlasImage(comAtlas.findRegion("common_icon_base7"));
		addActor(topShadow);
		addActor(topBase);

		// The shadow copy is added before the base and placed 3 px right and 3 px down, so it
		// shows as a dark edge under the base.
		PositionUtil.setCenter(topShadow, 243, 157);
		PositionUtil.setCenter(topBase, 240, 160);
		topShadow.setColor(0, 0, 0, 0.5f);
		topShadow.setScale(0.7f, 0.6f);
		topBase.setScale(0.7f, 0.6f);

		// Starts with the top-300 caption to match sortType 0; refresh sets it again.
		String nowstr = LocalizeHolder.INSTANCE.getText("ranking_event08", "");
		sortName = new TextObject(rootStage, 128, 32);
		autoDisposables.add(sortName);
		sortName.setColor(124f / 255f, 54f / 255f, 1f / 255f, 1f);
		sortName.setText(nowstr, 18, 0, -1);
		addActor(sortName);
		PositionUtil.setCenter(sortName, 240, 160);

		ArrowButton arrowPrev = new ArrowButton(rootStage) {
			@Override
			public void onClick() {
				sortType--;
				// Stepping back from 0 wraps to 2, so the three lists cycle.
				if (sortType < 0)
					sortType = 2;
				refresh();
			}
		};
		arrowPrev.setScale(0.175f);
		addActor(arrowPrev);
		PositionUtil.setCenter(arrowPrev, 173, 160);

		ArrowButton arrowNext = new ArrowButton(rootStage) {
			@Override
			public void onClick() {
				sortType++;
				// Stepping forward past 2 wraps to 0.
				if (sortType > 2)
					sortType = 0;
				refresh();
			}
		};
		arrowNext.setScale(0.175f);
		addActor(arrowNext);
		arrowNext.setFlip(true);
		PositionUtil.setCenter(arrowNext, 307, 160);

		AtlasImage title = new AtlasImage(eventAtlas.findRegion(getLangResourceName("limiteve_tex03")));
		addActor(title);
		PositionUtil.setCenter(title, 0, 170);
		title.setScale(0.82f);

		eventEndTime = new EventEndTime(scene.rootStage, scene.rankingEventInfo);
		autoDisposables.add(eventEndTime);
		addActor(eventEndTime);
		PositionUtil.setCenter(eventEndTime, 0, 135);
	}

	private void initFotter() {
		TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
		AtlasImage lineImgShadow = new AtlasImage(atlas.findRegion("limiteve_base_line")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 1, -2);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(lineImgShadow);
		PositionUtil.setCenter(lineImgShadow, 0, -130);
		lineImgShadow.setScale(830f / lineImgShadow.getWidth());

		// The footer row is filled from the player's own rank, name and points, not from a fetched
		// list; it is built once in init and refresh never updates it.
		RankingEventManager.RankingRowData data = new RankingEventManager.RankingRowData();
		data.rank = RankingEventManager.getRankEventInfo(scene.rootStage.gameData).rank;
		data.name = scene.rootStage.gameData.coreData.user_name;
		data.point = scene.rootStage.gameData.userData.ranking_event_data.point;
		RankingRow fotterRow = new RankingRow(scene, this, data, 0);
		autoDisposables.add(fotterRow);
		addActor(fotterRow);
		fotterRow.setColor(248f / 255f, 231f / 255, 170f / 255f, 1f);
		PositionUtil.setAnchor(fotterRow, Align.bottom, 0, 40);
	}

	public void refresh() {
		Array<RankingRowData> datas;
		String nowstr;
		// Each case picks the caption and the list together; default repeats case 0.
		switch (sortType) {
		case 0: {
			nowstr = LocalizeHolder.INSTANCE.getText("ranking_event08", "");
			datas = RankingEventManager.getRnkingListTop300(scene.rootStage.gameData);
		}
		break;
		case 1: {
			nowstr = LocalizeHolder.INSTANCE.getText("ranking_event09", "");
			datas = RankingEventManager.getRnkingListFriend(scene.rootStage.gameData);
		}
		break;
		case 2: {
			nowstr = LocalizeHolder.INSTANCE.getText("ranking_event11", "");
			datas = RankingEventManager.getRnkingListBorder(scene.rootStage.gameData);
		}
		break;
		default: {
			nowstr = LocalizeHolder.INSTANCE.getText("ranking_event08", "");
			datas = RankingEventManager.getRnkingListTop300(scene.rootStage.gameData);
		}
		}
		sortName.setText(nowstr, 18, 0, -1);

		// The pane is scrolled to the top and detached from listGroup before the rows are cleared
		// and the group resized, then listGroup is set back as its actor so the pane picks up the
		// new size.
		scroll.setScrollY(0);
		scroll.updateVisualScroll();
		scroll.setActor(null);
		listGroup.clear();
		// Rows get 52 px each, but the group is never shorter than the pane. For example, 4 rows
		// give 208 px, which is raised to the pane height so the rows sit at the top.
		float height = 52 * datas.size;
		height = height < scroll.getHeight() ? scroll.getHeight() : height;
		listGroup.setSize(750, height);

		scroll.setActor(listGroup);
		int count = 0;
		for (RankingRowData data : datas) {
			// The last argument grows by 0.016 per row, so row 10 gets 0.16.
			RankingRow row = new RankingRow(scene, this, data, count * 0.016f);
			listGroup.addActor(row);
			// Rows step 52 px down from the group's top, 47 for the row and 5 of gap, at x 65; row
			// 2 has its top at height minus 104.
			row.setPosition(65, listGroup.getHeight() - 47 * count - (5 * count), Align.topLeft);
			count++;
		}
	}
}
