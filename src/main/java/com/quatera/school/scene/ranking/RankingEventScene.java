/*
 * Shows the ranking event window over the farm. It hides the farm's buttons and status, loads the
 * event atlas set, draws the framed popup, and builds tab buttons and panels that depend on the
 * event status. init creates the tabs and records the status. showScene may first fetch rank data
 * into session data before the base show runs, and onShowAnimationComplete then lets every panel
 * react. selectTab moves the highlight and sets the current panel, while dispose restores the farm
 * UI and unloads the atlas.
 */
package com.quatera.school.scene.ranking;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.api.ranking.model.RankingBorderRankersRes;
import com.quatera.school.api.ranking.model.RankingRankersRes;
import com.quatera.school.component.CloseButton;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.ranking.tab.BonusTabObject;
import com.quatera.school.scene.ranking.tab.InfoTabObject;
import com.quatera.school.scene.ranking.tab.MainTabObject;
import com.quatera.school.scene.ranking.tab.RankingListTabObject;
import com.quatera.school.scene.ranking.tab.RankingResultTabObject;
import com.quatera.school.scene.ranking.tab.RankingRewardTabObject;
import com.quatera.school.scene.ranking.tab.TotalingTabObject;

public class RankingEventScene extends SceneObject {

	/**
	 * Its icon layer and main status stay hidden from init until dispose.
	 */
	public final FarmScene farmScene;
	/**
	 * Chooses which tabs init builds and whether showScene fetches rank data first.
	 */
	public final RankingEventManager.RankingEventStatus rankingEventStatus;
	public final float delay;
	public RankingEventManager.RankingEventInfo rankingEventInfo;

	Group tabButtonGroup = new Group();
	// Stays empty for NONE: the window then shows no tab.
	TabButton[] tabButtons = {};

	public RankingEventScene(RootStage rootStage, FarmScene farmScene, RankingEventManager.RankingEventStatus rankingEventStatus, float delay) {
		super(rootStage);
		this.farmScene = farmScene;
		this.rankingEventStatus = rankingEventStatus;
		this.delay = delay;
	}

	/**
	 * Same as the main constructor with a delay of 0.
	 */
	public RankingEventScene(RootStage rootStage, FarmScene farmScene, RankingEventManager.RankingEventStatus rankingEventStatus) {
		this(rootStage, farmScene, rankingEventStatus, 0);
	}

	@Override
	protected void init(Group layer) {
		// Read again on each init; the panels built below read it through the scene, e.g.
		// AbstractTabContent derives rankingLimit from its rank rewards.
		rankingEventInfo = RankingEventManager.getRankEventInfo(rootStage.gameData);

		farmScene.iconLayer.showButtons(false);
		farmScene.mainStatus.setVisible(false);

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT);
		// finishLoading blocks until everything queued, including the ranking event atlas set, is
		// loaded before the get calls below.
		rootStage.assetManager.finishLoading();

		// The button group spans the whole layer and is added before the popup images, so those
		// images draw on top of it.
		tabButtonGroup.setSize(layer.getWidth(), layer.getHeight());
		layer.addActor(tabButtonGroup);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common_pop_1.txt");
		AtlasImage back = new AtlasImage(commonAtlas.findRegion("common_pop"));
		// Same region as back, but added first and offset 3 right and 3 down from it, then tinted
		// half-transparent black as a drop shadow.
		AtlasImage shadow = new AtlasImage(commonAtlas.findRegion("common_pop"));

		layer.addActor(shadow);
		layer.addActor(back);
		PositionUtil.setCenter(back, 0, -30);
		PositionUtil.setCenter(shadow, 3, -33);
		shadow.setColor(0, 0, 0, 0.5f);
		// The frame images ignore touches, so hits fall through to actors beneath them.
		back.setTouchable(Touchable.disabled);

		TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt");
		AtlasImage waku = new AtlasImage(eventAtlas.findRegion("event_window"));
		waku.setScale(0.85f);
		layer.addActor(waku);
		PositionUtil.setCenter(waku, 10, -25);
		waku.setTouchable(Touchable.disabled);

		switch (rankingEventStatus) {
		case NONE:
			Logger.debug("ランキングイベント無し");
			break;
		case INFO:
			tabButtons = new TabButton[] {
					new TabButton(rootStage, this, new InfoTabObject(this, layer)),
					new TabButton(rootStage, this, new BonusTabObject(this, layer, rootStage.getEnvironment().getLang()))
			};
			// The info button is hidden but still selected below, so only the bonus button is
			// visible.
			tabButtons[0].setVisible(false);
			break;
		case EVENT:
			tabButtons = new TabButton[] {
					new TabButton(rootStage, this, new MainTabObject(this, layer)),
					new TabButton(rootStage, this, new RankingListTabObject(this, layer)),
					new TabButton(rootStage, this, new RankingRewardTabObject(this, layer)),
					new TabButton(rootStage, this, new BonusTabObject(this, layer, rootStage.getEnvironment().getLang()))
			};
			break;
		case TOTALING:
			tabButtons = new TabButton[] {
					new TabButton(rootStage, this, new TotalingTabObject(this, layer)),
					new TabButton(rootStage, this, new RankingRewardTabObject(this, layer))
			};
			break;
		case RESULT:
			tabButtons = new TabButton[] {
					new TabButton(rootStage, this, new RankingResultTabObject(this, layer)),
					new TabButton(rootStage, this, new RankingRewardTabObject(this, layer))
			};
			break;
		}

