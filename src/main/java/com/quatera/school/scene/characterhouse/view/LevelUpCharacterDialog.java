/*
 * Lets the player spend items to raise a character's level in the character house. init builds the
 * character image, a from/to level readout, a bonus board and three PowerUpButtons, each tied to
 * one item slot of the SearchLv row for the model's rarity and level. A click compares the
 * warehouse stock of that slot's item with its cost and opens either an ItemShortageDialog or a
 * PowerUpConfirmDialog. Confirming increments the level in gameData, rebuilds the model and shows
 * a LevelUpCompleteDialog. Closing that dialog re-attaches the image, calls refresh to relabel and
 * re-lay out the buttons and update the parent scene, and closes this dialog once the level limit
 * is reached.
 */
package com.quatera.school.scene.characterhouse.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.CharaImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.entity.staticdata.SearchCharacter;
import com.quatera.school.entity.staticdata.SearchCharacterHolder;
import com.quatera.school.entity.staticdata.SearchLv;
import com.quatera.school.entity.staticdata.SearchLvHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.characterhouse.CharacterHouseRefreshable;
import com.quatera.school.scene.characterhouse.layout.CharacterHouseCommonDialog;
import com.quatera.school.scene.characterhouse.layout.powerup.CloseButtonAdapter;
import com.quatera.school.scene.characterhouse.layout.powerup.PowerUpButton;
import com.quatera.school.scene.characterhouse.layout.powerup.PowerUpConfirmDialog;
import com.quatera.school.scene.characterhouse.layout.selection.BonusBoardComponent;
import com.quatera.school.scene.characterhouse.layout.selection.ItemShortageDialog;
import com.quatera.school.scene.characterhouse.model.CharacterHouseCharaModel;
import com.quatera.school.scene.characterhouse.model.SelectionCharacterModel;

public class LevelUpCharacterDialog extends CharacterHouseCommonDialog implements CharacterHouseRefreshable<TextureAtlas> {
    /**
     * Scene that hosts every child dialog opened from here (shortage, confirm, complete) and is
     * told of each level change through refresh(model).
     */
    private final SelectionCharacterScene parent;
    /**
     * Anchor offsets for the character image: levelUpLayout places it at charaY - 20, and after a
     * level-up it is re-anchored at charaX with the Y it had before.
     */
    private final float charaX;
    private final float charaY;

    /**
     * Static checks used by onClickPowerUp and by the completion dialog's close handler; the
     * private constructor keeps it from being instantiated.
     */
    static class PowerUpValidator {
        private PowerUpValidator() {}

        /**
         * True when the warehouse holds at least cost of item id: with 3 in stock, cost 3 gives
         * true and cost 4 gives false.
         */
        static boolean validateItemShortage(RootStage rootStage, int id, int cost) {
            return WarehouseManager.getWarehouse(rootStage.gameData, id) >= cost;
        }

        /**
         * True means the level limit is reached (current level at or above the max), so no further
         * level-up is possible.
         */
        static boolean validateLevelLimit(RootStage rootStage, int charaId) {
            return CharacterHouseLogic.getCurrentLevel(rootStage.gameData, charaId) >= CharacterHouseLogic.getMaxLevel();
        }
    }

    protected CloseButton closeButton;
    private LabelObject levelFrom;
    private LabelObject levelTo;
    /**
     * Not final: onCompleteDialog replaces it after each level-up, and refresh reads the new
     * rarity and level from it.
     */
    private CharacterHouseCharaModel model;
    /**
     * Replaced with a fresh instance on every refresh so the board matches the new level.
     */
    private BonusBoardComponent bonus;

    /**
     * Buttons 1 to 3 map to item slots 1 to 3 of the SearchLv row.
     */
    private PowerUpButton button1;
    private PowerUpButton button2;
    private PowerUpButton button3;

