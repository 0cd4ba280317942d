package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.DecoImage;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.Expansion;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmLayer;

/**
 * The deco being placed or moved, drawn over the farm with its footprint: green where it may be
 * put, red where not. It is dragged by the image or the footprint, tile by tile. It lies in the
 * FarmLayer stack at the farm's full size and is scaled with the other layers, so its coordinates
 * are unscaled farm coordinates.
 * <p>
 * A cell takes a deco when it is on the grid, its sessionData.move value is not 0, no tile holds it
 * (gameData.tiles[x][y]) and no locked expansion area covers it. The footprint of a deco of size n
 * anchored at (x, y) is the cells (x - i, y - j), 0 &lt;= i, j &lt; n.
 */
public class MoveDecoLayer extends Group {
    private static final Color OK_COLOR = new Color(0.3f, 1f, 0.3f, 0.45f);
    private static final Color NG_COLOR = new Color(1f, 0.25f, 0.25f, 0.45f);
    private static final Color NG_DECO_COLOR = new Color(1f, 0.6f, 0.6f, 0.8f);
    private static final Color DECO_COLOR = new Color(1f, 1f, 1f, 0.85f);
    /** How many rings of tiles around the screen centre are searched for a free place. */
    private static final int SEARCH_RANGE = 12;

    /**
     * The deco on the tool. clearDeco leaves it set: ShopScene reads it after the tool closed.
     */
    public TileData currentTd;

    private final RootStage rootStage;
    private final Footprint footprint = new Footprint();
    private final Array<Expansion> lockedAreas = new Array<>();
    private final float[] xy = new float[2];
    private final Vector2 tmp = new Vector2();
    private DecoImage decoImage;
    private Shop shop;
    private boolean placeable;
    private int grabX;
    private int grabY;

