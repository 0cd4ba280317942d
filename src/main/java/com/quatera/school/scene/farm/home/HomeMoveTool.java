package com.quatera.school.scene.farm.home;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.RoundButton;
import com.quatera.school.entity.FarmMode;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.HomeDataManager;
import com.quatera.school.logic.RoomQuestManager;
import com.quatera.school.scene.farm.home.homelayer.HomeMoveDecoLayer;

/**
 * Buttons shown while a room deco is placed or moved, or while a floor or wallpaper is previewed:
 * OK, flip, storage and cancel, in a column at the right edge. The HUD is hidden meanwhile.
 * During a room story (the second tutorial) only OK (and flip) are offered.
 */
public class HomeMoveTool extends Group {
    private enum Mode {
        /** A new deco from the shop or from storage. */
        DEPLOY,
        /** A deco already in the room. */
        MOVE,
        /** A floor or wallpaper shown in place of the room's own. */
        PREVIEW
    }

    /**
     * True when the last placement ended with the storage button. ShopScene reads it when a
     * purchase finishes after the server answer.
     */
    public boolean clickStorage;

    private final RootStage rootStage;
    private final HomeScene homeScene;
    private final RoundButton okButton;
    private final RoundButton flipButton;
    private final RoundButton storageButton;
    private final RoundButton cancelButton;
    private Mode mode;
    private Runnable onSuccess;
    private Runnable onCancel;
    private boolean commitOnConfirm;
    private HomeTileData movingFrom;
    private HomePreviewCallback previewCallback;
    private int previewId;

