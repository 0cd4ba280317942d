/*
 * Models one shop entry (price, unlock level, stored count and optional limited-sale record) and
 * derives a Status that drives its label, icon, click routing and payment. Subclasses answer the
 * abstract questions: new, sale, sold out, in storage, and names. getStatus combines those answers
 * into one state. The ruby and shell states compare the player's holdings with price for label
 * colour and click routing, and their payCost subtracts price through UserDataManager. price is
 * undiscounted until setLimitedModel runs. status is never assigned in this class; isGrayOut only
 * reads it.
 */
package com.quatera.school.scene.shop.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.school.api.limited_deco.model.LimitedDeco;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.scene.farm.EffectLayer;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.ShopCallback;
import com.quatera.school.scene.shop.ShopItem;
import com.quatera.school.scene.shop.ShopLogic;

public abstract class ShopItemModel {
	public final GameData gameData;

	/**
	 * When true, getStatus skips the storage, sold-out and level checks and picks ruby or shell
	 * from the pay element alone.
	 */
	private final boolean debug;
	public IconLayer.Mode mode;
	public int id;
	public int tabNumber;
	public int price;
	public int unlockedLv;
	public int storageCount;
	public LimitedDeco limitedModel;
	/**
	 * 商店表示順<br>
	 * 一つのデコレーションの商店でのランクを表す値
	 */
	int orders;

	public Status status;
	/**
	 * One shared, mutable Color that marks a label red-ish for short funds, a level lock or sold
	 * out.
	 */
	public static Color SHORT_COLOR = new Color(0xc02724ff);

	/**
	 * limitedModel and status start null, and price is the list price until setLimitedModel
	 * applies a discount.
	 */
	public ShopItemModel(IconLayer.Mode mode, GameData gameData, boolean debug, int id, int tabNumber, int price, int storageCount, int unlockedLv, int orders) {
		this.mode = mode;
		this.gameData = gameData;
		this.debug = debug;
		this.id = id;
		this.price = price;
		this.unlockedLv = unlockedLv;
		this.storageCount = storageCount;
		this.tabNumber = tabNumber;
		this.orders = orders;
	}

	/**
	 * A null record or a zero discount leaves price unchanged. Each call with a positive discount
	 * runs ShopLogic.calcPrice on the current price, so a second call compounds the discount.
	 */
	void setLimitedModel(LimitedDeco limitedModel) {
		this.limitedModel = limitedModel;
		if (limitedModel != null && limitedModel.discount > 0) {
			price = ShopLogic.calcPrice(price, limitedModel.discount);
		}
	}

	/**
	 * Compares the given value with the possibly discounted price. For example, list 100
	 * discounted to 80 and payElement 100 gives 100 != 80, so the item counts as a sale.
	 */
	protected boolean isSale(final int payElement) {
		return limitedModel != null && payElement != price;
	}

	/**
	 * Any limited record whose pay element is not 1 counts as a limited deco.
	 */
	protected boolean isLimitedDeco(final int payElement) {
		return limitedModel != null && payElement != 1;
	}

	public abstract boolean isNew();

	public abstract boolean isSale();

	public abstract boolean isLimitedDeco();

	public abstract int getRoomQuestCharaId();

	public abstract boolean isFunctional();

	/**
	 * Any nonzero flag counts as functional.
	 */
	protected boolean isFunctional(final int value) {
		return value != 0;
	}

	public abstract boolean isRoomQuest();

	/**
	 * レベル不足でロックされているかどうか
	 */
	private boolean isLocked(int payElement) {
		// Locks only when the given value is 1. For example, player level 4 with unlockedLv 5 is
		// locked, and level 5 is not.
		return payElement == 1 && gameData.coreData.lv < unlockedLv;
	}

	/**
	 * 在庫切れ
	 */
	protected abstract boolean isSoldOut();

	/**
	 * 保管済み
	 */
	protected abstract boolean isStorage();

	public abstract String getName(Lang lang);

	public abstract String getPopupText(Lang lang);