    /**
     * Shown inside this dialog and lent to LevelUpCompleteDialog, which takes it into its own
     * window while open.
     */
    private CharaImage image;
    /**
     * Only passed on to LevelUpCompleteDialog.
     */
    CharaImage charaImage;

    /**
     * Only stores its arguments; the labels, bonus board and buttons are created in init, so they
     * are null until it runs.
     */
    public LevelUpCharacterDialog(final RootStage rootStage, final SelectionCharacterScene parent, final CharacterHouseCharaModel model,
            final CharaImage charaImage, final CharaImage image, final float charaX, final float charaY, final boolean isMiniWindow) {
        super(rootStage, LocalizeHolder.INSTANCE.getText("house_text19"), "", isMiniWindow);
        this.parent = parent;
        this.model = model;
        this.charaImage = charaImage;
        this.image = image;
        this.charaX = charaX;
        this.charaY = charaY;
    }

    @Override
    protected void init(final Group dialogParts) {
        super.init(dialogParts);
        // Dialog covers 80% of the stage in each direction.
        this.setSize(this.rootStage.getWidth() * 0.8f, this.rootStage.getHeight() * 0.8f);

        new CloseButtonAdapter(this, this.isMiniWindow).addCloseButton(this.rootStage, dialogParts, this.window);

        // Runs before the buttons are created, so the image, labels and bonus board sit below the
        // buttons in draw order.
        this.levelUpLayout();

        // This row is read once here and captured by all three buttons for their initial layout.
        // A click re-reads the row for the current level.
        final SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(this.model.rarity, this.model.level);
        // Item atlas that the buttons lay out with; onCompleteDialog later passes it to refresh.
        final TextureAtlas itemAtlas = this.rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        // Slot number for the first button; button2 and button3 pass 2 and 3 as literals.
        int level = 1;
        // Each anonymous button routes its item id and cost lookups to this dialog's slot
        // switches, lays itself out from searchLv when initialised, and sends clicks to
        // onClickPowerUp.
        this.button1 = new PowerUpButton(this.rootStage, level) {
            @Override
            public void init() {
                super.init();
                this.levelUpButtonLayout(itemAtlas, searchLv);
            }

            @Override
            protected int getItemId(final SearchLv searchLv, final int buttonIndex) {
                return LevelUpCharacterDialog.this.getLevelupItemIdByOrderNumber(searchLv, buttonIndex);
            }

            @Override
            protected int getCost(final SearchLv searchLv, final int buttonIndex) {
                return LevelUpCharacterDialog.this.getLevelupItemCostByOrderNumber(searchLv, buttonIndex);
            }

            @Override
            public void onClick() {
                LevelUpCharacterDialog.this.onClickPowerUp(this, itemAtlas, searchLv);
            }
        };
        // Each button is scaled to 0.9, added to the window and registered in autoDisposables so
        // dispose releases it.
        this.button1.setScale(0.9F, 0.9F);
        this.window.addActor(this.button1);
        this.autoDisposables.add(this.button1);

        this.button2 = new PowerUpButton(this.rootStage, 2) {
            @Override
            public void init() {
                super.init();
                this.levelUpButtonLayout(itemAtlas, searchLv);
            }

            @Override
            protected int getItemId(final SearchLv searchLv, final int buttonIndex) {
                return LevelUpCharacterDialog.this.getLevelupItemIdByOrderNumber(searchLv, buttonIndex);
            }

            @Override
            protected int getCost(final SearchLv searchLv, final int buttonIndex) {
                return LevelUpCharacterDialog.this.getLevelupItemCostByOrderNumber(searchLv, buttonIndex);
            }

            @Override
            public void onClick() {
                LevelUpCharacterDialog.this.onClickPowerUp(this, itemAtlas, searchLv);
            }
        };
        this.button2.setScale(0.9F, 0.9F);
        this.window.addActor(this.button2);
        this.autoDisposables.add(this.button2);

        this.button3 = new PowerUpButton(this.rootStage, 3) {
            @Override
            public void init() {
                super.init();
                this.levelUpButtonLayout(itemAtlas, searchLv);
            }

            @Override
            protected int getItemId(final SearchLv searchLv, final int buttonIndex) {
                return LevelUpCharacterDialog.this.getLevelupItemIdByOrderNumber(searchLv, buttonIndex);
            }

            @Override
            protected int getCost(final SearchLv searchLv, final int buttonIndex) {
                return LevelUpCharacterDialog.this.getLevelupItemCostByOrderNumber(searchLv, buttonIndex);
            }

            @Override
            public void onClick() {
                LevelUpCharacterDialog.this.onClickPowerUp(this, itemAtlas, searchLv);
            }
        };
        this.button3.setScale(0.9F, 0.9F);
        this.window.addActor(this.button3);
        this.autoDisposables.add(this.button3);

        // Positions depend on which buttons report active after their layout.
        this.adjustButtonPosition();
    }

