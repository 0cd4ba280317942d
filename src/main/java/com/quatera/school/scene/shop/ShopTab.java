/*
 * A shop tab button that shows the tab icon, a blinking overlay when new limited decorations
 * exist, and a badge with the count from the tab model. Clicking it asks the ShopCallback to
 * switch to this tab. Its horizontal scroll of ShopItem cards is built lazily on the first
 * getScroll call. The first five cards are made at once and the rest in batches of five through a
 * delayed action sequence. A final action reveals the cards, sets the content width and restores
 * the saved scroll offset. search scrolls to a card by a typed decoration id.
 */
package com.quatera.school.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BadgeObject;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.shader.ShaderProgramHolder;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.LimitedDecoManager;
import com.quatera.school.scene.farm.IconLayer;
import com.quatera.school.scene.shop.model.ShopItemModel;
import com.quatera.school.scene.shop.model.ShopTabModel;

public class ShopTab extends CommonSmallButton {
  /**
   * Cards created so far by getScroll; dispose releases them.
   */
  final Array<ShopItem> items = new Array<>(true, 1024, ShopItem.class);
  final ShopTabModel model;
  private final ShopCallback shopCallback;
  private BadgeObject badge;
  /**
   * Last count written to the badge, compared against the model so the text is only rebuilt when
   * it changes.
   */
  private int newCount;
  /**
   * Null until getScroll first runs, then cached and returned on every later call.
   */
  private ScrollPaneH scroll;
  Group scrollWidget;
  /**
   * 点滅用カウンタ(0.15rad/frame)
   */
  private float blinkCount = 0;
  public AtlasImage blinkIcon;

  ShopTab(RootStage rootStage, ShopTabModel item, ShopCallback callback, IconLayer.Mode mode) {
    super(rootStage, mode == IconLayer.Mode.HOME ? "submap_button_halfsquare" : "common_button_halfsquare1", -1);
    this.model = item;
    this.shopCallback = callback;

    this.se = "se/select.wav";
  }

  @Override
  public void init() {
    super.init();

    final TextureAtlas shopAtlas = rootStage.assetManager.get(model.type.getAtlasName(), TextureAtlas.class);
    final AtlasImage icon = new AtlasImage(shopAtlas.findRegion(model.type.getIconKey()));
    imageGroup.addActor(icon);
    PositionUtil.setAnchor(icon, Align.center, 0, 2);

    // The overlay exists only on the limited tab, and only when LimitedDecoManager reports a new
    // limited decoration for this tab's mode.
    if (model.type == ShopTabModel.TabType.limit && LimitedDecoManager
        .isNewLimitDeco(rootStage.gameData, model.mode)) {
      final TextureAtlas shopAtlas2 = rootStage.assetManager
          .get(model.type.getAtlasName(), TextureAtlas.class);
      blinkIcon = new AtlasImage(shopAtlas2.findRegion(model.type.getIconKey())) {

        @Override
        public void draw(Batch batch, float parentAlpha) {
          // Alpha follows the cosine of a counter that grows by 0.15 on each draw, giving a
          // periodic pulse. The single-color shader is reset to null afterwards so that later
          // actors draw with the default shader.
          setColor(1, 1, 1, MathUtils.cos(blinkCount));
          batch.setShader(ShaderProgramHolder.getSingleColorShader());
          super.draw(batch, parentAlpha);
          batch.setShader(null);
          blinkCount += 0.15f;
        }
      };
      imageGroup.addActor(blinkIcon);
      PositionUtil.setAnchor(blinkIcon, Align.center, 0, 2);
    }

    badge = new BadgeObject(rootStage) {

      @Override
      public void act(float delta) {
        super.act(delta);
        // The badge hides itself on every act while the model has no new entries. badgeUpdate, run
        // each act by the forever action, shows it again once the count is positive.
        if (0 < model.newCount.size) {
          return;
        }
        setVisible(false);
      }
    };
    imageGroup.addActor(badge);
    badge.setScale(badge.getScaleX() * 0.4f);
    newCount = model.newCount.size;
    badge.updateText(Integer.toString(newCount));
    badge.setVisible(false);
    // A forever action keeps the badge in step with the model for as long as this tab acts.
    addAction(Actions.forever(Actions.run(new Runnable() {

      @Override
      public void run() {
        badgeUpdate();
      }
    })));
  }

