/*
 * Shortfall dialog for shells that can settle the gap with rubies. The map given to ShortDialog
 * pairs the common_icon_money1 region with the shell shortfall. The ruby text shows the price,
 * CalcUtil.toRuby(level, shortShell). On click, canPay checks the current ruby balance against
 * that price. If the balance covers it, the shells are credited, milestone progress is recorded,
 * rubies are deducted from both the game data and farmScene.mainStatus, afterPaid runs and the
 * dialog closes. Otherwise a PurchaseScene opens on top of this dialog.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CalcUtil;
import com.quatera.school.logic.RankingEventManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.PurchaseScene;
import com.quatera.school.scene.ranking.RankingEventScene;

public class ShortShellDialog extends ShortDialog {

	/**
	 * Protected so that subclasses overriding afterPaid can read the amount and its cause.
	 */
	protected final int shortShell;
	protected final ApiCause cause;

	public ShortShellDialog(RootStage rootStage, FarmScene farmScene, int shortShell, ApiCause cause) {
		super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, shortShell));
		this.shortShell = shortShell;
		this.cause = cause;
	}

	private static String getTitleParam() {
		return LocalizeHolder.INSTANCE.getText("w_shell", "");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rb_text11", "");
	}

	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager assetManager, int needShell) {
		final ObjectMap<TextureAtlas.AtlasRegion, Integer> map = new ObjectMap<>();
		TextureAtlas commonAtlas = assetManager.get("image/common.txt");
		map.put(commonAtlas.findRegion("common_icon_money1"), needShell);
		return map;
	}

	/* 不足分を表示する*/
	@Override
	protected void init(final Group window) {
		super.init(window);
		// The number shown is the ruby price for the shortfall, not the shell count itself. It is
		// computed from the player's level at the time init runs.
		setRubyText(Integer.toString(CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell)));

		final TextObject titleText = new TextObject(rootStage, 256, 32);
		titleText.setFont(1);
		titleText.setText(LocalizeHolder.INSTANCE.getText("rb_text12", ""), 27, 0, Color.WHITE, -1);
		autoDisposables.add(titleText);
		button.imageGroup.addActor(titleText);
		titleText.setScale(titleText.getScaleX() * 1.3f);
		// Offset -13 here, where ShortRubyDialog uses -20 for the same label.
		PositionUtil.setCenter(titleText, 0, -13);
	}

	@Override
	protected void onClick() {
		// canPay is re-evaluated at click time, so it uses the balance and level as they are at
		// that moment, not as they were when the dialog opened.
		if (canPay()) {
			// ルビーで支払い
			UserDataManager.addShell(rootStage.gameData, shortShell, cause);
			// Progress of shortShell is recorded at the current time. The Runnable is handed to
			// RankingEventManager; when it runs, it queues a RankingEventScene with status EVENT.
			RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, shortShell, new Runnable() {
				@Override
				public void run() {
					final RankingEventManager.RankingEventStatus eventStatus = RankingEventManager.RankingEventStatus.EVENT;
					new RankingEventScene(rootStage, farmScene, eventStatus).showQueue();
				}
			});
			// Recomputed with the same formula as canPay, so the deducted amount matches the one
			// just checked as long as the level did not change in between.
			int hardCost = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
			UserDataManager.addRuby(rootStage.gameData, -hardCost, cause);
			// The on-screen status receives the same deltas that were applied to gameData above.
			farmScene.mainStatus.addRuby(-hardCost);
			farmScene.mainStatus.addShell(shortShell);
			// afterPaid runs before closeScene, while the dialog is still open.
			afterPaid();
			closeScene();
		} else {
			// No onCloseAnimation override here, unlike ShortRubyDialog, so closing this shop does
			// not close this dialog.
			PurchaseScene shopDialog = new PurchaseScene(rootStage, farmScene);
			shopDialog.showScene(ShortShellDialog.this);
		}
	}

	@Override
	protected boolean canPay() {
		int hardCost = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
		final int userRuby = rootStage.gameData.coreData.ruby;
		// An exact balance is enough. With a price of 50 and a balance of 50, the result is true.
		if (userRuby >= hardCost) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empty hook, called only after a successful payment. Subclasses override it.
	 */
	protected void afterPaid() {

	}
}
