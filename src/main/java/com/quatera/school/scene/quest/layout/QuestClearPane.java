/*
 * Animated panel announcing a cleared quest. init lays out a framed image, a sparkle effect, the
 * localized clear title, the quest name and the XP and shell rewards. It then starts one action
 * sequence that runs the whole presentation: the pane slides down, plays a sound, calls onShow,
 * holds for 2.7 seconds, slides back, detaches itself and calls onHide. Subclasses use onShow to
 * apply rewards and onHide to close. The text objects it creates are tracked and released in
 * dispose.
 */
package com.quatera.school.scene.quest.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.effect.KiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.quest.model.QuestDetailModel;

/**
 * クエストクリア演出用Pane
 */
public abstract class QuestClearPane extends AbstractComponent {
	public static final float PANE_WIDTH = 380;
	public static final float PANE_HEIGHT = 300;
	private static final float BACK_WIDTH = 360;
	private static final float BACK_HEIGHT = 280;

	private final RootStage rootStage;
	/**
	 * Holds only the text objects created in init; the images and the effect are not added here.
	 */
	private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16);
	private final QuestDetailModel questDetail;

	public QuestClearPane(RootStage rootStage, QuestDetailModel questDetail) {
		this.rootStage = rootStage;
		this.questDetail = questDetail;
	}

	@Override
	public void init() {
		setSize(PANE_WIDTH, PANE_HEIGHT);

		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final TextureAtlas atlas_quest = rootStage.assetManager.get(TextureAtlasConstants.QUEST, TextureAtlas.class);

		AtlasImage closeButton = new AtlasImage(atlas_quest.findRegion("quest_meter_X")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so the image sits on top of it, at 0.625 with a 7, -7
				// offset.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.625f, 7, -7);
				super.draw(batch, parentAlpha);
			}
		};
		addActor(closeButton);
		closeButton.setScale(0.7f / TextureAtlasConstants.QUEST_SCALE);
		PositionUtil.setAnchor(closeButton, Align.center, 0, 0);

		// 演出
		KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
		effect.setScale(1.55f);
		addActor(effect);
		PositionUtil.setCenter(effect, 0, 0);

		// クエストクリア
		EdgingTextObject title = new EdgingTextObject(rootStage, 512, 64);
		autoDisposables.add(title);
		title.setFont(1);
		title.setEdgeColor(Color.WHITE);
		title.setText(LocalizeHolder.INSTANCE.getText("qu_text1", ""),
				45, 0, new Color(0.67843137f, 0.07450980f, 0.12156863f, 1), -1);
		title.setScale(0.72f);
		addActor(title);
		PositionUtil.setCenter(title, 0, 80);

		// quest name
		TextObject questName = new TextObject(rootStage, 512, 128);
		autoDisposables.add(questName);
		addActor(questName);
		questName.setFont(1);
		questName.setText(questDetail.getTitle(),
				27, 0, ColorConstants.TEXT_BASIC, 288);
		// 56f / 3 puts the name about 18.7 above centre, between the title at 80 and the reward
		// row at -45.
		PositionUtil.setAnchor(questName, Align.center, 0, 56f / 3);

		// リターンIcon「経験値」
		final AtlasImage exp_icon = new AtlasImage(atlas.findRegion("common_icon_XP"));
		addActor(exp_icon);
		exp_icon.setScale(exp_icon.getScaleX() * 0.8f);
		PositionUtil.setAnchor(exp_icon, Align.center, -90, -45);

		// リターンIcon「貝」
		final AtlasImage shell_icon = new AtlasImage(atlas.findRegion("common_icon_money1"));
		addActor(shell_icon);
		shell_icon.setScale(shell_icon.getScaleX() * 0.7f);
		PositionUtil.setAnchor(shell_icon, Align.center, 40, -45);

		// リターンText「経験値」
		// リターンText「貝」
		BitmapTextObject exp_text = new BitmapTextObject(rootStage, 128, 64);
		BitmapTextObject shell_text = new BitmapTextObject(rootStage, 128, 64);
		String expText = Integer.toString(questDetail.getXp());
		String shellText = Integer.toString(questDetail.getShell());
		int[] wh1 = exp_text.setText(expText,
				40, 0, ColorConstants.TEXT_BASIC, -1);
		int[] wh2 = shell_text.setText(shellText,
				40, 0, ColorConstants.TEXT_BASIC, -1);
		// If either reported width (first element returned by setText) exceeds 70, both numbers
		// shrink by one shared factor. Widths 100 and 50 give min(0.7, 1.4) = 0.7, so they draw 70
		// and 35 wide.
		if (wh1[0] > 70 || wh2[0] > 70) {
			float scale = Math.min(70f / wh1[0], 70f / wh2[0]);
			exp_text.setScale(scale);
			shell_text.setScale(scale);
		}
		addActor(exp_text);
		addActor(shell_text);
		PositionUtil.setAnchor(exp_text, Align.center, -25, -45);
		PositionUtil.setAnchor(shell_text, Align.center, 105, -45);

		Runnable sound = new Runnable() {
			@Override
			public void run() {
				rootStage.seManager.play("se/success1.mp3");
			}
		};
		// The timeline totals 3.5 seconds: a 0.25 slide down by 360, the sound, a 0.3 wait,
		// onShow, a 2.7 wait, a 0.25 slide up by 360, then removal and onHide.
		this.addAction(Actions.sequence(
				Actions.moveBy(0, -360, 0.25f),
				Actions.run(sound),
				Actions.delay(0.3f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						onShow(questDetail);
					}
				}),
				Actions.delay(2.7f),
				Actions.moveBy(0, 360, 0.25f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						// The pane must still have a parent at this point. It is detached before
						// onHide runs, so the owner closes its scene with the pane already gone.
						getParent().removeActor(QuestClearPane.this);
						onHide(questDetail);
					}
				})
		));
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the tracked text objects after the superclass cleanup.
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	/**
	 * Called once, 0.55 seconds into the sequence, after the slide down and the sound.
	 */
	public abstract void onShow(QuestDetailModel questDetail);

	/**
	 * Called once at the end of the sequence, after the pane has been removed from its parent.
	 */
	public abstract void onHide(QuestDetailModel questDetail);
}
