/*
 * Shows one locked character house slot as a dimmed closed door. If the player's level meets
 * unlock_lv, the door gets a purchase button, a currency icon and a price; otherwise it gets a
 * text naming the required level. Clicking the button opens a confirmation dialog, and OK calls
 * unlockFavoriteCharacter with the touch point in this component's coordinates. That method checks
 * the balance and opens a shortage dialog if needed, which calls it again once the player can pay.
 * Otherwise it records the unlock, deducts the cost, plays a flare, brightens the door, swaps in
 * an open-door image and asks the parent scene to refresh.
 */
package com.quatera.school.scene.characterhouse.layout.house;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.GeneralIcon;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.component.dialog.ShortShellDialog;
import com.quatera.school.component.effect.KiraKiaraFlareEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.SearchHouse;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.scene.characterhouse.layout.powerup.CloseButtonAdapter;
import com.quatera.school.scene.characterhouse.view.CharacterHouseScene;
import com.quatera.school.scene.purchase.PurchaseScene;

public class CharacterHouseCloseDoorComponent extends AbstractComponent {
	private final RootStage rootStage;
	private final SearchHouse searchHouse;
	/**
	 * The parent scene is used for the tutorial check, as the host of dialogs, for currency
	 * updates through farmScene, as the flare layer, and for the final refresh.
	 */
	final CharacterHouseScene parent;
	private AtlasImage door;
	/**
	 * All overlay actors live in this group, so a single setVisible(false) hides them when the
	 * slot unlocks.
	 */
	private Group hideLayer;

	public CharacterHouseCloseDoorComponent(RootStage rootStage, final SearchHouse searchHouse, final CharacterHouseScene parent) {
		this.rootStage = rootStage;
		this.searchHouse = searchHouse;
		this.parent = parent;
	}

