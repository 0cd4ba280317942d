/*
 * Handles a tap on a land-expansion board by opening a window that either says why the land is
 * still locked or lists its required items against the warehouse stock. onTapBoard builds
 * ExpansionWindow, whose init picks the content from UserDataManager.isExpansionEnabled and, for
 * an open land, uses getRequiredItems and hasRequiredItems to choose between the expand button and
 * the shop button. The expand button calls expand, which spends the items, records the expansion
 * and advances quests; the farm layer is then refreshed before onExpanded runs. The outer class
 * keeps no state, and the window holds the scene, the expansion and the callback.
 */
package com.quatera.school.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Expansion;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.QuestManager;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.school.scene.farm.FarmScene;

/**
 * Land expansion from a board of the expansion layer. The window shows what the land needs: the
 * expansion before it or the level when it is still locked, otherwise its items (warehouse count
 * / required). With every item in the warehouse its button expands the farm; with items short it
 * opens the expansion item shop.
 */
public class FarmExpansion {

    /**
     * Only the static entry points are used, so no instance is ever made.
     */
    private FarmExpansion() {
    }

    /**
     * Entry for a tap on the board of expansionId. onExpanded runs after a done expansion (the
     * farm layer is already refreshed); the expansion layer refreshes itself there.
     */
    public static void onTapBoard(RootStage rootStage, FarmScene farmScene, int expansionId, Runnable onExpanded) {
        // A land that is already expanded gets no window, so a tap on its board does nothing.
        if (UserDataManager.isExtension(rootStage.gameData, expansionId)) {
            return;
        }
        new ExpansionWindow(rootStage, farmScene, ExpansionHolder.INSTANCE.findById(expansionId), onExpanded).showQueue();
    }

    /**
     * Required items of the land by item id (id 0 means no item).
     */
    static IntIntMap getRequiredItems(Expansion expansion) {
        // A slot is kept only when its id is positive, so a land with no items gives an empty map;
        // two slots with the same id leave the later slot's count in the map.
        final IntIntMap items = new IntIntMap(3);
        if (expansion.required_item1_id > 0) {
            items.put(expansion.required_item1_id, expansion.required_item1_number);
        }
        if (expansion.required_item2_id > 0) {
            items.put(expansion.required_item2_id, expansion.required_item2_number);
        }
        if (expansion.required_item3_id > 0) {
            items.put(expansion.required_item3_id, expansion.required_item3_number);
        }
        return items;
    }

