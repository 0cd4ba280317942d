/*
 * Builds and runs the dialog that expands a warehouse's capacity. It shows the current and next
 * limit, one cell per required item with owned and needed counts, and an expand button that also
 * shows a diamond cost when items are short. init reads every value from WarehouseManager once,
 * and closes at once if there is nothing to expand. A click re-reads game data and then expands
 * directly, asks for diamond confirmation, or opens a shortage dialog that can lead to the
 * purchase scene. After a successful expansion the dialog closes without animation and then calls
 * the onExpand hook.
 */
package com.quatera.school.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonWindow;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.ShortRubyDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.purchase.PurchaseScene;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses can override onExpand, which runs after game data and diamonds are updated, and
 * onGotoInboxFromPurchaseScene, which closes this dialog by default.
 */
public class WarehouseExpansionDialog extends CommonWindow {

    private final RootStage rootStage;
    private final FarmScene farmScene;
    /**
     * Selects which warehouse is queried for limits, required items and shortages, and which icon
     * is drawn in the header row.
     */
    private final WarehouseManager.WarehouseType type;

    public WarehouseExpansionDialog(final RootStage rootStage, final FarmScene farmScene, final WarehouseManager.WarehouseType type) {
        super(rootStage);
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.type = type;
    }

    @Override
    protected void init(final Group group) {
        super.init(group);
        final TextureAtlas keepAtlas = rootStage.assetManager.get("image/keep_1.txt", TextureAtlas.class);
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        // The map, limits and counts are read once while building, so the labels do not refresh if
        // game data changes while the dialog is open.
        final HashMap<Integer, Integer> requiredItemMap = WarehouseManager.requiredItemForExpand(rootStage.gameData, type);
        final int currentLimit = WarehouseManager.currentLimit(rootStage.gameData, type);
        final int nextLimit = WarehouseManager.nextLimit(rootStage.gameData, type);

        // A null item map or a next limit of -1 closes the dialog before any content actor is
        // added, so the later code can rely on both values.
        if (requiredItemMap == null) {
            closeScene();
            return;
        }
        if (nextLimit == -1) {
            closeScene();
            return;
        }

        {
            final TextObject title = new TextObject(rootStage, 512, 64);
            autoDisposables.add(title);
            title.setFont(1);
            final String titleStr;
            // The localized title takes the warehouse type's name as its argument.
            titleStr = LocalizeHolder.INSTANCE.getText("si_text1", type.getName());
            title.setText(titleStr, 36, 0, ColorConstants.TEXT_BASIC, -1);
            window.addActor(title);
            PositionUtil.setAnchor(title, Align.top, 0, -60);
        }

        {
            final TextureAtlas atlas = rootStage.assetManager.get("image/lvup_1.txt", TextureAtlas.class);
            final AtlasImage image = new AtlasImage(atlas.findRegion("LvUP_window_base", -1));
            image.setScale(0.7f);
            window.addActor(image);
            PositionUtil.setAnchor(image, Align.top, 0, -120);
        }

        {
            final Group upGroup = new Group();
            upGroup.setSize(500, 100);
            window.addActor(upGroup);
            PositionUtil.setCenter(upGroup, 0, 85);
            {
                final String keepName;
                // CROP gets one icon and every other type gets the other, so a new type would fall
                // into the else branch.
                if (type == WarehouseManager.WarehouseType.CROP) {
                    keepName = "keep_icon_sairo";
                } else {
                    keepName = "keep_icon_souko";
                }
                // The same region is drawn twice. The copy added first is offset by (2, -2) and
                // tinted half-transparent black, so it sits behind the icon as a drop shadow.
                final AtlasImage shadow = new AtlasImage(commonAtlas.findRegion(keepName));
                final AtlasImage keepIcon = new AtlasImage(commonAtlas.findRegion(keepName));
                upGroup.addActor(shadow);
                upGroup.addActor(keepIcon);
                shadow.setScale(0.9f);
                keepIcon.setScale(0.9f);
                PositionUtil.setCenter(shadow, -126, -2);
                PositionUtil.setCenter(keepIcon, -128, 0);
                shadow.setColor(0, 0, 0, 0.5f);
            }
            {
                final TextObject text = new TextObject(rootStage, 128, 64);
                autoDisposables.add(text);
                text.setFont(2);
                text.setText(String.valueOf(currentLimit), 40, 0, ColorConstants.TEXT_BASIC, -1);
                upGroup.addActor(text);
                PositionUtil.setCenter(text, -60, 0);
            }
            {
                final AtlasImage arrowIcon = new AtlasImage(commonAtlas.findRegion("tutori_icon_arrow"));
                // Turned a quarter turn and centred in the row, between the current-limit text at
                // x -60 and the next-limit text at x 60.
                arrowIcon.rotateBy(90);
                arrowIcon.setScale(0.4f);
                upGroup.addActor(arrowIcon);
                PositionUtil.setAnchor(arrowIcon, Align.center, 0, 0);
            }
            {
                final TextObject text = new TextObject(rootStage, 128, 64);
                autoDisposables.add(text);
                text.setFont(2);
                // The next limit is drawn in its own colour to set it apart from the current
                // limit.
                text.setText(String.valueOf(nextLimit), 40, 0, new Color(0x27bbafff), -1);
                upGroup.addActor(text);
                PositionUtil.setCenter(text, 60, 0);
            }
        }

        {
            final Group down = new Group();
            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
            down.setSize(requiredItemMap.size() * 150, 150);
            int i = 0;
            for (final Map.Entry<Integer, Integer> entry : requiredItemMap.entrySet()) {
                final int itemId = entry.getKey();
                final int requiredCount = entry.getValue();
                final int currentCount = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
                final Group cell = new Group();
                cell.setSize(130, 150);
                final String itemImageName = "item" + itemId;
                final AtlasImage shadow = new AtlasImage(atlas.findRegion(itemImageName));
                final AtlasImage itemImage = new AtlasImage(atlas.findRegion(itemImageName));
                cell.addActor(shadow);
                cell.addActor(itemImage);
                shadow.setScale(0.68f);
                itemImage.setScale(0.68f);
                // Same drop-shadow trick as the header icon, using the item's own region at 0.68
                // scale.
                PositionUtil.setAnchor(shadow, Align.top, 2, -2);
                PositionUtil.setAnchor(itemImage, Align.top, 0, 0);
                shadow.setColor(0, 0, 0, 0.5f);
                {
                    final TextObject text = new TextObject(rootStage, 64, 64);
                    autoDisposables.add(text);
                    text.setFont(2);
                    text.setText(String.valueOf(currentCount), 26, Align.left, currentCount >= requiredCount ? ColorConstants.TEXT_BASIC : new Color(0xe1362fff), -1);
                    cell.addActor(text);
                    PositionUtil.setAnchor(text, Align.bottomRight, -75, 0);
                }
                {
                    final TextObject text = new TextObject(rootStage, 64, 64);
                    autoDisposables.add(text);
                    text.setFont(2);
                    text.setText("/", 26, 0, ColorConstants.TEXT_BASIC, -1);
                    cell.addActor(text);
                    PositionUtil.setAnchor(text, Align.bottom, 0, 0);
                }
                {
                    final TextObject text = new TextObject(rootStage, 64, 64);
                    autoDisposables.add(text);
                    text.setFont(2);
                    text.setText(String.valueOf(requiredCount), 26, Align.bottom, ColorConstants.TEXT_BASIC, -1);
                    cell.addActor(text);
                    PositionUtil.setAnchor(text, Align.bottomLeft, 75, 0);
                }
                down.addActor(cell);
                // Cells are placed by their bottom-centre point, which keeps the count text
                // aligned along the bottom edge of every cell.
                cell.setPosition(i * 150 + 75, 0, Align.bottom);
                i++;
            }
            window.addActor(down);
            PositionUtil.setCenter(down, 0, -40);
        }

        {
            final CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    onClickExpansionButton();
                }
            };
            button.setScale(0.8f);
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.bottom, 0, 60);
            // The diamond cost of the missing items decides the button layout. If it is positive,
            // an icon and cost row is added. The cost text turns to the shortage colour when the
            // current ruby balance is below the cost.
            final IntIntMap shortItemMap = WarehouseManager.shortItemForExpand(rootStage.gameData, type);
            final int shortDiaCount = WarehouseManager.costOfItems(shortItemMap);
            final boolean isShortDia = shortDiaCount > 0;
            if (isShortDia) {
                final AtlasImage dia = new AtlasImage(commonAtlas.findRegion("common_icon_money2"));
                dia.setScale(0.6f);
                button.imageGroup.addActor(dia);

                final TextObject text = new TextObject(rootStage, 128, 64);
                autoDisposables.add(text);
                text.setFont(2);
                // The first element returned by setText is used as the rendered text width when
                // centring the icon and cost pair.
                final int[] measure = text.setText(String.valueOf(shortDiaCount), 35, Align.bottom, rootStage.gameData.coreData.ruby >= shortDiaCount ? Color.WHITE : ColorConstants.SHORT_COLOR, -1);
                button.imageGroup.addActor(text);

                // The combined width of icon and text is taken in button-scaled units. Then sx
                // centres it: with a button 200 wide at scale 0.8 and a combined width of 60, sx =
                // 80 - 30 = 50.
                final float width = dia.getWidth() * dia.getScaleX() * button.getScaleX() + measure[0] * text.getScaleX() * button.getScaleX();
                final float sx = button.getWidth() * button.getScaleX() / 2 - width / 2;
                final float itemAreaWidth = dia.getWidth() * dia.getScaleX();
                PositionUtil.setAnchor(dia, Align.topLeft, sx, -10);
                PositionUtil.setAnchor(text, Align.topLeft, sx + itemAreaWidth, -8);
            }

            final TextObject text = new TextObject(rootStage, 256, 32);
            autoDisposables.add(text);
            text.setFont(1);
            text.setText(LocalizeHolder.INSTANCE.getText("si_text2"), 26, 0, Color.WHITE, -1);
            button.imageGroup.addActor(text);
            // With a cost row shown, the label drops to the bottom at y 12 so the two don't
            // overlap. Otherwise the label is centred on the button.
            if (isShortDia) {
                PositionUtil.setAnchor(text, Align.bottom, 0, 12);
            } else {
                PositionUtil.setCenter(text, 0, 0);
            }
        }
        {
            final CloseButton button = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                }
            };
            button.setScale(0.45f);
            window.addActor(button);
            PositionUtil.setAnchor(button, Align.topRight, 5, 5);
        }
    }

    /**
     * The shortage is re-read at click time, since items or diamonds may have changed since init.
     * A null map does nothing. An expandable state with no shortage expands directly. An
     * expandable state with a shortage asks for confirmation of the diamond cost. Any other state
     * opens the shortage dialog.
     */
    private void onClickExpansionButton() {
        final IntIntMap shortItemMap = WarehouseManager.shortItemForExpand(rootStage.gameData, type);
        if (shortItemMap == null) {
            return;
        }
        final boolean isExpandable = WarehouseManager.isExpandable(rootStage.gameData, type);
        final boolean hasShortItem = shortItemMap.size != 0;
        if (isExpandable && !hasShortItem) {
            expand();
        } else if (isExpandable) {
            final int shortDiaCount = WarehouseManager.costOfItems(shortItemMap);
            // The argument to showScene is evaluated outside the anonymous class body, so this
            // dialog is the parent of the confirmation.
            new RubyConfirmationDialog(rootStage, type, shortDiaCount) {
                @Override
                public void onOk() {
                    // This confirmation leaves the back stack first (popStack takes the last entry).
                    useAnimation = false;
                    closeScene();
                    expand();
                }
            }.showScene(this);
        } else {
            showShortRubyDialog();
        }
    }

    /**
     * Recomputes the shortage cost so the dialog shows the current amount, and returns quietly
     * when the map is null.
     */
    private void showShortRubyDialog() {
        final IntIntMap shortItemMap = WarehouseManager.shortItemForExpand(rootStage.gameData, type);
        if (shortItemMap == null) {
            return;
        }
        final int shortDiaCount = WarehouseManager.costOfItems(shortItemMap);
        new ShortRubyDialog(rootStage, farmScene, shortDiaCount) {
            @Override
            protected void onClick() {
                // Captured because this inside the PurchaseScene subclass refers to the purchase
                // scene, not to the shortage dialog.
                final ShortRubyDialog closeTarget = this;
                // Here showScene(this) is called inside the shortage dialog's onClick, so the
                // shortage dialog is the purchase scene's parent.
                new PurchaseScene(rootStage, farmScene) {
                    @Override
                    public void onGotoInbox() {
                        super.onGotoInbox();
                        // Going to the inbox from the purchase flow also hands control to this
                        // dialog's hook, which closes the expansion dialog.
                        onGotoInboxFromPurchaseScene();
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        // The shortage dialog closes only after the purchase scene's close
                        // animation finishes, and its close sound is cleared so only one sound
                        // plays.
                        closeTarget.closeScene();
                        closeTarget.closeSe = null; //abort close se;
                    }
                }.showScene(this);
            }
        }.showScene(this);
    }

    protected void onGotoInboxFromPurchaseScene() {
        closeScene();
    }

    /**
     * The shortage is captured before WarehouseManager.expand changes game data. Its cost is then
     * removed from the status display's ruby as a negative delta. A null map skips the whole
     * expansion.
     */
    private void expand() {
        final IntIntMap shortItemMap = WarehouseManager.shortItemForExpand(rootStage.gameData, type);
        if (shortItemMap == null) {
            return;
        }
        WarehouseManager.expand(rootStage.gameData, type);
        final int cost = WarehouseManager.costOfItems(shortItemMap);
        farmScene.mainStatus.addRuby(-cost);
        // This dialog closes silently first, since popStack takes the last entry; the subclass hook
        // then runs, after game data and the diamond count are updated.
        useAnimation = false;
        closeScene();
        onExpand();
    }

    /**
     * Called last, after this dialog has been closed, so an override sees the updated game data
     * and diamond count.
     */
    protected void onExpand() {
        //NOP
    }

    /**
     * Confirms spending diamonds on the missing items. It shows the diamond icon and the cost
     * beside the localized message. It is abstract so the caller supplies onOk, which closes the
     * confirmation and then expands.
     */
    private static abstract class RubyConfirmationDialog extends MessageDialog {
        private final RootStage rootStage;
        private final int shortDiaCount;

        public RubyConfirmationDialog(final RootStage rootStage, final WarehouseManager.WarehouseType type, final int shortDiaCount) {
            // The title and content come from static helpers because arguments to super() cannot
            // use instance members.
            super(rootStage, getTitle(), getContent(type), true);
            this.rootStage = rootStage;
            this.shortDiaCount = shortDiaCount;
        }

        private static String getTitle() {
            return LocalizeHolder.INSTANCE.getText("si_text12");
        }

        private static String getContent(final WarehouseManager.WarehouseType type) {
            return LocalizeHolder.INSTANCE.getText("si_text13", type.getName());
        }

        @Override
        protected void init(final Group group) {
            super.init(group);
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            {
                final AtlasImage dia = new AtlasImage(commonAtlas.findRegion("common_icon_money2"));
                dia.setScale(0.6f);
                window.addActor(dia);

                PositionUtil.setCenter(dia, -50, -10);
            }
            {
                final TextObject text = new TextObject(rootStage, 128, 64);
                autoDisposables.add(text);
                text.setFont(2);
                text.setText(String.valueOf(shortDiaCount), 35, Align.bottom, ColorConstants.TEXT_BASIC, -1);
                window.addActor(text);
                PositionUtil.setCenter(text, 50, -10);
            }
            {
                final CloseButton button = new CloseButton(rootStage) {
                    @Override
                    public void onClick() {
                        closeScene();
                    }
                };
                // Scaled relative to the button's own starting scale, unlike the main dialog's
                // close button, which sets an absolute 0.45.
                button.setScale(button.getScaleX() * 0.8f, button.getScaleY() * 0.8f);
                window.addActor(button);
                PositionUtil.setAnchor(button, Align.topRight, 10, 10);
            }
        }
    }
}
