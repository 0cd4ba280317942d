package com.quatera.school.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.BitmapTextObject;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.framework.ContentAreaMargin;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.layout.CollectionTab;

/**
 * Button HUD of the farm. In FARM mode it shows the farm buttons (FarmIconLayer); in HOME mode,
 * while a room is open, the room buttons (HomeIconLayer, null in FARM mode). A status window with
 * the player's name and collection stars sits at the top left.
 * <p>
 * The buttons show only while the farm or the room is the top scene and no popup is waiting, so
 * that they neither cover the scenes they open nor open a second one.
 */
public class IconLayer extends Group {
    public enum Mode {FARM, HOME}

    public FarmScene farmScene;
    public FarmIconLayer farmIconLayer;
    public HomeIconLayer homeIconLayer;

    private final RootStage rootStage;
    private final Group statusWindow = new Group();
    private final BitmapTextObject nameText;
    private final BitmapTextObject starText;
    private Mode mode = Mode.FARM;
    private boolean buttonsShown = true;
    private int roomShopBadgeCount;

    public IconLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(rootStage.getWidth(), rootStage.getHeight());
        setTouchable(Touchable.childrenOnly);

        farmIconLayer = new FarmIconLayer(rootStage, this);
        addActor(farmIconLayer);

        final ContentAreaMargin margin = rootStage.environment.getContentAreaMargin();
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        statusWindow.setSize(320, 80);
        statusWindow.setTouchable(Touchable.disabled);
        addActor(statusWindow);
        // Below the level and XP part of MainStatus.
        PositionUtil.setAnchor(statusWindow, Align.topLeft, 10 + margin.getLeft(), -100);
        final FillRectObject bg = new FillRectObject(0, 0, 0, 0.35f);
        bg.setSize(statusWindow.getWidth(), statusWindow.getHeight());
        statusWindow.addActor(bg);

        nameText = new BitmapTextObject(rootStage, 300, 40);
        statusWindow.addActor(nameText);
        PositionUtil.setAnchor(nameText, Align.topLeft, 10, 0);

        final AtlasImage star = new AtlasImage(common.findRegion("common_rarestar_big"));
        star.setScale(32 / star.getHeight());
        statusWindow.addActor(star);
        PositionUtil.setAnchor(star, Align.bottomLeft, 10, 6);

        starText = new BitmapTextObject(rootStage, 200, 40);
        statusWindow.addActor(starText);
        PositionUtil.setAnchor(starText, Align.bottomLeft, 50, 2);

        refreshStatusWindow();
        showShopBadge(rootStage.gameData.userData.new_decos.size());
        showMenuBadge(CollectionManager.getTotalStarNotDisplay(rootStage.gameData) > 0);
    }

    /**
     * True while the farm, or the room opened on it, is the top scene and no popup is queued.
     */
    static boolean isFarmTop(RootStage rootStage, FarmScene farmScene) {
        if (rootStage.backStack.size == 0 || rootStage.popupLayer.getQueueSize() > 0) {
            return false;
        }
        final SceneObject top = rootStage.backStack.peek();
        return top == farmScene || (farmScene.homeScene != null && top == farmScene.homeScene);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        final boolean shown = buttonsShown && isFarmTop(rootStage, farmScene);
        farmIconLayer.setVisible(shown && mode == Mode.FARM);
        statusWindow.setVisible(shown && mode == Mode.FARM);
        if (homeIconLayer != null) {
            homeIconLayer.setVisible(shown);
        }
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * HomeScene switches to HOME when a room opens (homeScene and its currentRoom are set by then)
     * and back to FARM when it closes.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.HOME) {
            if (homeIconLayer == null) {
                homeIconLayer = new HomeIconLayer(rootStage, this);
                addActor(homeIconLayer);
                homeIconLayer.showShopBadge(roomShopBadgeCount);
            }
        } else if (homeIconLayer != null) {
            homeIconLayer.remove();
            homeIconLayer = null;
        }
    }

    /**
     * Hides or shows the buttons of the current mode; scenes that need the screen clear use it.
     */
    public void showButtons(boolean show) {
        buttonsShown = show;
    }

    public void showMenuBadge(boolean show) {
        farmIconLayer.showMenuBadge(show);
    }

    public void showShopBadge(int count) {
        farmIconLayer.showShopBadge(count);
    }

    /**
     * Kept while the farm shows, for the room shop button of the next room opened.
     */
    public void showRoomShopBadge(int count) {
        roomShopBadgeCount = count;
        if (homeIconLayer != null) {
            homeIconLayer.showShopBadge(count);
        }
    }

    /**
     * Name and the collection stars already shown in the collection.
     */
    public void refreshStatusWindow() {
        final String name = rootStage.gameData.coreData.user_name;
        nameText.setText(name == null ? "" : name, 24, 4, Color.WHITE, -1);
        int stars = 0;
        for (CollectionTab.Type type : CollectionTab.Type.values()) {
            stars += CollectionManager.getStarDisplay(rootStage.gameData, type.index);
        }
        starText.setText(String.valueOf(stars), 24, 4, Color.WHITE, -1);
    }

    /**
     * Where the event points of EffectLayer fly: the ranking-event button while a ranking event is
     * on, otherwise the event button; null when neither shows.
     */
    Actor getEventTarget() {
        if (farmIconLayer.rankingButton.isVisible()) {
            return farmIconLayer.rankingButton;
        }
        return farmIconLayer.eventButton.isVisible() ? farmIconLayer.eventButton : null;
    }

    Actor getItemTarget() {
        return farmIconLayer.warehouseButton;
    }
}
