/*
 * Shows a speech-balloon board for the current party, listing each required item with owned and
 * required counts, the remaining or open time, and one action button chosen by Mode. While the
 * board is open the session flag isLockPartyData is forced true; closeScene later writes back the
 * scene's own flag, which only a button click sets, so a plain dismissal leaves it false. The
 * board either sits at a fixed spot near the party button or points with a triangle at the open
 * party room's decoration. In OPEN mode the button leads to the party; in PREPARATION mode it
 * spends ruby to shorten the wait.
 */
package com.quatera.school.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.ItemInformationBalloon;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.Setting;
import com.quatera.school.entity.staticdata.SettingHolder;
import com.quatera.school.framework.ApiCause;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.IconLayer;

import java.util.Map;

public class PartyBalloonScene extends SceneObject {
	/**
	 * Holds the board group and both triangles; layoutWindow positions it as a whole.
	 */
	private final Group window = new Group();
	private final Group boardGroup = new Group();
	private final Group boardBaseGroup = new Group();
	private AtlasImage boardTriangle;
	private AtlasImage boardTriangleShadow;
	private TextObject restTimeText;
	private final Mode mode;
	private final boolean toPartyButton;
	/**
	 * Full-screen invisible actor placed under the window so that taps outside the board close the
	 * scene.
	 */
	Actor blocker = new Actor();
	/**
	 * Copied into the session flag by closeScene; set true only by either button's onClick.
	 */
	private boolean isLockPartyData = false;


	private FarmScene farmScene;

	public enum Mode {
		PREPARATION,
		OPEN
	}

	public PartyBalloonScene(RootStage rootStage, FarmScene farmScene, Mode mode, boolean toPartyButton) {
		super(rootStage);
		this.farmScene = farmScene;
		this.mode = mode;
		this.toPartyButton = toPartyButton;

		// 既に表示されているか確認
		if(PartyManager.firstOpenParty(this.rootStage.gameData, System.currentTimeMillis())) PartyManager.alreadyDisplayed(this.rootStage.gameData);

	}

	public PartyBalloonScene(RootStage rootStage, FarmScene farmScene, Mode mode) {
		this(rootStage, farmScene, mode, true);
	}

	@Override
	protected void init(Group root) {
		// Lock held for as long as the balloon is open; closeScene replaces it with this scene's
		// own flag.
		this.rootStage.gameData.sessionData.isLockPartyData = true;

		this.removeActor(this.fill);
		this.fill.setVisible(false);
		TextureAtlas atlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		this.window.setSize(450, 500);
		// Only children take touches, so taps on empty window area fall through to the blocker
		// below.
		this.window.setTouchable(Touchable.childrenOnly);
		root.addActor(this.window);

		{
			this.boardTriangleShadow = new AtlasImage(atlas.findRegion("common_board_triangle"));
			this.boardTriangleShadow.setScale(0.625f);
			this.boardTriangleShadow.setColor(0, 0, 0, 0.5f);
			// Added before the board so it draws behind it; layoutWindow moves it to follow the
			// triangle.
			this.window.addActor(this.boardTriangleShadow);

			AtlasImage image = new AtlasImage(atlas.findRegion("common_board")) {
				@Override
				public void draw (Batch batch, float parentAlpha) {
					// Board shadow offset (2, -2), the same offset that layoutWindow gives the
					// triangle shadow.
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 2f, -2f);

					super.draw(batch, parentAlpha);
				}
			};
			image.setScale(0.625f);
			this.boardGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
			this.window.addActor(this.boardGroup);
			PositionUtil.setCenter(this.boardGroup, 0, 0);
			{// 白い四角
				this.boardGroup.addActor(image);
				PositionUtil.setAnchor(image, 1, 0, 0);
			}
			{// 三角
				this.boardTriangle = new AtlasImage(atlas.findRegion("common_board_triangle"));
				this.boardTriangle.setTouchable(Touchable.enabled);
				this.boardTriangle.setScale(0.625f);
				this.window.addActor(this.boardTriangle);
				// Runs here because it needs the board size and the triangle, and it places the
				// triangle shadow too.
				this.layoutWindow();
			}
		}

		{// リボン
			AtlasImage image = new AtlasImage(atlas.findRegion("common_window_ribon"));
			image.setScale(0.5f);
			this.boardGroup.addActor(image);
			PositionUtil.setAnchor(image, 2, 0, -10);
		}

