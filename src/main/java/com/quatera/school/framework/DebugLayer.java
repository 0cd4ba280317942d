/*
 * Overlay layer that shows the frame rate and memory figures, refreshed every two seconds. It
 * appears only in debug-mode packages and only when bit 0 of the stage's debugMode is set.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.BitmapTextObject;

public class DebugLayer extends Group implements Disposable {

	private final RootStage rootStage;
	private BitmapTextObject textObject;

	public DebugLayer(final RootStage rootStage) {
		this.rootStage = rootStage;
		// Created in every package so dispose always has something to free; in non-debug packages
		// the constructor returns here, leaving the layer empty.
		textObject = new BitmapTextObject(rootStage, 64, 64);
		if (PackageType.isDebugModePackage() == false) {
			return;
		}
		setSize(rootStage.getWidth(), rootStage.getHeight());

		// Disabled touch keeps the overlay from catching input meant for the layers below.
		setTouchable(Touchable.disabled);

		textObject.setSize(64f, 64f);
		textObject.setFont(2);
		addActor(textObject);
		PositionUtil.setAnchor(textObject, 16, 0f, -20f);

		// Refresh FPS and memory usage every 2 seconds
		Action action = Actions.forever(Actions.delay(2f, Actions.run(new Runnable() {

			@Override
			public void run() {
				// The second line shows the Java heap and the runtime total memory in megabytes;
				// 52428800 bytes shows as 50.
				String text = Gdx.graphics.getFramesPerSecond() + "fps" + "\n" +
							  Gdx.app.getJavaHeap() / 1024 / 1024 + "/" +  Runtime.getRuntime().totalMemory() / 1024 / 1024;
				textObject.setText(text, 18, 8, Color.RED, -1);
			}
		})));
		addAction(action);

		// This goes through the override below, so visibility still depends on the package and
		// debugMode.
		setVisible(true);
	}

	@Override
	public void dispose() {
		textObject.dispose();
	}

	@Override
	public void setVisible(boolean visible) {
		if (!PackageType.isDebugModePackage()) {
			super.setVisible(false);
		} else if ((rootStage.debugMode & 1) == 0) {
			super.setVisible(false);
		} else {
			super.setVisible(visible);
		}
	}

}
