/*
 * Builds the ranking event's main tab: a header with the player's rank and event points, a map row
 * of five milestone flags with a walking character, and a lower panel describing the milestone
 * being worked on. The constructor loads every milestone, the current one and the stored character
 * index, and init then builds the widgets in a fixed order before the first refresh. The lower
 * panel is filled only when the character's index (moominIndex) equals the current milestone's
 * index, so every walk ends by updating moominIndex and calling refreshMilestoneDetail.
 * onShowScene starts the first walk onto the map and runs the clear sequence: flag effect, reward
 * dialog, reward fly-out, row rebinding and the walk to the next flag, spaced by delayed actions.
 * rootStage.blockLayer is shown while these animations run and hidden in their final callbacks.
 */
package com.quatera.school.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.GeneralIcon;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.WavyRectObject;
import com.quatera.school.component.deco.DecoState;
import com.quatera.school.component.deco.Func2DecoImage;
import com.quatera.school.component.deco.Func3DecoImage;
import com.quatera.school.component.deco.Func4DecoImage;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.FunctionDecoHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.ranking.AbstractTabContent;
import com.quatera.school.scene.ranking.MilestoneRewardDialog;
import com.quatera.school.scene.ranking.RankingEventScene;
import com.quatera.school.scene.title.BoldEdgingTextObject;

/**
 * Two indexes drive the screen: current is the milestone being worked on, and moominIndex is where
 * the character stands; they differ only while a walk is pending or running.
 */
public class MainTabObject extends AbstractTabContent {

	/**
	 * マップ上のマイルストーンとキャラの位置
	 */
	private static final float[][] MILESTONE_POSITIONS = new float[][] {{-250, -15}, {-125, -15}, {0, -15}, {125, -15}, {250, -15}};
	/**
	 * Offset from the map area's centre where the character stands before entering a row, left of
	 * the first flag at -250.
	 */
	private static final float[] START_CHARA_POSITION = new float[] {-320, -15};
	/** 行をまたぐときにキャラが一旦移動する位置 */
	private static final float[] NEXT_CHARA_POSITION = new float[] {400, -15};
	private static final float START_NEXT_CHARA_LENGTH = 0.5f;

	/**
	 * Used for gameData, the asset manager, blockLayer and effectLayer throughout.
	 */
	private final RootStage rootStage;
	/**
	 * Every milestone in event order; code indexes it by a milestone's index, so entry i is the
	 * milestone with index i.
	 */
	private final RankingEventManager.RankingEventMilestoneInfo[] milestoneInfos;
	/**
	 * Replaced by the next milestone in the reward dialog's onClose, before the character has
	 * walked there.
	 */
	private RankingEventManager.RankingEventMilestoneInfo current;

	/**
	 * Milestone index the character stands on; negative means it has not yet walked onto the map.
	 * Starts from ranking_event_data.moominIndex and is advanced only in walk callbacks.
	 */
	private int moominIndex;

	/**
	 * Five flags for the row holding the current milestone; a milestone with index n is drawn by
	 * slot n % 5.
	 */
	EventMilestone[] milestoneObjects;

	/**
	 * Headings of the lower panel, hidden together when the last milestone is completed.
	 */
	Array<Actor> underLabels = Array.of(false, 3, Actor.class);
	Moomin moomin;
	/**
	 * Small dot image that drawLine turns into textures.
	 */
	Pixmap circle;

	Group rewardIconGroup = new Group();
	Group typeIconGroup = new Group();
	private Group eventPointGroup;
	private Image[] nextLines;
	TextObject rankingPoint;
	BoldEdgingTextObject rankingText;
	EventEndTime eventEndTime;
	TextObject note;
	TextObject progress;
	TextObject reward;
	TextObject reward2;

	private boolean complete;

	private Group bonusBalloonGroup;

	public MainTabObject(RankingEventScene scene, Group contentLayer) {
		super(scene, contentLayer);
		this.rootStage = scene.rootStage;
		this.milestoneInfos = RankingEventManager.getAllMilestone(rootStage.gameData);
		this.current = RankingEventManager.findMilestoneById(rootStage.gameData, rootStage.gameData.userData.ranking_event_data.current_milestone);
		this.moominIndex = rootStage.gameData.userData.ranking_event_data.moominIndex;

		// Registered with autoDisposables so the pixmap is released with the tab.
		this.circle = new Pixmap(8, 8, Pixmap.Format.RGBA4444);
		autoDisposables.add(circle);
		this.circle.setColor(Color.WHITE);
		// Leaves a one-pixel transparent border around a 6x6 white square, so the linear filter
		// used in drawLine fades the dot's edges.
		this.circle.fillRectangle(1, 1, 6, 6);
	}

	@Override
	public void init() {
		// Order matters: refreshMoomin moves the character created while the map is built, and
		// refreshMilestoneDetail writes into the text objects initUnder creates.
		initTitle();
		initRanking();
		initMap();
		initUnder();

		refreshMilestoneDetail();
		refreshMoomin();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event07", "");
	}

