/*
 * Draws the event progress bar: a base image, a fill image stretched horizontally by progress, and
 * a frame, all in one group. For each goal in the session's goal list, the bar gets a number label
 * and a reward bubble. Both are placed at a distance along the bar proportional to the goal's
 * value over the last goal's value. updateMeter advances the model and recolours the labels.
 * setMeterScale and calcMeterScale drive the fill width. getTargetBubbles picks out the bubbles
 * whose goals the model lists as achieved. meterTexts and bubbles are filled in goal-list order,
 * so updateMeter reads labels by the same index.
 */
package com.quatera.school.scene.event.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.api.event.model.Goal;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.event.EventScene;
import com.quatera.school.scene.event.model.EventModel;
import com.quatera.school.scene.title.BoldEdgingTextObject;

public class EventMeter extends AbstractComponent {

	private static final int FONT_SIZE = 25;
	/**
	 * Vertical offsets from the bar for bubbles and for number labels; bubbles sit higher.
	 */
	private static final float TARGET_BUBBLE_OFFSET_Y = 58;
	private static final float TARGET_TEXT_OFFSET_Y = 32;
	private final EventModel model;

	private AtlasImage base;
	private AtlasImage meter;
	private final Array<Disposable> disposables = new Array<>();
	/**
	 * Holds one label per goal, in goal-list order, and updateMeter indexes it in step with
	 * goalList.
	 */
	private final Array<BoldEdgingTextObject> meterTexts = new Array<>(5);
	private final Group meterGroup = new Group();
	private BoldEdgingTextObject toZero;
	private final Array<Bubble> bubbles = new Array<>(true, 5, Bubble.class);

	private final RootStage rootStage;
	private final EventScene scene;

	public EventMeter(RootStage rootStage, EventScene scene) {
		this.rootStage = rootStage;
		this.scene = scene;
		this.model = scene.model;
	}

