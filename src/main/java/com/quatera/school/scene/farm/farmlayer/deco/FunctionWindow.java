/*
 * Builds the popup for one function deco from its static FunctionDeco data, its level and the
 * current time, read once in init. The set-up or the working branch then fills the DecoWindow's
 * window group with texts and buttons. Each TextObject is put in autoDisposables so it is freed
 * with the window. Button actions only hand over to the deco (unlock, upgrade, produce), which
 * holds the game logic.
 */
package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.FunctionDeco;
import com.quatera.school.entity.staticdata.Item;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.DatetimeUtils;
import com.quatera.school.logic.UserDataManager;

/**
 * Window of a function deco. A level-0 function shows what its set-up needs and a button to start
 * it. A working one shows what it is doing, the items it can make now (tap one to make it) and
 * the upgrade to the next level with its price. Every button closes the window first.
 */
class FunctionWindow extends DecoWindow {
    /**
     * Each producible item gets a cell this wide, so the row is items.size * 110 wide (3 items:
     * 330).
     */
    private static final float CELL_WIDTH = 110;
    private static final float ROW_HEIGHT = 150;

    private final FunctionDecoObject deco;

    FunctionWindow(RootStage rootStage, FunctionDecoObject deco) {
        super(rootStage);
        this.deco = deco;
    }

    @Override
    protected void init(Group group) {
        super.init(group);
        final FunctionDeco func = deco.func;
        final Lang lang = rootStage.gameData.sessionData.lang;
        // One timestamp serves the title, the status and the repair countdown, so they all agree.
        final long now = System.currentTimeMillis();
        final int level = deco.getLevel();
        // Type 1 functions have no levels: they get no level in the title and no upgrade button,
        // and they go to the working branch even at level 0.
        final boolean leveled = func.function_type != 1;

        String title = deco.shop.getName(lang);
        if (leveled && level > 0) {
            title += " " + LocalizeHolder.INSTANCE.getText("w_lv") + level;
        }
        addText(title, 30, Align.top, -50);

        // Only a leveled function at level 0 still needs setting up.
        if (leveled && level == 0) {
            initSetUp(func, lang, now);
        } else {
            initWorking(func, level, leveled, now);
        }

        addCloseButton();
    }

    private void initSetUp(FunctionDeco func, Lang lang, long now) {
        // During repair only the remaining time (end time minus now) is shown, with no button.
        if (FunctionLogic.isRepairing(deco.td)) {
            addText(LocalizeHolder.INSTANCE.getText("function_text_repairing",
                    DatetimeUtils.toTimeFormat(FunctionLogic.getRepairEndTime(deco.td, func) - now)), 22, Align.center, 0);
            return;
        }
        // Any result other than the two named codes counts as ready to unlock and gets the unlock
        // button.
        switch (FunctionLogic.checkUnlock(rootStage.gameData, func)) {
            case FunctionLogic.UNLOCK_NEED_EXPANSION:
                addText(LocalizeHolder.INSTANCE.getText("function_text_need_expansion"), 22, Align.center, 0);
                break;
            case FunctionLogic.UNLOCK_NEED_CHARA:
                addText(LocalizeHolder.INSTANCE.getText("function_text_need_chara",
                        CharaHolder.INSTANCE.findById(func.required_chara).getName(lang)), 22, Align.center, 0);
                break;
            default:
                addText(LocalizeHolder.INSTANCE.getText("function_text_unlock_info",
                        DatetimeUtils.toTimeFormat(func.repair_sec * 1000L)), 22, Align.center, 20);
                addCostButton("function_text_unlock", func.repair_cost, new Runnable() {
                    @Override
                    public void run() {
                        deco.unlock();
                    }
                });
                break;
        }
    }