	/**
	 * Header row: a rank panel on the left and an orange points panel on the right, each a 640x100
	 * wavy rectangle scaled by 0.47 to about 301x47.
	 */
	private void initRanking() {
		final TextureAtlas atlas = scene.rootStage.assetManager.get("image/common.txt");
		final WavyRectObject rankingRect = new WavyRectObject(scene.rootStage);
		rankingRect.setSize(640, 100);
		addActor(rankingRect);
		PositionUtil.setCenter(rankingRect, -155, 80);
		rankingRect.setScale(0.47f);

		final String title = LocalizeHolder.INSTANCE.getText("ranking_event02");
		final TextObject titleName = new TextObject(scene.rootStage, 256, 32);
		autoDisposables.add(titleName);
		titleName.setColor(ColorConstants.TEXT_BASIC);
		titleName.setFont(1);
		titleName.setText(title, 22f, 4, -1);
		addActor(titleName);
		// Align value 8 is left in libGDX, so the title starts at this point; the rank text below
		// uses 16, right, and ends at its point.
		titleName.setPosition(getWidth() / 2 - 300, getHeight() / 2 + 80, 8);

		final String rankingNumber = rankingText(this.scene.rankingEventInfo.rank);
		rankingText = new BoldEdgingTextObject(scene.rootStage, 256, 32);
		autoDisposables.add(rankingText);
		rankingText.setColor(ColorConstants.TEXT_BASIC);
		rankingText.setEdgeColor(Color.WHITE);
		rankingText.setFont(1);
		rankingText.setText(rankingNumber, 22f, 8, -1);
		addActor(rankingText);
		rankingText.setPosition(getWidth() / 2 - 10, getHeight() / 2 + 80, 16);

		final WavyRectObject pointRect = new WavyRectObject(scene.rootStage);
		pointRect.setSize(640, 100);
		addActor(pointRect);
		pointRect.setColor(232 / 255f, 93 / 255f, 57 / 255f, 1f);
		PositionUtil.setCenter(pointRect, 155, 80);
		pointRect.setScale(0.47f);

		final AtlasImage eventIcon = new AtlasImage(atlas.findRegion("common_icon_event2"));
		addActor(eventIcon);
		PositionUtil.setCenter(eventIcon, 40, 82);
		eventIcon.setScale(0.62f);

		// Read once here; receiveEffect rewrites this text after a milestone reward that grants
		// ranking points.
		final int pointNumber = scene.rootStage.gameData.userData.ranking_event_data.point;
		final String pointText = LocalizeHolder.INSTANCE.getText("ranking_event18", pointNumber);
		rankingPoint = new TextObject(scene.rootStage, 256, 32);
		autoDisposables.add(rankingPoint);
		rankingPoint.setColor(Color.WHITE);
		rankingPoint.setFont(1);
		rankingPoint.setText(pointText, 24f, 8, -1);
		addActor(rankingPoint);
		rankingPoint.setPosition(getWidth() / 2 + 280, getHeight() / 2 + 80, 16);
	}

	@Override
	public void onShowScene() {
		startMoveMoomin();
		checkClear();
	}

	/**
	 * Map image is scaled to 750 units wide and centred with the clipped area holding the
	 * character.
	 */
	private void initMap() {
		final TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
		final AtlasImage map = new AtlasImage(atlas.findRegion("limiteve_map"));
		addActor(map);
		PositionUtil.setCenter(map, 0, -45);
		map.setScale(750 / map.getWidth());

		final int currentMilestoneId = rootStage.gameData.userData.ranking_event_data.current_milestone;
		final RankingEventManager.RankingEventMilestoneInfo info = RankingEventManager.findMilestoneById(rootStage.gameData, currentMilestoneId);
		milestoneObjects = new EventMilestone[MILESTONE_POSITIONS.length];
		// First index of the row holding the current milestone, e.g. index 7 gives 5, so the flags
		// show milestones 5 to 9. milestoneInfos must reach at least this value plus four.
		int i = (info.index / 5) * 5;
		int no = 0;
		for (final float[] pos : MILESTONE_POSITIONS) {
			milestoneObjects[no] = new EventMilestone(milestoneInfos[i]);
			addActor(milestoneObjects[no]);
			PositionUtil.setCenter(milestoneObjects[no], pos[0], pos[1]-50);
			i++;
			no++;
		}

		// Container for the character that clips drawing to its own 673x160 bounds, so only the
		// part of the character inside the map area is drawn.
		final AbstractComponent areaComponent = new AbstractComponent() {

			private final Rectangle localRect = new Rectangle();
			private final Rectangle scissor = new Rectangle();

			@Override
			protected void sizeChanged() {
				super.sizeChanged();
				localRect.setSize(getWidth(), getHeight());
				scissor.setSize(getWidth(), getHeight());
			}

			@Override
			protected void positionChanged() {
				super.positionChanged();
				localRect.setPosition(getX(), getY());
				scissor.setPosition(getX(), getY());
			}

			@Override
			public void init() {
				// moomin is assigned here, so anything that moves the character needs this init to
				// have run first.
				setSize(673, 160);
				moomin = new Moomin();
				addActor(moomin);
			}

			@Override
			public void draw(final Batch batch, final float parentAlpha) {

				// Flushing before pushing the scissor keeps sprites batched earlier from being
				// clipped; flushing again before popping draws the clipped children while the
				// scissor is still active. If pushScissors returns false the children are not
				// drawn at all.
				batch.flush();
				rootStage.calculateScissors(localRect, scissor);
				if (ScissorStack.pushScissors(scissor)) {
					super.draw(batch, parentAlpha);
					batch.flush();
					ScissorStack.popScissors();
				}
			}
		};
		addActor(areaComponent);
		PositionUtil.setCenter(areaComponent, 0, -45);
	}

