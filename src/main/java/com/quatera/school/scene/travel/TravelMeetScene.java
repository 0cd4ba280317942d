/*
 * Shows a travel encounter inside a dialog: the team walks in over a background illustration, and
 * the walk's completion callback drives the rest of the sequence. The encountered character
 * switches to a smiling image and an intimacy heart plays the progress gain. The heart's callback
 * hides it and opens a talk balloon with the character's name and line. Only when that text
 * finishes does the full-size touch area get the listener that closes the scene. A new encounter
 * adds a delayed exclamation, and a complete encounter hides the close button, refuses back and
 * dims the area behind the character.
 */
package com.quatera.school.scene.travel;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.EmoObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.IntimacyHeart;
import com.quatera.school.component.TalkBalloon;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.AnimationCharaHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.travel.layout.TravelDialog;
import com.quatera.school.scene.travel.model.TravelMeetModel;

public class TravelMeetScene extends SceneObject {
	private final TravelDialog dialog;
	private final EncounteredChara encountered;
	private final TravelMeetModel model;
	/**
	 * Emotion type ids, used both for the animation lookup and for building the CharaImage.
	 */
	private static final int STANDING = 6;
	private static final int SMILE = 8;
	/**
	 * Sized to the scene and given no listener until the speech text has finished, so taps before
	 * then do not close the scene.
	 */
	private final Actor touchArea = new Actor();

	public TravelMeetScene(RootStage rootStage, TravelMeetModel model) {
		super(rootStage);
		this.model = model;

		dialog = new TravelDialog(rootStage, model.explore, model.team);
		autoDisposables.add(dialog);

		// Must come after the model is assigned, because the EncounteredChara constructor reads
		// model.reward.meet.
		encountered = new EncounteredChara();
	}