    private final InputListener dragListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (pointer != 0 || decoImage == null) {
                return false;
            }
            final int[] tile = tileAt(event.getStageX(), event.getStageY());
            // The deco keeps its offset from the finger, counted in tiles.
            grabX = currentTd.x - tile[0];
            grabY = currentTd.y - tile[1];
            rootStage.seManager.play("se/hold.wav");
            // Stopped here, so the farm scroll does not take the drag.
            event.stop();
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            final int[] tile = tileAt(event.getStageX(), event.getStageY());
            moveTo(tile[0] + grabX, tile[1] + grabY);
        }
    };

    public MoveDecoLayer(RootStage rootStage, FarmLayer farmLayer) {
        this.rootStage = rootStage;
        setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
        // Only the deco and its footprint take touches; the rest of the farm stays scrollable.
        setTouchable(Touchable.childrenOnly);
        footprint.setSize(getWidth(), getHeight());
        footprint.addListener(dragListener);
        addActor(footprint);
    }

    /**
     * Puts td on the tool at its own x and y.
     */
    public void setDeco(TileData td) {
        clearDeco();
        currentTd = td;
        shop = ShopHolder.INSTANCE.findById(td.id);
        lockedAreas.clear();
        for (Expansion expansion : ExpansionHolder.INSTANCE.findAll()) {
            if (expansion.start_xy_position != null && expansion.end_xy_position != null
                    && !rootStage.gameData.coreData.expansion.contains(expansion.id)) {
                lockedAreas.add(expansion);
            }
        }
        decoImage = DecoImage.create(rootStage.assetManager, td.id);
        decoImage.addListener(dragListener);
        addActor(decoImage);
        refreshDeco();
    }

    /**
     * Puts td on the tool at the free place nearest to the middle of the screen, or in the middle
     * when there is none nearby.
     */
    public void setDecoNearCenter(TileData td) {
        final Vector2 center = stageToLocalCoordinates(tmp.set(rootStage.getWidth() / 2, rootStage.getHeight() / 2));
        final int[] tile = PositionUtil.getTilePosition(center.x, center.y, 1);
        // The anchor is the front cell, so it sits half a footprint in front of the centre.
        final int size = ShopHolder.INSTANCE.findById(td.id).size;
        final int cx = tile[0] + (size - 1) / 2;
        final int cy = tile[1] + (size - 1) / 2;
        setDeco(td);
        for (int r = 0; r <= SEARCH_RANGE; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    if (Math.max(Math.abs(dx), Math.abs(dy)) != r) {
                        continue;
                    }
                    td.x = cx + dx;
                    td.y = cy + dy;
                    if (canPlace(td)) {
                        refreshDeco();
                        return;
                    }
                }
            }
        }
        td.x = cx;
        td.y = cy;
        refreshDeco();
    }

    /**
     * Takes the deco image off the farm. currentTd is kept.
     */
    public void clearDeco() {
        if (decoImage != null) {
            decoImage.remove();
            decoImage = null;
        }
    }

    public void flip() {
        currentTd.is_flip = !currentTd.is_flip;
        refreshDeco();
    }

    /**
     * Whether the deco on the tool may be put where it is now.
     */
    public boolean canPlace() {
        return decoImage != null && placeable;
    }

    /**
     * Frees the cells of a placed deco (its tile and blockers) so that it can be moved; it is put
     * back with TileUtil.putTile.
     */
    public void takeOut(TileData td) {
        final TileData[][] tiles = rootStage.gameData.tiles;
        final int size = td.getTileSize();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                final int x = td.x - i;
                final int y = td.y - j;
                if (x < 0 || y < 0 || x >= tiles.length || y >= tiles[x].length) {
                    continue;
                }
                if (tiles[x][y] == td || (tiles[x][y] != null && tiles[x][y].blocker != 0)) {
                    tiles[x][y] = null;
                }
            }
        }
    }

    /**
     * Stage position of the middle of the deco image, where a stored deco starts its flight.
     */
    public Vector2 getDecoStagePosition(Vector2 out) {
        out.set(xy[0], xy[1]);
        if (decoImage != null) {
            out.y += decoImage.getHeight() * decoImage.getScaleY() / 2;
        }
        return localToStageCoordinates(out);
    }

    private void moveTo(int x, int y) {
        final TileData[][] tiles = rootStage.gameData.tiles;
        x = MathUtils.clamp(x, 0, tiles.length - 1);
        y = MathUtils.clamp(y, 0, tiles[0].length - 1);
        if (x == currentTd.x && y == currentTd.y) {
            return;
        }
        currentTd.x = x;
        currentTd.y = y;
        refreshDeco();
    }

    private void refreshDeco() {
        PositionUtil.getFarmPosition(xy, currentTd.x, currentTd.y);
        float gridOffset = 0;
        // Same placement as the farm decos: grid_position 1 lowers the image by half of what
        // exceeds its footprint.
        if (shop.grid_position == 1) {
            gridOffset = -((decoImage.getHeight() - (shop.size * 60 * 0.7f)) / 2f);
        }
        decoImage.setFlip(currentTd.is_flip);
        decoImage.setPosition(xy[0], xy[1] + gridOffset, Align.bottom);
        placeable = canPlace(currentTd);
        decoImage.setColor(placeable ? DECO_COLOR : NG_DECO_COLOR);
    }

    private boolean canPlace(TileData td) {
        final TileData[][] tiles = rootStage.gameData.tiles;
        final int[][] move = rootStage.gameData.sessionData.move;
        final int size = shop.size;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                final int x = td.x - i;
                final int y = td.y - j;
                if (x < 0 || y < 0 || x >= tiles.length || y >= tiles[x].length || y >= move.length || x >= move[y].length) {
                    return false;
                }
                // sessionData.move is indexed [y][x], the tile grid [x][y].
                if (move[y][x] == 0 || tiles[x][y] != null || isLocked(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isLocked(int x, int y) {
        for (Expansion area : lockedAreas) {
            final int[] start = area.start_xy_position;
            final int[] end = area.end_xy_position;
            if (Math.min(start[0], end[0]) <= x && x <= Math.max(start[0], end[0])
                    && Math.min(start[1], end[1]) <= y && y <= Math.max(start[1], end[1])) {
                return true;
            }
        }
        return false;
    }

    private int[] tileAt(float stageX, float stageY) {
        final Vector2 local = stageToLocalCoordinates(tmp.set(stageX, stageY));
        return PositionUtil.getTilePosition(local.x, local.y, 1);
    }

    /**
     * Draws the footprint cells as diamonds and takes the touches that land on them.
     */
    private class Footprint extends Actor {
        @Override
        public Actor hit(float x, float y, boolean touchable) {
            if (decoImage == null || (touchable && getTouchable() != Touchable.enabled)) {
                return null;
            }
            final int[] tile = PositionUtil.getTilePosition(x, y, 1);
            final boolean inside = tile[0] <= currentTd.x && tile[0] > currentTd.x - shop.size
                    && tile[1] <= currentTd.y && tile[1] > currentTd.y - shop.size;
            return inside ? this : null;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (decoImage == null) {
                return;
            }
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            final ShapeRenderer renderer = RootStage.SHAPE_RENDERER;
            renderer.setProjectionMatrix(batch.getProjectionMatrix());
            renderer.setTransformMatrix(batch.getTransformMatrix());
            renderer.begin(ShapeRenderer.ShapeType.Filled);
            renderer.setColor(placeable ? OK_COLOR : NG_COLOR);
            final float[] pos = new float[2];
            final float halfW = PositionUtil.GRID_W / 2f;
            final float halfH = PositionUtil.GRID_H / 2f;
            for (int i = 0; i < shop.size; i++) {
                for (int j = 0; j < shop.size; j++) {
                    // getFarmPosition gives the bottom corner of the cell.
                    PositionUtil.getFarmPosition(pos, currentTd.x - i, currentTd.y - j);
                    final float bx = pos[0];
                    final float by = pos[1];
                    renderer.triangle(bx - halfW, by + halfH, bx, by, bx + halfW, by + halfH);
                    renderer.triangle(bx - halfW, by + halfH, bx, by + halfH * 2, bx + halfW, by + halfH);
                }
            }
            renderer.end();
            batch.begin();
        }
    }
}