  private void badgeUpdate() {
    if (0 < model.newCount.size) {
      badge.setVisible(true);
    }
    if (newCount != model.newCount.size) {
      newCount = model.newCount.size;
      badge.updateText(Integer.toString(newCount));
    }
  }

  @Override
  public void dispose() {
    badge.dispose();
    for (ShopItem item : items) {
      item.dispose();
    }
    items.clear();
  }

  @Override
  public final void onClick() {
    Logger.debug(model.type.name());
    shopCallback.onTabSwitch(this);
  }


  public static class ShopEmptyItem extends AbstractComponent {
    private final Group decoGroup = new Group();
    private final RootStage rootStage;
    private TextObject textObject;
    private IconLayer.Mode mode;

    ShopEmptyItem(RootStage rootStage, IconLayer.Mode mode) {
      this.rootStage = rootStage;
      this.mode = mode;
    }

    @Override
    public void dispose() {
      textObject.dispose();
    }

    @Override
    public void init() {
      // Sizes are base pixels scaled by WIDE_SCALE and truncated to whole numbers. Unscaled, the
      // total height is 30 + 320 + 30 + 30 = 410.
      float width = (int) (280 * RootStage.WIDE_SCALE);
      float margin = (int) (30 * RootStage.WIDE_SCALE);
      float decoHeight = (int) (320 * RootStage.WIDE_SCALE);
      float height = (int) (30 * RootStage.WIDE_SCALE);
      float decoMarginBottom = (int) (30 * RootStage.WIDE_SCALE);
      setSize(width, margin + decoHeight + height + decoMarginBottom);
      // getParent() must be non-null here, so the item has to be attached before init runs. It is
      // scaled to fit the parent's height, capped at 0.9. For example, a parent 300 high gives 300
      // / 410 ≈ 0.73.
      setScale(Math.min(getParent().getHeight() / getHeight(), 0.9f));
      final TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
      {
        decoGroup.setSize(width, decoHeight);
        addActor(decoGroup);
        PositionUtil.setAnchor(decoGroup, Align.bottom, 0, decoMarginBottom + height);
        decoGroup.setTouchable(Touchable.disabled);
        String region;
        if (mode == IconLayer.Mode.FARM) {
          region = "shop_sheet";
        } else if (mode == IconLayer.Mode.HOME) {
          region = "submap_shop_sheet";
        } else {
          region = "";
        }
        final AtlasImage deco = new AtlasImage(shopAtlas.findRegion(region));
        // Stretches the sheet image independently on each axis to fill decoGroup.
        deco.setScale(decoGroup.getWidth() / deco.getWidth(), decoGroup.getHeight() / deco.getHeight());
        decoGroup.addActor(deco);
        PositionUtil.setAnchor(deco, Align.center, 0, 0);
      }
      {
        textObject = new TextObject(rootStage, 256, 64);
        textObject.setFont(1);
        decoGroup.addActor(textObject);
        PositionUtil.setAnchor(textObject, Align.center, 0, 0);
        String text = LocalizeHolder.INSTANCE.getText("sh_text20");
        textObject.setText(text, 24, 0, ColorConstants.TEXT_BROWN, -1);
        textObject.setScale(RootStage.WIDE_SCALE);
      }
    }

    /**
     * Size after scaling; getScroll uses it for horizontal placement.
     */
    public float getActualWidth() {
      return getWidth() * getScaleX();
    }

    public float getActualHeight() {
      return getHeight() * getScaleY();
    }
  }

  ScrollPaneH getScroll() {
    if (scroll != null) {
      return scroll;
    }
    final Array<Action> actions = new Array<>(true, model.items.size, Action.class);
    scrollWidget = new Group();
    scrollWidget.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158);
    scroll = new ScrollPaneH(rootStage, scrollWidget);
    scroll.setSize(scrollWidget.getWidth(), scrollWidget.getHeight());
    // Captured locals must be effectively final, so the running content width lives in this
    // holder, which the initializers and the final action all update. It starts at 40 plus the
    // left content margin.
    final class WidthAccumulator {
      private float width = 40;

      public WidthAccumulator() {
        width = width + rootStage.getEnvironment().getContentAreaMargin().getLeft();
      }
    }

