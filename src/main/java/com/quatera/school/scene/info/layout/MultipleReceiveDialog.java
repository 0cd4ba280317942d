/*
 * Summary dialog shown after a receive-all. It titles itself with the number of received entries
 * and can show a red hint when some entries were held back. When any power-up count is non-zero,
 * it lays out a row of item icons with their counts. Pressing its receive button closes both this
 * dialog and the info scene, then plays one combined effect each for reward types 2, 3 and 4.
 */
package com.quatera.school.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.InfoData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.info.InfoScene;
import java.util.Locale;

public class MultipleReceiveDialog extends ReceiveDialog {
	private final Array<InfoData> infoDataArray;
	private final InfoScene infoScene;
	private final boolean remainDecoOrCharaInfoData;
	/**
	 * Maps power-up item id to the gain computed by the caller; zero means none of that item was
	 * added.
	 */
	private final IntIntMap powerupItems;

	public MultipleReceiveDialog(RootStage rootStage, Array<InfoData> infoDataArray, InfoScene infoScene,
			boolean remainDecoOrCharaInfoData, IntIntMap powerupItems) {
		super(rootStage, infoScene);
		this.infoDataArray = infoDataArray;
		this.infoScene = infoScene;
		this.remainDecoOrCharaInfoData = remainDecoOrCharaInfoData;
		this.powerupItems = powerupItems;
	}

	@Override
	protected void setUp(Group window) {
		final String text = LocalizeHolder.INSTANCE.getText("co_text8", infoDataArray.size);
		final TextObject titleObject = new TextObject(rootStage, 512, 64);
		autoDisposables.add(titleObject);
		titleObject.setFont(1);
		titleObject.setText(text, 28, 0, ColorConstants.TEXT_BASIC, 450);
		window.addActor(titleObject);
		PositionUtil.setCenter(titleObject, 0, 40);

		final LabelObject labelHint = new LabelObject(LabelObject.FontType.DEFAULT, 22, rootStage.getEnvironment().getLang());
		labelHint.setText(LocalizeHolder.INSTANCE.getText("in_text14"));
		labelHint.setColor(Color.RED);
		labelHint.pack();
		window.addActor(labelHint);
		// The hint is always added but stays hidden unless something was held back.
		labelHint.setVisible(remainDecoOrCharaInfoData);
		PositionUtil.setCenter(labelHint, 0, -20);

		// With no non-zero power-up count the dialog stops here, leaving the title at 40 and the
		// hint at -20.
		if (!hasGotPowerupItem()) return;

		final HorizontalGroup itemGroup = new HorizontalGroup();
		for (IntIntMap.Entry item : powerupItems.entries()) {
			// Zero-count ids get no icon; each remaining icon is drawn at half scale from the
			// atlas region named item plus its id, e.g. item20002, with its count in a label.
			if (item.value == 0) continue;
			final Group group = new Group();

			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM,
					TextureAtlas.class);
			final AtlasImage image = new AtlasImage(atlas.findRegion(String.format(Locale.ROOT, "item%d", item.key)));
			image.setScale(0.5f);
			group.setSize(image.getWidth() * 0.5f, image.getHeight() * 0.5f + 35 * 0.5f);
			group.addActor(image);
			PositionUtil.setAnchor(image, 2, 0, 0);

			final LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 18, rootStage.getEnvironment().getLang());
			label.setText(String.valueOf(item.value));
			label.pack();
			group.addActor(label);
			PositionUtil.setAnchor(label, 4, 0, 0);

			itemGroup.addActor(group);
		}
		itemGroup.pack();
		window.addActor(itemGroup);
		PositionUtil.setCenter(itemGroup, 0, 10);

		// Once the item row is centred at 10, the title moves up to 70 and the hint down to -50,
		// and an extra localized label is added.
		PositionUtil.setCenter(titleObject, 0, 70);
		PositionUtil.setCenter(labelHint, 0, -50);

		final LabelObject labelGameLink = new LabelObject(LabelObject.FontType.DEFAULT, 20, rootStage.getEnvironment().getLang());
		labelGameLink.setText(LocalizeHolder.INSTANCE.getText("roulette_text19"));
		labelGameLink.pack();
		window.addActor(labelGameLink);
		PositionUtil.setAnchor(labelGameLink, 4, 0, 110);
	}


	/**
	 * True as soon as any entry is non-zero; an empty map gives false.
	 */
	private boolean hasGotPowerupItem() {
		for (IntIntMap.Entry item : powerupItems.entries()) {
			if (item.value != 0) return true;
		}
		return false;
	}


	@Override
	protected void tapped() {
		Logger.debug("すべて受け取る画面の受け取るボタンタップ");
		// Animation is turned off before closing, and the info scene is closed right after this
		// dialog.
		useAnimation = false;
		closeScene();
		infoScene.closeScene();

		//合計金額で1つ表示
		int xpSum = 0;
		int shellSum = 0;
		int shellCount = 0;
		int rubySum = 0;
		for (InfoData infoData : infoDataArray) {
			switch (infoData.rewardType) {
				case 2:
					xpSum += infoData.rewardCount;
					break;
				case 3:
					shellSum += infoData.rewardCount;
					shellCount++;
					break;
				case 4:
					rubySum += infoData.rewardCount;
					break;
				default:
					break;
			}
		}
		// offsetY counts the effects already shown, so a second or third effect is offset from the
		// first; ruby is shown last and needs no increment after it.
		float offsetY = 0;
		if (xpSum > 0) {
			rootStage.effectLayer.showGetXp(infoScene.farmScene, xpSum, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, offsetY);
			offsetY++;
		}
		if (shellSum > 0) {
			rootStage.effectLayer.showGetShell(infoScene.farmScene, shellSum, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, offsetY);
			// Passes the number of shell entries beyond the first, e.g. three shell rewards folded
			// into one effect pass 2.
			infoScene.farmScene.mainStatus.forceIncrementAddingShellCount(shellCount - 1);
			offsetY++;
		}
		if (rubySum > 0) {
			rootStage.effectLayer.showGetRuby(infoScene.farmScene, rubySum, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, offsetY);
		}
	}
}