	/**
	 * The checks run in priority order: storage beats sold out, which beats the level lock. In
	 * normal mode payElement 1 is ruby, 2 is shell, and any other value falls through to soldout.
	 * Note that the lock test uses service_cost, not payElement.
	 */
	protected Status getStatus(int payElement, final int service_cost) {
		if (debug) {
			return payElement == 1 ? Status.ruby : Status.shell;
		} else if (this.isStorage()) {
			return Status.storage;
		} else if (this.isSoldOut()) {
			return Status.soldout;
		} else if (this.isLocked(service_cost)) {
			return Status.locked;
		}
		return payElement == 1 ? Status.ruby : payElement == 2 ? Status.shell : Status.soldout;
	}

	/**
	 * Locked and sold-out entries are greyed. A null status is not.
	 */
	public boolean isGrayOut() {
		return status == Status.locked || status == Status.soldout;
	}

	public void onRemoveNewIcon() {
		Logger.debug("New icon was removed");
	}

	/**
	 * One constant per display state, each overriding only what differs. By default the label
	 * shows the price, the colour is basic text, there is no icon, nothing is paid, possession is
	 * 0 and no effect is shown.
	 */
	public enum Status {
		ruby {
			@Override
			public Color getLabelColor(GameData gameData, int price) {
				// The label turns SHORT_COLOR when the player holds fewer rubies than the price.
				return isShort(gameData, price) ? ShopItemModel.SHORT_COLOR : ColorConstants.TEXT_BASIC;
			}

			@Override
			public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
				return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money2");
			}

			@Override
			public void onClicked(GameData gameData, ShopItem parent, ShopCallback callback) {
				// Routes to the ruby-shortage handler when holdings are below the current price;
				// otherwise starts deploying the item.
				if (isShort(gameData, parent.model.price)) {
					callback.onClickRubyShort(parent);
				} else {
					callback.onDeployNewDeco(parent);
				}
			}

			@Override
			public int getPossession(GameData gameData) {
				return gameData.coreData.ruby;
			}

			@Override
			public boolean payCost(GameData gameData, ShopItemModel m_o) {
				// The cause type is SHOP in farm mode, ROOM_SHOP in home mode, and null in any
				// other mode.
				final ApiCause.CauseType causeType = m_o.mode == IconLayer.Mode.FARM ? ApiCause.CauseType.SHOP : (m_o.mode==IconLayer.Mode.HOME ? ApiCause.CauseType.ROOM_SHOP : null);
				// Passing a negative amount deducts the price. The cause text is "id=<id>", with "
				// (sale)" added when the subclass reports a sale. True is returned without
				// comparing holdings here.
				UserDataManager.addRuby(gameData, -m_o.price, new ApiCause(causeType, "id=" + m_o.id + (m_o.isSale() ? " (sale)" : "")));

				return true;
			}

			@Override
			public void showEffect(EffectLayer effectLayer, FarmScene scene, int price) {
				// Shows the spent amount as a negative value at screen centre, 40 units higher.
				effectLayer.showGetRuby(scene, -price, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0f);
			}
		},
		shell {
			@Override
			public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
				return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_money1");
			}

			@Override
			public Color getLabelColor(GameData gameData, int price) {
				return isShort(gameData, price) ? ShopItemModel.SHORT_COLOR : ColorConstants.TEXT_BASIC;
			}

			@Override
			public void onClicked(GameData gameData, ShopItem parent, ShopCallback callback) {
				// Same routing as ruby, but the shortage goes to onClickShort.
				if (isShort(gameData, parent.model.price)) {
					callback.onClickShort(parent);
				} else {
					callback.onDeployNewDeco(parent);
				}
			}

			@Override
			public int getPossession(GameData gameData) {
				return gameData.coreData.shell;
			}

			@Override
			public boolean payCost(GameData gameData, ShopItemModel m_o) {
				// Cause type is chosen the same way as for ruby.
				final ApiCause.CauseType causeType = m_o.mode == IconLayer.Mode.FARM ? ApiCause.CauseType.SHOP : (m_o.mode==IconLayer.Mode.HOME ? ApiCause.CauseType.ROOM_SHOP : null);
				UserDataManager.addShell(gameData, -m_o.price, new ApiCause(causeType, "id=" + m_o.id + (m_o.isSale() ? " (sale)" : "")));
				return true;
			}

