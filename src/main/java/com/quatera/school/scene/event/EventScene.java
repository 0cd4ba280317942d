/*
 * Builds an event popup. It loads the event atlas, then draws the window frame, a downloaded
 * banner (or a bundled default chosen by language), the description and the end date. Heart events
 * then get text and a character panel; other events get an earned-points badge and a meter. The
 * model's status picks an action sequence, started 0.2 s after init: NONE only fades in;
 * ONLY_PROGRESS also animates the meter, refreshes it and re-enables closing; REWARD dims the
 * screen, lifts the meter, its target bubbles and the points badge above the dim, sparkles each
 * target bubble and opens a ReceiveDialog. While the animation runs, the close button and the back
 * key are blocked.
 */
package com.quatera.school.scene.event;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.api.event.model.Goal;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.component.home.HomeDecoImage;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.EventManager;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.TextureManager;
import com.quatera.school.scene.event.layout.CharaComponent;
import com.quatera.school.scene.event.layout.EventMeter;
import com.quatera.school.scene.event.model.EventModel;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.title.BoldEdgingTextObject;

public class EventScene extends SceneObject {

	/**
	 * Created only for non-heart events; the progress and reward actions read and animate it.
	 */
	private EventMeter meter;
	/**
	 * Holds all popup content; it starts fully transparent and is faded in by the action sequence.
	 */
	private final Group window = new Group();
	private CloseButton closeButton;
	private Actor eventName;
	private EarnedPoints earnedPoints;
	private static final float METER_SCALE = 0.7f;
	private Group effectLayer;
	private FillRectObject fillLayer;
	/**
	 * Set while the progress or reward animation runs, so that onBack does not delegate; only
	 * afterAction clears it.
	 */
	private boolean killBack = false;
	public final EventModel model;
	public final FarmScene farmScene;

