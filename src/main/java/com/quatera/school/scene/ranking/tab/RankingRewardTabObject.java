/*
 * Builds the reward tab of the ranking event. It shows a banner with a localized title, an
 * end-time display while the event is running, and a scrolling list with one RewardRow per rank
 * reward band. refresh reads the event info, sizes the list from the number of bands and marks the
 * band that holds the player's rank. init must size the scroll pane before calling refresh. Each
 * RewardRow draws a wavy background with a drop shadow, the rank range text and one icon cell per
 * reward detail, and it disposes its own text objects when it is detached from its parent.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.GeneralIcon;
import com.quatera.school.component.GeneralIcon.IconType;
import com.quatera.school.component.ScrollPaneV;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.WavyRectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.RankingEventManager.RankingEventInfo;
import com.quatera.school.logic.RankingEventManager.RankingEventInfo.RankReward;
import com.quatera.school.logic.RankingEventManager.RankingEventInfo.RankReward.RewardDetail;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.ranking.AbstractTabContent;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.title.BoldEdgingTextObject;

public class RankingRewardTabObject extends AbstractTabContent {
	private final RootStage rootStage;
	EventEndTime eventEndTime;
	Group listGroup;
	ScrollPaneV scroll;

	public RankingRewardTabObject(RankingEventScene scene, Group group) {
		super(scene, group);
		listGroup = new Group();
		rootStage = scene.rootStage;
	}

	@Override
	public void init() {
		scroll = new ScrollPaneV(scene.rootStage, listGroup);
		addActor(scroll);
		// Sizing comes before refresh, which reads the scroll height and width to size the list.
		scroll.setSize(getWidth() - 110, getHeight() - 170);
		PositionUtil.setAnchor(scroll, 1, -10, -40);

		refresh();
		initTitle();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event12", "");
	}

	public void refresh() {
		listGroup.clear();

		RankingEventInfo rankEventInfo = RankingEventManager.getRankEventInfo(rootStage.gameData);
		// Reserves 100 px per band, although rows are 90 px tall and placed 95 px apart. With 4
		// bands the list is 400 px, and the last row ends 375 px below the top. A list shorter
		// than the scroll pane is raised to its height so the rows start at the top.
		float height = rankEventInfo.rankRewards.length * 100;
		if (height < scroll.getHeight()) {
			height = scroll.getHeight();
		}
		listGroup.setSize(scroll.getWidth(), height);

		int i2 = 0;
		for (RankingEventInfo.RankReward reward : rankEventInfo.rankRewards) {
			// A band is highlighted only outside the TOTALING status and when the rank lies in its
			// inclusive range; rank 7 matches [4, 10], and rank 11 does not.
			boolean isCurrentRank = scene.rankingEventStatus != RankingEventManager.RankingEventStatus.TOTALING
					&& rankEventInfo.rank >= reward.rank[0] && rankEventInfo.rank <= reward.rank[1];
			Actor actor = new RewardRow(reward, isCurrentRank);
			listGroup.addActor(actor);
			// Rows start 15 px from the left and step down 95 px from the top edge: row 0 at the
			// full height, row 2 at the height minus 190.
			actor.setPosition(15, listGroup.getHeight() - i2 * 95, Align.topLeft);
			i2++;
		}
	}

	@Override
	public void onShowScene() {
	}

	private void initTitle() {
		TextureAtlas atlas = rootStage.assetManager.get("image/event.txt");

		AtlasImage banner = new AtlasImage(atlas.findRegion("limiteve_banner2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -3);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(banner);

		PositionUtil.setCenter(banner, 0f, 160);
		banner.setScale(810 / banner.getWidth());

		AtlasImage title = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex07")));
		addActor(title);
		PositionUtil.setCenter(title, 0, 170);
		title.setScale(0.82f);

		// The end time is shown only during the EVENT status and stays null otherwise; when it is
		// created, the tab's autoDisposables releases it.
		if (scene.rankingEventStatus == RankingEventManager.RankingEventStatus.EVENT) {
			eventEndTime = new EventEndTime(rootStage, scene.rankingEventInfo);
			autoDisposables.add(eventEndTime);
			addActor(eventEndTime);
			PositionUtil.setCenter(eventEndTime, 0, 135);
		}
	}

	/**
	 * One reward band drawn as a 670 by 90 px row. It keeps its own autoDisposables list, separate
	 * from the tab's, for the text objects it creates.
	 */
	private class RewardRow extends AbstractComponent {
		private final RankReward data;
		boolean isCurrentRank;
		Array<Disposable> autoDisposables = new Array<>();
		WavyRectObject wavyBg;

		public RewardRow(RankReward data, boolean isCurrentRank) {
			this.data = data;
			this.isCurrentRank = isCurrentRank;
			setSize(670, 90);
		}

		@Override
		public void init() {
			// wavyBg is kept in a field because setColor forwards to it. wavyBg2 is added first,
			// so it draws beneath as the shadow copy.
			wavyBg = new WavyRectObject(rootStage);
			WavyRectObject wavyBg2 = new WavyRectObject(rootStage);

			addActor(wavyBg2);
			addActor(wavyBg);

			// Sizing both backgrounds to twice the row and scaling them by 0.5 makes each one
			// cover exactly the 670 by 90 row.
			wavyBg2.setSize(getWidth() * 2, getHeight() * 2);
			wavyBg.setSize(getWidth() * 2, getHeight() * 2);
			wavyBg2.setScale(0.5f);
			wavyBg.setScale(0.5f);
			wavyBg2.setColor(0, 0, 0, 0.5f);

			wavyBg2.setPosition(3, -3);

			// rank[0] and rank[1] are the inclusive bounds of the band, filled into the localized
			// range text.
			String rankText1 = Integer.toString(data.rank[0]);
			String rankText2 = Integer.toString(data.rank[1]);
			String text = LocalizeHolder.INSTANCE.getText("ranking_event13", rankText1, rankText2);

			TextObject textObject = new TextObject(rootStage, 128, 64);
			autoDisposables.add(textObject);
			textObject.setColor(ColorConstants.TEXT_BASIC);
			textObject.setText(text, 20, 0, 100);
			addActor(textObject);
			textObject.setPosition(0, getHeight() / 2, Align.left);

			int i = 0;
			for (RankReward.RewardDetail detail : data.rewards) {
				Actor a = createItemActor(detail);
				addActor(a);
				// Cells step 110 px across, starting at -170: the first at -170, the second at -60
				// and the third at 50.
				PositionUtil.setCenter(a, -200 + 110 * i + 30, 0);
				i++;
			}

			// The highlight is applied after wavyBg exists, because setColor also tints it.
			if (isCurrentRank) {
				setColor(0xf8 / 255f, 0xe7 / 255f, 0xaa / 255f, 1f);
			}
		}

		@Override
		public void setColor(float r, float g, float b, float a) {
			super.setColor(r, g, b, a);
			wavyBg.setColor(r, g, b, a);
		}

		@Override
		public void setColor(Color color) {
			super.setColor(color);
			wavyBg.setColor(color);
		}

		@Override
		protected void setParent(Group parent) {
			// Being detached, for example by listGroup.clear in refresh, disposes the row's text
			// objects; libGDX Group sets a parent of null on each child it clears.
			super.setParent(parent);
			if (parent == null) {
				dispose();
			}
		}

		@Override
		public void dispose() {
			for (Disposable disposable : autoDisposables) {
				disposable.dispose();
			}
		}

		private Actor createItemActor(RewardDetail detail) {
			TextureAtlas atlas = rootStage.assetManager.get("image/event.txt");

			Group actor = new Group();
			AtlasImage cell = new AtlasImage(atlas.findRegion("event_cell"));
			cell.setScale(0.7f);
			actor.addActor(cell);
			PositionUtil.setCenter(cell, 0, 0);

			IconType iconType;
			float scale;
			// Each listed reward type picks the matching icon; any other type is drawn as SHELL.
			// RUBY and that fallback use scale 0.8, the others 1.
			switch (detail.rewardType) {
				case ITEM:
					iconType = IconType.ITEM;
					scale = 1f;
					break;
				case DECO:
					iconType = IconType.DECO;
					scale = 1f;
					break;
				case ROOM_DECO:
					iconType = IconType.ROOM_DECO;
					scale = 1f;
					break;
				case RUBY:
					iconType = IconType.RUBY;
					scale = 0.8f;
					break;
				case XP:
					iconType = IconType.XP;
					scale = 1f;
					break;
				case SEARCH_CHARA:
					iconType = IconType.SEARCH_CHARA;
					scale = 1f;
					break;
				default:
					iconType = IconType.SHELL;
					scale = 0.8f;
					break;
			}

			GeneralIcon icon = new GeneralIcon(rootStage, iconType, detail.rewardSubType, scale, true);
			actor.addActor(icon);
			PositionUtil.setCenter(icon, 0, 0);

			// A count label such as x3 is centered at offset (30, 30) in the cell and registered
			// for disposal with the row.
			String text = "x" + detail.rewardCount;
			BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 128, 32);
			autoDisposables.add(textObject);
			textObject.setFont(1);
			textObject.setColor(ColorConstants.TEXT_BASIC);
			textObject.setEdgeColor(Color.WHITE);
			textObject.setText(text, 22, 0, -1);
			actor.addActor(textObject);
			PositionUtil.setCenter(textObject, 30, 30);
			return actor;
		}
	}
}
