/*
 * Shows a credits page by opening a platform web view for the session language's credits URL, then
 * layering a full-screen fill, a white panel and a top bar with a localized title and a close
 * button. Sizes scale with a fit factor taken from the game height. Closing removes the web view
 * before the base scene closes.
 */
package com.quatera.school.scene.credit;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;

public class CreditScene extends SceneObject {
	public static final int TOPBAR_BASE_HEIGHT = 40;
	private Environment.WebView webView;

	public CreditScene(RootStage rootStage) {
		super(rootStage, false);
	}

	@Override
	protected void init(Group window) {
		// The web view is kept in a field because closeScene must remove it, and it is made
		// visible as soon as the scene is built.
		webView = rootStage.environment
				.getWebViewForCredit(Url.getCreditsUrl(rootStage.gameData.sessionData.lang));
		webView.setVisible(true);
		FillRectObject screen = new FillRectObject(0.3019608f, 0.4627451f, 0.09803922f, 1.0f);
		screen.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		window.addActor(screen);
		PositionUtil.setCenter(screen, 0, 0);

		FillRectObject bg = new FillRectObject(1f, 1f, 1f, 1f);
		// The white panel leaves exactly the top bar's height uncovered at the top; if GAME_HEIGHT
		// were 640, the fit scale would be 2 and the bar 80 tall.
		bg.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - getTopbarHeight());
		window.addActor(bg);
		PositionUtil.setAnchor(bg, Align.bottomLeft, 0, 0);

		Group topbar = new Group();
		topbar.setSize(RootStage.GAME_WIDTH, getTopbarHeight());
		{
			final String message = LocalizeHolder.INSTANCE.getText("op_text8");
			TextObject titleText = new TextObject(rootStage, 256, 64);
			autoDisposables.add(titleText);
			titleText.setScale(getFitScale() / 2);
			titleText.setFont(1);
			titleText.setText(message, 40, 0, Color.WHITE, -1);
			topbar.addActor(titleText);
			PositionUtil.setCenter(titleText, 0, 0);
		}
		window.addActor(topbar);
		PositionUtil.setAnchor(topbar, Align.topRight, 0, 0);

		final Actor closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				CreditScene.this.closeScene();
			}
		};
		topbar.addActor(closeButton);
		// Half the fit scale times 0.37 sets the button size, and it sits inset 20 fit units from
		// the bar's right edge.
		closeButton.setScale(getFitScale() / 2 * 0.37f);
		PositionUtil.setAnchor(closeButton, Align.right, getFitScale() * -20, 0);
	}

	public static float getTopbarHeight() {
		return getFitScale() * TOPBAR_BASE_HEIGHT;
	}

	private static float getFitScale() {
		return RootStage.GAME_HEIGHT / 320.0f;
	}

	@Override
	public void closeScene() {
		// The web view is removed before the base close, so it does not stay on screen after the
		// scene is gone.
		webView.remove();
		super.closeScene();
	}

	@Override
	protected void dispose() {
	}
}
