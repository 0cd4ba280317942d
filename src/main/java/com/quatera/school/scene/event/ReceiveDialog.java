/*
 * Shows a reward dialog for the first goal in a list and then, when the receive button is tapped,
 * hands the remaining goals to a new dialog of the same kind. The title names the event and the
 * goal, and the icon comes from the scene's reward icon for that goal. A count is shown when the
 * reward value is 2 or more. The chain ends by closing the event scene. On each tap, a reward
 * effect plays in the scene's farm scene for reward types 0, 1 and 3.
 */
package com.quatera.school.scene.event;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.api.event.model.Goal;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

class ReceiveDialog extends CommonWindow {

	private final EventScene scene;
	private final Goal goal;
	private final Array<Goal> rest;

	/**
	 * The goals list must be non-empty, because libGDX Array.first throws on an empty array.
	 */
	public ReceiveDialog(RootStage rs, EventScene scene, Array<Goal> goals) {
		super(rs, true);
		this.scene = scene;
		this.goal = goals.first();
		// Copies every goal after the first into an ordered array, so the chain walks the goals in
		// their given order.
		this.rest = new Array<>(true, goals.size - 1, Goal.class);
		for (int i = 1; i < goals.size; i++) {
			this.rest.add(goals.get(i));
		}
		this.openSe = "se/success1.mp3";
	}

	@Override
	protected void init(Group windowGroup) {
		super.init(windowGroup);
		fill.setVisible(false);
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		{
			TextObject title = new TextObject(rootStage, 512, 64);
			this.autoDisposables.add(title);
			title.setFont(1);
			window.addActor(title);
			String text = LocalizeHolder.INSTANCE.getText("limited_event06", scene.model.getEventName(), goal.goal);
			// shrink the font until the title fits
			int fontSize = 28;
			int[] widths = title.setText(text, fontSize, 0, ColorConstants.TEXT_BASIC, -1);
			int w = widths[0];
			while (w > title.getWidth()) {
				if (--fontSize <= 0) break;
				int[] widths2 = title.setText(text, fontSize, 0, ColorConstants.TEXT_BASIC, -1);
				w = widths2[0];
			}
			title.setScale(0.9f);
			PositionUtil.setAnchor(title, 2, 0, -45);
		}
		final Group iconGroup = new Group();
		{
			iconGroup.setSize(128, 128);
			window.addActor(iconGroup);
			PositionUtil.setCenter(iconGroup, 0, 20);
			final Actor img = scene.getRewardIcon(goal);
			iconGroup.addActor(img);
			// The area is the group height minus 60, so 68 pixels; a 100x50 icon gets 68/100 =
			// 0.68, bringing its longest side to 68.
			final float scale = fitScale(img.getWidth(), img.getHeight(), iconGroup.getHeight() - 60);
			img.setScale(img.getScaleX() * scale, img.getScaleY() * scale);
			PositionUtil.setAnchor(img, 4, 0, 50);

			// A value of 1 draws no number, so only multiples get a count label.
			if (goal.rewardValue >= 2) {
				final BitmapTextObject text = new BitmapTextObject(rootStage, 256, 64);
				this.autoDisposables.add(text);
				text.setFont(2);
				text.setText(String.valueOf(goal.rewardValue), 26, 0, ColorConstants.TEXT_BASIC, -1);
				iconGroup.addActor(text);
				PositionUtil.setAnchor(text, 4, 0, -20);
			}
		}
		{
			CommonSmallButton receiveButton = new CommonSmallButton(rootStage) {
				@Override
				public void init() {
					super.init();
					final TextObject title = new TextObject(rootStage, 256, 64);
					ReceiveDialog.this.autoDisposables.add(title);

					title.setFont(1);
					title.setText(LocalizeHolder.INSTANCE.getText("w_receive", ""), 32.0f, 0, Color.WHITE, -1);
					imageGroup.addActor(title);
					PositionUtil.setCenter(title, 0, 0);
				}

				@Override
				public void onClick() {
					ReceiveDialog.this.tapped();
				}
			};
			receiveButton.setScale(0.8f);

			window.addActor(receiveButton);
			PositionUtil.setAnchor(receiveButton, 4, 0, 60);
		}
	}

	/**
	 * Divides by the longer side, so the image's longest edge ends up equal to areaSize.
	 */
	private static float fitScale(float w, float h, float areaSize) {
		return h > w ? areaSize / h : areaSize / w;
	}

	private void tapped() {
		// Animation is turned off on this dialog and on the scene, so switching to the next dialog
		// or closing the scene happens at once.
		useAnimation = false;
		closeScene();
		scene.useAnimation = false;
		// While goals remain, the next dialog takes the rest and opens on the same scene; after
		// the last one, the event scene itself closes.
		if (rest.size > 0) {
			new ReceiveDialog(rootStage, scene, rest).showScene(scene);
		} else {
			scene.closeScene();
		}
		// The effect starts at the centre of the game area and uses this dialog's goal, not the
		// next one's.
		final int x = RootStage.GAME_WIDTH / 2;
		final int y = RootStage.GAME_HEIGHT / 2;
		final int value = goal.rewardValue;
		switch (goal.rewardType) {
			case 0 -> rootStage.effectLayer.showGetRuby(scene.farmScene, value, x, y, 0);
			case 1 -> rootStage.effectLayer.showGetShell(scene.farmScene, value, x, y, 0);
			// Item rewards ask the model for the item id of the goal before playing the item
			// effect; reward types other than 0, 1 and 3 play no effect here.
			case 3 -> {
				int itemId = scene.model.getItemId(goal);
				rootStage.effectLayer.showGetItem(scene.farmScene, itemId, value, x, y, 0);
			}
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void closeScene() {
		super.closeScene();
	}
}
