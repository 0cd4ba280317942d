/*
 * A common button labelled with the localized "w_receive" text that runs the given handler on each
 * click. The label TextObject created in init is kept in autoDisposables and released in dispose.
 */
package com.quatera.school.scene.levelup.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class ReceiveButton extends CommonButton {
	private final Array<Disposable> autoDisposables = new Array<Disposable>();
	private final Runnable handler;

	public ReceiveButton(RootStage rootStage, Runnable handler) {
		super(rootStage, 3);
		this.handler = handler;
	}

	@Override
	public void init() {
		super.init();
		// Scales the button to 0.65625 wide and 0.8125 high.
		setScale(42f / 64f, 52f / 64f);
		TextObject textObject = new TextObject(rootStage, 512, 64);
		textObject.setFont(1);
		textObject.setText(localizedText("w_receive"), 34, 0, Color.WHITE, -1);
		autoDisposables.add(textObject);
		// Stretches the label horizontally by 32/26 (about 1.23) on top of its current scaleX.
		textObject.setScaleX(textObject.getScaleX() * 32f / 26f);
		// Makes the label ignore touches so taps reach the button.
		textObject.setTouchable(Touchable.disabled);
		imageGroup.addActor(textObject);
		PositionUtil.setCenter(textObject, 0, 0);
	}

	private String localizedText(final String key) {
		return LocalizeHolder.INSTANCE.getText(key);
	}

	@Override
	public void onClick() {
		handler.run();
	}

	@Override
	public void dispose() {
		for (Disposable d : autoDisposables) {
			d.dispose();
		}
	}
}