	public EventScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		// The default callback shows the farm menu badge when a collection is bought and does
		// nothing on finish; this constructor passes 0 points to the model.
		EventManager.EventCallback callback = new EventManager.EventCallback() {
			@Override
			public void setCollectionPurchased() {
				farmScene.iconLayer.showMenuBadge(true);
			}

			@Override
			public void onFinish() {
			}
		};
		this.model = new EventModel(rootStage.gameData, callback, 0);
		this.farmScene = farmScene;
		this.useAnimation = false;
	}

	public EventScene(RootStage rootStage, FarmScene farmScene, EventManager.EventCallback callback, int point) {
		super(rootStage);
		this.model = new EventModel(rootStage.gameData, callback, point);
		this.farmScene = farmScene;
		this.useAnimation = false;
	}

	@Override
	public void onShowAnimationComplete() {
		// Forces the base scene's fill actor to full opacity once the show animation ends.
		fill.getColor().a = 1.0f;
	}

	@Override
	protected void init(Group layer) {
		// finishLoading blocks until the queued event atlas is ready, so the synchronous get calls
		// below can find it.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.EVENT);
		rootStage.assetManager.finishLoading();

		// Mark event as viewed
		EventManager.setEventDisplayed(rootStage.gameData);

		AtlasImage commonPopImage;
		{
			TextureAtlas atlas = rootStage.assetManager.get("image/common_pop_1.txt", TextureAtlas.class);
			commonPopImage = new AtlasImage(atlas.findRegion("common_pop")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			// Multiplies the current scale by 0.75 × 0.58 / 0.49, which is about 0.888.
			commonPopImage.setScale(commonPopImage.getScaleX() * 0.75f * 0.58f / 0.49f);
		}
		// Sizing the window to the scaled frame makes every later anchor and centre offset
		// relative to the visible popup.
		window.setSize(commonPopImage.getWidth() * commonPopImage.getScaleX(), commonPopImage.getHeight() * commonPopImage.getScaleY());

		layer.addActor(window);
		PositionUtil.setCenter(window, 0, -26);

		window.addActor(commonPopImage);
		PositionUtil.setCenter(commonPopImage, 0, 0);

		{
			TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
			AtlasImage window2 = new AtlasImage(atlas.findRegion("event_window"));
			window2.setScale(0.77f, 0.75f);
			window.addActor(window2);
			PositionUtil.setAnchor(window2, Align.center, 10, -0);

			AtlasImage limitBg = new AtlasImage(atlas.findRegion("limiteve_base_under"));
			window.addActor(limitBg);
			limitBg.setColor(1.0f, 1.0f, 1.0f, 0.75f);
			limitBg.setScale(0.75f, 0.9f);
			PositionUtil.setCenter(limitBg, 10, -150);
		}

		{
			Group bannerBase = new Group();
			bannerBase.setSize(window.getWidth() * 0.8f, window.getHeight() * 0.48f);
			window.addActor(bannerBase);
			PositionUtil.setAnchor(bannerBase, Align.top, 0, -60);

			AtlasImage image = new AtlasImage(0, 0);
			final Texture tex = TextureManager.loadBytes(rootStage.gameData.sessionData.eventImage);
			// A decoded banner texture is registered for disposal with the scene. If decoding
			// gives null, the default atlas is loaded synchronously instead; Japanese uses one
			// region and every other language uses the _en region.
			if (tex != null) {
				autoDisposables.add(tex);
				image.updateAtlasRegion(new AtlasRegion(tex, 0, 0, tex.getWidth(), tex.getHeight()));
			} else {
				rootStage.gameData.sessionData.eventImage = null;//念の為リセット
				rootStage.assetManager.load("image/event_banner_default.txt", TextureAtlas.class);
				rootStage.assetManager.finishLoading();
				TextureAtlas atlas = rootStage.assetManager.get("image/event_banner_default.txt", TextureAtlas.class);
				String regionName;
				switch (rootStage.gameData.sessionData.lang) {
					case JA:
						regionName = "event_banner_default";
						break;
					default:
						regionName = "event_banner_default_en";
				}
				image.updateAtlasRegion(atlas.findRegion(regionName));
			}

			// The banner is first fitted to the base's width and then shrunk if too tall. For
			// example, an 800x600 image in a 400x200 base gets scale 0.5 and a height of 300;
			// since that exceeds 200, the scale becomes 0.5 × 200/300 ≈ 0.333, giving about
			// 267x200.
			image.setScale(bannerBase.getWidth() / image.getWidth());
			if (image.getHeight() * image.getScaleY() > bannerBase.getHeight()) {
				image.setScale(image.getScaleY() * (bannerBase.getHeight() / (image.getHeight() * image.getScaleY())));
			}

			bannerBase.addActor(image);
			PositionUtil.setAnchor(image, Align.center, 0, 0);

			BoldEdgingTextObject description = new BoldEdgingTextObject(rootStage, 1024, 128);
			autoDisposables.add(description);
			description.setFont(1);
			description.setEdgeColor(Color.WHITE);
			// The description wraps at 95% of the scaled banner width and is placed 35 units below
			// the base's vertical middle.
			description.setText(model.getEventDescription(), 21, Align.center, ColorConstants.TEXT_BASIC, (int) (image.getWidth() * image.getScaleX() * 0.95f));
			bannerBase.addActor(description);
			PositionUtil.setAnchor(description, Align.top, 0, -bannerBase.getHeight() / 2 - 35);
		}
		{
			BoldEdgingTextObject text = new BoldEdgingTextObject(rootStage, 512, 64);
			autoDisposables.add(text);
			text.setFont(1);
			text.setEdgeColor(Color.WHITE);
			text.setText(model.getEventEndDate(rootStage.environment.getTimeZone()), 22, 0, ColorConstants.TEXT_BASIC, -1);
			window.addActor(text);
			PositionUtil.setCenter(text, 0, -65);
		}


		// eventName points at the left text for heart events and at the points badge otherwise;
		// REWARD later moves it into the effect layer.
		if (model.isHeartEvent()) {
			BoldEdgingTextObject leftText = new BoldEdgingTextObject(rootStage, 128, 64);
			autoDisposables.add(leftText);
			eventName = leftText;
			leftText.setFont(1);
			leftText.setEdgeColor(Color.WHITE);
			leftText.setText(model.getLeftText(), 20, 0, ColorConstants.TEXT_BASIC, -1);
			window.addActor(leftText);
			PositionUtil.setAnchor(leftText, Align.bottomLeft, 80, 65);

			BoldEdgingTextObject rightText = new BoldEdgingTextObject(rootStage, 128, 32);
			autoDisposables.add(rightText);
			rightText.setFont(1);
			rightText.setEdgeColor(Color.WHITE);
			rightText.setText(model.getHeartUpEventText(), 18, 0, ColorConstants.TEXT_BASIC, -1);
			window.addActor(rightText);
			PositionUtil.setAnchor(rightText, Align.bottomLeft, 80, 47);
		} else {
			earnedPoints = new EarnedPoints();
			window.addActor(earnedPoints);
			eventName = earnedPoints;
			PositionUtil.setAnchor(eventName, Align.bottomLeft, 80, 60);
		}

		if (model.isHeartEvent()) {
			CharaComponent charaComponent = new CharaComponent(rootStage, model);
			autoDisposables.add(charaComponent);
			window.addActor(charaComponent);
			PositionUtil.setAnchor(charaComponent, Align.bottomRight, -85, 30);
		} else {
			meter = new EventMeter(rootStage, this);
			autoDisposables.add(meter);
			meter.setScale(METER_SCALE);
			window.addActor(meter);
			PositionUtil.setAnchor(meter, Align.bottom, 70, 60);
		}

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				EventScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);

		// The dim and effect layers exist only for REWARD. They are added after the window, so
		// they draw above it, and the dim stays hidden until setupLayerAction runs. The dim's size
		// divides the parent's size by WIDE_SCALE, while the effect layer uses the parent's size
		// as is.
		if (model.status == EventModel.Status.REWARD) {
			fillLayer = new FillRectObject(0.0f, 0.0f, 0.0f, 0.5f);
			fillLayer.setSize((getParent().getWidth()) / RootStage.WIDE_SCALE,
					(getParent().getHeight()) / RootStage.WIDE_SCALE);
			layer.addActor(fillLayer);
			PositionUtil.setCenter(fillLayer, 0, 0);
			fillLayer.setVisible(false);

			effectLayer = new Group();
			effectLayer.setSize(getParent().getWidth(), getParent().getHeight());
			layer.addActor(effectLayer);
			PositionUtil.setCenter(effectLayer, 0, 0);
		}

		// The order of these steps matters: the meter must grow before updateMeterAction refreshes
		// it, and the reward sparkles follow the refresh. Only ONLY_PROGRESS ends with
		// afterAction.
		SequenceAction seq = new SequenceAction();
		switch (model.status) {
			case NONE: {
				seq.addAction(fadeInAction());
				break;
			}
			case ONLY_PROGRESS: {
				closeButton.setTouchable(Touchable.disabled);
				killBack = true;
				seq.addAction(fadeInAction());
				seq.addAction(Actions.delay(1.5f));
				seq.addAction(increaseMeterAction());
				seq.addAction(updateMeterAction());
				seq.addAction(afterAction());
				break;
			}
			case REWARD: {
				closeButton.setTouchable(Touchable.disabled);
				killBack = true;
				seq.addAction(fadeInAction());
				seq.addAction(setupLayerAction());
				seq.addAction(increaseMeterAction());
				seq.addAction(updateMeterAction());
				// Adds one sparkle step per target bubble, with a 0.1 s gap between them; the
				// bubble list is read once, here, during init.
				for (Group bubble : meter.getTargetBubbles()) {
					seq.addAction(getRewardAction(bubble));
					seq.addAction(Actions.delay(0.1f));
				}
				seq.addAction(showDialogAction());
				break;
			}
		}

		// The window starts transparent so that fadeInAction can reveal it; the sequence is queued
		// on the scene only after a 0.2 s delay.
		window.setColor(new Color(1, 1, 1, 0));
		addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
			@Override
			public void run() {
				addAction(seq);
			}
		})));
	}

	private Action fadeInAction() {
		// Actions.addAction hands the fade to the window and finishes at once, so the sequence
		// does not wait the 0.3 s and moves straight on.
		return Actions.addAction(Actions.fadeIn(0.3f, Interpolation.fade), window);
	}

	private Action setupLayerAction() {
		return Actions.delay(1.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				fillLayer.setVisible(true);
				foregroundTarget(meter.getMeter(), METER_SCALE);
				for (Group bubble : meter.getTargetBubbles()) {
					foregroundTarget(bubble, METER_SCALE);
				}
				foregroundTarget(eventName, 1.0f);
			}
		}));
	}

	private Action increaseMeterAction() {
		// Both ends are computed when the sequence is built: the meter scale for the current
		// progress, and for the current progress plus model.point.
		final float start = meter.calcMeterScale(model.getCurrentProgress());
		final float end = meter.calcMeterScale(model.getCurrentProgress() + model.point);
		// The forever repeat runs the runnable once per frame. Each run adds 0.05 to the scale,
		// clamps it at end and finishes the repeat once end is reached, so going from 0.2 to 0.35
		// takes about three frames. If start is already at or above end, the first frame sets end
		// and stops. The heart sound plays only on the first frame.
		final RepeatAction repeat = new RepeatAction();
		repeat.setCount(RepeatAction.FOREVER);
		repeat.setAction(Actions.run(new Runnable() {
			public float scale = start;
			public boolean sePlayed = false;

			@Override
			public void run() {
				if (!sePlayed) {
					rootStage.seManager.play("se/heart.mp3");
					sePlayed = true;
				}
				scale += 0.05f;
				meter.setMeterScale(Math.min(end, scale));
				if (scale >= end) {
					repeat.finish();
				}
			}
		}));
		return repeat;
	}

	private Action updateMeterAction() {
		// After half a second, the meter and the points label are both re-read from the model, so
		// they show the new progress.
		return Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				meter.updateMeter();
				earnedPoints.update();
			}
		}));
	}

	/**
	 * The sparkle is created when the action is built. The bubble's nudge of 10 units to the right
	 * and its scale to 1.01 over 0.5 s are handed to the bubble, so this parallel action ends at
	 * once after playing the hit sound and centring the sparkle on the bubble. The following 0.1 s
	 * delay is what spaces out the bubbles.
	 */
	private Action getRewardAction(final Group bubble) {
		final KiraKiraEffectObject kiraEffect = new KiraKiraEffectObject(rootStage);
		kiraEffect.setScale(0.3f);
		return Actions.parallel(
				Actions.addAction(Actions.moveBy(10, 0, 0.5f, Interpolation.fade), bubble),
				Actions.addAction(Actions.scaleTo(1.01f, 1.01f, 0.5f, Interpolation.fade), bubble),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						rootStage.seManager.play("se/hit.wav");
						bubble.addActor(kiraEffect);
						PositionUtil.setAnchor(kiraEffect, Align.center, 0, 0);
					}
				})
		);
	}

	private Action showDialogAction() {
		return Actions.delay(1.8f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// Passes the model's achieved goals to the dialog and shows it on top of this
				// scene.
				new ReceiveDialog(rootStage, EventScene.this, model.achievedGoals).showScene(EventScene.this);
			}
		}));
	}

	private Action afterAction() {
		// Re-enables the close button and the back key 0.3 s after the meter refresh.
		return Actions.delay(0.3f, Actions.run(new Runnable() {
			@Override
			public void run() {
				closeButton.setTouchable(Touchable.enabled);
				killBack = false;
			}
		}));
	}

	private void foregroundTarget(final Actor target, final float scale) {
		// The target's bottom-centre is converted from stage coordinates into the effect layer
		// before reparenting, so the actor keeps its on-screen place while drawing above the dim.
		// A bottom origin makes later scaling grow upward.
		final Vector2 pos = target.localToStageCoordinates(new Vector2(target.getWidth() / 2, 0));
		effectLayer.stageToLocalCoordinates(pos);
		target.setScale(scale);
		effectLayer.addActor(target);
		target.setPosition(pos.x, pos.y, Align.bottom);
		target.setOrigin(Align.bottom);
	}

	@Override
	public void dispose() {
		// The default banner atlas is loaded only when the downloaded image fails, so unloading it
		// is guarded by isLoaded.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.EVENT);
		if (rootStage.assetManager.isLoaded("image/event_banner_default.txt")) {
			rootStage.assetManager.unload("image/event_banner_default.txt");
		}
	}

	@Override
	public boolean onBack() {
		// While the animation runs, this returns false without calling the base back handling.
		if (killBack) {
			return false;
		}
		return super.onBack();
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// After closing, the farm shop badge is refreshed with the number of new decos.
		farmScene.iconLayer.showShopBadge(rootStage.gameData.userData.new_decos.size());
	}

	/**
	 * Chooses the icon by rewardType. Type 2 gives a deco scaled by 6 / SCALE, and type 7 gives an
	 * unscaled home deco; both get a half-transparent black copy offset by (5, -5) behind them.
	 * Any other type gives an atlas region drawn with a drop shadow. Any exception yields an empty
	 * Actor, so the caller always receives one.
	 */
	public Actor getRewardIcon(Goal goal) {
		try {
			if (goal.rewardType == 2) {
				Group group = new Group();
				Actor image = DecoImage.create(rootStage.assetManager, model.getItemId(goal));
				group.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
				group.addActor(image);
				group.setScale(6.0f / TextureAtlasConstants.SCALE);
				PositionUtil.setCenter(image, 0, 0);

				// shadow copy drawn behind the icon
				Actor copyImage = DecoImage.create(rootStage.assetManager, model.getItemId(goal));
				copyImage.setColor(0f, 0f, 0f, 0.5f);
				group.addActorBefore(image, copyImage);
				PositionUtil.setCenter(copyImage, 5, -5);
				return group;
			} else if (goal.rewardType == 7) {
				Group group = new Group();
				HomeDecoImage image = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.getItemId(goal));
				group.setSize(image.getWidth(), image.getHeight());
				group.addActor(image);
				PositionUtil.setCenter(image, 0, 0);

				HomeDecoImage copyImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.getItemId(goal));
				copyImage.setColor(0f, 0f, 0f, 0.5f);
				group.addActorBefore(image, copyImage);
				PositionUtil.setCenter(copyImage, 5, -5);
				return group;
			} else {
				TextureAtlas atlas = rootStage.assetManager.get(model.getAtlasName(goal), TextureAtlas.class);
				return new AtlasImage(atlas.findRegion(model.getRegionName(goal))) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
						super.draw(batch, parentAlpha);
					}
				};
			}
		} catch (Exception e) {
			return new Actor();
		}
	}

	private class EarnedPoints extends AbstractComponent {
		/**
		 * Built together with the component; init lays the label out and update() rewrites its
		 * text.
		 */
		private final EdgingTextObject points = new BoldEdgingTextObject(EventScene.this.rootStage, 256, 32);
		private boolean inited = false;

		@Override
		public void init() {
			// The flag makes repeated init calls do nothing, so the children are never added
			// twice.
			if (inited) {
				return;
			}
			TextureAtlas atlas = EventScene.this.rootStage.assetManager.get("image/event.txt", TextureAtlas.class);

			AtlasImage image = new AtlasImage(atlas.findRegion("event_icon", 2));
			image.setScale(image.getScaleX() * 0.67f);
			setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
			addActor(image);
			PositionUtil.setAnchor(image, Align.center, 0, 0);

			BoldEdgingTextObject text = new BoldEdgingTextObject(EventScene.this.rootStage, 128, 32);
			EventScene.this.autoDisposables.add(text);
			addActor(text);
			text.setFont(1);
			text.setEdgeColor(Color.WHITE);
			text.setColor(new Color(0.6784314f, 0.07450981f, 0.12156863f, 1f));
			PositionUtil.setAnchor(text, Align.top, 30, 4);
			text.setText(LocalizeHolder.INSTANCE.getText("limited_event15"), 18, 0, -1);

			// points is registered for disposal with the scene as well.
			EventScene.this.autoDisposables.add(points);
			addActor(points);
			points.setFont(2);
			points.setColor(new Color(0.6784314f, 0.07450981f, 0.12156863f, 1f));
			points.setEdgeColor(Color.WHITE);
			// Shows the current progress as it is at init; update() re-reads it after the meter
			// animation.
			String text2 = Integer.toString(model.getCurrentProgress());
			points.setText(text2, 24, 0, -1);
			PositionUtil.setAnchor(points, Align.bottomLeft, -30, 12);

			inited = true;
		}

		public void update() {
			String text = Integer.toString(model.getCurrentProgress());
			points.setText(text, 24, 0, -1);
		}
	}
}