		// Every panel is added to the layer and centered at the same offset as back.
		for (TabButton tabButton : tabButtons) {
			AbstractTabContent tabContent = tabButton.getTabContent();
			layer.addActor(tabContent);
			PositionUtil.setCenter(tabContent, 0, -30);
		}

		for (TabButton tabButton : tabButtons) {
			autoDisposables.add(tabButton);
			tabButtonGroup.addActor(tabButton);
		}
		// Selecting the first tab lays out every button; this is skipped when there are none.
		if (tabButtons.length > 0) {
			selectTab(tabButtons[0]);
		}

		CloseButton closeBtn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		layer.addActor(closeBtn);
		closeBtn.setScale(0.4f);
		PositionUtil.setCenter(closeBtn, 380, 190);

		// Runs last, after the UI is built.
		saveStatus();
	}

	/**
	 * While the event runs and once its results are out, the player's rank and the rankers (all,
	 * friends, borders) are fetched before the tabs that show them are built. A failed fetch
	 * leaves its list as it was.
	 */
	@Override
	public void showScene(final Group parent) {
		// Other statuses show at once, without the loading overlay or any fetch.
		if (rankingEventStatus != RankingEventManager.RankingEventStatus.EVENT
				&& rankingEventStatus != RankingEventManager.RankingEventStatus.RESULT) {
			super.showScene(parent);
			return;
		}
		final SessionData sessionData = rootStage.gameData.sessionData;
		final String eventId = sessionData.rankingEvent.id;
		// An array so the anonymous Runnable can decrement it; 4 matches the four fetches below.
		// Each fetch calls done once, success or error, so the count goes 4→3→2→1→0, and only the
		// last call hides the overlay and shows the scene.
		final int[] pending = {4};
		final Runnable done = new Runnable() {
			@Override
			public void run() {
				if (--pending[0] == 0) {
					rootStage.loadingLayer.hideWaitTime(null);
					// The qualified super call reaches SceneObject.showScene from inside the inner
					// class instead of re-entering this override.
					RankingEventScene.super.showScene(parent);
				}
			}
		};
		// The wait overlay covers the scene until all four fetches have reported back.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		RankingEventManager.fetchRank(rootStage, eventId, rankingEventStatus, new FetchCallback<Integer>(done) {
			@Override
			void store(Integer rank) {
				sessionData.rankingEventRank = rank;
			}
		});
		RankingEventManager.fetchRankers(rootStage, eventId, rankingEventStatus, new FetchCallback<RankingRankersRes>(done) {
			@Override
			void store(RankingRankersRes res) {
				sessionData.rankers = res.rankers;
			}
		});
		RankingEventManager.fetchRankersFriend(rootStage, eventId, rankingEventStatus, new FetchCallback<RankingRankersRes>(done) {
			@Override
			void store(RankingRankersRes res) {
				sessionData.rankersFriend = res.rankers;
			}
		});
		RankingEventManager.fetchRankersBorder(rootStage, eventId, rankingEventStatus, new FetchCallback<RankingBorderRankersRes>(done) {
			@Override
			void store(RankingBorderRankersRes res) {
				sessionData.rankersBorder = res.borderRankers;
			}
		});
	}

	/**
	 * Stores a fetched answer and counts the fetch done, both on the game thread.
	 */
	private abstract class FetchCallback<T> implements RankingEventManager.Callback<T> {
		private final Runnable done;

		FetchCallback(Runnable done) {
			this.done = done;
		}

		abstract void store(T data);

		@Override
		public void onSuccess(final T data) {
			// Posting to the game thread keeps store and the countdown on one thread, so the
			// decrements in done never overlap.
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					store(data);
					done.run();
				}
			});
		}

		@Override
		public void onError() {
			// An error skips store but still counts down, so a failed fetch does not keep the
			// scene from showing.
			rootStage.environment.runGameThread(done);
		}
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		// Every panel, not just the selected one, gets onShowScene once the show animation ends.
		for (TabButton tabButton : tabButtons) {
			AbstractTabContent tabContent = tabButton.getTabContent();
			tabContent.onShowScene();
		}
	}

	@Override
	protected boolean onBack() {
		// Back does nothing while the block layer is visible; otherwise the base handling runs.
		if (rootStage.blockLayer.isVisible()) {
			return false;
		}
		return super.onBack();
	}

	@Override
	protected void dispose() {
		// Undoes what init did to the farm UI and unloads the atlas set it loaded.
		farmScene.iconLayer.showButtons(true);
		farmScene.mainStatus.setVisible(true);
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT);
	}


	// 表示するコンテンツ
	AbstractTabContent currentTab;

	/**
	 * Buttons sit 140 apart from x -280: indices 0..3 land at -280, -140, 0 and 140. The selected
	 * one sits 10 higher, at y 230 instead of 220.
	 */
	public void selectTab(TabButton tabButton) {
		int i = 0;
		for (TabButton tabButton2 : tabButtons) {
			boolean isSelect = tabButton2 == tabButton;
			tabButton2.setSelected(isSelect);
			PositionUtil.setCenter(tabButton2, i * 140 - 280, 220 + (isSelect ? 10 : 0));
			i++;
		}

		// Only currentTab is recorded here; the panels themselves are not shown or hidden by this
		// method.
		currentTab = tabButton.getTabContent();
	}

	/**
	 * Writes this scene's status into game data through RankingEventManager.
	 */
	private void saveStatus() {
		RankingEventManager.updateRankingEventStatus(rootStage.gameData, rankingEventStatus);
	}
}