	/**
	 * Lower panel: milestone description, progress, reward icon and count, and an optional
	 * event-point reward with a bonus balloon. The text objects start empty and are filled by
	 * refreshMilestoneDetail.
	 */
	private void initUnder() {
		final TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
		final AtlasImage under = new AtlasImage(atlas.findRegion("limiteve_base_under"));
		addActor(under);
		under.setColor(1, 1, 1, 0.75f);
		under.setScale(800 / under.getWidth());
		PositionUtil.setCenter(under, 10, -175);

		// 最後のマイルストーンまで達成済みなら完了表示のみ
		if (RankingEventManager.isCompleteLastMilestone(rootStage.gameData)) {
			initMilestoneCompleteComponent();
			return;
		}

		final String milestoneTitle = LocalizeHolder.INSTANCE.getText("ranking_event04", "");
		final BoldEdgingTextObject milestoneTitleName = new BoldEdgingTextObject(scene.rootStage, 256, 32);
		autoDisposables.add(milestoneTitleName);
		milestoneTitleName.setColor(186 / 255f, 133 / 255f, 59 / 255f, 1f);
		milestoneTitleName.setEdgeColor(Color.WHITE);
		milestoneTitleName.setFont(1);
		milestoneTitleName.setText(milestoneTitle, 20f, 4, 220);
		addActor(milestoneTitleName);
		milestoneTitleName.setPosition(getWidth() / 2 - 320, getHeight() / 2 - 160, 8);
		// Collected so refreshMilestoneDetail can hide every heading at once when the event
		// completes.
		underLabels.add(milestoneTitleName);

		note = new TextObject(scene.rootStage, 256, 64);
		autoDisposables.add(note);
		note.setColor(ColorConstants.TEXT_BASIC);
		note.setFont(1);
		note.setText("", 20f, 4, 270);
		addActor(note);
		note.setPosition(getWidth() / 2 - 320, getHeight() / 2 - 190, 8);

		addActor(typeIconGroup);
		PositionUtil.setCenter(typeIconGroup, -60, -190);
		typeIconGroup.setScale(1);

		final String missionTitle = LocalizeHolder.INSTANCE.getText("ranking_event05", "");
		final BoldEdgingTextObject missionTitleName = new BoldEdgingTextObject(scene.rootStage, 256, 32);
		autoDisposables.add(missionTitleName);
		missionTitleName.setColor(0 / 255f, 114 / 255f, 138 / 255f, 1);
		missionTitleName.setEdgeColor(Color.WHITE);
		missionTitleName.setFont(1);
		missionTitleName.setText(missionTitle, 20f, 4, -1);
		addActor(missionTitleName);
		missionTitleName.setPosition(getWidth() / 2 - 25, getHeight() / 2 - 160, 8);
		underLabels.add(missionTitleName);

		progress = new TextObject(scene.rootStage, 128, 64);
		autoDisposables.add(progress);
		progress.setColor(ColorConstants.TEXT_BASIC);
		progress.setFont(1);

		progress.setText("", 22f, 4, 190);
		addActor(progress);
		progress.setPosition(getWidth() / 2 + 10, getHeight() / 2 - 190, 8);

		// Reward icon from createIcon is added here by refreshMilestoneDetail and scaled to 0.4 by
		// this group.
		addActor(rewardIconGroup);
		PositionUtil.setCenter(rewardIconGroup, 145, -190);
		rewardIconGroup.setScale(0.4f);

		final String milestoneReward = LocalizeHolder.INSTANCE.getText("ranking_event06", "");
		final BoldEdgingTextObject miestoneRewardName = new BoldEdgingTextObject(scene.rootStage, 256, 32);
		autoDisposables.add(miestoneRewardName);
		miestoneRewardName.setColor(182 / 255f, 43 / 255f, 43 / 255f, 1);
		miestoneRewardName.setEdgeColor(Color.WHITE);
		miestoneRewardName.setFont(1);
		miestoneRewardName.setText(milestoneReward, 20f, 4, -1);
		addActor(miestoneRewardName);
		miestoneRewardName.setPosition(getWidth() / 2 + 170, getHeight() / 2 - 160, 8);
		underLabels.add(miestoneRewardName);

		reward = new TextObject(scene.rootStage, 128, 32);
		autoDisposables.add(reward);
		reward.setColor(ColorConstants.TEXT_BASIC);
		reward.setFont(1);
		reward.setText("", 22f, 4, 200);
		addActor(reward);
		reward.setPosition(getWidth() / 2 + 170, getHeight() / 2 - 190, 8);

		// Holds the event icon, the point count in reward2 and the bonus balloon; because the
		// balloon is its child, hiding this group also hides the balloon.
		addActor(eventPointGroup = new Group());
		PositionUtil.setCenter(eventPointGroup, 250, -190);

		final TextureAtlas actualAtlas = rootStage.assetManager.get("image/common.txt");
		final TextureAtlas.AtlasRegion region = actualAtlas.findRegion("common_icon_event2");
		final AtlasImage eventIcon = new AtlasImage(region);
		eventPointGroup.addActor(eventIcon);
		PositionUtil.setCenter(eventIcon, 0, 0);
		eventIcon.setScale(0.4f);

		reward2 = new TextObject(scene.rootStage, 128, 32);
		autoDisposables.add(reward2);
		reward2.setColor(ColorConstants.TEXT_BASIC);
		reward2.setFont(1);
		reward2.setText("", 22f, 4, 200);
		eventPointGroup.addActor(reward2);
		reward2.setPosition(30, 0, 8);

		initBonusBalloonGroup();
	}

	/**
	 * Completion view: a language-specific banner and a centred message. It sets complete, which
	 * makes refreshMilestoneDetail return at its top, so the view is added at most once per tab.
	 */
	private void initMilestoneCompleteComponent() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
		// Japanese selects the _ja image; every other language uses _en.
		final String langStr = rootStage.getEnvironment().getLang() == Lang.JA ? "_ja" : "_en";
		final AtlasImage tex = new AtlasImage(atlas.findRegion("event_complete"+langStr));
		tex.setScale(0.8f);
		addActor(tex);
		PositionUtil.setAnchor(tex, Align.bottom, 0, 55);

		final String text = LocalizeHolder.INSTANCE.getText("ranking_event25");
		final LabelObject complete = new LabelObject(LabelObject.FontType.DEFAULT, 24, rootStage.getEnvironment().getLang());
		complete.setText(text);
		complete.setColor(ColorConstants.TEXT_BASIC);
		complete.setAlignment(Align.center);
		addActor(complete);
		PositionUtil.setAnchor(complete, Align.bottom, 0, 40);