    private void initWorking(FunctionDeco func, int level, boolean leveled, long now) {
        final GameData gameData = rootStage.gameData;
        addText(deco.getStatusText(now), 22, Align.top, -100);
        // The item row appears only while the deco can take a new order.
        if (deco.canProduce()) {
            addItemRow(FunctionLogic.getProducibleItems(gameData, func));
        }
        // The price is for the next level: a level-2 function shows the level-3 upgrade cost.
        if (leveled && !UserDataManager.isFunctionLevelMax(gameData, func.id)) {
            addCostButton("function_text_upgrade", FunctionLogic.getUpgradeCost(func, level + 1), new Runnable() {
                @Override
                public void run() {
                    deco.upgrade();
                }
            });
        }
    }

    /**
     * One button per item (icon, time to make); a tap makes the item.
     */
    private void addItemRow(Array<Item> items) {
        final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
        final Group row = new Group();
        // An empty item list gives a row, and so a scroll pane, of width 0.
        row.setSize(items.size * CELL_WIDTH, ROW_HEIGHT);
        for (int i = 0; i < items.size; i++) {
            final Item item = items.get(i);
            // The icon region name is "item" followed by the item id, e.g. "item12".
            final AbstractButton button = new AbstractButton(rootStage, itemAtlas.findRegion("item" + item.id)) {
                @Override
                public void onClick() {
                    // The window is closed before the order is placed, so produce runs with the
                    // window gone.
                    closeScene();
                    deco.produce(item);
                }
            };
            row.addActor(button);
            // Cell centres follow i * 110 + 55: the third item (i = 2) sits at x = 275.
            final float centerX = i * CELL_WIDTH + CELL_WIDTH / 2;
            // The icon is centred at y = 90 (150 / 2 + 15), above the time text at y = 20.
            button.setPosition(centerX, ROW_HEIGHT / 2 + 15, Align.center);

            final TextObject time = new TextObject(rootStage, 128, 32);
            autoDisposables.add(time);
            time.setFont(2);
            time.setText(DatetimeUtils.toTimeFormat(FunctionLogic.getRequiredMillis(rootStage.gameData, item)), 20, Align.center, ColorConstants.TEXT_BASIC, -1);
            row.addActor(time);
            time.setPosition(centerX, 20, Align.center);
        }
        final ScrollPaneH scroll = new ScrollPaneH(rootStage, row);
        // The pane is as wide as the row but at most the window width minus 80. With 5 items (550)
        // in a 500-wide window, 420 is shown and the rest scrolls.
        scroll.setSize(Math.min(row.getWidth(), window.getWidth() - 80), ROW_HEIGHT);
        window.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, -10);
    }

    /**
     * Button at the bottom: the label, and the shell icon with the price above it.
     */
    private void addCostButton(String labelKey, int cost, final Runnable action) {
        // The label, icon and price below are drawn inside this button's imageGroup, and the
        // button runs the action.
        final CommonSmallButton button = addBottomButton(action);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage shell = new AtlasImage(commonAtlas.findRegion("common_icon_money1"));
        shell.setScale(0.6f);
        button.imageGroup.addActor(shell);
        // The shell icon sits 40 left of centre and the price 30 right of it, both raised by 14
        // above the label.
        PositionUtil.setCenter(shell, -40, 14);

        final TextObject price = new TextObject(rootStage, 128, 64);
        autoDisposables.add(price);
        price.setFont(2);
        price.setText(String.valueOf(cost), 30, Align.bottom,
                rootStage.gameData.coreData.shell >= cost ? Color.WHITE : ColorConstants.SHORT_COLOR, -1);
        button.imageGroup.addActor(price);
        PositionUtil.setCenter(price, 30, 14);

        final TextObject label = new TextObject(rootStage, 256, 32);
        autoDisposables.add(label);
        label.setFont(1);
        label.setText(LocalizeHolder.INSTANCE.getText(labelKey), 24, 0, Color.WHITE, -1);
        button.imageGroup.addActor(label);
        // The label is anchored 10 above the button's bottom edge, under the icon and the price.
        PositionUtil.setAnchor(label, Align.bottom, 0, 10);
    }
}