		{// タイトル
			TextObject title = new TextObject(this.rootStage, 256, 32);
			this.autoDisposables.add(title);
			title.setFont(1);
			String titleKey;
			if(this.mode == Mode.PREPARATION) {
				titleKey = "party_text4";
			} else {
				titleKey = "party_text1";
			}
			title.setText(LocalizeHolder.INSTANCE.getText(titleKey), 21, 0, Color.WHITE, -1);
			this.boardGroup.addActor(title);
			PositionUtil.setAnchor(title, 2, 0, -25);
		}
		{// 必要な素材
			String text = LocalizeHolder.INSTANCE.getText("party_text2");
			TextObject label = new TextObject(this.rootStage, 128, 32);
			this.autoDisposables.add(label);
			label.setFont(1);
			label.setText(text,18, 4, ColorConstants.TEXT_BASIC, -1);
			this.boardGroup.addActor(label);
			PositionUtil.setAnchor(label, 10, 15, -75);
		}

		{// 受付中＋残り時間
			String textKey = null;
			if(this.mode == Mode.PREPARATION) {
				textKey = "w_remaining";
			} else {
				textKey = "w_open_period";
			}
			String text = LocalizeHolder.INSTANCE.getText(textKey);
			TextObject label = new TextObject(this.rootStage, 128, 32);
			this.autoDisposables.add(label);
			label.setFont(1);
			label.setText(text, 18, 8, ColorConstants.TEXT_BASIC, -1);
			this.boardGroup.addActor(label);
			PositionUtil.setAnchor(label, 2, 5, -75);

			this.restTimeText = new TextObject(this.rootStage, 128, 32);
			this.autoDisposables.add(this.restTimeText);
			this.restTimeText.setFont(2);
			// Fills the text right away so the first frame shows a time instead of waiting a
			// second for the repeating action.
			this.update();
			this.boardGroup.addActor(this.restTimeText);
			PositionUtil.setAnchor(this.restTimeText, 2, 134, -75);
		}
		{// 素材エリア
			AtlasImage boardBase = new AtlasImage(atlas.findRegion("common_board_base"));
			boardBase.setScale(0.625f);
			this.boardGroup.addActor(boardBase);
			PositionUtil.setAnchor(boardBase, 1, 0, 0);
			this.boardBaseGroup.setSize(boardBase.getWidth() * boardBase.getScaleX(), boardBase.getHeight() * boardBase.getScaleY());
			this.boardGroup.addActor(this.boardBaseGroup);
			PositionUtil.setAnchor(this.boardBaseGroup, 1, 0, 0);
			// Items are laid out in two columns in the map's iteration order: even indexes at x
			// -65, odd at x 65, with each pair one row of 60 lower; index 3 gives x 65 and y -15 -
			// 60 = -75.
			int index = 0;

			for (Map.Entry<Integer, Integer> entry : this.rootStage.gameData.userData.party_data.required.entrySet()) {
				int itemId = entry.getKey().intValue();
				int requiredCount = entry.getValue().intValue();
				int possessionCount = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
				ItemImage image = new ItemImage(this.rootStage, itemId, possessionCount, requiredCount, this);
				this.autoDisposables.add(image);
				image.setScale(0.8f);
				this.boardBaseGroup.addActor(image);
				PositionUtil.setAnchor(image, 2, index % 2 == 0 ? -65 : 65, -15 + (-60 * (index / 2)));
				index++;
			}
		}
		{// ボタンエリア
			Group buttonGroup = new Group();
			buttonGroup.setSize(200,80);
			this.boardGroup.addActor(buttonGroup);
			PositionUtil.setAnchor(buttonGroup, 4, 0, 17);

			if(this.mode == Mode.OPEN) {
				CommonSmallButton button = new CommonSmallButton(this.rootStage) {
					@Override
					public void onClick() {
						// Set before closing so that closeScene leaves the session lock on.
						isLockPartyData = true;

						closeScene();
						showPartyScene();
					}
				};
				button.setScale(button.getScaleX()*0.8f, button.getScaleY()*0.8f);
				buttonGroup.addActor(button);
				PositionUtil.setCenter(button, 0, 0);
				{
					TextObject text = new TextObject(this.rootStage, 512, 64);
					String textString = LocalizeHolder.INSTANCE.getText("di_text11");
					text.setFont(1);
					text.setText(textString, 34, 0, Color.WHITE, -1);
					button.imageGroup.addActor(text);
					PositionUtil.setCenter(text, 0, 0);
					this.autoDisposables.add(text);
				}

				if(PartyManager.isPartyTutorial(this.rootStage.gameData)) {
					// The tutorial arrow goes into a non-touchable group over the button, so it
					// never takes the button's clicks.
					Group group = new Group();
					group.setTouchable(Touchable.disabled);
					group.setSize(button.getWidth(), button.getHeight());
					button.addActor(group);
					PositionUtil.setCenter(group, 0, 0);
					group.setScale(0.6f);
					farmScene.storyManager.addArrow(group);
					PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100);
					group.setRotation(180f);
				}

			}else if(this.mode == Mode.PREPARATION) {
				CommonSmallButton button = new CommonSmallButton(this.rootStage) {
					@Override
					public void onClick() {
						// Set before the ruby check, so the flag stays true even when the shortage
						// dialog opens instead.
						isLockPartyData = true;
						clickShortButton();
					}
				};
				button.setScale(button.getScaleX()*0.8f, button.getScaleY()*0.8f);
				buttonGroup.addActor(button);
				PositionUtil.setCenter(button, 0, 0);
				{
					TextObject text = new TextObject(this.rootStage, 512, 64);
					this.autoDisposables.add(text);
					String textString = LocalizeHolder.INSTANCE.getText("di_text8");
					text.setFont(1);
					text.setText(textString, 26, 0, Color.WHITE, -1);
					button.imageGroup.addActor(text);
					PositionUtil.setCenter(text, 0, 15);
				}
				{
					AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_money2"));
					image.setScale(0.5f);
					button.imageGroup.addActor(image);
					PositionUtil.setCenter(image, -20, -15);
				}

				{
					TextObject text = new TextObject(this.rootStage, 64, 32);
					this.autoDisposables.add(text);
					text.setFont(2);
					Setting tmpSetting = SettingHolder.INSTANCE.getSetting();
					text.setText(String.valueOf(tmpSetting.party_next_price), 34, 4, Color.WHITE, -1);
					button.imageGroup.addActor(text);
					PositionUtil.setCenter(text, 40, -15);
				}
			}
		}

		{
			root.addActorAt(0, blocker);
			blocker.setSize(getWidth(), getHeight());
			blocker.addListener(new ActorGestureListener() {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					// During the party tutorial an outside tap does not close the balloon, so the
					// player has to use the button.
					if(PartyManager.isPartyTutorial(rootStage.gameData)) return;
					closeScene();
				}
			});
		}

		// Refreshes the remaining time once a second for as long as the scene is on stage.
		this.addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run () {
				PartyBalloonScene.this.update();
			}
		}))));
	}

	/**
	 * Formats the party's remaining time at the current clock and redraws restTimeText; the null
	 * check covers calls made before the text exists.
	 */
	private void update () {
		if (this.restTimeText != null) {
			String restElapsedTimeString = DatetimeUtils.formatRestTime(PartyManager.getRestTime(this.rootStage.gameData,
					System.currentTimeMillis()));
			this.restTimeText.setText(restElapsedTimeString, 22, 4, ColorConstants.TEXT_BASIC, -1);
		}
	}

	private void showPartyScene() {
		// In home mode a PartyScene is queued over the home scene; otherwise the farm layer moves
		// to the sub-map of the open party room.
		if(farmScene.iconLayer.getMode() == IconLayer.Mode.HOME) {
			new PartyScene(this.rootStage, this.farmScene.homeScene).showQueue();
		} else {
			farmScene.farmLayer.gotoSubMap(PartyManager.getOpenPartyRoom(this.rootStage.gameData), true);
		}
	}

	/**
	 * One cell of the item grid: icon, an OK mark when enough is owned, an owned/required count,
	 * and a details popup shown while the cell is pressed.
	 */
	private static class ItemImage extends AbstractComponent {
		private final RootStage rootStage;
		private final int itemId;
		private final int possessionCount;
		private final int requiredCount;
		private AtlasImage itemImage;
		private final Array<Disposable> autoDisposables = new Array<>();
		final PartyBalloonScene parent;

		public ItemImage(RootStage rootStage, int itemId, int possessionCount, int requiredCount, PartyBalloonScene parent) {
			this.rootStage = rootStage;
			this.itemId = itemId;
			this.possessionCount = possessionCount;
			this.requiredCount = requiredCount;
			this.parent = parent;
		}

		@Override
		public void init() {
			TextureAtlas common = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			TextureAtlas itemAtlas = this.rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

			this.setSize(140,60);
			this.itemImage = new AtlasImage(itemAtlas.findRegion("item" + this.itemId));
			this.itemImage.setScale(0.4f);
			this.addActor(this.itemImage);
			PositionUtil.setAnchor(this.itemImage, 8, 0, 0);

			// Owning 3 of 5 required fails this check, so no OK mark is shown and the owned count
			// is drawn in red.
			if (this.checkItemCount()) {
				AtlasImage image = new AtlasImage(common.findRegion("common_icon_ok"));
				image.setScale(0.3f);
				this.addActor(image);
				PositionUtil.setAnchor(image, 12, 0, 0);
			}

			Group group = new Group();
			group.setSize(80,40);
			{
				TextObject text = new TextObject(this.rootStage, 32, 32);
				this.autoDisposables.add(text);
				text.setFont(2);
				String textString = String.valueOf(this.possessionCount);
				Color color = this.checkItemCount() ? ColorConstants.TEXT_BASIC : Color.RED;
				text.setText(textString, 30, 0, color, -1);
				group.addActor(text);
				PositionUtil.setAnchor(text, 1, -25, 0);
			}
			{
				TextObject text = new TextObject(this.rootStage, 32, 32);
				this.autoDisposables.add(text);
				text.setFont(2);
				text.setText("/", 30, 0, ColorConstants.TEXT_BASIC, -1);
				group.addActor(text);
				PositionUtil.setAnchor(text, 1, 0, 0);
			}


			{
				TextObject text = new TextObject(this.rootStage, 32, 32);
				this.autoDisposables.add(text);
				text.setFont(2);
				String textString = String.valueOf(this.requiredCount);
				text.setText(textString, 30, 0, ColorConstants.TEXT_BASIC, -1);
				group.addActor(text);
				PositionUtil.setAnchor(text, 1, 25, 0);
			}

			this.addActor(group);
			PositionUtil.setAnchor(group, 16, 0, 0);
			{// 説明吹き出し
				// Added to the stage's popup layer rather than to this cell so that it draws above
				// the board, and kept hidden until pressed.
				ItemInformationBalloon popup = new ItemInformationBalloon(rootStage);
				this.autoDisposables.add(popup);
				popup.setVisible(false);
				this.addListener(new ClickListener() {

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						super.touchUp(event, x, y, pointer, button);
						popup.close();

						parent.farmScene.mainStatus.setVisible(true);
					}

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						Item item = ItemHolder.INSTANCE.findById(itemId);
						// The icon position is in this cell's coordinates, so it is converted to
						// stage space for the popup, which opens 30 below it.
						Vector2 pos = new Vector2(itemImage.getX(), itemImage.getY());
						localToStageCoordinates(pos);
						popup.show(pos.x, pos.y - 30, item);

						// The main status bar stays hidden while the popup is open; touchUp closes
						// the popup and shows the bar again.
						parent.farmScene.mainStatus.setVisible(false);

						return super.touchDown(event, x, y, pointer, button);
					}
				});
				this.rootStage.popupLayer.addActor(popup);
			}
		}

		private boolean checkItemCount() {
			return this.possessionCount >= this.requiredCount;
		}

		@Override
		public void dispose () {
			super.dispose();
			// Releases every text and the popup this cell created, after the base component's own
			// cleanup.
			for (Disposable disposable : this.autoDisposables) {
				disposable.dispose();
			}
		}
	}

	private void layoutWindow() {
		// With toPartyButton the window and triangle take fixed anchors; otherwise they are placed
		// by the stage position of the open party room's decoration.
		if(this.toPartyButton) {
			PositionUtil.setAnchor(this.window, 12, 125, 25);
			PositionUtil.setAnchor(this.boardTriangle, 1, -190, -100);
		}else{
			Actor actor = this.findSubMapDeco(PartyManager.getOpenPartyRoom(this.rootStage.gameData));
			Vector2 tmp = new Vector2(actor.getX(), actor.getY());
			actor.getParent().localToStageCoordinates(tmp);
			float px = tmp.x;
			float py = tmp.y;
			// An actor on the left half of the screen gets the window to its right, 150 away, and
			// an unflipped triangle on the board's left edge; on the right half the window goes
			// its own width plus 100 to the left and the triangle is flipped.
			boolean isLeft = tmp.x <= RootStage.GAME_WIDTH / 2; // 左か右か
			if(isLeft) PositionUtil.setAnchor(this.window, 8, px + 150, 0); // アクターの右側に配置
			else {
				float ww = this.window.getWidth() * this.window.getScaleX();
				PositionUtil.setAnchor(this.window, 8, px - ww - 100, 0); // アクターの左側に配置
			}
			this.boardTriangle.setFlip(isLeft == false); // フリップ
			// 三角形を上下でひっこめる
			float boardWidth = this.boardGroup.getWidth() * this.boardGroup.getScaleX();
			float boardHeight = this.boardGroup.getHeight() * this.boardGroup.getScaleY();
			float tw = this.boardTriangle.getHeight() * this.boardTriangle.getScaleY();
			// The triangle sits 20 beyond half the board width on the side facing the actor.
			float triangleX = isLeft ? (boardWidth * -1 / 2 - 20) : (boardWidth / 2 + 20); // 左右
			// Actor height relative to the window is clamped so the triangle stays on the board
			// edge; with a board 300 high and a triangle 40 high, a value of 350 becomes 280 and a
			// negative value becomes 0.
			float triangleY = MathUtils.clamp(tmp.y - this.window.getY(), 0, boardHeight - tw/2);
			PositionUtil.setAnchor(this.boardTriangle, 4, triangleX, triangleY); // 上下
		}

		// Must come after the triangle is placed, since the shadow copies its flip, origin and
		// position shifted by (2, -2).
		this.boardTriangleShadow.setFlip(this.boardTriangle.isFlip());
		this.boardTriangleShadow.setOrigin(this.boardTriangle.getOriginX(), this.boardTriangle.getOriginY());
		this.boardTriangleShadow.setPosition(this.boardTriangle.getX() + 2, this.boardTriangle.getY() - 2);
	}

	private Actor findSubMapDeco(int subMapId) {
		// Sub-map 1 takes its decoration from a fixed map tile; every other id is looked up in the
		// background group.
		if(subMapId == 1) {
			return this.rootStage.gameData.tiles[51][41].deco;
		} else {
			return this.farmScene.farmLayer.bgLayer.bgGroup7.getFarmBgSubMapDecoObject(subMapId);
		}

	}

	@Override
	protected void dispose() {
	}

	private void clickShortButton () {
		Setting setting = SettingHolder.INSTANCE.getSetting();
		int cost = setting.party_next_price;
		// With enough ruby the cost is taken from the saved data and from the status display, the
		// party is made ready to complete, and the player goes on to the party; with 10 needed and
		// 4 owned, a shortage of 6 goes to the ruby dialog.
		if (cost <= this.rootStage.gameData.coreData.ruby) {
			UserDataManager.addRuby(this.rootStage.gameData, -cost, new ApiCause(ApiCause.CauseType.DINNER, "Shortening party of waiting time"));
			this.farmScene.mainStatus.addRuby(-cost);
			PartyManager.readyToCompleteParty(this.rootStage.gameData);

			this.closeScene();
			showPartyScene();
		} else {
			int lackOfRuby = cost - this.rootStage.gameData.coreData.ruby;
			new ShortRubyDialog(this.rootStage, this.farmScene, lackOfRuby).showScene(PartyBalloonScene.this);
		}
	}

	@Override
	protected boolean onBack() {
		// Back does nothing during the party tutorial, which matches the blocker ignoring outside
		// taps then.
		if(PartyManager.isPartyTutorial(this.rootStage.gameData)) return false;
		return super.onBack();
	}

	@Override
	public void closeScene () {
		super.closeScene();

		// Runs after the base close so the session lock reflects whether a button was used.
		this.rootStage.gameData.sessionData.isLockPartyData = this.isLockPartyData;
	}

}