		this.complete = true;
	}

	private void initBonusBalloonGroup() {
		// This reads eventPointGroup, which initUnder creates only when the event is not complete.
		// The complete flag keeps refreshMilestoneDetail from reaching here in that case.
		// This runs again on every detail refresh, so the old balloon is removed first to keep
		// balloons from stacking or outliving their bonus.
		if (bonusBalloonGroup != null) {
			bonusBalloonGroup.remove();
		}

		// When the bonus ends, the old balloon has already been removed above, so returning here
		// leaves no balloon.
		if (!RankingEventManager.isBonusEnable(rootStage.gameData, current.id)) {
			return;
		}

		bonusBalloonGroup = new Group();

		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage balloon = new AtlasImage(atlas.findRegion("common_event_bonus2"));
		balloon.setScale(0.6f);
		// Group gets the balloon's scaled size so the bottom-right anchor below aligns the whole
		// balloon rather than a zero-size group.
		bonusBalloonGroup.setSize(balloon.getWidth() * balloon.getScaleX(), balloon.getHeight() * balloon.getScaleY());
		bonusBalloonGroup.addActor(balloon);
		PositionUtil.setAnchor(balloon, Align.bottom, 0, 0);

		final int ratio = RankingEventManager.getMilestoneBonusRatio(rootStage.gameData);
		final int bonus = RankingEventManager.getMilestoneBonusPoint(rootStage.gameData, current.id);
		// Layout of the two lines: with both ratio and bonus, the ratio sits at +5 and the bonus
		// at -10; with only one, that line sits alone at -5.
		final boolean hasRatio = ratio != 0;
		final boolean hasBonus = bonus != 0;
		if (hasRatio) {
			// Integer division, so a stored ratio of 25 is shown as 2.
			final String ratioText = LocalizeHolder.INSTANCE.getText("ranking_event22", ratio / 10);
			final LabelObject ratioLabel = new LabelObject(LabelObject.FontType.DEFAULT, 13, rootStage.getEnvironment().getLang());
			ratioLabel.setText(ratioText);
			ratioLabel.setColor(Color.WHITE);
			ratioLabel.setAlignment(Align.left);
			bonusBalloonGroup.addActor(ratioLabel);
			if (hasBonus) {
				PositionUtil.setAnchor(ratioLabel, Align.left, 35, 5);
			} else {
				PositionUtil.setAnchor(ratioLabel, Align.left, 35, -5);
			}
		}

		if (hasBonus) {
			final String bonusText = LocalizeHolder.INSTANCE.getText("ranking_event23", bonus);
			final LabelObject bonusLabel = new LabelObject(LabelObject.FontType.DEFAULT, 13, rootStage.getEnvironment().getLang());
			bonusLabel.setText(bonusText);
			bonusLabel.setColor(Color.WHITE);
			bonusLabel.setAlignment(Align.left);
			bonusBalloonGroup.addActor(bonusLabel);
			if (hasRatio) {
				PositionUtil.setAnchor(bonusLabel, Align.left, 35, -10);
			} else {
				PositionUtil.setAnchor(bonusLabel, Align.left, 35, -5);
			}
		}

		eventPointGroup.addActor(bonusBalloonGroup);
		PositionUtil.setAnchor(bonusBalloonGroup, Align.bottomRight, 125, -65);
	}

	/**
	 * Resets the lower panel and refills it for current. It does nothing once complete is set,
	 * switches to the completion view after the last milestone, and stays blank while the
	 * character is away from current.
	 */
	public void refreshMilestoneDetail() {
		if (complete) return;

		// Cleared first so that if a return below is taken, stale text from the previous milestone
		// does not remain.
		note.setText("", 20f, 4, 270);
		typeIconGroup.clear();
		progress.setText("", 22f, 4, 200);
		rewardIconGroup.clear();
		reward.setText("", 22f, 4, 200);
		eventPointGroup.setVisible(false);

		// Reached when the last milestone was completed during this tab's lifetime; headings are
		// hidden and the completion view replaces them.
		if (RankingEventManager.isCompleteLastMilestone(rootStage.gameData)) {
			for (final Actor actor : underLabels) {
				actor.setVisible(false);
			}
			initMilestoneCompleteComponent();
			return;
		}

		// Example: after a clear, current becomes milestone 3 while moominIndex is still 2, so the
		// panel stays blank until clearMoveMoomin's callback sets moominIndex to 3.
		if (current.index != moominIndex) {
			Logger.debug("rankingevent chara index 不一致/current " + current.index + "!= moo" + moominIndex);
			return;//チャラはまだ動いている途中
		}
		final String noteString = current.text;
		note.setText(noteString, 20f, 4, 270);

		// Shown as progress over target, e.g. 40/100.
		final String progressString = rootStage.gameData.userData.ranking_event_data.current_milestone_progress + "/" + current.targetPoint;
		progress.setText(progressString, 22f, 4, 200);

		final GeneralIcon typeIcon = createIcon(current);
		rewardIconGroup.addActor(typeIcon);
		PositionUtil.setCenter(typeIcon, 0, 0);

		final String rewardString = "x" + current.rewardCount;
		reward.setText(rewardString, 22f, 4, 200);

		// The field only decides visibility; the displayed count comes from
		// getMilestoneRankingPoint, which can differ from the raw field.
		if (current.rewardRankingPoint > 0) {
			eventPointGroup.setVisible(true);
			final String rewardPointString = "x" + RankingEventManager.getMilestoneRankingPoint(rootStage.gameData, current.id);
			reward2.setText(rewardPointString, 22f, 4, -1);
		}

		// Rebuilt after every refresh so the balloon reflects the bonus for the new current
		// milestone.
		initBonusBalloonGroup();
	}

	/**
	 * Places the character without animation: at the start position before its first walk,
	 * otherwise on the flag for current. Example: current index 7 gives slot 2, offset (0, -15).
	 */
	private void refreshMoomin() {
		final boolean firstMove = moominIndex < 0;
		if (firstMove) { //移動開始位置から
			PositionUtil.setCenter(moomin, START_CHARA_POSITION[0], START_CHARA_POSITION[1]);
		} else {
			final int index = current.index % 5;
			final float x = MILESTONE_POSITIONS[index][0];
			final float y = MILESTONE_POSITIONS[index][1];
			PositionUtil.setCenter(moomin, x, y);
		}
	}

	/**
	 * Top banner: the banner image drawn over its own shadow and scaled to 810 units wide, the
	 * localized title image, and the event end time, which is disposed with the tab.
	 */
	private void initTitle() {
		final TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
		final AtlasImage tex = new AtlasImage(atlas.findRegion("limiteve_banner1")) {

			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				// Shadow is drawn first so the banner covers it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -3);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(tex);
		PositionUtil.setCenter(tex, 0, 160);
		tex.setScale(810 / tex.getWidth());

		final AtlasImage tex2 = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex01")));
		addActor(tex2);
		PositionUtil.setCenter(tex2, 0, 170);
		tex2.setScale(0.82f);

		eventEndTime = new EventEndTime(rootStage, scene.rankingEventInfo);
		autoDisposables.add(eventEndTime);
		addActor(eventEndTime);
		PositionUtil.setCenter(eventEndTime, 0, 135);
	}

	/**
	 * Places length dots on the line from source towards dest, each rotated along the line.
	 * Example: source (-250,-15), dest (-125,-15), length 5 gives x = -250, -225, -200, -175, -150
	 * at y -25; i stops at length-1, so dest itself gets no dot.
	 */
	private Image[] drawLine(final float[] source, final float[] dest, final int length) {
		final Texture tex = new Texture(new PixmapTextureData(circle, Pixmap.Format.RGBA4444, false, false, true));
		tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Value is in degrees and points from dest back to source, e.g. 180 for a left-to-right
		// horizontal line.
		final float rad = MathUtils.atan2(source[1] - dest[1], source[0] - dest[0]) * MathUtils.radiansToDegrees;

		final Image[] result = new Image[length];
		for (int i = 0; i < length; i++) {
			final Image image = new Image(tex);
			addActor(image);
			PositionUtil.setCenter(image, source[0] / length * (length - i) + dest[0] / length * i, source[1] / length * (length - i)
					+ dest[1] / length * i - 10);
			image.setScale(1, 0.5f);
			image.setOrigin(Align.center);
			image.setRotation(rad);
			result[i] = image;
		}
		return result;
	}

	/**
	 * Icon for a milestone's task type inside a group; a type without a case returns an empty
	 * group.
	 */
	private Actor createTypeIcon(final RankingEventManager.RankingEventMilestoneInfo info) {
		final TextureAtlas actualAtlas = rootStage.assetManager.get("image/common.txt");
		final Group group = new Group();
		switch (info.type) {
		case EVENT_POINT:
			final TextureAtlas.AtlasRegion region = actualAtlas.findRegion("common_icon_event2");
			final AtlasImage eventIcon = new AtlasImage(region);
			group.addActor(eventIcon);
			PositionUtil.setCenter(eventIcon, 0, 0);
			eventIcon.setScale(0.4f);
			break;
		case TRAVEL:
			final TextureAtlas.AtlasRegion travelRegion = actualAtlas.findRegion("top_icon_travel");
			final AtlasImage travelIcon = new AtlasImage(travelRegion);
			group.addActor(travelIcon);
			PositionUtil.setCenter(travelIcon, 0, 0);
			travelIcon.setScale(0.33f);
			break;
		case FUNC_XP:
			final int id = info.subType;
			final FunctionDeco functionDeco = (FunctionDeco) FunctionDecoHolder.INSTANCE.findById(id);
			final int shopId = functionDeco.shop_id;

			final DecoImage deco = DecoImage.create(rootStage.assetManager, shopId);
			if (deco instanceof Func2DecoImage) {
				((DecoState) deco).setState(rootStage.gameData, 0, 2);
			} else if (deco instanceof Func3DecoImage || deco instanceof Func4DecoImage) {
				((DecoState) deco).setState(rootStage.gameData, 0, 1);
			}
			group.addActor(deco);
			// Fits the decoration into an 80x110 box while keeping its shape by taking the smaller
			// scale, e.g. 160x110 gives 0.5 and 1.0, so 0.5 is used.
			final float deco_scale_x = 80 / deco.getWidth();
			final float deco_scale_y = 110 / deco.getHeight();
			final float deco_scale = deco_scale_x < deco_scale_y ? deco_scale_x : deco_scale_y;
			deco.setScale(deco_scale);
			PositionUtil.setAnchor(deco, Align.bottom, -5, -20);
			final GeneralIcon xpIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.XP, 0, 0.5f, false);
			group.addActor(xpIcon);
			PositionUtil.setCenter(xpIcon, 15, -13);
			break;
		case SHELL:
			final GeneralIcon shellIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.SHELL, 0, 0.8f, false);
			group.addActor(shellIcon);
			PositionUtil.setCenter(shellIcon, 0, 0);
			break;
		default:
			break;
		}
		return group;
	}

	/**
	 * Maps a milestone's reward type to a GeneralIcon type with a per-type size tweak. Any other
	 * reward type leaves iconType null and scale 1, and those values are passed on unchanged.
	 */
	private GeneralIcon createIcon(final RankingEventManager.RankingEventMilestoneInfo info) {
		GeneralIcon.IconType iconType = null;
		float scale = 1;

		switch (info.rewardType) {
		case SHELL:
			iconType = GeneralIcon.IconType.SHELL;
			break;
		case RUBY:
			iconType = GeneralIcon.IconType.RUBY;
			break;
		case ITEM:
			iconType = GeneralIcon.IconType.ITEM;
			break;
		case DECO:
			iconType = GeneralIcon.IconType.DECO;
			scale = 1.3f;
			break;
		case ROOM_DECO:
			iconType = GeneralIcon.IconType.ROOM_DECO;
			scale = 0.8f;
			break;
		case XP:
			iconType = GeneralIcon.IconType.XP;
			break;
		case SEARCH_CHARA:
			iconType = GeneralIcon.IconType.SEARCH_CHARA;
			scale = 1.35f;
			break;
		default:
			break;
		}
		// rewardSubType picks the specific item or decoration within the icon type.
		return new GeneralIcon(rootStage, iconType, info.rewardSubType, scale, true);
	}

	/**
	 * First walk only: the character goes from the start position to slot 0. The callback stores
	 * position 0, sets moominIndex so the lower panel can fill if current is milestone 0, and
	 * hides blockLayer.
	 */
	private void startMoveMoomin() {
		if (moominIndex < 0) {
			rootStage.blockLayer.setVisible(true);
			moomin.moveToMoomin(-1, 0, new Runnable() {

				@Override
				public void run() {
					RankingEventManager.setEventCharaPosition(rootStage.gameData, 0);
					moominIndex = 0;
					refreshMilestoneDetail();
					rootStage.blockLayer.setVisible(false);
				}
			});
		}
	}

	/**
	 * Walks the character from its slot to current's slot. If it is already at or past current, it
	 * only refreshes the panel and hides blockLayer. Example: moominIndex 4 and current 5 give
	 * start 4 and end 0, which takes the row-change path in moveToMoomin.
	 */
	private void clearMoveMoomin() {
		if (moominIndex >= current.index) {
			rootStage.blockLayer.setVisible(false);
			refreshMilestoneDetail();
			return;
		}
		final int end = current.index % 5;
		final int start = moominIndex % 5;
		moomin.moveToMoomin(start, end, new Runnable() {

			@Override
			public void run() {
				moominIndex = current.index;
				refreshMilestoneDetail();
				rootStage.blockLayer.setVisible(false);
			}
		});
	}

	/**
	 * Clear sequence when the current milestone is complete: blockLayer is shown and the character
	 * snapped to current's flag; at 2s the flag plays its clear effect; at 5s the reward dialog
	 * opens, and closing it continues the chain.
	 */
	private void checkClear() {
		final long now = System.currentTimeMillis();
		final boolean isComplete = RankingEventManager.isCompleteMilestone(rootStage.gameData, now);
		if (isComplete) {
			rootStage.blockLayer.setVisible(true);
			refreshMoomin();
			refreshMilestoneDetail();
			addAction(Actions.delay(2f, Actions.run(new Runnable() {

				@Override
				public void run() {
					refreshMilestoneDetail();
					clearEffect(current);
				}
			})));

			addAction(Actions.delay(5f, Actions.run(new Runnable() {

				@Override
				public void run() {

					final MilestoneRewardDialog dialog = new MilestoneRewardDialog(rootStage, current) {

						@Override
						public void onClose() {

							// current_milestone is read right after this call as the next
							// milestone, so this call must run first.
							RankingEventManager.clearMilestone(rootStage.gameData, MainTabObject.this.scene.farmScene.iconLayer);
							final RankingEventManager.RankingEventMilestoneInfo next = RankingEventManager.findMilestoneById(rootStage.gameData,
									rootStage.gameData.userData.ranking_event_data.current_milestone);
							// Stores the next index as the character position while moominIndex
							// stays behind, so the walk below still starts from the cleared flag.
							RankingEventManager.setEventCharaPosition(rootStage.gameData, next.index);
							// Captured before current is replaced so the delayed effect and row
							// rebinding still refer to the cleared milestone.
							final RankingEventManager.RankingEventMilestoneInfo lastClearInfo = MainTabObject.this.current;
							rootStage.blockLayer.setVisible(true);
							MainTabObject.this.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {

								@Override
								public void run() {
									receiveEffect(lastClearInfo);
								}
							})));
							// Assigned at once, so the lower panel stays blank until the walk ends
							// and moominIndex catches up.
							MainTabObject.this.current = next;
							MainTabObject.this.addAction(Actions.delay(3f, Actions.run(new Runnable() {

								@Override
								public void run() {
									// Rebinds the flags to the cleared milestone's row; refresh
									// reads reachedMilestone, so the newly cleared flag is dimmed.
									// A row change rebinds again during the walk.
									int i = (lastClearInfo.index / 5) * 5;
									for (final EventMilestone milestone : milestoneObjects) {
										milestone.updateInfo(milestoneInfos[i]);
										milestone.refresh();
										i++;
									}
									refreshMilestoneDetail();
									clearMoveMoomin();
								}
							})));
						}
					};
					// Shown on contentLayer; the rest of the clear chain waits for its onClose.
					dialog.showScene(contentLayer);
				}
			})));
		}
	}

	/**
	 * Uses index % 5, so info must belong to the row currently bound to the flags.
	 */
	private void clearEffect(final RankingEventManager.RankingEventMilestoneInfo info) {
		final EventMilestone milestone = milestoneObjects[info.index % 5];
		milestone.clearEffect();
	}

	/**
	 * Hides the flag's reward bubble and plays the matching pickup effect from the flag's centre.
	 * The flag centre is converted from the flag's coordinates through stage coordinates into
	 * effectLayer's. Reward types without a case, such as SEARCH_CHARA, play no pickup effect.
	 */
	private void receiveEffect(final RankingEventManager.RankingEventMilestoneInfo info) {
		final EventMilestone milestone = milestoneObjects[info.index % 5];
		milestone.setRewardVisible(false);
		final Vector2 target = new Vector2(milestone.getWidth() / 2, milestone.getHeight() / 2);
		milestone.localToStageCoordinates(target);
		rootStage.effectLayer.stageToLocalCoordinates(target);
		final int targetX = (int) target.x;
		final int targetY = (int) target.y;
		final FarmScene farmScene = scene.farmScene;
		switch (info.rewardType) {
		case RUBY:
			rootStage.effectLayer.showGetRuby(farmScene, info.rewardCount, targetX, targetY, 0);
			break;
		case XP:
			rootStage.effectLayer.showGetXp(farmScene, info.rewardCount, targetX, targetY, 0);
			break;
		case SHELL:
			rootStage.effectLayer.showGetShell(farmScene, info.rewardCount, targetX, targetY, 0);
			break;
		case ITEM:
			rootStage.effectLayer.showGetItem(farmScene, info.rewardSubType, info.rewardCount, targetX, targetY, 0);
			break;
		case DECO:
			rootStage.effectLayer.showStoreDeco(farmScene.iconLayer, info.rewardSubType, targetX, targetY, 0);
			break;
		case ROOM_DECO:
			rootStage.effectLayer.showStoreHomeDeco(farmScene.iconLayer, info.rewardSubType, targetX, targetY, 0);
			break;
		default:
			break;
		}
		// The header text is set to the stored total at size 28, larger than the 24 used by
		// initRanking.
		if (info.rewardRankingPoint > 0) {
			rootStage.effectLayer.showGetEventPoint(scene.farmScene, RankingEventManager.getMilestoneRankingPoint(rootStage.gameData, info.id),
					(int) target.x, (int) target.y, 1f);
			final int pointNumber = rootStage.gameData.userData.ranking_event_data.point;
			final String pointText = LocalizeHolder.INSTANCE.getText("ranking_event18", pointNumber);
			rankingPoint.setText(pointText, 28f, 8, -1);
		}
	}

	/**
	 * One map flag: a flag image or a bonus decoration as its base, plus a reward bubble.
	 * Instances are reused across rows through updateInfo followed by refresh.
	 */
	private class EventMilestone extends Group {

		RankingEventManager.RankingEventMilestoneInfo info;
		Actor base;
		Group rewardGroup = new Group();
		private boolean clearFlag;

		public EventMilestone(final RankingEventManager.RankingEventMilestoneInfo info) {
			this.info = info;
			init();
			refresh();
		}

		/**
		 * Does not redraw; refresh must be called afterwards, as both rebinding loops do.
		 */
		public void updateInfo(final RankingEventManager.RankingEventMilestoneInfo info) {
			this.info = info;
		}

		public void init() {
			addActor(rewardGroup);
			// The group has no size yet, so this centres rewardGroup on (160, 110).
			rewardGroup.setPosition(getWidth() / 2 + 160, getHeight() / 2 + 110, Align.center);
		}

		public void refresh() {
			// Removes the previous base so refresh can be called again without stacking images.
			if (base != null) {
				base.remove();
			}

			final RankingEventManager.RankingEventInfo.RankBonusDeco bonusDeco = RankingEventManager.findBonusDecoByMilestone(
					scene.rootStage.gameData, info.id);
			if (bonusDeco == null) {
				final TextureAtlas atlas = scene.rootStage.assetManager.get("image/event.txt");
				// The last milestone uses a different flag image.
				base = new AtlasImage(atlas.findRegion(info.last ? "limiteve_flag2" : "limiteve_flag"));
				base.setScale(3.3f);
			} else {
				switch (bonusDeco.type) {
				case 1:
					base = DecoImage.create(scene.rootStage.assetManager, bonusDeco.id);
					base.setSize(base.getWidth() / base.getScaleX(), base.getHeight() / base.getScaleY());
					break;
				case 2:
					base = HomeDecoImage.createHomeDecoImage(scene.rootStage.assetManager,
							bonusDeco.id);
					break;
				default:
					break;
				}
				// Fits the decoration into a 300x300 box keeping its shape, e.g. 600x400 gives
				// min(0.5, 0.75) = 0.5, so 300x200, which the group's 0.23 scale shrinks further.
				final float maxSize = 300;
				final float scaleX = maxSize / base.getWidth();
				final float scaleY = maxSize / base.getHeight();
				final float scale = scaleX > scaleY ? scaleY : scaleX;
				base.setScale(scale);
			}
			addActor(base);
			PositionUtil.setCenter(base, 15, -140);

			setScale(0.23f);
			setOrigin(Align.center);
			rewardGroup.clear();

			final TextureAtlas atlas = scene.rootStage.assetManager.get(TextureAtlasConstants.EMO);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("emo_icon_base");
			final AtlasImage icon = new AtlasImage(region);
			rewardGroup.addActor(icon);
			PositionUtil.setCenter(icon, -70, 80);
			icon.setScale(2.5f);
			final GeneralIcon iconActor = createIcon(info);
			rewardGroup.addActor(iconActor);
			PositionUtil.setCenter(iconActor, -75, 85);
			iconActor.setScale(2.3f);
			rewardGroup.setScale(1.2f);

			// If the reached milestone is not found, reachedIndex is -1 and every flag shows as
			// not cleared.
			final int reachedMilestone = rootStage.gameData.userData.ranking_event_data.reachedMilestone;
			final RankingEventManager.RankingEventMilestoneInfo reachedInfo = RankingEventManager.findMilestoneById(rootStage.gameData, reachedMilestone);
			final int reachedIndex = reachedInfo != null ? reachedInfo.index : -1;

			// Example: reachedIndex 6 on row 5 to 9 dims flags 5 and 6 and hides their bubbles,
			// while 7 to 9 stay bright with bubbles.
			setClearFlag(info.index <= reachedIndex);
			setRewardVisible(info.index > reachedIndex);
		}

		/**
		 * Dims the flag, sparkles at its centre and pulses the reward bubble: 1s wait, grow to 1.4
		 * times over 0.5s, hold 2s, then snap back, e.g. 1.2 to 1.68 and back.
		 */
		public void clearEffect() {
			setClearFlag(true);
			final Vector2 target = new Vector2(getWidth() / 2, getHeight() / 2);
			localToStageCoordinates(target);
			rootStage.effectLayer.stageToLocalCoordinates(target);
			rootStage.effectLayer.showKirakira(target.x, target.y, 0.33f);

			final float currentScale = rewardGroup.getScaleX();
			rewardGroup.addAction(Actions.sequence(
					Actions.delay(1),
					Actions.scaleTo(currentScale * 1.4f, currentScale * 1.4f, 0.5f, Interpolation.fade),
					Actions.delay(2),
					Actions.scaleTo(currentScale, currentScale))
					);
		}

		/**
		 * Cleared flags are drawn at alpha 0.4 and others at full alpha.
		 */
		public void setClearFlag(final boolean flag) {
			clearFlag = flag;
			final float color = clearFlag ? 0.4f : 1;
			base.setColor(1, 1, 1, color);
		}

		public void setRewardVisible(final boolean flag) {
			rewardGroup.setVisible(flag);
		}
	}

	/**
	 * Walking character with a front-facing image, flipped, and a back-facing one; exactly one is
	 * visible at a time.
	 */
	public class Moomin extends Group {

		CharaImage frontImage;
		CharaImage backImage;

		public Moomin() {
			final int moominId = RankingEventManager.findWalkingCharaId(scene.rootStage.gameData);
			final Chara chara = CharaHolder.INSTANCE.findById(moominId);
			addActor(frontImage = new CharaImage(scene.rootStage.assetManager, chara, 1));
			PositionUtil.setCenter(frontImage, -40, 15);
			frontImage.setScale(frontImage.getScaleX() * 0.5f);
			frontImage.setFlip(true);

			addActor(backImage = new CharaImage(scene.rootStage.assetManager, chara, 4));
			PositionUtil.setCenter(backImage, -40, 15);
			backImage.setScale(backImage.getScaleX() * 0.5f);

			setFrontImage();
		}

		/**
		 * Moves the character's centre to (x, y), then turns it front-facing and runs callback, so
		 * callback starts only after the move ends.
		 */
		public void moveTo(final float x, final float y, final float duration, final Runnable callback) {
			if (getY() < y) {//次の行に向かうときは背面向き
				setBackImage();
			} else {
				setFrontImage();
			}

			addAction(Actions.sequence(
					Actions.moveToAligned(x, y, Align.center, duration),
					Actions.run(new Runnable() {

						@Override
						public void run() {
							moomin.setFrontImage();
						}
					}),
					Actions.run(callback)
					));
		}

		/**
		 * start and end are slot numbers 0 to 4, with negative start meaning the start position.
		 * Positions are offsets from the parent's centre. Starting off-map takes 1.5s; a
		 * slot-to-slot walk takes 3s.
		 */
		public void moveToMoomin(final int start, final int end, final Runnable callback) {
			float startX;
			float startY;
			float endX;
			float endY;
			float duration;
			if (start < 0) {
				startX = START_CHARA_POSITION[0];
				startY = START_CHARA_POSITION[1];
				duration = 1.5f;
			} else {
				startX = MILESTONE_POSITIONS[start][0];
				startY = MILESTONE_POSITIONS[start][1];
				duration = 3;
			}

			if (start == 4 && end == 0) {//列をまたぐ
				endX = NEXT_CHARA_POSITION[0];
				endY = NEXT_CHARA_POSITION[1];
				duration *= 0.5f;
			} else {
				endX = MILESTONE_POSITIONS[end][0];
				endY = MILESTONE_POSITIONS[end][1];
			}

			// Snaps to the start point first so the walk does not depend on where the character
			// was left.
			this.setPosition(getParent().getWidth() / 2 + startX, getParent().getHeight() / 2 + startY, Align.center);
			// Row change from slot 4: walk off to the right over 1.5s, jump to the start position
			// on the left, rebind the flags to the next row, refresh the panel, then walk to slot
			// 0 over 1.5s and run callback.
			if (start == 4) {
				moveTo(getParent().getWidth() / 2 + endX, getParent().getHeight() / 2 + endY, 1.5f, new Runnable() {

					@Override
					public void run() {
						Moomin.this.setPosition(Moomin.this.getParent().getWidth() / 2 + START_CHARA_POSITION[0], Moomin.this.getParent().getHeight() / 2
								+ START_CHARA_POSITION[1], Align.center);
						// Next row's first index, e.g. a stored index of 4 or 5 both give 5.
						int i = ((rootStage.gameData.userData.ranking_event_data.moominIndex + 1) / 5) * 5;
						for (final EventMilestone milestone : milestoneObjects) {
							milestone.updateInfo(milestoneInfos[i]);
							milestone.refresh();
							i++;
						}
						RankingEventManager.findMilestoneById(rootStage.gameData,
								rootStage.gameData.userData.ranking_event_data.current_milestone);
						refreshMilestoneDetail();
						moveTo(getParent().getWidth() / 2 + MILESTONE_POSITIONS[0][0], getParent().getHeight() / 2 + MILESTONE_POSITIONS[0][1],
								1.5f, callback);
					}
				});
			} else {
				// Same-row walk, e.g. slot 1 to 2 moves from (-125,-15) to (0,-15) over 3s.
				moveTo(getParent().getWidth() / 2 + endX, getParent().getHeight() / 2 + endY, duration, callback);
			}
		}

		/**
		 * Only one facing image is visible at a time.
		 */
		void setFrontImage() {
			frontImage.setVisible(true);
			backImage.setVisible(false);
		}

		void setBackImage() {
			frontImage.setVisible(false);
			backImage.setVisible(true);
		}
	}
}
