package com.quatera.school.scene.farm.home.homelayer;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.entity.HomeTileData;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.farm.home.HomeTileUtil;

/**
 * The deco being placed or moved in a room, drawn above the placed decos, with its footprint
 * marked green where it can be put and red where it cannot. Dragging the deco moves it tile by
 * tile. The deco is a copy (currentTd) that is not in the room's tile grid.
 */
public class HomeMoveDecoLayer extends Group {
    public HomeTileData currentTd;

    private final RootStage rootStage;
    private final HomeScene homeScene;
    private final Group markerLayer = new Group();
    private final Vector2 point = new Vector2();
    private int grabX;
    private int grabY;

    private final DragListener dragListener = new DragListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (!super.touchDown(event, x, y, pointer, button)) {
                return false;
            }
            // Keeps the scroll pane from panning while the deco is dragged.
            event.stop();
            final int[] tile = tileAt(event);
            grabX = currentTd.x - tile[0];
            grabY = currentTd.y - tile[1];
            return true;
        }

        @Override
        public void drag(InputEvent event, float x, float y, int pointer) {
            final int[] tile = tileAt(event);
            moveTile(tile[0] + grabX, tile[1] + grabY);
        }
    };

    public HomeMoveDecoLayer(RootStage rootStage, HomeScene homeScene) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
        setTouchable(Touchable.childrenOnly);
        markerLayer.setTouchable(Touchable.disabled);
        addActor(markerLayer);
    }

    /**
     * Shows td (its deco is created if missing) at its tile and makes it draggable.
     */
    public void setDeco(HomeTileData td) {
        clearDeco();
        currentTd = td;
        td.refresh(rootStage, homeScene, td);
        td.deco.addListener(dragListener);
        addActor(td.deco);
        updateMarker();
    }

    /**
     * Moves the deco so that its front-right cell is (x, y), kept inside the room.
     */
    public void moveTile(int x, int y) {
        final int[] size = currentTd.getTileSize();
        final HomeTileData[][] tiles = homeScene.homeLayer.getCurrentTiles();
        currentTd.x = Math.max(size[0] - 1, Math.min(tiles[0].length - 1, x));
        currentTd.y = Math.max(size[1] - 1, Math.min(tiles.length - 1, y));
        currentTd.refresh(rootStage, homeScene, currentTd);
        updateMarker();
    }

    public void flip() {
        currentTd.is_flip = !currentTd.is_flip;
        currentTd.refresh(rootStage, homeScene, currentTd);
    }

    /**
     * True when the deco's whole footprint is free in the room.
     */
    public boolean canPut() {
        return currentTd != null && HomeTileUtil.canPutTile(homeScene.homeLayer.getCurrentTiles(), currentTd);
    }

    /**
     * Removes the deco and the markers from view. currentTd is kept for the caller.
     */
    public void clearDeco() {
        if (currentTd != null && currentTd.deco != null) {
            currentTd.deco.removeListener(dragListener);
        }
        clearChildren();
        markerLayer.clearChildren();
        addActor(markerLayer);
    }

    private void updateMarker() {
        markerLayer.clearChildren();
        final boolean ok = canPut();
        final int[] size = currentTd.getTileSize();
        final float[] pos = new float[2];
        for (int j = 0; j < size[1]; j++) {
            for (int i = 0; i < size[0]; i++) {
                final FillRectObject cell = ok ? new FillRectObject(0, 1, 0, 0.35f) : new FillRectObject(1, 0, 0, 0.35f);
                PositionUtil.getHomePosition(pos, currentTd.x - i, currentTd.y - j);
                cell.setBounds(pos[0], pos[1] - PositionUtil.HOME_GRID_H, PositionUtil.HOME_GRID_W, PositionUtil.HOME_GRID_H);
                markerLayer.addActor(cell);
            }
        }
    }

    private int[] tileAt(InputEvent event) {
        point.set(event.getStageX(), event.getStageY());
        stageToLocalCoordinates(point);
        return PositionUtil.getHomeTilePosition(point.x, point.y, 1);
    }
}
