/*
 * A button that follows the platform game-service login state and either opens achievements or
 * starts a login. init builds two caption groups, one per login state, plus an icon, and shows
 * only the group that matches the cached login flag. An action that repeats forever polls the
 * service each frame and swaps the visible group when the state changes. A click while logged out
 * shows the loading layer, waits 0.5 s, then calls logIn with the shared listener, whose callbacks
 * hide the loading layer on the game thread. Every TextObject made in init is kept in
 * autoDisposables and freed in dispose.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PlatformServiceManager;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class PlayGameServiceButton extends CommonButton {
	/**
	 * Gathers the TextObjects created by both init helpers so that dispose can release them; the
	 * array is created unordered.
	 */
	Array<Disposable> autoDisposables = new Array<Disposable>(false, 8, Disposable.class);

	private final PlatformServiceManager platformServiceManager;

	private final Group notLoginGroup = new Group();
	private final Group loginGroup = new Group();

	private boolean login;

	public PlayGameServiceButton(RootStage rootStage) {
		super(rootStage);
		platformServiceManager = rootStage.environment.getPlatformServiceManager();
		// The flag is read once here and is changed afterwards only by the polling action set up
		// in init, so both groups start with the right visibility.
		login = platformServiceManager.isLogIn();
	}

	@Override
	public void init() {
		super.init();
		imageGroup.addActor(notLoginGroup);
		notLoginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
		PositionUtil.setCenter(notLoginGroup, 0, 0);
		notLoginGroup.setVisible(!login);
		initNotLoginGroup();

		imageGroup.addActor(loginGroup);
		loginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
		PositionUtil.setCenter(loginGroup, 0, 0);
		loginGroup.setVisible(login);
		initLoginGroup();

		TextureAtlas collection1 = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(collection1.findRegion("social_play_game_service"));
		imageGroup.addActor(img);
		img.setScale(0.13f);
		PositionUtil.setAnchor(img, 8, 15, 0);

		addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				// The groups are touched only when the service state differs from the cached flag,
				// so visibility changes once per transition, not every frame.
				if (login != platformServiceManager.isLogIn()) {
					login = !login;
					loginGroup.setVisible(login);
					notLoginGroup.setVisible(!login);
				}
			}
		})));
	}

	private void initLoginGroup() {
		final TextObject to8 = new TextObject(rootStage, 256, 64);
		loginGroup.addActor(to8);
		autoDisposables.add(to8);
		to8.setFont(2);
		to8.setText(LocalizeHolder.INSTANCE.getText("s_top_text8", ""), 21, 0, Color.WHITE, -1);
		PositionUtil.setCenter(to8, 24, 12);

		final TextObject to11 = new TextObject(rootStage, 256, 64);
		loginGroup.addActor(to11);
		autoDisposables.add(to11);
		to11.setFont(1);
		to11.setText(LocalizeHolder.INSTANCE.getText("s_top_text11", ""), 21, 0, Color.WHITE, -1);
		to11.setScale(to11.getScaleX());
		PositionUtil.setCenter(to11, 24, -15);
	}

	private void initNotLoginGroup() {
		final TextObject to8 = new TextObject(rootStage, 256, 64);
		notLoginGroup.addActor(to8);
		autoDisposables.add(to8);
		to8.setFont(2);
		to8.setText(LocalizeHolder.INSTANCE.getText("s_top_text8", ""), 21, 0, Color.WHITE, -1);
		PositionUtil.setCenter(to8, 24, 12);

		final TextObject to9 = new TextObject(rootStage, 256, 64);
		notLoginGroup.addActor(to9);
		autoDisposables.add(to9);
		to9.setFont(1);
		to9.setText(LocalizeHolder.INSTANCE.getText("s_top_text9", ""), 21, 0, Color.WHITE, -1);
		to9.setScale(to9.getScaleX());
		PositionUtil.setCenter(to9, 24, -15);
	}

	@Override
	public void onClick() {
		Logger.debug("Google Play Game Service");

		if (login) {
			platformServiceManager.showAchievement();
		} else {
			// Once the loading layer is shown here, it stays up until one of the listener's
			// callbacks hides it, whether login succeeds or fails.
			addAction(Actions.sequence(
					Actions.run(new Runnable() {
						@Override
						public void run() {
							rootStage.loadingLayer.showNoTips();
						}
					}),
					Actions.delay(0.5f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							platformServiceManager.logIn(listener);
						}
					})));
		}
	}

	private final PlatformServiceManager.LogInListener listener = new PlatformServiceManager.LogInListener() {
		@Override
		public void onLogInSucceeded() {
			// Game Loopへ
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					platformServiceManager.achieve();
					rootStage.loadingLayer.setVisible(false);
				}
			});

		}

		@Override
		public void onLogInFailed() {
			// On failure it only hides the loading layer, and the login flag is left for the
			// polling action to update.
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					rootStage.loadingLayer.setVisible(false);
				}
			});

		}
	};

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}
}
