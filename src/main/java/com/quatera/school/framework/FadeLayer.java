/*
 * Full-screen cover and narration overlay for scene changes. Every fade runs as scene2d actions on
 * this component's own alpha, while the colored rectangle inside it supplies the color. fadeOut
 * brings the cover up to opaque and then runs its callback, and fadeIn clears it and then runs its
 * callback, so work done between the two, such as swapping the root scene, is never seen. The
 * inner timing helper chains these steps into title and movie transitions. Narration text fades
 * separately in its own group above the rectangle.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.scene.movie.OpeningMovieScene;
import com.quatera.school.scene.title.BoldEdgingTextObject;
import com.quatera.school.scene.title.TitleScene;

public class FadeLayer extends AbstractComponent {

	public static final Color COLOR_DEFAULT = Color.WHITE;

	private FillRectObject layer;
	public final Group textGroup = new Group();
	private final BoldEdgingTextObject narration;

	public FadeLayer(RootStage rootStage) {
		narration = new BoldEdgingTextObject(rootStage, 1024, 64);
		narration.setFont(1);
	}

	@Override
	public void init() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		addListener(new InputListener());

		layer = new FillRectObject(1, 1, 1, 1);
		layer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		addActor(layer);
		PositionUtil.setCenter(layer, 0, 0);

		textGroup.setSize(getWidth(), getHeight());
		addActor(textGroup);
		// On wide screens the narration sits 20 divided by the wide scale above the center.
		final float y = RootStage.isWideScreen() ? (20.0f / RootStage.WIDE_SCALE) : 0.0f;
		PositionUtil.setCenter(textGroup, 0, y);
		// Stays hidden until a narration action makes it visible.
		textGroup.setVisible(false);

		textGroup.addActor(narration);
		PositionUtil.setCenter(narration, 0, 0);
	}

	/**
	 * r1 runs while the screen is fully covered, and r2 runs only after the cover has faded away,
	 * about 2.6 seconds after the call.
	 */
	public void fade(final Runnable r1, final Runnable r2) {
		addAction(Actions.sequence(fadeOutAction(r1), fadeInAction(0,  r2)));
	}

	public void fadeOut(final Runnable r) {
		addAction(fadeOutAction(r));
	}

	private Action fadeOutAction(final Runnable r) {
		// Starts from transparent and fades to opaque over one second. It then pins alpha at
		// exactly 1, holds for 0.3 seconds and calls r if it is non-null, so r runs about 1.3
		// seconds after the action starts.
		return Actions.sequence(Actions.alpha(0),
				Actions.visible(true),
				Actions.fadeIn(1, Interpolation.fade),
				Actions.alpha(1),
				Actions.delay(0.3f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (r != null) {
							r.run();
						}
					}
				}));
	}

	public void fadeIn(final Runnable r) {
		addAction(fadeInAction(0, r));
	}

	public void fadeIn(final float delay, final Runnable r) {
		addAction(fadeInAction(delay, r));
	}

	private Action fadeInAction(final float delay, final Runnable r) {
		// Alpha is forced to 1 first, so clearing works even if no fade-out ran. After the delay
		// it fades to transparent over one second, then hides the layer so it neither draws nor
		// catches touches.
		return Actions.sequence(
				Actions.delay(delay),
				Actions.alpha(1),
				Actions.visible(true),
				Actions.fadeOut(1, Interpolation.fade),
				Actions.visible(false),
				Actions.delay(0.3f),
				Actions.run(new Runnable() {

					@Override
					public void run() {
						// Restores the default white, so a color set for one transition, such as
						// black for the movie, does not carry into the next.
						layer.setColor(COLOR_DEFAULT);
						if (r != null) {
							r.run();
						}
					}
				}));
	}

	/**
	 * Makes the layer opaque at once without changing its visibility; when r is given, it runs 0.3
	 * seconds later.
	 */
	public void white(final Runnable r) {
		final SequenceAction action = Actions.sequence();
		action.addAction(Actions.alpha(1));
		if (r != null) {
			action.addAction(Actions.delay(0.3f));
			action.addAction(Actions.run(r));
			Actions.sequence();
		}
		addAction(action);
	}

	/**
	 * The returned action does not start here: whoever adds it to an actor starts it, and when it
	 * runs it hands the narration sequence to the text group. The text shows for duration plus one
	 * second, with half a second each for fading in and out, and the group is left visible at
	 * alpha 0.
	 */
	public Action narrateTextAction(final String text, final float duration) {
		// A typed, ordered array, so toArray yields an Action array for the sequence.
		Array<Action> actionArray = Array.of(true, 64, Action.class);
		actionArray.add(Actions.alpha(0.0f));
		actionArray.add(Actions.visible(true));
		actionArray.add(changeTextAction(text));
		actionArray.add(Actions.fadeIn(0.5f, Interpolation.fade));
		actionArray.add(Actions.delay(duration));
		actionArray.add(Actions.fadeOut(0.5f, Interpolation.fade));
		return Actions.addAction(Actions.sequence(actionArray.toArray()), textGroup);
	}

	private Action changeTextAction(final String text) {
		// The text is set when the action runs, after the group is already transparent, not when
		// the action is built.
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				narration.setEdgeColor(Color.WHITE);
				narration.setText(text, 30 * RootStage.WIDE_SCALE, 0, ColorConstants.TEXT_BASIC, -1);
			}
		});
	}

	public void goToTitleScene(final RootStage rootStage) {
		new FadeTimingManager(rootStage).goToTitleScene();
	}

	/**
	 * Each transition gets its own helper, so the frame counter starts at zero.
	 */
	private class FadeTimingManager {

		private static final int FADE_TIMING = 2;

		private final RootStage rootStage;
		private int nAct = 0;

		public FadeTimingManager(RootStage rootStage) {
			this.rootStage = rootStage;
		}

		public void goToTitleScene() {
			// The title scene counts its own act calls and, on the second one, queues the fade-in
			// on its content layer, so the cover lifts only after the new scene has updated.
			final TitleScene nextScene = new TitleScene(rootStage) {
				@Override
				public void act(float delta) {
					super.act(delta);
					nAct++;
					if (nAct == FADE_TIMING) {
						contentLayer.addAction(Actions.run(new Runnable() {
							@Override
							public void run() {
								FadeLayer.this.fadeIn(null);
							}
						}));
					}
				}
			};

			// The scene swap waits until the cover is opaque.
			fadeOut(new Runnable() {
				@Override
				public void run() {
					rootStage.setRootScene(nextScene);
				}
			});
		}

		private void goToMovieScene() {
			final OpeningMovieScene movieScene = new OpeningMovieScene(rootStage);
			// Black cover for the movie; fadeInAction resets it to white when its fade finishes.
			layer.setColor(Color.BLACK);
			rootStage.fadeLayer.fade(new Runnable() {

				@Override
				public void run() {
					rootStage.setRootScene(movieScene);
				}
			}, new Runnable() {
				@Override
				public void run() {
					movieScene.playMovie();
				}
			});
		}

	}

	public void goToMovieScene(final RootStage rootStage) {
		new FadeTimingManager(rootStage).goToMovieScene();
	}

	/**
	 * The color lasts until the next fade-in finishes and resets it to COLOR_DEFAULT.
	 */
	public void setLayerColor(final Color toColor) {
		this.layer.setColor(toColor);
	}
}
