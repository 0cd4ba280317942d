package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

/**
 * Ground-level objects under the decos, such as the soil of crop fields (TileUtil adds them).
 * While RootStage.DEBUG_TILE_MODE is not 0 it also outlines every map cell of the tile grid.
 */
public class LandLayer extends Group {
    private final RootStage rootStage;
    private final float[] xy = new float[2];

    public LandLayer(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (RootStage.DEBUG_TILE_MODE != 0) {
            drawTileGrid(batch);
        }
    }

    /**
     * Cells with placement type 1 are white, other map cells yellow. The shape renderer takes
     * this layer's transform, so the grid follows the farm scale.
     */
    private void drawTileGrid(Batch batch) {
        batch.end();
        final ShapeRenderer renderer = RootStage.SHAPE_RENDERER;
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(computeTransform());
        renderer.begin(ShapeRenderer.ShapeType.Line);
        final int[][] move = rootStage.gameData.sessionData.move;
        final float w = PositionUtil.GRID_W / 2f;
        final float h = PositionUtil.GRID_H / 2f;
        for (int y = 0; y < move.length; y++) {
            for (int x = 0; x < move[y].length; x++) {
                if (move[y][x] == 0) {
                    continue;
                }
                renderer.setColor(move[y][x] == 1 ? Color.WHITE : Color.YELLOW);
                // (x0, y0) is the bottom corner of the cell.
                PositionUtil.getFarmPosition(xy, x, y);
                final float x0 = xy[0];
                final float y0 = xy[1];
                renderer.line(x0, y0, x0 + w, y0 + h);
                renderer.line(x0 + w, y0 + h, x0, y0 + 2 * h);
                renderer.line(x0, y0 + 2 * h, x0 - w, y0 + h);
                renderer.line(x0 - w, y0 + h, x0, y0);
            }
        }
        renderer.end();
        batch.begin();
    }
}
