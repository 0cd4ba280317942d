/*
 * Shows the contents of one warehouse kind (crop silo or product warehouse) as a horizontally
 * scrolling set of shelves, with a stored/limit count, a button to switch to the other kind, an
 * expansion button and a close button. `init` loads the warehouse atlas into `keepAtlas` first,
 * because the background and shelf builders read it. It then fills `itemDataArray` from the saved
 * game data before building the scroll pane, since the shelf count and the item layer both depend
 * on that array. The farm's XP display is hidden in `init` and restored in `onCloseAnimation`.
 * Tutorial state comes from the owning `FarmScene` and its story manager.
 */
package com.quatera.school.scene.warehouse;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.EdgingTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.component.ItemInformationBalloon;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.ItemHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.StoryManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.warehouse.layout.WarehouseExpansionDialog;
import com.quatera.school.scene.warehouse.model.ItemData;

import java.util.HashMap;
import java.util.Map;

//倉庫画面
public class WarehouseScene extends SceneObject {

  /**
   * Items that fit across one screen at scale 1. `isFitedOneScreen` divides this by `fitScale` to
   * get the count for the actual stage height.
   */
  private static final int MAX_NUMBER_OF_ITEM_ON_1SCREEN = 3 * 12;
  private static final int NUMBER_OF_ITEM_ON_SHELF = 12;
  private static final int NUMBER_OF_SHELF_ON_1SCREEN = 4;
  /**
   * Filled and sorted by `initData`, then handed to the `ItemLayer`. Its size decides how many
   * shelves are built and whether scrolling is allowed.
   */
  private final Array<ItemData> itemDataArray = new Array<>();
  private final FarmScene farmScene;
  private final WarehouseManager.WarehouseType currentType;
  /**
   * Assigned in `init` once the warehouse atlas has finished loading. `makeBackground` and
   * `makeShelf` read it, so they must run after that point.
   */
  private TextureAtlas keepAtlas;
  private static final float BASE_WIDTH = 1024f;
  private static final float BASE_HEIGHT = 576f;
  /**
   * Ratio of the stage height to the 576 design height. For example, a stage height of 720 gives
   * 1.25.
   */
  private final float fitScale = RootStage.GAME_HEIGHT / BASE_HEIGHT; // 高さを576にあわせる.
  private ItemInformationBalloon baloon;
  /**
   * The two scroll arrows taken from the current scroll pane. `setupScrollPane` removes the old
   * pair before storing a new one.
   */
  private AtlasImage[] arrows;
  private EdgingTextObject itemCounts;

  public WarehouseScene(RootStage rootStage, FarmScene farmScene,
      WarehouseManager.WarehouseType currentType) {
    super(rootStage, false);
    this.farmScene = farmScene;
    this.currentType = currentType;
    // In the tutorial, opening this scene is itself a story step, so constructing it advances the
    // script.
    if (farmScene.isTutorial()) {
      farmScene.storyManager.nextAction();
    }
  }

  private ItemLayer itemLayer;

  @Override
  protected void init(Group root) {
    farmScene.mainStatus.showXp = false;
    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WAREHOUSE);
    // Blocks until every queued asset is loaded, so the `get` calls below find the warehouse
    // atlas. The common and shop atlases are not queued here and must already be loaded, or `get`
    // throws.
    rootStage.assetManager.finishLoading();
    keepAtlas = rootStage.assetManager.get("image/keep_1.txt", TextureAtlas.class);

    TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

    // 背景
    Group backGroup = makeBackground();
    root.addActor(backGroup);
    PositionUtil.setCenter(backGroup, 0, 0.0f);

    //モード
    String imageName = currentType == WarehouseManager.WarehouseType.CROP ? "header_sairo" : "header";
    TextureAtlas.AtlasRegion headerAtlas = keepAtlas.findRegion(imageName);
    AtlasImage header = new AtlasImage(headerAtlas);
    // Stretches the header horizontally to the full root width while squashing it to 65% height.
    header.setScale(root.getWidth() / header.getWidth(), 0.65f);
    root.addActor(header);
    PositionUtil.setAnchor(header, com.badlogic.gdx.utils.Align.top, 0, 1f);