    static boolean hasRequiredItems(GameData gameData, IntIntMap items) {
        // An empty map passes the check. For example, needing 5 of item 12 with 3 in the warehouse
        // gives 3 < 5 and returns false at once.
        for (IntIntMap.Entry entry : items) {
            if (WarehouseManager.getWarehouse(gameData, entry.key) < entry.value) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the items from the warehouse and adds the expansion, with its quests.
     */
    static void expand(GameData gameData, Expansion expansion) {
        // Each count is removed by adding its negative, so 5 of item 12 becomes
        // addWarehouse(gameData, 12, -5); this method does not check the stock itself.
        for (IntIntMap.Entry entry : getRequiredItems(expansion)) {
            WarehouseManager.addWarehouse(gameData, entry.key, -entry.value);
        }
        UserDataManager.expansionFarm(gameData, expansion.id);
        QuestManager.progressQuestType14(gameData, expansion.id);
        QuestManager.progressQuestType30(gameData);
    }

    private static class ExpansionWindow extends DecoWindow {
        private final FarmScene farmScene;
        private final Expansion expansion;
        private final Runnable onExpanded;

        ExpansionWindow(RootStage rootStage, FarmScene farmScene, Expansion expansion, Runnable onExpanded) {
            super(rootStage);
            this.farmScene = farmScene;
            this.expansion = expansion;
            this.onExpanded = onExpanded;
        }

        @Override
        protected void init(Group group) {
            super.init(group);
            final GameData gameData = rootStage.gameData;
            addText(LocalizeHolder.INSTANCE.getText("expansion_text_title"), 30, Align.top, -50);

            // -1 shows the need-previous text and -2 shows the level text with unlocked_lv; any
            // other value counts as open and lists the items.
            switch (UserDataManager.isExpansionEnabled(gameData, expansion.id)) {
                case -1:
                    addText(LocalizeHolder.INSTANCE.getText("expansion_text_need_previous"), 24, Align.center, 0);
                    break;
                case -2:
                    addText(LocalizeHolder.INSTANCE.getText("expansion_text_need_lv", expansion.unlocked_lv), 24, Align.center, 0);
                    break;
                default:
                    final IntIntMap items = getRequiredItems(expansion);
                    addItems(gameData, items);
                    // Stock is checked once, when the window is built, so the button chosen here
                    // reflects the warehouse at that moment.
                    if (hasRequiredItems(gameData, items)) {
                        addButton("expansion_text_expand", new Runnable() {
                            @Override
                            public void run() {
                                // The bottom button has already closed the window. The items are
                                // spent and the expansion recorded before the layer refresh, so
                                // the refresh sees the new land; the sparkle plays at screen
                                // centre and onExpanded runs last.
                                expand(gameData, expansion);
                                farmScene.farmLayer.refresh();
                                rootStage.effectLayer.showKirakira(RootStage.GAME_WIDTH / 2f, RootStage.GAME_HEIGHT / 2f, 1f);
                                onExpanded.run();
                            }
                        });
                    } else {
                        addButton("expansion_text_shop", new Runnable() {
                            @Override
                            public void run() {
                                // With items short, the expansion item shop is queued in place of
                                // the expansion.
                                new ExpansionItemShopScene(rootStage, farmScene).showQueue();
                            }
                        });
                    }
                    break;
            }

            addCloseButton();
        }

        /**
         * One cell per item, as the warehouse expansion dialog: icon, then "owned / required"
         * with the owned count red while short.
         */
        private void addItems(GameData gameData, IntIntMap items) {
            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
            final Group row = new Group();
            // Each item takes a 150-wide slot, and a cell's bottom centre sits at i * 150 + 75.
            // With three items the 450-wide row has centres at 75, 225 and 375, leaving 20 between
            // the 130-wide cells.
            row.setSize(items.size * 150, 150);
            int i = 0;
            for (IntIntMap.Entry entry : items) {
                final int owned = WarehouseManager.getWarehouse(gameData, entry.key);
                final Group cell = new Group();
                cell.setSize(130, 150);
                final AtlasImage itemImage = new AtlasImage(atlas.findRegion("item" + entry.key));
                itemImage.setScale(0.68f);
                cell.addActor(itemImage);
                PositionUtil.setAnchor(itemImage, Align.top, 0, 0);

                final TextObject count = new TextObject(rootStage, 128, 64);
                autoDisposables.add(count);
                count.setFont(2);
                // For example, 3 owned of 5 required shows "3/5" in red, while 5 or more owned
                // uses the basic text colour.
                count.setText(owned + "/" + entry.value, 26, Align.center,
                        owned >= entry.value ? ColorConstants.TEXT_BASIC : new Color(0xe1362fff), -1);
                cell.addActor(count);
                PositionUtil.setAnchor(count, Align.bottom, 0, 0);

                row.addActor(cell);
                cell.setPosition(i * 150 + 75, 0, Align.bottom);
                i++;
            }
            window.addActor(row);
            // The row is centred in the window whatever its width, so one item or three both sit
            // in the middle.
            PositionUtil.setCenter(row, 0, 0);
        }

        private void addButton(String labelKey, final Runnable action) {
            final CommonSmallButton button = addBottomButton(action);

            final TextObject label = new TextObject(rootStage, 256, 32);
            autoDisposables.add(label);
            label.setFont(1);
            // The label is placed in the button's image group and centred there, so it moves and
            // scales with the button.
            label.setText(LocalizeHolder.INSTANCE.getText(labelKey), 26, 0, Color.WHITE, -1);
            button.imageGroup.addActor(label);
            PositionUtil.setCenter(label, 0, 0);
        }
    }
}
