/*
 * Shows the rewards gained from a bonus. It displays a title, then either a single icon with its
 * count or one localized line giving the number of bonuses, then a small button and a close
 * button. The small button opens InfoScene's queue over farmScene. It then closes this dialog, the
 * scene that encloses it, and every enclosing scene below FarmScene, all without animation, plus
 * farmScene.homeScene when it is set. getParentScene and findSceneObject find those scenes by
 * walking up the actor parents.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.info.InfoScene;

/**
 * ボーナス獲得時に，どのような報酬が得られたかを表示するダイアログ
 *
 */
public class BonusDialog extends CommonWindow {
	/**
	 * Icons are scaled so their width becomes 90.
	 */
	private final static float ICON_WIDTH = 90f;
	private final static float ITEM_WIDTH = 150f;
	private final static float ITEM_HEIGHT = 100f;

	private final Array<BonusItemRow> models;
	private final FarmScene farmScene;
	protected TextObject title;
	protected BitmapTextObject countLabel;
	protected TextObject label;
	protected Actor iconImage;

	public BonusDialog(RootStage rootStage, Array<BonusItemRow> models, FarmScene farmScene) {
		super(rootStage, true);
		this.models = models;
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group root) {
		super.init(root);

		title = new TextObject(rootStage, 512, 32);
		autoDisposables.add(title);
		title.setFont(1);
		root.addActor(title);
		PositionUtil.setCenter(title, 0, 100);
		String titleMsg = LocalizeHolder.INSTANCE.getText("co_text4");
		title.setText(titleMsg, 34, 0, ColorConstants.TEXT_BASIC, -1);

		// With zero or one model the single layout is used, and it reads models.get(0), so models
		// must hold at least one entry.
		if (models.size > 1) {
			TextObject obj = getMultiBonusText();
			root.addActor(obj);
			PositionUtil.setCenter(obj, 0, 0);
		} else {
			Group group = getSingleBonusGroup();
			root.addActor(group);
			PositionUtil.setCenter(group, 0, -15);
		}

		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				new InfoScene(rootStage, farmScene).showQueue();
				farmScene.setVisible(true);
				SceneObject parent = getParentScene(BonusDialog.this);
				// When no enclosing scene is found, InfoScene has been opened but this dialog
				// stays open.
				if(parent == null) {
					return;
				}

				BonusDialog.this.useAnimation = false;
				BonusDialog.this.closeScene();
				parent.useAnimation = false;
				// These are the parent's own enclosing scenes below FarmScene, outermost first,
				// gathered before the parent is closed.
				Array<SceneObject> above = findSceneObject(parent);
				parent.closeScene();
				for(SceneObject mess : above) {
					mess.useAnimation = false;
					mess.closeScene();
				}
				if(farmScene.homeScene != null) {
					farmScene.homeScene.closeScene();
				}
				farmScene.setVisible(true);
			}
		};
		root.addActor(button);
		PositionUtil.setCenter(button, 0, -120);

		label = new TextObject(rootStage, 256, 32);
		autoDisposables.add(label);
		label.setFont(1);
		String labelMsg = LocalizeHolder.INSTANCE.getText("co_text6", "");
		label.setText(labelMsg, 24, 0, Color.WHITE, -1);
		// The label sits inside the button's image group, so it shrinks with the button's 0.65
		// scale.
		button.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
		button.setScale(0.65f);

		{
			CloseButton close = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					BonusDialog.this.closeScene();
				}
			};
			close.setScale(0.375f);
			window.addActor(close);
			PositionUtil.setAnchor(close, Align.topRight, 5, 5);
		}
	}

	/**
	 * Walks outward from target and collects each enclosing scene, stopping before the first
	 * FarmScene and leaving it out. For a chain target → B → C → FarmScene, it collects [B, C],
	 * which is reversed to [C, B].
	 */
	private Array<SceneObject> findSceneObject(SceneObject target) {
		Array<SceneObject> ret = new Array<>();
		while(getParentScene(target) != null) {
			target = getParentScene(target);
			if(target instanceof FarmScene) {
				break;
			}
			ret.add(target);
		}
		ret.reverse();
		return ret;
	}

	private SceneObject getParentScene(SceneObject target) {
		Group parent = target.getParent();
		// Plain Groups between actors are skipped. A null parent fails instanceof, so reaching the
		// top without a SceneObject returns null.
		while (!(parent instanceof SceneObject)) {
			if(parent == null) {
				return null;
			}
			parent = parent.getParent();
		}
		return (SceneObject) parent;
	}

	/**
	 * ボーナスが1件のときの中身
	 */
	private Group getSingleBonusGroup() {
		Group group = new Group();
		group.setSize(ITEM_WIDTH, ITEM_HEIGHT);

		// The icon is created, stored in iconImage and measured in one expression. A 180-wide icon
		// gets scale 90 / 180 = 0.5.
		float scale = ICON_WIDTH / (iconImage = models.get(0).getIconImage(rootStage)).getWidth();
		iconImage.setScale(scale);
		group.addActor(iconImage);
		PositionUtil.setCenter(iconImage, 0, 30);

		countLabel = new BitmapTextObject(rootStage, 128, 64);
		autoDisposables.add(countLabel);
		countLabel.setFont(2);
		countLabel.setText(Integer.toString(models.get(0).getRewardCount()),
				30, 0, ColorConstants.TEXT_BASIC, -1);
		group.addActor(countLabel);
		PositionUtil.setCenter(countLabel, 0, -40);
		return group;
	}

	private TextObject getMultiBonusText() {
		TextObject obj = new TextObject(rootStage, 512, 64);
		autoDisposables.add(obj);
		obj.setFont(1);
		// The bonus count is passed to the localized text as its argument.
		String message = LocalizeHolder.INSTANCE.getText("co_text8", models.size);
		obj.setText(message, 34, 0, Color.BLACK, -1);
		return obj;
	}

	@Override
	protected boolean onBack() {
		return super.onBack();
	}
}