    final WidthAccumulator acc = new WidthAccumulator();
    // An empty limited tab gets one vertically centered placeholder and returns before any item
    // batches are scheduled.
    if (model.type == ShopTabModel.TabType.limit && model.items.size <= 0) {
      ShopEmptyItem item = new ShopEmptyItem(rootStage, model.mode);
      scrollWidget.addActor(item);
      acc.width = acc.width + item.getActualWidth();
      item.setX(acc.width - item.getActualWidth());
      item.setY(scrollWidget.getHeight() / 2 - item.getActualHeight() / 2);
      return scroll;
    }
    // Creates up to five hidden cards starting at start. Each card's left edge is placed at the
    // width accumulated so far, followed by a 20 gap. For example, with 12 items, batch 0 makes
    // cards 0-4, and delayed batches make 5-9 and 10-11.
    class ItemInitializer implements Runnable {
      private final int start;

      public ItemInitializer(int start) {
        this.start = start;
      }

      @Override
      public void run() {
        int index = start;
        for (int i = 0; i < 5; i++) {
          if (index >= start + 5 || index >= model.items.size) {
            break;
          }
          final ShopItemModel shopItemModel = model.items.get(index);

          final ShopItem item = new ShopItem(rootStage, shopItemModel, shopCallback);
          item.setVisible(false);
          items.add(item);
          scrollWidget.addActor(item);
          acc.width = acc.width + item.getActualWidth();
          item.setX(acc.width - item.getActualWidth());
          item.setY(scrollWidget.getHeight() / 2 - item.getActualHeight() / 2);
          acc.width = acc.width + 20;//アイテム間のマージン
          // After the last card, the trailing space adds 80 plus the right content margin.
          if (index == model.items.size - 1) {//最後はマージンつける
            acc.width = acc.width + 80;
            acc.width = acc.width + rootStage.getEnvironment().getContentAreaMargin().getRight();
          }
          index++;
        }
      }
    }
    // アイテム生成
    new ItemInitializer(0).run();
    // Each later batch is wrapped in a short delay inside one sequence, which spreads card
    // creation over successive act updates.
    for (int i = 5; i < model.items.size; i += 5) {
      actions.add(Actions.delay(0.002f, Actions.run(new ItemInitializer(i))));
    }

    // Because the sequence runs in order, this step runs only after every batch, so all cards
    // appear together with their final layout.
    actions.add(Actions.run(new Runnable() {
      @Override
      public void run() {
        for (ShopItem item : items) {
          item.setVisible(true);
        }
        // Removes the initial 40 offset from the content width, so the width is the left margin,
        // the cards with their gaps, 80 and the right margin.
        acc.width = acc.width - 40;
        scrollWidget.setWidth(acc.width);
        scroll.layout();
        float scrollX = 0;
        // The saved offset is kept per tab index in a mode-specific session map and defaults to 0
        // when none is stored.
        if (model.mode == IconLayer.Mode.FARM) {
          scrollX = rootStage.gameData.sessionData.shopScroll.get(model.type.index, 0f);
        } else if (model.mode == IconLayer.Mode.HOME) {
          scrollX = rootStage.gameData.sessionData.roomShopScroll.get(model.type.index, 0f);
        }
        scroll.setScrollX(scrollX);
        scroll.updateVisualScroll();
      }
    }));
    // The sequence is attached to this tab, so it advances only while this tab's act is called.
    addAction(Actions.sequence(actions.toArray()));
    return scroll;
  }

  /**
   * Non-numeric input is logged and ignored. The lookup runs through runGameThread. It scans only
   * the cards already created, so a card in a batch still pending is reported as not found.
   */
  public void search() {
    Input input = Gdx.input;
    input.getTextInput(new Input.TextInputListener() {
      @Override
      public void input(String text) {
        final int id;
        try {
          id = Integer.parseInt(text);
        } catch (NumberFormatException e) {
          Logger.debug("Invalid number:" + text, e);
          return;
        }
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            ScrollPaneH scroll = getScroll();
            int offset = 0;
            for (ShopItem item : items) {
              if (item.model.id == id) {
                scroll.setScrollX(offset);
                scroll.updateVisualScroll();
                return;
              }
              // Mirrors the 20 gap used in layout but truncates each step to int, and does not
              // include the starting offset that the cards are placed with.
              offset = offset + (int) (item.getActualWidth() + 20);
            }
            Logger.debug("deco id:" + id + " not found in " + model.type + " tab.");
          }
        });
      }

      @Override
      public void canceled() {
      }
    }, "デコID検索", "", "検索したいデコのIDを入力してください。");
  }
}