    /**
     * Chooses a layout from the active flags, 50 above the bottom: only button1 active centres it;
     * buttons 1 and 2 sit 260 in from the left and right edges; all three sit 220 in with button2
     * centred. Any other combination, such as none active or only button2, leaves positions as
     * they are.
     */
    private void adjustButtonPosition() {
        final boolean buttonPatternA = this.button1.active && !this.button2.active && !this.button3.active;
        final boolean buttonPatternB = this.button1.active && this.button2.active && !this.button3.active;
        final boolean buttonPatternC = this.button1.active && this.button2.active && this.button3.active;

        if (buttonPatternA) {
            PositionUtil.setAnchor(this.button1, Align.bottom, 0, 50);
        } else if (buttonPatternB) {
            final float POS_X = 260;
            PositionUtil.setAnchor(this.button1, Align.bottomLeft, POS_X, 50);
            PositionUtil.setAnchor(this.button2, Align.bottomRight, -POS_X, 50);
        } else if (buttonPatternC) {
            final float POS_X = 220;
            PositionUtil.setAnchor(this.button1, Align.bottomLeft, POS_X, 50);
            PositionUtil.setAnchor(this.button2, Align.bottom, 0, 50);
            PositionUtil.setAnchor(this.button3, Align.bottomRight, -POS_X, 50);
        }
    }

    /**
     * Re-reads the row for the model's current level and relabels it; at level 4 the left label
     * shows house_text20 filled with 4 and the right shows "5".
     */
    @Override
    public void refresh(final TextureAtlas atlas) {
        final SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(this.model.rarity, this.model.level);
        final String from = LocalizeHolder.INSTANCE.getText("house_text20", this.model.level, "");
        this.levelFrom.setText(from);
        this.levelTo.setText(String.valueOf(this.model.level + 1));

        // The old board is hidden and removed, and a new one is inserted before button1 so the
        // buttons still draw over it.
        this.bonus.setVisible(false);
        this.window.removeActor(this.bonus);
        this.bonus = new BonusBoardComponent(this.rootStage, this.model.chara.id, true);
        this.window.addActorBefore(this.button1, this.bonus);
        PositionUtil.setCenter(this.bonus, 120, 20);
        this.autoDisposables.add(this.bonus);

        // The new row can change which buttons are active, so positions are recomputed after
        // layout.
        this.button1.levelUpButtonLayout(atlas, searchLv);
        this.button2.levelUpButtonLayout(atlas, searchLv);
        this.button3.levelUpButtonLayout(atlas, searchLv);
        this.adjustButtonPosition();

        // Runs last, once the model has already been replaced, so the parent sees the new level.
        this.parent.refresh(this.model);
    }