    // タイトル
    EdgingTextObject titleLabel = new EdgingTextObject(rootStage, 256, 64);
    titleLabel.setEdgeColor(ColorConstants.TEXT_BASIC);
    titleLabel.setFont(1);
    String titleText = currentType == WarehouseManager.WarehouseType.CROP ? "pt_silo" : "pt_warehouse";
    titleLabel.setText(LocalizeHolder.INSTANCE.getText(titleText), 38, 0, Color.WHITE, -1);
    root.addActor(titleLabel);
    PositionUtil.setAnchor(titleLabel, com.badlogic.gdx.utils.Align.top, -120f, -2f);
    autoDisposables.add(titleLabel);

    // 「所持数」
    String countIconName = currentType == WarehouseManager.WarehouseType.CROP ? "keep_icon_sairo" : "keep_icon_souko";
    TextureAtlas.AtlasRegion countIcon = common.findRegion(countIconName);
    final AtlasImage countImage = new AtlasImage(countIcon);
    root.addActor(countImage);
    countImage.setScale(0.7f);
    PositionUtil.setAnchor(countImage, com.badlogic.gdx.utils.Align.top, 0, -2f);
    itemCounts = new EdgingTextObject(rootStage, 128, 64);
    autoDisposables.add(itemCounts);
    itemCounts.setColor(Color.WHITE);
    itemCounts.setEdgeColor(ColorConstants.TEXT_BASIC);
    itemCounts.setFont(1);
    // Runs before the label is added to the stage, but only needs `itemCounts` to exist, which it
    // does from the line above.
    updateItemCount();
    root.addActor(itemCounts);
    PositionUtil.setAnchor(itemCounts, com.badlogic.gdx.utils.Align.top, 95, -2f);

    //もう片方
    CommonSmallButton switchButton = new CommonSmallButton(rootStage) {
      @Override
      public void onClick() {
        // Toggles between the two kinds, so pressing the button in a crop scene opens the product
        // warehouse and the other way round.
        WarehouseManager.WarehouseType type =
            WarehouseScene.this.currentType == WarehouseManager.WarehouseType.CROP
                ? WarehouseManager.WarehouseType.PRODUCT : WarehouseManager.WarehouseType.CROP;
        // The replacement scene is queued with animation off and this one is closed without
        // animation, so the swap appears instant.
        final WarehouseScene warehouseScene = new WarehouseScene(rootStage, WarehouseScene.this.farmScene, type);
        warehouseScene.useAnimation = false;
        warehouseScene.showQueue();
        WarehouseScene.this.useAnimation = false;
        WarehouseScene.this.closeScene();
      }
    };
    switchButton.setScale(0.6f);
    root.addActor(switchButton);
    PositionUtil.setAnchor(switchButton, com.badlogic.gdx.utils.Align.topRight, -100, -5);
    String nextIconName = currentType == WarehouseManager.WarehouseType.CROP ? "keep_icon_souko" : "keep_icon_sairo";
    AtlasImage icon = new AtlasImage(common.findRegion(nextIconName));
    switchButton.imageGroup.addActor(icon);
    PositionUtil.setCenter(icon, 0, 0);

    // During the tutorial, the switch and expansion buttons are made untouchable and the shelf
    // heading is hidden, leaving only the close button to act on.
    if(farmScene.isTutorial()){
      switchButton.setTouchable(Touchable.disabled);
    }

    //見出し(影付き)
    Group shelfGroup = new Group();

    // Two copies of the same heading image: the first is tinted half-transparent black and offset
    // by (2, -2) as a drop shadow. It is added first so it draws behind the second.
    AtlasImage shelfImage2 = new AtlasImage(keepAtlas.findRegion("submap_title"));
    AtlasImage shelfImage1 = new AtlasImage(keepAtlas.findRegion("submap_title"));

    shelfImage2.setScale(0.9f, 0.5f);
    shelfImage1.setScale(0.9f, 0.5f);

