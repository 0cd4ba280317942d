/*
 * Draws the farm land that expansions change and hit-tests their boards. The constructor builds
 * one white tile-shaped texture. Each refresh call rebuilds every child from the game data in this
 * order: ground pieces, then the LockedTiles actor, then the pieces of each expansion not yet
 * made, then the boards. Since actors draw in the order they were added, the dimming covers the
 * ground but stays under the expansion pieces, and the boards draw on top. findBoard tests a point
 * against the boards kept from the last refresh. dispose frees the texture, and the layer is not
 * rebuilt after that.
 */
package com.quatera.school.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.DecoImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.constant.TextureAtlasConstants;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.staticdata.Expansion;
import com.quatera.school.entity.staticdata.ExpansionHolder;
import com.quatera.school.entity.staticdata.ExpansionMap;
import com.quatera.school.entity.staticdata.ExpansionMapHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.logic.UserDataManager;

/**
 * The land that expansions change. Ground pieces of the expansion map are always drawn. The area
 * of an expansion not yet made is dimmed tile by tile and carries its expansion pieces; the board
 * of such an expansion stands at board_position unless its required expansion is still missing,
 * with the level it needs while that level is not reached. Pieces and boards are regions of the
 * BGDECO atlas: "expansion" with index set_asset, and "expansion_board".
 */
public class ExpansionLayer extends Group implements Disposable {
    /**
     * Black at 35% opacity, further multiplied by the parent alpha when drawn.
     */
    private static final Color LOCKED_COLOR = new Color(0, 0, 0, 0.35f);

    private final AssetManager assetManager;
    /**
     * One white tile diamond, tinted when drawn.
     */
    private final Texture lockTexture;
    /**
     * Stays the same actor across refreshes; only its cell list is emptied and filled again.
     */
    private final LockedTiles lockedTiles = new LockedTiles();
    /**
     * Expansion id to board group, used by findBoard. It holds only the boards added in the last
     * refresh.
     */
    private final IntMap<Actor> boards = new IntMap<>();

    public ExpansionLayer(AssetManager assetManager) {
        this.assetManager = assetManager;
        final int w = PositionUtil.GRID_W;
        final int h = PositionUtil.GRID_H;
        // One tile-sized canvas. Its two triangles share the horizontal middle line and form a
        // diamond with corners at the middles of the four edges.
        final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fillTriangle(0, h / 2, w / 2, 0, w, h / 2);
        pixmap.fillTriangle(0, h / 2, w / 2, h, w, h / 2);
        lockTexture = new Texture(pixmap);
        // The Texture already holds the pixels, so the pixmap can be freed right away.
        pixmap.dispose();
    }

    public void refresh(GameData gameData) {
        // All three are cleared so repeated refreshes do not stack pieces, boards or dimmed cells;
        // clearChildren also detaches lockedTiles, which is added again below.
        clearChildren();
        boards.clear();
        lockedTiles.cells.clear();
        final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.BGDECO, TextureAtlas.class);

        for (final ExpansionMap ground : ExpansionMapHolder.INSTANCE.findGround()) {
            addPiece(atlas, ground);
        }
        // Added after the ground pieces and before the expansion pieces, which sets the dimming
        // between them.
        addActor(lockedTiles);

        for (final Expansion expansion : ExpansionHolder.INSTANCE.findAll()) {
            if (UserDataManager.isExtension(gameData, expansion.id)) {
                continue;
            }
            // The two corners may come in any order. For example, s = (3, 5) and e = (1, 4) cover
            // x 1..3 and y 4..5, which is six tiles and twelve ints in cells.
            final int[] s = expansion.start_xy_position;
            final int[] e = expansion.end_xy_position;
            for (int x = Math.min(s[0], e[0]); x <= Math.max(s[0], e[0]); x++) {
                for (int y = Math.min(s[1], e[1]); y <= Math.max(s[1], e[1]); y++) {
                    // x and y are pushed next to each other, so cells always has an even size that
                    // LockedTiles reads in pairs.
                    lockedTiles.cells.add(x);
                    lockedTiles.cells.add(y);
                    // A tile with no piece is only dimmed.
                    final ExpansionMap piece = ExpansionMapHolder.INSTANCE.findExpansionByPosition(x, y);
                    if (piece != null) {
                        addPiece(atlas, piece);
                    }
                }
            }
        }

