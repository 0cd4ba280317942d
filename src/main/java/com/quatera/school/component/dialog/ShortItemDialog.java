/*
 * Short dialog for missing items: item ids and counts become an icon grid and a ruby price
 * computed by CalcUtil.toRuby from the player's level. If enough ruby is held, the button spends
 * it and adds the items to the warehouse. Otherwise it opens the purchase scene on top of this
 * dialog.
 */
package com.quatera.school.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CalcUtil;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.PurchaseScene;

public class ShortItemDialog extends ShortDialog {
	protected final IntIntMap itemMap;
	private final ApiCause cause;

	public ShortItemDialog(RootStage rootStage, FarmScene farmScene, String nameKey, IntIntMap itemMap, ApiCause cause) {
		super(rootStage, farmScene, nameKey, getContent(), getIconMap(rootStage, itemMap));
		this.itemMap = itemMap;
		this.cause = cause;
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rb_text11", "");
	}

	private static OrderedMap<TextureAtlas.AtlasRegion, Integer> getIconMap(RootStage rootStage, IntIntMap itemMap) {
		// An OrderedMap keeps icons in itemMap's iteration order, and each region is found by the
		// name item followed by the id.
		final OrderedMap<TextureAtlas.AtlasRegion, Integer> result = new OrderedMap<>(itemMap.size);
		TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		for (IntIntMap.Entry item : itemMap) {
			result.put(itemAtlas.findRegion("item" + item.key), item.value);
		}
		return result;
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
		String str = Integer.toString(ruby);
		setRubyText(str);
	}

	@Override
	public void dispose() {
		rubyText.clearActions();
		super.dispose();
	}

	@Override
	protected void onClick() {
		// The price is recomputed from the current level at click time rather than reused from
		// init.
		if (canPay()) {
			for (IntIntMap.Entry entry : itemMap) {
				WarehouseManager.addWarehouse(rootStage.gameData, entry.key, entry.value);
			}
			final int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
			UserDataManager.addRuby(rootStage.gameData, -ruby, cause);
			// Both the stored user data and the on-screen status are debited. afterPaid, empty
			// here, runs before the dialog closes.
			farmScene.mainStatus.addRuby(-ruby);
			afterPaid();
			this.closeScene();
		} else {
			final PurchaseScene purchase = new PurchaseScene(rootStage, farmScene);
			purchase.showScene(this);
		}
	}

	protected void afterPaid() {
	}

	@Override
	protected boolean canPay() {
		final int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
		// Equality counts as payable: with a price of 30 and 30 ruby, the purchase goes through.
		return rootStage.gameData.coreData.ruby >= ruby;
	}
}