	@Override
	public void init() {
		TextureAtlas expeditionAtlas = this.rootStage.assetManager.get("image/expedition.txt");
		TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt");

		this.hideLayer = new Group();
		{
			this.door = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_door_close"));
			this.door.setScale(0.68f);
		}
		// Width is half of the door's width and height is its full height, both unscaled (getWidth
		// ignores the 0.68 scale); the whole component is then scaled by WIDE_SCALE.
		this.setSize(this.door.getWidth() / 2f, this.door.getHeight());
		this.setScale(RootStage.WIDE_SCALE);
		this.hideLayer.setSize(this.getWidth(), this.getHeight());

		{
			final Color c = this.door.getColor();
			// Halving RGB darkens the locked door; the unlock animation doubles these values
			// again.
			this.door.setColor(c.r / 2, c.g / 2, c.b / 2, c.a);
		}

		this.addActor(this.door);
		PositionUtil.setCenter(this.door, 0, 0);

		// Whether the slot can be bought is decided once, in init; a level equal to unlock_lv
		// already shows the button.
		if (this.searchHouse.unlock_lv <= this.rootStage.gameData.coreData.lv) {
			final TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_button_square", 3);
			ReleaseDoorButton button = new ReleaseDoorButton(this.rootStage, region) {
				@Override
				public void onClick(final float x, final float y) {
					if (parent.isGachaCharaTutorialMode()) {
						return; //チュトリ中でキャラを解放不可能の場合は解放ボタン押されても反応しないようにする
					}
					// The button is kept so that onOk can convert the click point from its touch
					// area.
					final ReleaseDoorButton self = this;
					String topStr = null;
					// currency_type 1 is ruby and 2 is shell, matching the balance fields checked
					// in unlockFavoriteCharacter; any other value leaves topStr null.
					switch (searchHouse.currency_type) {
						case 1:
							topStr = LocalizeHolder.INSTANCE.getText("house_text54");
							break;
						case 2:
							topStr = LocalizeHolder.INSTANCE.getText("house_text55");
							break;
					}

					new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("house_text53"), topStr, true) {
						@Override
						protected void init(Group group) {
							super.init(group);
							new CloseButtonAdapter(this, isMiniWindow).addCloseButton(rootStage, group, window);
						}

						@Override
						protected void showTitle(String title) {
							this.title = new TextObject(rootStage, 1024, 64);
							this.title.setFont(1);
							this.title.setText(title, 28, 0, ColorConstants.TEXT_BASIC, 650);
							this.autoDisposables.add(this.title);
							this.title.getColor().a = 0;
							this.window.addActor(this.title);
							// In mini windows the title sits 15 units higher.
							float offset = this.isMiniWindow ? 15f : 0;
							PositionUtil.setAnchor(this.title, Align.top, 0, -40 + offset);
							this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
						}

						@Override
						protected void showContent(String content) {
							this.content = new TextObject(rootStage, 1024, 256);
							this.content.setFont(1);
							float offset = this.isMiniWindow ? 15f : 0;
							int width = this.isMiniWindow ? 480 : 630;
							this.content.setText(content, 25, 1, ColorConstants.TEXT_BASIC, width);
							this.autoDisposables.add(this.content);
							this.content.getColor().a = 0;
							this.window.addActor(this.content);
							PositionUtil.setAnchor(this.content, Align.top, 0, -100 + offset);
							this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
							{
								// 補足部分の実装
								Group group = new Group();
								this.window.addActor(group);
								PositionUtil.setCenter(group, 0, 0);

								// 通貨を表示する。
								GeneralIcon.IconType type = null;
								switch (searchHouse.currency_type) {
									case 1:
										type = GeneralIcon.IconType.RUBY;
										break;
									case 2:
										type = GeneralIcon.IconType.SHELL;
										break;
								}
								GeneralIcon icon = new GeneralIcon(rootStage, type, 0, 0.45f, false);
								group.addActor(icon);
								PositionUtil.setAnchor(icon, Align.center, -30, 0);

								// 費用
								LabelObject price = new LabelObject(LabelObject.FontType.ALPHABET, 24, ColorConstants.CharaHouse.POWER_UP, null, rootStage.getEnvironment().getLang());
								price.setText(String.valueOf(searchHouse.unlock_cost));
								group.addActor(price);
								// The group is scaled after its children are added, so the icon
								// and the price grow together by 1.5.
								group.setScale(1.5f);

								PositionUtil.setCenter(price, -10, 0);
							}
						}

						@Override
						public void onOk() {
							// x and y are in the button's touch-area space; converting them to
							// this component's space lets the flare appear above the button.
							final Vector2 local = self.touchArea.localToAscendantCoordinates(CharacterHouseCloseDoorComponent.this, new Vector2(x, y));
							unlockFavoriteCharacter(local.x, local.y);
						}
					}.showScene(parent);
				}
			};
			this.hideLayer.addActor(button);
			// The button is scaled to 0.3 and the shop image inside it to 2.0, so the image ends
			// up at 0.6 relative to this component.
			button.setScale(0.3f);
			PositionUtil.setCenter(button, 0, 10);

			final TextureAtlas.AtlasRegion shopRegion = commonAtlas.findRegion("common_button_rubyshop");
			Image shop = new Image(shopRegion);
			button.imageGroup.addActor(shop);
			shop.setScale(2.0f);
			PositionUtil.setCenter(shop, 0, 5);

			Group group = new Group();
			this.hideLayer.addActor(group);
			PositionUtil.setCenter(group, 0, -35);
			// 通貨部分の実装

			// 通貨を表示する。
			GeneralIcon.IconType type = null;
			switch (this.searchHouse.currency_type) {
				case 1:
					type = GeneralIcon.IconType.RUBY;
					break;
				case 2:
					type = GeneralIcon.IconType.SHELL;
					break;
			}
			GeneralIcon icon = new GeneralIcon(rootStage, type, 0, 0.45f, false);
			group.addActor(icon);
			PositionUtil.setAnchor(icon, Align.center, -20, 0);

			// 費用
			LabelObject price = new LabelObject(LabelObject.FontType.ALPHABET, 20, Color.WHITE, null, rootStage.getEnvironment().getLang());
			price.setText(String.valueOf(this.searchHouse.unlock_cost));
			group.addActor(price);
			PositionUtil.setCenter(price, -0, 0);

			LabelObject text = new LabelObject(LabelObject.FontType.DEFAULT, 22, Color.WHITE, null, rootStage.getEnvironment().getLang());
			text.setText(LocalizeHolder.INSTANCE.getText("house_text26"));
			text.setAlignment(1);
			this.hideLayer.addActor(text);
			PositionUtil.setCenter(text, 0, 65);
		} else {
			LabelObject text = new LabelObject(LabelObject.FontType.DEFAULT, 20, Color.WHITE, null, rootStage.getEnvironment().getLang());
			// The level-requirement message is filled in with the slot's unlock level.
			text.setText(LocalizeHolder.INSTANCE.getText("house_text5", this.searchHouse.unlock_lv));
			text.setAlignment(1);
			this.hideLayer.addActor(text);
			PositionUtil.setCenter(text, 0, 0);
		}
		// The overlay is added after the door, so it draws on top.
		this.addActor(this.hideLayer);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * x and y are in this component's coordinates and are passed unchanged to the shortage
	 * dialogs, so any retry places the flare at the same spot.
	 */
	public void unlockFavoriteCharacter(final float x, final float y) {
		switch (this.searchHouse.currency_type) {
			case 1:
				if (this.rootStage.gameData.coreData.ruby < this.searchHouse.unlock_cost) {
					// The dialog receives the shortfall; for example, a cost of 300 with 120 ruby
					// shows 180.
					new ShortRubyDialog(this.rootStage, this.parent.farmScene, this.searchHouse.unlock_cost - this.rootStage.gameData.coreData.ruby) {
						@Override
						protected void onClick() {
							final ShortRubyDialog closeTarget = this;
							// 商店を開く
							new PurchaseScene(rootStage, this.farmScene) {
								@Override
								public void onGotoInbox() {
									super.onGotoInbox();
									parent.closeScene();
								}

								@Override
								public void onCloseAnimation() {
									super.onCloseAnimation();
									//★クローズのSEを防ぐ。★
									closeTarget.closeScene();
									closeTarget.closeSe = null;
								}
							}.showScene(this);
						}

						@Override
						public void closeScene() {
							super.closeScene();
							if (rootStage.gameData.coreData.ruby >= searchHouse.unlock_cost) {
								unlockFavoriteCharacter(x, y);
							}
						}
					}.showScene(this.parent);
					return;
				}
				break;
			case 2:
				if (this.rootStage.gameData.coreData.shell < this.searchHouse.unlock_cost) {
					// The cause is handed to the shell dialog with the shortfall.
					ApiCause cause = new ApiCause(ApiCause.CauseType.CHARACTER_HOUSE_LIMIT,
							String.format("short crown"));
					new ShortShellDialog(this.rootStage, this.parent.farmScene, this.searchHouse.unlock_cost - this.rootStage.gameData.coreData.shell, cause) {
						@Override
						protected void afterPaid() {
							super.afterPaid();
							// After a payment the unlock is retried without a check; if the
							// balance is still short, the shell dialog simply opens again.
							unlockFavoriteCharacter(x, y);
						}
					}.showScene(this.parent);
					return;
				}
				break;
			default:
				// An unknown currency logs a message and returns without unlocking or charging.
				Logger.debug(String.format("無効な currency_type (%d)", Integer.valueOf(this.searchHouse.currency_type)));
				return;
		}

		// This line is reached only when the balance covers the cost. The unlock is recorded
		// first, and the cost is then subtracted through mainStatus.
		CharacterHouseLogic.unlockFavoriteCharactersLimit(this.rootStage.gameData, this.searchHouse.id);

		switch (this.searchHouse.currency_type) {
			case 1:
				// The cost is negated, so addRuby lowers the balance by unlock_cost.
				this.parent.farmScene.mainStatus.addRuby(-1 * this.searchHouse.unlock_cost);
				break;
			case 2:
				this.parent.farmScene.mainStatus.addShell(-1 * this.searchHouse.unlock_cost);
				break;
			default:
				Logger.debug(String.format("無効な currency_type (%d)", Integer.valueOf(this.searchHouse.currency_type)));
				return;
		}
		// The first step runs at once; the door swap follows 0.3 s later, after the 0.2 s
		// brightening has finished.
		this.addAction(Actions.sequence(Actions.run(new Runnable() {
					@Override
					public void run() {
						{
							KiraKiaraFlareEffectObject flare = new KiraKiaraFlareEffectObject(rootStage);
							final Vector2 vec = new Vector2(x, y);
							localToStageCoordinates(vec);
							// The flare's x comes from the touch point converted to stage
							// coordinates, while y is fixed at mid-screen.
							flare.setPosition(vec.x, RootStage.GAME_HEIGHT / 2f);
							parent.contentLayer.addActor(flare);

							final Color c = door.getColor();
							hideLayer.setVisible(false);
							// Doubling RGB over 0.2 s undoes the halving done in init.
							door.addAction(Actions.color(new Color(c.r * 2, c.g * 2, c.b * 2, c.a * 2), 0.2f));
						}
					}
				}),
				Actions.delay(0.3f, Actions.run(new Runnable() {
					@Override
					public void run() {
						// The closed door is hidden and replaced by the open image at the same
						// 0.68 scale, centered in the same way.
						door.setVisible(false);

						TextureAtlas doorAtlas = rootStage.assetManager.get("image/expedition.txt");
						AtlasImage doorOpen = new AtlasImage(doorAtlas.findRegion("expeditionhouse_door_open"));
						addActor(doorOpen);
						doorOpen.setScale(0.68f);
						PositionUtil.setCenter(doorOpen, 0, 0);

						// The parent rebuilds the character area so the newly unlocked slot is
						// shown.
						parent.refreshCharaSpace();
					}
				}))));
	}
}