    shelfGroup.addActor(shelfImage2);
    shelfGroup.addActor(shelfImage1);

    // The group takes the unscaled image size so centering the images and text inside it works on
    // those dimensions.
    shelfGroup.setSize(shelfImage1.getWidth(), shelfImage1.getHeight());

    PositionUtil.setCenter(shelfImage2, 2, -2);
    PositionUtil.setCenter(shelfImage1, 0, 0);

    shelfImage2.setColor(.0f, .0f, .0f, .5f);

    final TextObject textObject2 = new TextObject(rootStage, 512, 64);
    autoDisposables.add(textObject2);
    textObject2.setFont(1);
    textObject2.setText(LocalizeHolder.INSTANCE.getText("si_text3"), 26f, 0, ColorConstants.TEXT_BASIC, -1);
    shelfGroup.addActor(textObject2);
    PositionUtil.setCenter(textObject2, 0, 0);

    root.addActor(shelfGroup);
    shelfGroup.setScale(RootStage.WIDE_SCALE);
    PositionUtil.setAnchor(shelfGroup, com.badlogic.gdx.utils.Align.top, 0, -40);
    if(farmScene.isTutorial()){
      shelfGroup.setVisible(false);
    }

    //hooter
    TextureAtlas.AtlasRegion hoodAtlas = shopAtlas.findRegion("hooter");
    AtlasImage hood = new AtlasImage(hoodAtlas);
    hood.setScale(root.getWidth() / hood.getWidth(), 0.65f);
    root.addActor(hood);
    PositionUtil.setAnchor(hood, com.badlogic.gdx.utils.Align.bottom, 0, -5);

    //キャラクター1
    TextureAtlas.AtlasRegion character1 = keepAtlas.findRegion("keep_illust_chara1");
    AtlasImage charImage = new AtlasImage(character1);
    root.addActor(charImage);

    // Multiplies the current X scale by 0.64 and applies it to both axes.
    charImage.setScale(charImage.getScaleX() * 0.64f);
    root.addActor(charImage);
    PositionUtil.setAnchor(charImage, Align.bottomLeft, 20, -17f);

    //キャラクター2
    TextureAtlas.AtlasRegion character2 = keepAtlas.findRegion("keep_illust_chara2");
    AtlasImage charImage2 = new AtlasImage(character2);
    root.addActor(charImage2);

    charImage2.setScale(charImage2.getScaleX() * 0.64f);
    root.addActor(charImage2);
    PositionUtil.setAnchor(charImage2, Align.bottomRight, -20, 0);

    // Data must be loaded before the scroll pane is built, because `getShelfCount` and
    // `getItemLayer` read `itemDataArray`.
    initData();
    setupScrollPane();

    final CommonButton commonButton = new CommonButton(rootStage) {
      @Override
      public void onClick() {
        // A null result means this warehouse cannot be expanded, which shows the "cannot expand"
        // message instead of the expansion dialog.
        final HashMap<Integer, Integer> requiredItem = WarehouseManager.requiredItemForExpand(
            rootStage.gameData, WarehouseScene.this.currentType);
        if (requiredItem != null) {
          new WarehouseExpansionDialog(rootStage, WarehouseScene.this.farmScene, WarehouseScene.this.currentType) {
            @Override
            public void onExpand() {
              // After expansion, the count label is refreshed and every item consumed by the
              // expansion is redrawn. The confirmation is shown only after that.
              WarehouseScene.this.updateItemCount();
              for (HashMap.Entry<Integer, Integer> entry : requiredItem.entrySet()) {
                WarehouseScene.this.updateItem(entry.getKey());
              }
              WarehouseScene.this.showExpandedDialog();
            }

            @Override
            protected void onGotoInboxFromPurchaseScene() {
              // Leaving for the inbox from the purchase flow also closes this warehouse scene.
              super.onGotoInboxFromPurchaseScene();
              WarehouseScene.this.closeScene();
            }
          }.showScene(WarehouseScene.this);
        } else {
          WarehouseScene.this.showCannotExpandDialog();
        }
      }
    };
    commonButton.setScale(0.65f);
    root.addActor(commonButton);
    PositionUtil.setAnchor(commonButton, com.badlogic.gdx.utils.Align.bottom, 0, 8);
    final TextObject textObject = new TextObject(rootStage, 256, 128);
    autoDisposables.add(textObject);
    textObject.setFont(1);
    textObject.setText(LocalizeHolder.INSTANCE.getText("si_text14", currentType.getName()), 34,
        0, Color.WHITE, -1);
    commonButton.imageGroup.addActor(textObject);
    PositionUtil.setCenter(textObject, 0, 0);
    if(farmScene.isTutorial()){
      commonButton.setTouchable(Touchable.disabled);
    }