    /**
     * Scales the image to a height of 250: a 500-tall image gets scale 0.5.
     */
    private void levelUpLayout() {
        Logger.debug("levelUpLayout image.getHeight -> " + this.image.getHeight());
        this.image.setScale(250f / this.image.getHeight());
        this.window.addActor(this.image);
        PositionUtil.setAnchor(this.image, Align.bottom, this.charaX, this.charaY - 20);

        final Color labelColor = ColorConstants.CharaHouse.TEXT;
        this.levelFrom = new LabelObject(LabelObject.FontType.DEFAULT, 30, labelColor, null, this.rootStage.getEnvironment().getLang());
        final String from = LocalizeHolder.INSTANCE.getText("house_text20", this.model.level, "").trim();
        this.levelFrom.setText(from);

        final Color nextLevelColor = ColorConstants.CharaHouse.NEXT_LEVEL;
        this.levelTo = new LabelObject(LabelObject.FontType.DEFAULT, 30, nextLevelColor, null, this.rootStage.getEnvironment().getLang());
        this.levelTo.setText(String.valueOf(this.model.level + 1));

        this.window.addActor(this.levelFrom);
        this.window.addActor(this.levelTo);

        // Old level on the left, next level to its right, both at the same height.
        PositionUtil.setCenter(this.levelFrom, 30, 125);
        PositionUtil.setCenter(this.levelTo, 180, 125);

        this.bonus = new BonusBoardComponent(this.rootStage, this.model.chara.id, true);
        this.bonus.setScale(0.9f);
        this.window.addActor(this.bonus);
        PositionUtil.setCenter(this.bonus, 120, 25);
        this.autoDisposables.add(this.bonus);
    }

    /**
     * Maps slot 1 to 3 onto the row's item id fields; any other number gives -1.
     */
    private int getLevelupItemIdByOrderNumber(final SearchLv searchLv, final int order) {
        switch (order) {
        case 1:
            return searchLv.lvup_item_id1;
        case 2:
            return searchLv.lvup_item_id2;
        case 3:
            return searchLv.lvup_item_id3;
        }
        return -1;
    }

    /**
     * Same mapping for costs; any other number gives -1.
     */
    private int getLevelupItemCostByOrderNumber(final SearchLv searchLv, final int order) {
        switch (order) {
        case 1:
            return searchLv.lvup_item_cost1;
        case 2:
            return searchLv.lvup_item_cost2;
        case 3:
            return searchLv.lvup_item_cost3;
        }
        return -1;
    }

    /**
     * The item id comes from a fresh row lookup at the current level, while the cost is the value
     * the button last laid out.
     */
    private void onClickPowerUp(final PowerUpButton button, final TextureAtlas itemAtlas, final SearchLv searchLv) {
        // An item that this level does not take (cost 0) levels nothing up.
        if (button.cost.value <= 0) return;
        final int itemId = this.getLevelupItemIdByOrderNumber(
                SearchLvHolder.INSTANCE.findByRarityAndLv(this.model.rarity, this.model.level), button.buttonIndex);

        // With 2 in stock and cost 5, the shortage dialog is shown with both numbers.
        if (!PowerUpValidator.validateItemShortage(this.rootStage, itemId, button.cost.value)) {
            /**
             * アイテムが足りない
             */
            new ItemShortageDialog(this.rootStage, LocalizeHolder.INSTANCE.getText("house_text67"),
                    LocalizeHolder.INSTANCE.getText("house_text68"), true, button.shortageItemImage,
                    WarehouseManager.getWarehouse(this.rootStage.gameData, itemId), button.cost.value).showScene(this.parent);
        } else {
            /**
             * パワーアップ可能
             */
            final String title = LocalizeHolder.INSTANCE.getText("house_text65");
            // Only the onLevelup callback changes game data; the confirm dialog itself just
            // receives the item, image and cost to display.
            final PowerUpConfirmDialog dialog = new PowerUpConfirmDialog(
                this.rootStage, "", title, true, itemId, button.shortageItemImage, button.cost.value,
                new PowerUpConfirmDialog.ClickCallback() {

                    @Override
                    public void onLevelup(final PowerUpConfirmDialog source) {
                        // Records the level-up in gameData for this character with the chosen item
                        // id, then shows the completion sequence.
                        CharacterHouseLogic.incrementLevel(LevelUpCharacterDialog.this.rootStage.gameData, LevelUpCharacterDialog.this.model.chara.id, itemId);
                        LevelUpCharacterDialog.this.onCompleteDialog(itemAtlas, searchLv, itemId, source);
                    }
                });
            dialog.showScene(this.parent);
        }
    }