	@Override
	protected void init(Group group) {
		group.addActor(dialog);
		PositionUtil.setCenter(dialog, 0, 0);

		// Blocks until queued assets are loaded, so the atlas lookup on the next line finds the
		// travel atlas.
		rootStage.assetManager.finishLoading();
		final TextureAtlas ta = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
		AtlasImage bg = new AtlasImage(ta.findRegion("travel_illust_back0", 1));
		bg.setScale(0.7f);
		dialog.addActor(bg);
		// Uses the same anchor and offsets as the character group below, so the character stands
		// on this illustration.
		PositionUtil.setAnchor(bg, Align.bottomRight, -170, 62);

		dialog.walkIn(300, 2.5f, new Runnable() {
			@Override
			public void run() {
				onCharacterStop();
			}
		});

		dialog.addActor(encountered);
		PositionUtil.setAnchor(encountered, Align.bottomRight, -170, 62);
		if (model.isNew()) {
			// Only new encounters get the exclamation, one second after the scene starts.
			encountered.addAction(Actions.delay(1f, Actions.run(new Runnable() {
				@Override
				public void run() {
					encountered.showEmo();
				}
			})));
		}

		// Added after the background and character, so it lies above them; the close button added
		// later lies above it.
		dialog.addActor(touchArea);
		touchArea.setSize(getWidth(), getHeight());
		PositionUtil.setCenter(touchArea, 0, 0);

		if (!model.isComplete()) {
			CloseButton closeButton = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					closeScene();
				}
			};
			closeButton.setScale(closeButton.getScaleX() * 0.79f);
			dialog.addActor(closeButton);
			PositionUtil.setAnchor(closeButton, Align.topRight, 15, 15);
		}
	}

	/**
	 * Once the encounter is complete, back is refused and the scene can only be closed by tapping
	 * after the speech.
	 */
	@Override
	protected boolean onBack() {
		if (model.isComplete()) return false;
		return super.onBack();
	}

	/**
	 * Runs when the walk-in finishes; the complete effect is set up before the heart becomes
	 * visible.
	 */
	private void onCharacterStop() {
		if (model.isComplete()) {
			onStartCompleteEffect();
		}
		encountered.showHeart();
	}

	/**
	 * The mask is inserted just before the character in the same parent, so it draws over the
	 * background but under the character and heart. Its size is divided by WIDE_SCALE to fill the
	 * scene in the dialog's units.
	 */
	private void onStartCompleteEffect() {
		FillRectObject mask = new FillRectObject(0, 0, 0, 0.2f);
		mask.setSize(getWidth() / RootStage.WIDE_SCALE, getHeight() / RootStage.WIDE_SCALE);
		encountered.getParent().addActorBefore(encountered, mask);
		PositionUtil.setCenter(mask, 0, 0);

		// Combined with the 0.4 factor from the constructor, the heart ends at 0.48 of its base
		// scale.
		encountered.heart.setScale(encountered.heart.getScaleX() * 1.2f);
	}

	@Override
	protected void dispose() {}

	/**
	 * Touch is disabled, so taps pass through the character to the touch area.
	 */
	private class EncounteredChara extends Group {
		private final IntimacyHeart heart;
		private CharaImage image;

		private EncounteredChara() {
			heart = new IntimacyHeart(rootStage, model.reward.meet);
			setSize(100, 200);
			setTouchable(Touchable.disabled);
			// With no standing animation, no image is shown until showHeart creates the smiling
			// one.
			if (AnimationCharaHolder.INSTANCE.findAnimation(model.reward.meet.id, STANDING) == null) {
				image = null;
			} else {
				changeCharaImage(STANDING);
			}

			autoDisposables.add(heart);
			heart.setVisible(false);
			heart.setScale(heart.getScaleX() * 0.4f);
			addActor(heart);
			PositionUtil.setAnchor(heart, Align.bottom, -140, 150);
		}

		/**
		 * Removes the previous image first, so the group holds at most one character image.
		 */
		private void changeCharaImage(int emotionType) {
			if (image != null) image.remove();
			image = new CharaImage(rootStage.assetManager, model.reward.meet, emotionType);
			image.setScale(0.73170733f);
			addActor(image);
			PositionUtil.setAnchor(image, Align.bottom, 0, 0);
		}

		private void showHeart() {
			changeCharaImage(SMILE);
			heart.setVisible(true);
			if (model.isEventChara()) {
				// Event characters pass two values, the normal progress amount and then the event
				// progress amount.
				Array<Integer> progressValues = Array.with(model.reward.progressAmount, model.reward.progressAmountEvent);
				heart.startEventEffect(progressValues, new Runnable() {
					@Override
					public void run() {
						showSpeech();
					}
				});
			} else {
				heart.startEffect(model.reward.progressAmount, new Runnable() {
					@Override
					public void run() {
						showSpeech();
					}
				});
			}
		}

		private void showSpeech() {
			heart.setVisible(false);
			final TalkBalloon balloon = new TalkBalloon(rootStage);
			autoDisposables.add(balloon);

			balloon.setScale(RootStage.WIDE_SCALE * 0.8f);
			addActor(balloon);
			balloon.setFlip(true);
			PositionUtil.setAnchor(balloon, Align.bottomRight, -30, 170);
			balloon.show(new Runnable() {
				@Override
				public void run() {
					String name = model.reward.meet.getName(rootStage.gameData.sessionData.lang);
					String message = model.getSpeechText();
					balloon.showTalkText(name, message, new Runnable() {
						@Override
						public void run() {
							// Closing is enabled only after the full line has been shown.
							touchArea.addListener(closeListener);
						}
					});
				}
			});
		}

		private void showEmo() {
			EmoObject exclamation = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
			addActor(exclamation);
			exclamation.setScale(exclamation.getScaleX() * 0.56f);
			PositionUtil.setAnchor(exclamation, Align.center, 100, 50);
			// Bounces up 50 units in 0.3 s, holds for 1 s, then fades out over 0.3 s.
			exclamation.addAction(Actions.sequence(
					Actions.moveBy(0, 50, 0.3f, Interpolation.bounceOut),
					Actions.delay(1f),
					Actions.fadeOut(0.3f, Interpolation.fade))
			);
			rootStage.seManager.play("se/surprise1.wav");
		}
	}

	/**
	 * Reacts only to pointer 0, so extra fingers in a multi-touch do not close the scene.
	 */
	private final ClickListener closeListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (event.getPointer() > 0) return;
			closeScene();
		}
	};
}