        // Boards go last so that they stand above every piece.
        for (final Expansion expansion : ExpansionHolder.INSTANCE.findAll()) {
            if (UserDataManager.isExtension(gameData, expansion.id)) {
                continue;
            }
            // A result of -1 shows no board, -2 shows the board with its level label, and any
            // other value shows a plain board.
            final int enabled = UserDataManager.isExpansionEnabled(gameData, expansion.id);
            if (enabled == -1) {
                continue;
            }
            addBoard(atlas, gameData, expansion, enabled == -2);
        }
    }

    /**
     * The expansion whose board contains the point (this layer's coordinates), or 0.
     */
    public int findBoard(float x, float y) {
        // The first board found wins. IntMap iteration order is not the insertion order, so where
        // boards overlap, either id may be returned.
        for (final IntMap.Entry<Actor> entry : boards) {
            final Actor board = entry.value;
            // The edges count as inside. The test uses the group's own position and size, which
            // addBoard sets to the scaled image.
            if (board.getX() <= x && x <= board.getX() + board.getWidth()
                    && board.getY() <= y && y <= board.getY() + board.getHeight()) {
                return entry.key;
            }
        }
        return 0;
    }

    /**
     * A piece stands with its bottom centre on the bottom corner of its tile.
     */
    private void addPiece(TextureAtlas atlas, ExpansionMap piece) {
        // The index picks the set_asset frame of "expansion". A missing region leaves the piece
        // out rather than failing.
        final TextureAtlas.AtlasRegion region = atlas.findRegion("expansion", piece.set_asset);
        if (region == null) {
            return;
        }
        final AtlasImage image = new AtlasImage(region);
        image.setOrigin(Align.bottom);
        image.setScale(DecoImage.BASE_SCALE);
        // The farm position of a tile is the corner where the piece's bottom centre goes.
        final float[] pos = PositionUtil.getFarmPosition(piece.set_position[0], piece.set_position[1]);
        image.setPosition(pos[0], pos[1], Align.bottom);
        addActor(image);
    }

    private void addBoard(TextureAtlas atlas, GameData gameData, Expansion expansion, boolean levelLocked) {
        final Group board = new Group();
        final AtlasImage image = new AtlasImage(atlas.findRegion("expansion_board"));
        image.setScale(DecoImage.BASE_SCALE);
        // A Group does not size itself from its children, so the scaled size is set here.
        // findBoard reads it.
        board.setSize(image.getWidth() * DecoImage.BASE_SCALE, image.getHeight() * DecoImage.BASE_SCALE);
        // With the origin at the bottom left, the scaled image fills the board's bounds from its
        // corner.
        image.setOrigin(0, 0);
        board.addActor(image);
        if (levelLocked) {
            final LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 28, Color.WHITE, Color.BROWN,
                    gameData.sessionData.lang);
            // Shown only for -2, the level needed to make the expansion.
            label.setText("Lv " + expansion.unlocked_lv);
            label.pack();
            board.addActor(label);
            PositionUtil.setCenter(label, 0, 0);
        }
        final float[] pos = PositionUtil.getFarmPosition(expansion.board_position[0], expansion.board_position[1]);
        // The board's bottom centre stands on the farm position of board_position.
        board.setPosition(pos[0], pos[1], Align.bottom);
        addActor(board);
        boards.put(expansion.id, board);
    }

    @Override
    public void dispose() {
        // Removes the children before the texture they draw is freed.
        clear();
        lockTexture.dispose();
    }

    /**
     * Draws the dimmed tiles of the locked areas; cells holds x, y pairs.
     */
    private class LockedTiles extends Actor {
        /**
         * Filled only by refresh, which adds the x and y of each tile in turn.
         */
        final IntArray cells = new IntArray();
        private final float[] xy = new float[2];
        private final Color old = new Color();

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The batch colour is saved here and restored after the loop, so later actors are not
            // drawn dimmed.
            old.set(batch.getColor());
            batch.setColor(LOCKED_COLOR.r, LOCKED_COLOR.g, LOCKED_COLOR.b, LOCKED_COLOR.a * parentAlpha);
            for (int i = 0; i < cells.size; i += 2) {
                // Writes into the reused xy array, so no array is made per tile per frame.
                PositionUtil.getFarmPosition(xy, cells.get(i), cells.get(i + 1));
                // The farm position is a tile's bottom corner, so moving left by half a tile width
                // centres the diamond on it, with its bottom edge at that height.
                batch.draw(lockTexture, xy[0] - PositionUtil.GRID_W / 2f, xy[1], PositionUtil.GRID_W, PositionUtil.GRID_H);
            }
            batch.setColor(old);
        }
    }
}
