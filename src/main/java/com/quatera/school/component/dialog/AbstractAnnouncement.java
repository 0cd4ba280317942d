/*
 * Base class for announcement pop-ups. init loads the announcement atlas and builds a background
 * panel with a shadow under it, plus a content group with a tappable check box row. It then calls
 * the subclass's initContent and adds a close button last. Closing through that button or the back
 * key first stores the check box state for sceneId with the current date through UserDataManager,
 * then closes the scene. dispose unloads the atlas.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CheckBoxObject;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.UserDataManager;

public abstract class AbstractAnnouncement extends SceneObject {
	protected CheckBoxObject check;
	protected Group content = new Group();
	private final Group checkBoxGroup = new Group();
	private final int sceneId;

	public AbstractAnnouncement(RootStage rootStage, int sceneId) {
		super(rootStage);
		this.sceneId = sceneId;
	}

	@Override
	protected final void init(Group root) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ANNOUNCEMENT);
		// finishLoading blocks until loading is done, so the atlas fetch on the next line
		// succeeds.
		rootStage.assetManager.finishLoading();
		TextureAtlas atlas = rootStage.assetManager.get("image/common_pop_1.txt");
		AtlasImage bg = new AtlasImage(atlas.findRegion("common_pop"));
		// The shadow uses the same region tinted black at half alpha. It is added before bg so it
		// draws beneath it, and it sits 10 units right of and 10 units below the panel.
		AtlasImage shadow = new AtlasImage(atlas.findRegion("common_pop"));
		shadow.setColor(0, 0, 0, 0.5f);
		root.addActor(shadow);
		root.addActor(bg);
		PositionUtil.setCenter(shadow, 10, -55);
		PositionUtil.setCenter(bg, 0, -45);
		shadow.setScale(0.95f);
		bg.setScale(0.95f);

		// content matches the panel's scaled size and is centred with the same offset, so anchors
		// inside it line up with the visible panel.
		content.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
		{
			content.addActor(checkBoxGroup);
			checkBoxGroup.setScale(0.85f);
			checkBoxGroup.setSize(280, 60);
			checkBoxGroup.setPosition(65, 33);
			check = new CheckBoxObject(rootStage);
			autoDisposables.add(check);
			checkBoxGroup.addActor(check);
			PositionUtil.setAnchor(check, Align.bottomLeft, 0, 5);
			// The listener is on the whole row, so tapping the label also toggles the check box.
			checkBoxGroup.addListener(new ActorGestureListener() {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					check.setSelected(!check.isSelected());
				}
			});
			Lang lang = rootStage.getEnvironment().getLang();
			// Japanese uses the default font; every other language uses the alphabet font.
			LabelObject.FontType fontType = lang == Lang.JA ? LabelObject.FontType.DEFAULT : LabelObject.FontType.ALPHABET;
			LabelObject check_label = new LabelObject(fontType, 25, rootStage.getEnvironment().getLang());
			checkBoxGroup.addActor(check_label);
			check_label.setText(LocalizeHolder.INSTANCE.getText("ad_text1"));
			check_label.setColor(ColorConstants.TEXT_BASIC);
			check_label.pack();
			PositionUtil.setAnchor(check_label, Align.bottomLeft, 50, 14);
		}
		root.addActor(content);
		PositionUtil.setCenter(content, 0, -45);

		// The subclass fills content before the close button is added, so the button lies above
		// the subclass's actors.
		initContent(content);

		{
			CloseButton close = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					closeWithAnnouncementState();
				}
			};
			close.setScale(close.getScaleX() * 0.79f);
			close.se = null;
			content.addActor(close);
			PositionUtil.setAnchor(close, Align.topRight, 5, 5);
		}
	}

	protected abstract void initContent(Group root);

	@Override
	protected boolean onBack() {
		// Returning true after closing reports the back key as handled.
		closeWithAnnouncementState();
		return true;
	}

	public void closeWithAnnouncementState() {
		// The check box state is saved before the scene closes.
		updateNonAnnouncement();
		closeScene();
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ANNOUNCEMENT);
	}

	protected void updateNonAnnouncement() {
		// The date is an int computed in the environment's time zone from the current clock.
		int date = DatetimeUtils.formatDateInt(rootStage.environment.getTimeZone(), System.currentTimeMillis());
		UserDataManager.updateAnnouncement(rootStage.gameData, sceneId, check.isSelected(), date);
	}

	/**
	 * Call this only after init, because check is created there. The row is hidden, and the check
	 * box is set opposite to the stored announcement flag for today. A later close therefore
	 * writes a value derived from that stored state, not from user input.
	 */
	public void hideCheckBox() {
		checkBoxGroup.setVisible(false);
		int date = DatetimeUtils.formatDateInt(rootStage.environment.getTimeZone(), System.currentTimeMillis());
		if (UserDataManager.isAnnouncement(rootStage.gameData, sceneId, date)) {
			check.setSelected(false);
		} else {
			check.setSelected(true);
		}
	}
}