	@Override
	public void init() {
		final TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
		base = new AtlasImage(atlas.findRegion("event_meter", 2));
		meterGroup.addActor(base);
		setSize(base.getWidth(), base.getHeight());
		meterGroup.setSize(base.getWidth(), base.getWidth());
		PositionUtil.setCenter(base, 0, 0);
		meter = new AtlasImage(atlas.findRegion("event_meter", 3));
		meterGroup.addActor(meter);
		// The fill is anchored on the left, so changing only its x scale grows it rightward from
		// the start of the bar.
		meter.setScaleX(this.calcMeterScale(model.getCurrentProgress()));
		PositionUtil.setAnchor(meter, 8, 2, 0);
		final AtlasImage frame = new AtlasImage(atlas.findRegion("event_meter", 1));
		meterGroup.addActor(frame);
		PositionUtil.setCenter(frame, 0, 0);

		addActor(meterGroup);
		PositionUtil.setCenter(meterGroup, 0, 0);

		{
			toZero = new BoldEdgingTextObject(rootStage, 64, 32);
			disposables.add(toZero);
			// The "0" label stays in the basic text colour only while progress is zero and turns
			// gray after that.
			final Color color = model.getCurrentProgress() > 0 ? Color.GRAY : ColorConstants.TEXT_BASIC;
			toZero.setText("0", (float) FONT_SIZE, 0, color, -1);
			toZero.setEdgeColor(Color.WHITE);
			addActor(toZero);
			PositionUtil.setAnchor(toZero, 12, -toZero.getWidth() / 2, TARGET_TEXT_OFFSET_Y);
		}

		//イベントの目標値
		final int eventTarget = model.getLastGoal().goal;

		for (Goal goal : rootStage.gameData.sessionData.eventData.goalList) {

			final BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 64, 32);
			disposables.add(text);
			addActor(text);
			// A goal of 50 against a last goal of 200 sits at a quarter of the base width.
			final float posX = base.getWidth() * ((float) goal.goal / eventTarget);

			final Color color = model.getGoalTextColor(goal);
			text.setEdgeColor(Color.WHITE);
			text.setText(Integer.toString(goal.goal), (float) FONT_SIZE, 0, color, -1);
			meterTexts.add(text);

			PositionUtil.setAnchor(text, 12, posX - text.getWidth() / 2, TARGET_TEXT_OFFSET_Y);

			final Bubble bubble = new Bubble(goal);
			bubble.setScale(0.8f);
			addActor(bubble);
			bubbles.add(bubble);
			// Each bubble's opacity comes from the model for its goal.
			bubble.getColor().a = model.getBubbleAlphaValue(goal);
			PositionUtil.setAnchor(bubble, 12, posX - 10, TARGET_BUBBLE_OFFSET_Y);
		}
	}

	/**
	 * Full scale stretches the fill to the base width minus 5. With a base of 400 and a fill of
	 * 10, that is 39.5; progress 50 of 200 gives 9.875, and progress above the last goal is capped
	 * at 39.5.
	 */
	public float calcMeterScale(final int progress) {
		final float scaleX = base.getWidth() - 5;
		final float meterScale = scaleX / meter.getWidth();
		return Math.min(meterScale, (float) progress / model.getLastGoal().goal * meterScale);
	}

	/**
	 * The model must advance before the colours are read. This only recolours the labels; the fill
	 * width changes through setMeterScale.
	 */
	public void updateMeter() {
		model.progress();
		final Color color = model.getCurrentProgress() > 0 ? Color.GRAY : ColorConstants.TEXT_BASIC;
		toZero.setColor(color);
		final Goal[] goalList = rootStage.gameData.sessionData.eventData.goalList;
		for (int i = 0; i < goalList.length; i++) {
			// Index i matches because init added one label per goal from the same list; a longer
			// goal list after init would run past meterTexts.
			final BoldEdgingTextObject text = meterTexts.get(i);
			if (text != null) {
				text.setColor(model.getGoalTextColor(goalList[i]));
				text.setEdgeColor(Color.WHITE);
			}
		}
	}

	@Override
	public void dispose() {
		for (Disposable d : disposables) {
			d.dispose();
		}
	}

	public Actor getMeter() {
		return meterGroup;
	}

	/**
	 * Keeps bubble order and adds a bubble once for every achieved goal with an equal goal value,
	 * matched by value rather than by object.
	 */
	public Array<Group> getTargetBubbles() {
		final Array<Group> result = new Array<>(true, bubbles.size, Group.class);
		for (Bubble bubble : bubbles) {
			for (Goal goal : model.achievedGoals) {
				if (bubble.goal.goal == goal.goal) {
					result.add(bubble);
				}
			}
		}
		return result;
	}

	public void setMeterScale(final float meterScale) {
		meter.setScaleX(meterScale);
	}

	private class Bubble extends AbstractComponent {
		private final Goal goal;

		public Bubble(Goal goal) {
			this.goal = goal;
		}

		@Override
		public void init() {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EMO, TextureAtlas.class);
			final AtlasImage base = new AtlasImage(atlas.findRegion("emo_icon_base"));
			base.setScale(0.95f);
			setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
			addActor(base);
			PositionUtil.setCenter(base, 0, 0);

			float rewardIconOffsetY = 0;
			// Types 2 and 7 draw no number; the other types put their value under the icon.
			if (goal.rewardType != 2 && goal.rewardType != 7) {
				// shrink the font until the value fits
				int fontSize = 32;
				final BoldEdgingTextObject rewardValue = new BoldEdgingTextObject(rootStage, 128, 32);
				disposables.add(rewardValue);
				addActor(rewardValue);
				String text = Integer.toString(goal.rewardValue);
				int[] widths = rewardValue.setText(text, fontSize, 0, ColorConstants.TEXT_BASIC, -1);
				int w = widths[0];
				// The label must fit within 60% of its 128 width, about 77 pixels, and it shrinks
				// one font step at a time until it does or the size reaches 0.
				while (w > rewardValue.getWidth() * 0.6f) {
					if (--fontSize <= 0) break;
					int[] widths2 = rewardValue.setText(text, fontSize, 0, ColorConstants.TEXT_BASIC, -1);
					w = widths2[0];
				}
				rewardValue.setEdgeColor(Color.WHITE);
				rewardValue.setScale(0.75f);
				// The label's scaled height raises the icon so that the two do not overlap.
				rewardIconOffsetY = rewardValue.getHeight() * rewardValue.getScaleY();
				PositionUtil.setAnchor(rewardValue, 4, 0, 10);
			}

			final Actor rewardImg = scene.getRewardIcon(goal);
			switch (goal.rewardType) {
				case 0:
				case 1:
					rewardImg.setScale(0.5f);
					addActor(rewardImg);
					PositionUtil.setAnchor(rewardImg, 4, -2, rewardIconOffsetY + 10);
					break;
				case 2:
					// Scales the icon to 110% of the unscaled base height, on top of its existing
					// scale.
					final float scale = base.getHeight() * 1.1f / rewardImg.getHeight();
					rewardImg.setScale(rewardImg.getScaleX() * scale, rewardImg.getScaleY() * scale);
					addActor(rewardImg);
					PositionUtil.setAnchor(rewardImg, 4, 0, 15);
					break;
				case 3:
					// Replaces any existing scale with one that fits the icon's longest side to
					// 70% of the base height.
					rewardImg.setScale(EventMeter.this.fitScale(rewardImg.getWidth(), rewardImg.getHeight(), base.getHeight()));
					addActor(rewardImg);
					PositionUtil.setAnchor(rewardImg, 4, 0, rewardIconOffsetY + 10);
					break;
				case 7:
					final float iconScale = base.getHeight() * 1.1f / rewardImg.getHeight();
					rewardImg.setScale(rewardImg.getScaleX() * iconScale, rewardImg.getScaleY() * iconScale);
					addActor(rewardImg);
					PositionUtil.setCenter(rewardImg, 0, 0);
					// The icon is created for every type but is added only for types 0, 1, 2, 3
					// and 7.
					break;
			}
		}


	}

	/**
	 * A 100x80 image with a destSize of 100 gives 0.7, so its longest side becomes 70.
	 */
	private float fitScale(float imgWidth, float imgHeight, float destSize) {
		if (imgWidth > imgHeight) {
			return destSize * 0.7f / imgWidth;
		} else {
			return destSize * 0.7f / imgHeight;
		}
	}
}
