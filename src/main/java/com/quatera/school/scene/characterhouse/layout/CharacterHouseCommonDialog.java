/*
 * Base class for character house dialogs that reveal their title and content text after a delay.
 * The constructor prepares one parallel action: at 0.4 s it creates the title, and at 0.41 s it
 * creates the content, and each label then fades in over 0.3 s. The action is only attached in
 * init, so the delays count from window initialization, not from construction. Subclasses supply
 * the label objects and their placement through the four abstract hooks.
 */
package com.quatera.school.scene.characterhouse.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.framework.RootStage;

public abstract class CharacterHouseCommonDialog extends CommonWindow {
	static protected final float OFFSETY_MINI = 15.0f;
	private final Action showTextAction;

	public CharacterHouseCommonDialog(RootStage rootStage, String title, String content, boolean isMiniWindow) {
		super(rootStage, isMiniWindow);
		// Title and content are captured by the runnables and used only when the delays expire, so
		// the content appears 0.01 s after the title.
		this.showTextAction = Actions.parallel(
				Actions.delay(0.4f, Actions.run(new Runnable() {
					@Override
					public void run() {
						showTitle(title);
					}
				})),
				Actions.delay(0.41f, Actions.run(new Runnable() {
					@Override
					public void run() {
						showContent(content);
					}
				})));
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		this.addAction(this.showTextAction);
	}

	protected void showTitle(String title) {
		LabelObject lengthCamera = this.crateTitleObject();
		lengthCamera.setText(title);
		// Alpha is zeroed before the label is added, so it never shows at full opacity before the
		// fade starts.
		lengthCamera.getColor().a = 0;
		window.addActor(lengthCamera);
		this.titlePosition(lengthCamera);
		lengthCamera.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

		lengthCamera.setText(title);
	}

	protected void showContent(final String content) {
		LabelObject lengthCamera;
		lengthCamera = crateContentObject();
		// The fixed 500 width is what wrapping breaks lines against; alignment 1 is Align.center.
		lengthCamera.setSize(500f, 10f);
		lengthCamera.setWrap(true);
		lengthCamera.setText(content);
		lengthCamera.setAlignment(1);
		lengthCamera.getColor().a = 0;
		window.addActor(lengthCamera);
		this.contentPosition(lengthCamera);
		lengthCamera.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	public float getOffsetY() {
		// Mini windows report a 15-unit offset; full windows report none.
		return (isMiniWindow ? OFFSETY_MINI : 0);
	}

	abstract public LabelObject crateTitleObject();

	abstract protected LabelObject crateContentObject();

	abstract protected void titlePosition(LabelObject lengthCamera);

	abstract protected void contentPosition(LabelObject lengthCamera);
}