    final CloseButton closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        // In the tutorial, closing the warehouse is the expected step, so the story advances
        // before the scene closes.
        if(WarehouseScene.this.farmScene.isTutorial()){
          WarehouseScene.this.farmScene.storyManager.nextAction();
        }
        WarehouseScene.this.closeScene();
      }
    };
    if(farmScene.isTutorial()){
      // The arrow is created inside an action, so it is built when this scene acts rather than
      // during `init`.
      addAction(getSetTutorialArrowAction(closeButton));
    }

    root.addActor(closeButton);
    closeButton.setScale(0.35f);
    PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);

    baloon = new ItemInformationBalloon(rootStage);
    baloon.setVisible(false);
    root.addActor(baloon);
    PositionUtil.setCenter(baloon, 0, 0);
    autoDisposables.add(baloon);

    // Reports quest progress every time this scene is initialised.
    QuestManager.progressQuestType27(rootStage.gameData);

    // Outside the farm tutorial, the warehouse story (id 11) starts only while its progress is
    // below 100.
    if(!farmScene.isTutorial()){
      if(shouldStartTutorial()){
        startTutorial();
      }
    }
  }

  /**
   * Shows the "expanded" message with the warehouse kind's name, in a dialog with an added close
   * button and 30-size centered text.
   */
  private void showExpandedDialog() {
    final String message = LocalizeHolder.INSTANCE.getText("si_text9", currentType.getName());
    new CommonMessageDialog(rootStage, "", message, true) {
      @Override
      protected void init(Group root) {
        super.init(root);
        final CloseButton closeButton = new CloseButton(rootStage) {
          @Override
          public void onClick() {
            closeScene();
          }
        };
        this.window.addActor(closeButton);
        closeButton.setScale(0.45f);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
      }

      @Override
      protected void showContent(String content) {
        super.showContent(content);
        this.content.setText(content, 30, 0, ColorConstants.TEXT_BASIC, -1);
        PositionUtil.setCenter(this.content, 0, 0);
      }
    }.showScene(this);
  }

  /**
   * Same dialog layout as `showExpandedDialog`, but with the fixed "cannot expand" text.
   */
  private void showCannotExpandDialog() {
    final String message = LocalizeHolder.INSTANCE.getText("si_text10");
    new CommonMessageDialog(rootStage, "", message, true) {
      @Override
      protected void init(Group root) {
        super.init(root);
        final CloseButton closeButton = new CloseButton(rootStage) {
          @Override
          public void onClick() {
            closeScene();
          }
        };
        this.window.addActor(closeButton);
        closeButton.setScale(0.45f);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
      }

      @Override
      protected void showContent(String content) {
        super.showContent(content);
        this.content.setText(content, 30, 0, ColorConstants.TEXT_BASIC, -1);
        PositionUtil.setCenter(this.content, 0, 0);
      }
    }.showScene(this);
  }

  /**
   * Formats the stored amount against the capacity. For example, 12 stored with a limit of 50
   * gives "12/50".
   */
  public void updateItemCount() {
    final int currentItemCount = WarehouseManager.currentItemCount(rootStage.gameData,
        currentType);
    final int limitCount = WarehouseManager.currentLimit(rootStage.gameData, currentType);
    String formatedString = String.format("%d/%d", currentItemCount, limitCount);
    itemCounts.setText(formatedString, 25, 4, Color.WHITE, -1);
  }

  /**
   * Delegates to the item layer, which exists only after `setupScrollPane` has run.
   */
  public void updateItem(int itemId) {
    itemLayer.update(itemId);
  }


  /**
   * Builds an arrow pointing at the close button for the tutorial.
   */
  private Action getSetTutorialArrowAction(
    final CloseButton closeButton){

    return
      Actions.run(new Runnable() {
        @Override
        public void run() {
          // A non-touchable base sized and centered on the button, so taps still reach the button.
          // The story manager's arrow is placed in it 100 units off center, and the base is then
          // rotated 180 degrees, turning both the arrow and its offset.
          Group arrowBase = new Group();
          arrowBase.setTouchable(Touchable.disabled);
          arrowBase.setSize(closeButton.getWidth(), closeButton.getHeight());
          closeButton.addActor(arrowBase);
          PositionUtil.setCenter(arrowBase, 0, 0);
          WarehouseScene.this.farmScene.storyManager.addArrow(arrowBase);
          PositionUtil.setCenter(WarehouseScene.this.farmScene.storyManager.currentArrow, 0, 100);
          arrowBase.setRotation(180);
        }
      });
  }
  @Override
  protected void dispose() {
    // Releases the atlas set loaded at the start of `init`.
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WAREHOUSE);
  }


  /**
   * A solid fill covers the whole game area, and the kind-specific texture is tiled over a group
   * raised 75 units.
   */
  private Group makeBackground() {
    Group backGroup = new Group();
    backGroup.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    FillRectObject fillColorObject = new FillRectObject(ColorConstants.SHOP_BG);
    fillColorObject.setSize(backGroup.getWidth(), backGroup.getHeight());
    backGroup.addActor(fillColorObject);
    PositionUtil.setCenter(fillColorObject, 0, 0);

    Group group = new Group();
    group.setSize(backGroup.getWidth(), backGroup.getHeight());
    backGroup.addActor(group);
    PositionUtil.setAnchor(group, com.badlogic.gdx.utils.Align.bottomLeft, 0, 75.0f);
    String imageName = currentType == WarehouseManager.WarehouseType.CROP ? "keep_illust_background4"
        : "keep_illust_background1";
    TextureAtlas.AtlasRegion atlasRegion = keepAtlas.findRegion(imageName);
    // Steps by region size minus one so neighbouring tiles overlap by a pixel. For example, a
    // 128-wide region places tiles at x = 0, 127, 254, … until x reaches the group width.
    for (float y = 0; y < group.getHeight();
        y += atlasRegion.getRegionHeight() * 1.0f - 1) {
      for (float x = 0; x < group.getWidth(); x +=
          atlasRegion.getRegionWidth() * 1.0f - 1) {
        final AtlasImage atlasImage = new AtlasImage(atlasRegion);
        atlasImage.setScale(1.0f);
        group.addActor(atlasImage);
        atlasImage.setX(x);
        atlasImage.setY(y);
      }
    }
    return backGroup;
  }

  /**
   * One shelf column: three copies of the shelf image stacked with 130 units between them, sized
   * to the vertical group's preferred size.
   */
  private VerticalGroup makeShelf() {
    VerticalGroup result = new VerticalGroup();
    TextureAtlas.AtlasRegion atlasRegion = keepAtlas.findRegion("keep_illust_background3");
    for (int i = 0; i < 3; i++) {
      final AtlasImage atlasImage = new AtlasImage(atlasRegion);
      result.addActor(atlasImage);
      atlasImage.setOrigin(com.badlogic.gdx.utils.Align.bottomLeft);
    }
    result.space(130);
    result.setSize(result.getPrefWidth(), result.getPrefHeight());
    return result;
  }

  /**
   * Entries with a negative amount are skipped, while zero amounts are kept. IDs missing from
   * `ItemHolder` are logged and skipped, as are items belonging to the other warehouse kind.
   */
  private void initData() {
    Map<Integer, Integer> items = WarehouseManager.findAll(rootStage.gameData);
    for (Map.Entry<Integer, Integer> entry : items.entrySet()) {
      int itemId = entry.getKey();
      int amount = entry.getValue();
      if (amount < 0) {
        continue;
      }
      Item item = ItemHolder.INSTANCE.findById(itemId);
      if (item == null) {
        Logger.debug("不正なアイテムID " + itemId);
        continue;
      }
      ItemData itemData = new ItemData(item, amount);
      if (currentType != WarehouseManager.itemIdToType(itemData.item.id)) {
        continue;
      }
      itemDataArray.add(itemData);
    }
    // Sorted with `ItemData.decendingNumberOwned` so the item layer receives items in that order.
    itemDataArray.sort(ItemData.decendingNumberOwned);
  }

  private void setupScrollPane() {
    ScrollPaneH scrollPane = getScrollPane();
    // Inserted at index 1 of the content layer so it sits above the first child. The arrows added
    // afterwards draw on top of it.
    this.contentLayer.addActorAt(1, scrollPane);
    PositionUtil.setAnchor(scrollPane, Align.left, 0, 0);

    // On a repeat call, the previous arrows are detached before the new pair is added.
    if (arrows != null) {
      arrows[0].remove();
      arrows[1].remove();
    }
    arrows = scrollPane.getAtlasImageArrows();
    contentLayer.addActor(arrows[0]);
    contentLayer.addActor(arrows[1]);
    //ここで ContentLayer の margin を取得して矢印の座標を補正している.
    ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();
    // Arrows are pushed inward by the content margins so they stay inside the visible area on
    // devices with side margins.
    PositionUtil.setAnchor(arrows[0], Align.left, 5 + margin.getLeft(), 0);
    PositionUtil.setAnchor(arrows[1], Align.right, -5 - margin.getRight() , 0);
  }

  /**
   * Builds the scrolling content and, as a side effect, assigns the `itemLayer` field.
   */
  public ScrollPaneH getScrollPane() {
    final int numberOfShelf = getShelfCount();

    Group scroller = new Group();
    HorizontalGroup shelfGroup = new HorizontalGroup();
    for (int i = 0; i < numberOfShelf; i++) {
      shelfGroup.addActor(makeShelf());
    }
    // Negative spacing overlaps neighbouring shelves by one unit. The 0.64 scale matches the item
    // layer's scale.
    shelfGroup.bottom();
    shelfGroup.space(-1);
    shelfGroup.setScale(0.64f);
    shelfGroup.setWidth(shelfGroup.getPrefWidth());
    shelfGroup.setHeight(shelfGroup.getPrefHeight());

    // The scroller width uses the scaled shelf width, because `Group` scaling does not change the
    // reported size.
    scroller.setSize(shelfGroup.getWidth() * shelfGroup.getScaleX(), RootStage.GAME_HEIGHT);
    scroller.addActor(shelfGroup);
    PositionUtil.setAnchor(shelfGroup, com.badlogic.gdx.utils.Align.topLeft, 0, -190.0f);

    itemLayer = getItemLayer();
    scroller.addActor(itemLayer);
    PositionUtil.setAnchor(itemLayer, com.badlogic.gdx.utils.Align.topLeft, 0, -100);

    // Scaled from the top-left by `fitScale`, with its size multiplied to match, so the scroll
    // pane sees the scaled extent.
    scroller.setOrigin(Align.topLeft);
    scroller.setScale(fitScale);
    scroller.setSize(scroller.getWidth() * fitScale, scroller.getHeight() * fitScale);

    if (rootStage.environment.getContentAreaMargin().hasSideMargin()) {
      // The shift is divided by `fitScale` because it is applied inside the scaled scroller. A
      // margin of 40 at scale 1.25 moves the layer 32 local units.
      itemLayer.moveBy(rootStage.environment.getContentAreaMargin().getLeft() / fitScale, 0);
    }

    ScrollPaneH result = new ScrollPaneH(rootStage, scroller);
    result.setOverscroll(false, false);
    // The first flag follows `isFitedOneScreen`; the second is always true.
    result.setScrollingDisabled(isFitedOneScreen(), true);
    result.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    return result;
  }

  private int getShelfCount() {
    // When everything fits on one screen, four shelves are always drawn to fill it.
    if (isFitedOneScreen()) {
      return NUMBER_OF_SHELF_ON_1SCREEN;
    } else {
      // Counts `floor(size / 12) + 1` shelves. For example, 37 items step through 37, 25, 13, 1,
      // giving 4. 36 items step through 36, 24, 12, 0, also giving 4.
      int numberOfShelf = 0;
      for (int numberOfRest = itemDataArray.size; numberOfRest >= 0;
          numberOfRest -= NUMBER_OF_ITEM_ON_SHELF) {
        numberOfShelf += 1;
      }
      return numberOfShelf;
    }
  }

  private boolean isFitedOneScreen() {
    final ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();
    final float marginDistance = margin.getLeft() + margin.getRight();
    // Example: with `fitScale` 1.25 and no margins, 36 / 1.25 = 28.8 rounds up to 29. `ceiling(29,
    // 4)` then gives 32, so up to 32 items fit without scrolling.
    int itemsForWidthpOfShelf = (int) Math.ceil(
        MAX_NUMBER_OF_ITEM_ON_1SCREEN / fitScale - marginDistance / BASE_WIDTH);
    return itemDataArray.size <= ceiling(itemsForWidthpOfShelf, NUMBER_OF_SHELF_ON_1SCREEN);
  }

  private ItemLayer getItemLayer() {
    final ItemLayer itemLayer = new ItemLayer(rootStage, farmScene, this,
        itemDataArray);
    // Scaled by 0.64 like the shelves, so items line up with the shelf images.
    itemLayer.setSize();
    itemLayer.setScale(0.64f);
    return itemLayer;
  }

  /**
   *
   * @return <ul>
   *   <li>order が 6, divider が 2 ならば 6 を返す</li>
   *   <li>order が 5, divider が 3 ならば 6 を返す</li>
   *  </ul>
   */
  static int ceiling(int order, int divider) {
    // Exact multiples return unchanged. Otherwise the loop adds `divider` once per pass while the
    // remainder is still non-negative: 5 and 3 step the remainder 5, 2, -1, giving 6. A
    // non-multiple negative order returns 0. A zero divider throws `ArithmeticException` at the
    // `%`.
    if (order % divider == 0) {
      return order;
    }
    int result = 0;
    int numberOfRest = order;
    while (numberOfRest >= 0) {
      result += divider;
      numberOfRest -= divider;
    }
    return result;
  }

  /**
   * Lets other objects register disposables in the same list that `init` uses for its text objects
   * and balloon.
   */
  public void addAutoDisposable(Disposable disposable) {
    autoDisposables.add(disposable);
  }

  @Override
  public void onCloseAnimation() {
    // Restores the XP display that `init` hid.
    super.onCloseAnimation();
    farmScene.mainStatus.showXp = true;
  }

  private boolean shouldStartTutorial(){
    // Story 11 counts as finished once its progress reaches 100.
    final int progress = UserDataManager.getStoryProgress(rootStage.gameData, 11);
    return progress < 100;
  }

  private void startTutorial(){
    // Does nothing if another story is already running on the farm.
    if(farmScene.storyManager.isActive()){
      return;
    }
    final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
    farmScene.contentLayer.addActor(storyTalkLayer);
    farmScene.storyManager.start(storyTalkLayer, 11, new StoryManager.ScriptListener() {
      @Override
      public void init() {
        Logger.debug("story init");
      }

      @Override
      public void onProgram(StoryScript commonStoryData) {
        UserDataManager.setStoryProgress(WarehouseScene.this.rootStage.gameData, 11, 100);
        WarehouseScene.this.farmScene.storyManager.nextAction();
      }

      @Override
      public void onComplete() {
        Logger.debug("story onComplete");
        UserDataManager.setStoryProgress(WarehouseScene.this.rootStage.gameData, 11, 100);
      }
    });
  }
}