			@Override
			public void showEffect(EffectLayer effectLayer, FarmScene scene, int price) {
				effectLayer.showGetShell(scene, -price, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0f);
			}
		},
		locked {
			@Override
			public String getLabel(GameData gameData, int price, int unlockedLv, int storageCount) {
				// The label shows the level required, e.g. "Lv.12".
				return String.format("Lv.%d", unlockedLv);
			}

			@Override
			public Color getLabelColor(GameData gameData, int price) {
				return ShopItemModel.SHORT_COLOR;
			}

			@Override
			public void onClicked(GameData gameData, ShopItem parent, ShopCallback callback) {
				// Only logs; the callback decides what the player sees.
				Logger.debug(String.format("Locked %s %d %s", parent.model.mode.toString(), parent.model.id, parent.model.getName(Lang.EN)));
				callback.onClickLocked(parent);
			}
		},
		soldout {
			@Override
			public String getLabel(GameData gameData, int price, int unlockedLv, int storageCount) {
				// The label is the localized sold-out text instead of a price.
				return LocalizeHolder.INSTANCE.getText("w_sold_out", "");
			}

			@Override
			public Color getLabelColor(GameData gameData, int price) {
				return ShopItemModel.SHORT_COLOR;
			}

			@Override
			public void onClicked(GameData gameData, ShopItem parent, ShopCallback callback) {
				Logger.debug(String.format("Reach deploy soldout %s %d %s", parent.model.mode.toString(), parent.model.id, parent.model.getName(Lang.EN)));
				callback.onClickSoldOut(parent);
			}
		},
		storage {
			@Override
			public String getLabel(GameData gameData, int price, int unlockedLv, int storageCount) {
				// The label shows how many copies are stored, not a price.
				return Integer.toString(storageCount);
			}

			@Override
			public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
				return assetManager.get("image/common.txt", TextureAtlas.class).findRegion("shop_icon_box");
			}

			@Override
			public void onClicked(GameData gameData, ShopItem parent, ShopCallback callback) {
				// Storage deploys go to a separate callback, and this state keeps the default
				// payCost, which pays nothing.
				callback.onDeployFromStorage(parent);
			}
		};

		/**
		 * 値段・在庫数・レベルを表示する
		 */
		public String getLabel(GameData gameData, int price, int unlockedLv, int storageCount) {
			// Zero or negative prices show a localized text in place of a number.
			if (price <= 0) {
				return LocalizeHolder.INSTANCE.getText("roulette_text9");
			}
			return Integer.toString(price);
		}

		public Color getLabelColor(GameData gameData, int price) {
			return ColorConstants.TEXT_BASIC;
		}

		public Color getNameColor() {
			return ColorConstants.TEXT_BASIC;
		}

		/**
		 * 所持数が不足しているかどうか
		 */
		public final boolean isShort(GameData gameData, int price) {
			// For locked, soldout and storage, getPossession is 0, so any positive price reads as
			// short.
			return getPossession(gameData) < price;
		}

		/**
		 * アイコンのテクスチャリージョン
		 */
		public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
			// Locked and sold-out keep this null icon.
			return null;
		}

		/**
		 * ボタンを押したときの処理
		 */
		public abstract void onClicked(GameData gameData, ShopItem parent, ShopCallback callback);

		/**
		 * 購入できたら支払い処理をする
		 *
		 * @return 購入できたらtrue、失敗したらfalse
		 */
		public boolean payCost(GameData gameData, ShopItemModel m_o) {
			// States without a currency deduct nothing and report failure.
			Logger.debug("Nothing to pay");
			return false;
		}

		/**
		 * ルビーやシェルの所持数
		 */
		public int getPossession(GameData gameData) {
			return 0;
		}

		/**
		 * Only ruby and shell show an effect.
		 */
		public void showEffect(EffectLayer effectLayer, FarmScene scene, int price) {
		}
	}
}