    public HomeMoveTool(RootStage rootStage, HomeScene homeScene) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
        setTouchable(Touchable.childrenOnly);
        okButton = createButton("common_icon_ok", new Runnable() {
            @Override
            public void run() {
                onOk();
            }
        });
        flipButton = createButton("common_icon_flip", new Runnable() {
            @Override
            public void run() {
                getMoveDecoLayer().flip();
            }
        });
        storageButton = createButton("common_icon_box", new Runnable() {
            @Override
            public void run() {
                onStorage();
            }
        });
        cancelButton = createButton("common_icon_no", new Runnable() {
            @Override
            public void run() {
                onCancel();
            }
        });
        setVisible(false);
    }

    private RoundButton createButton(String iconName, final Runnable onClick) {
        final RoundButton button = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                onClick.run();
            }
        };
        button.setScale(RootStage.WIDE_SCALE * 0.5f);
        addActor(button);
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage icon = new AtlasImage(common.findRegion(iconName));
        button.imageGroup.addActor(icon);
        PositionUtil.setCenter(icon, 0, 0);
        return button;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        final float step = 110 * RootStage.WIDE_SCALE;
        PositionUtil.setAnchor(okButton, Align.right, -20, step * 1.5f);
        PositionUtil.setAnchor(flipButton, Align.right, -20, step * 0.5f);
        PositionUtil.setAnchor(storageButton, Align.right, -20, -step * 0.5f);
        PositionUtil.setAnchor(cancelButton, Align.right, -20, -step * 1.5f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // OK is greyed out while the deco overlaps another one.
        if (mode != Mode.PREVIEW && isVisible()) {
            if (getMoveDecoLayer().canPut()) {
                okButton.unselect();
            } else {
                okButton.select();
            }
        }
    }

    /**
     * Places a new deco of room shop id: it appears on the first free cell (front rows first),
     * or at the right end of the front row when none is free. With commitOnConfirm, OK puts the
     * tile into the room and storage stores the deco before onSuccess runs; without it both only
     * run onSuccess and leave the rest to the caller (currentTd and clickStorage stay readable).
     * The storage button is offered only for decos from the shop.
     */
    public void startDeploy(int id, boolean fromShop, Runnable onSuccess, Runnable onCancel, boolean commitOnConfirm) {
        this.onSuccess = onSuccess;
        this.onCancel = onCancel;
        this.commitOnConfirm = commitOnConfirm;
        final HomeTileData td = new HomeTileData();
        td.id = id;
        td.set_time = System.currentTimeMillis();
        getMoveDecoLayer().setDeco(td);
        placeOnFreeCell(td);
        show(Mode.DEPLOY, true, fromShop);
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NEW_DECO);
    }

    /**
     * Lifts a placed deco out of the room to move it. Cancel puts it back where it was; storage
     * moves it into the home storage.
     */
    public void startMove(HomeTileData td) {
        movingFrom = td;
        HomeTileUtil.removeTile(homeScene.homeLayer.getCurrentTiles(), td);
        homeScene.homeLayer.refresh();
        getMoveDecoLayer().setDeco(new HomeTileData(td));
        show(Mode.MOVE, true, true);
        rootStage.gameData.sessionData.setFarmMode(FarmMode.MOVE_DECO);
    }

    /**
     * Shows the room with the given wallpaper and floor until the player answers through callback.
     * The room's own floor and wallpaper are drawn again before the callback runs.
     */
    public void startPreview(int id, int wallpaperId, int floorId, boolean fromShop, HomePreviewCallback callback) {
        this.previewId = id;
        this.previewCallback = callback;
        homeScene.homeLayer.showRoom(wallpaperId, floorId);
        show(Mode.PREVIEW, false, fromShop);
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NEW_DECO);
    }

    public void hide() {
        setVisible(false);
    }

    private void show(Mode mode, boolean canFlip, boolean canStore) {
        this.mode = mode;
        this.clickStorage = false;
        final boolean story = homeScene.storyManager.isActive();
        flipButton.setVisible(canFlip);
        storageButton.setVisible(canStore && !story);
        cancelButton.setVisible(!story);
        okButton.unselect();
        setVisible(true);
        homeScene.farmScene.iconLayer.setVisible(false);
    }

    private void onOk() {
        switch (mode) {
            case PREVIEW:
                endPreview();
                previewCallback.onSuccess(previewId);
                homeScene.onTutorialItemPlaced();
                break;
            case DEPLOY:
                if (!getMoveDecoLayer().canPut()) {
                    return;
                }
                if (commitOnConfirm) {
                    putTile(getMoveDecoLayer().currentTd);
                    finish();
                    onSuccess.run();
                    homeScene.onTutorialItemPlaced();
                } else {
                    // The caller puts the tile and closes the tool once the purchase succeeds.
                    hide();
                    onSuccess.run();
                }
                break;
            case MOVE:
                if (!getMoveDecoLayer().canPut()) {
                    return;
                }
                putTile(getMoveDecoLayer().currentTd);
                finish();
                break;
        }
    }

    private void onStorage() {
        clickStorage = true;
        switch (mode) {
            case PREVIEW:
                endPreview();
                previewCallback.onStorage(previewId);
                break;
            case DEPLOY:
                if (commitOnConfirm) {
                    HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, getMoveDecoLayer().currentTd.id, 1);
                    finish();
                } else {
                    // currentTd stays set: the caller stores it once the purchase succeeds.
                    getMoveDecoLayer().clearDeco();
                    close();
                }
                onSuccess.run();
                break;
            case MOVE:
                HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, movingFrom.id, 1);
                finish();
                RoomQuestManager.progressQuestType201(rootStage.gameData, homeScene.currentRoom.id, movingFrom.id);
                break;
        }
    }

    private void onCancel() {
        switch (mode) {
            case PREVIEW:
                endPreview();
                previewCallback.onCancel(previewId);
                break;
            case DEPLOY:
                finish();
                onCancel.run();
                break;
            case MOVE:
                HomeTileUtil.putTile(homeScene.homeLayer.getCurrentTiles(), movingFrom);
                finish();
                break;
        }
    }

    /**
     * Puts a copy of td, with a deco of its own, into the room's tile grid.
     */
    private void putTile(HomeTileData td) {
        final HomeTileData pasteTd = new HomeTileData(td);
        pasteTd.refresh(rootStage, homeScene, pasteTd);
        HomeTileUtil.putTile(homeScene.homeLayer.getCurrentTiles(), pasteTd);
        rootStage.gameData.sessionData.isModifySaveData = true;
        RoomQuestManager.progressQuestType201(rootStage.gameData, homeScene.currentRoom.id, pasteTd.id);
    }

    /**
     * Drops the moving deco and rebuilds the room's decos.
     */
    private void finish() {
        getMoveDecoLayer().clearDeco();
        getMoveDecoLayer().currentTd = null;
        close();
        homeScene.homeLayer.refresh();
    }

    private void endPreview() {
        homeScene.homeLayer.showRoom(homeScene.currentRoom.wallpaperId, homeScene.currentRoom.floorId);
        close();
    }

    private void close() {
        hide();
        homeScene.farmScene.iconLayer.setVisible(true);
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
    }

    /**
     * Scans the front row first, right to left, for a cell where td fits.
     */
    private void placeOnFreeCell(HomeTileData td) {
        final HomeTileData[][] tiles = homeScene.homeLayer.getCurrentTiles();
        for (int y = tiles.length - 1; y >= 0; y--) {
            for (int x = tiles[y].length - 1; x >= 0; x--) {
                td.x = x;
                td.y = y;
                if (HomeTileUtil.canPutTile(tiles, td)) {
                    getMoveDecoLayer().moveTile(x, y);
                    return;
                }
            }
        }
        getMoveDecoLayer().moveTile(tiles[0].length - 1, tiles.length - 1);
    }

    private HomeMoveDecoLayer getMoveDecoLayer() {
        return homeScene.homeLayer.homeMoveDecoLayer;
    }
}