    /**
     * The image position is read first because LevelUpCompleteDialog adds the image to its own
     * window, which in scene2d detaches it from this one.
     */
    private void onCompleteDialog(final TextureAtlas itemAtlas, final SearchLv searchLv, final int itemId, final PowerUpConfirmDialog confirmDialog) {
        final float imagesX = this.image.getX();
        final float imagesY = this.image.getY();

        final SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(this.model.chara.id);
        // Rebuilt from static character data plus the level now stored in gameData, so refresh and
        // the completion dialog both see the new level.
        this.model = new CharacterHouseCharaModel(
                CharaHolder.INSTANCE.findById(searchCharacter.id),
                new SelectionCharacterModel.Reward(searchCharacter.reward_num, searchCharacter.reward_type, searchCharacter.reward_up_rate, searchCharacter.reward_interval),
                new SelectionCharacterModel.Bonus(
                        searchCharacter.bonus_up_rate,
                        searchCharacter.bonus_item_rate,
                        searchCharacter.bonus_item_id1,
                        searchCharacter.bonus_item_id2,
                        searchCharacter.bonus_item_id3,
                        searchCharacter.bonus_item_id4
                ),
                searchCharacter.rarity,
                CharacterHouseLogic.getCurrentLevel(this.rootStage.gameData, searchCharacter.id),
                CharacterHouseLogic.getMaxLevel(),
                this.rootStage.gameData
        );

        this.rootStage.seManager.play("se/success3.mp3");
        // Gets the new model, so its title can show the previous and the new level.
        new LevelUpCompleteDialog(this.rootStage, this, this.model, this.charaImage, this.image, false) {
            @Override
            public void closeScene() {
                super.closeScene();
                LevelUpCharacterDialog.this.window.addActor(LevelUpCharacterDialog.this.image);
                PositionUtil.setAnchor(LevelUpCharacterDialog.this.image, Align.bottom, LevelUpCharacterDialog.this.charaX, imagesY);

                LevelUpCharacterDialog.this.refresh(itemAtlas);
                confirmDialog.closeScene();
                if (PowerUpValidator.validateLevelLimit(LevelUpCharacterDialog.this.rootStage, LevelUpCharacterDialog.this.model.chara.id)) {
                    LevelUpCharacterDialog.this.closeScene();
                }
            }
        }.showScene(this.parent);
    }

    @Override
    public LabelObject crateTitleObject() {
        final Color color = ColorConstants.CharaHouse.TEXT;
        return new LabelObject(LabelObject.FontType.DEFAULT, 28, color, null, this.rootStage.getEnvironment().getLang());
    }

    @Override
    protected void titlePosition(final LabelObject titleLabel) {
        // Title sits 70 below the top and 240 left of centre, plus the base class Y offset.
        PositionUtil.setAnchor(titleLabel, Align.top, -240, -70 + this.getOffsetY());
    }

    @Override
    protected LabelObject crateContentObject() {
        final Color labelColor = ColorConstants.CharaHouse.TEXT;
        return new LabelObject(LabelObject.FontType.DEFAULT, 27, labelColor, null, this.rootStage.getEnvironment().getLang());
    }

    @Override
    protected void contentPosition(final LabelObject contentLabel) {
        // Content label is centred 120 below the top, plus the same Y offset.
        PositionUtil.setAnchor(contentLabel, Align.top, 0, -120 + this.getOffsetY());
    }

    @Override
    public void dispose() {
        super.dispose();
        for (final Disposable v : this.autoDisposables) {
            v.dispose();
        }
    }
}
