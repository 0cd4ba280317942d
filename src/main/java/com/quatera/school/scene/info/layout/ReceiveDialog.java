/*
 * Abstract reward window shared by the receive dialogs. init adds a localized title and a receive
 * button whose click runs the subclass's tapped, then calls setUp last so the subclass adds its
 * own content after them.
 */
package com.quatera.school.scene.info.layout;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.info.InfoScene;

public abstract class ReceiveDialog extends CommonWindow {

	private final InfoScene infoScene;

	public ReceiveDialog(RootStage rootStage, InfoScene infoScene) {
		super(rootStage, true);
		this.infoScene = infoScene;
	}

	@Override
	protected void init(Group window) {
		super.init(window);

		final String text = LocalizeHolder.INSTANCE.getText("in_reward");
		final TextObject titleObject = new TextObject(rootStage, 512, 256);
		titleObject.setFont(1);
		titleObject.setText(text, 32, 0, ColorConstants.TEXT_BASIC, -1);
		autoDisposables.add(titleObject);
		window.addActor(titleObject);
		PositionUtil.setAnchor(titleObject, 2, 0, 60);
		// Row and data are null here because onClick is overridden to call tapped, so the button's
		// own receive logic that needs them never runs.
		SingleReceiveButton receiveButton = new SingleReceiveButton(rootStage, infoScene, null, null) {
			@Override
			public void onClick() {
				tapped();
			}
		};
		window.addActor(receiveButton);
		PositionUtil.setAnchor(receiveButton, 4, 0, 50);

		setUp(window);
	}

	@Override
	protected boolean onBack() {
		return false;
	}

	protected abstract void tapped();

	protected abstract void setUp(Group window);

	protected static float rowHeight() {
		return 128f;
	}
}
