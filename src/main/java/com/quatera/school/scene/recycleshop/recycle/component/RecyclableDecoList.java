/*
 * Lays out recycle tiles in pages of 3 rows by 6 columns inside a horizontal paging scroll pane,
 * with shrunken arrows on either side. The tiles come from the model array passed to the
 * constructor, and init creates one tile per model and builds the pages. reloadDecos later reads
 * the same array again, reuses tiles by model identity, disposes dropped ones and rebuilds the
 * pages. Subclasses decide through isIncreasable whether more tiles may be picked, and
 * onChangeSelectedState tells them of every accepted toggle.
 */
package com.quatera.school.scene.recycleshop.recycle.component;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.layout.PagingScrollPaneH;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoModel;

public abstract class RecyclableDecoList extends AbstractComponent {

    private static final int ROW = 3;
    private static final int COLUMN = 6;
    private static final float SPACE = 38f;
    public static final float WIDTH = RootStage.GAME_WIDTH - 240;
    /**
     * Scale that fits six tiles plus a SPACE margin on each side into WIDTH; HEIGHT is three
     * scaled tile heights.
     */
    private static final float DECO_SCALE = (WIDTH - SPACE * 2) / (RecyclableDecoComponent.WIDTH * COLUMN);
    public static final float HEIGHT = RecyclableDecoComponent.HEIGHT * ROW * DECO_SCALE;

    private final RootStage rootStage;

    private Array<RecyclableDecoModel> decoModels;
    /**
     * Kept in model order; a tile's index picks its page and cell.
     */
    Array<RecyclableDecoComponent> decoComponents;
    PagingScrollPaneH scroll;

    protected abstract void onChangeSelectedState(RecyclableDecoComponent selectedComponent);

    protected abstract boolean isIncreasable();

    /**
     * @param decoModels decoComponents应该从哪里创建
     */
    public RecyclableDecoList(RootStage rootStage, Array<RecyclableDecoModel> decoModels) {
        this.rootStage = rootStage;
        this.decoModels = decoModels;
        decoComponents = new Array<>();
    }

    @Override
    public void init() {
        // The size is set first because the page layout reads getHeight, and the tiles must exist
        // before the pages that hold them.
        this.setSize(WIDTH, HEIGHT);
        initDecoComponents();
        initDecoMatrix();
    }

    private void initDecoComponents() {
        int count = 0;
        for (RecyclableDecoModel each : decoModels) {
            RecyclableDecoComponent decoComponent = createDecoComponent(each, shouldFillBackgroundOfComponent(count));
            decoComponents.add(decoComponent);
            count++;
        }
    }

    private RecyclableDecoComponent createDecoComponent(RecyclableDecoModel model, boolean fillBackground) {
        return new RecyclableDecoComponent(rootStage, model, fillBackground) {
            @Override
            protected void onClicked() {
                // Unpicking is always allowed, while picking is allowed only while isIncreasable
                // is true. The subclass is notified after the toggle, so it sees the new state.
                if (this.isSelected() || isIncreasable()) {
                    super.onClicked();
                    RecyclableDecoList.this.onChangeSelectedState(this);
                }
            }
        };
    }

    private static boolean shouldFillBackgroundOfComponent(int count) {
        // Checkerboard on each page of 18: a tile is filled when its row parity differs from its
        // index parity, which equals its column parity because COLUMN is even. Index 1 is filled,
        // 6 is filled, 7 is not, and 19 wraps to 1 and is filled.
        count %= ROW * COLUMN;
        return count / COLUMN % 2 != count % 2;
    }

    private void initDecoMatrix() {
        HorizontalGroup hg = new HorizontalGroup();
        hg.padLeft(SPACE);
        // Each page gets SPACE padding on its outer edges and twice SPACE between pages, so the
        // packed width divided by the page count gives one page's share.
        hg.space(SPACE * 2);
        hg.padRight(SPACE);
        int maxPage = calcMaxPage();
        for (int i = 0; i < maxPage; i++) {
            Actor page = createDecoMatrix(i);
            hg.addActor(page);
        }
        hg.pack();
        scroll = new PagingScrollPaneH(rootStage, hg, maxPage);
        AtlasImage[] arrows = scroll.getAtlasImageArrows();
        // The arrows are shrunk to 80 percent and added to this list rather than to the scroll
        // pane, so they sit at the list's left and right edges.
        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
        scroll.setSize(hg.getWidth() / maxPage, getHeight());
        addActor(scroll);
        addActor(arrows[0]);
        addActor(arrows[1]);
        PositionUtil.setAnchor(arrows[0], Align.left, 0, 0);
        PositionUtil.setAnchor(scroll, Align.center, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, 0, 0);
    }

    private int calcMaxPage() {
        // Ceiling division with at least one page: 0 or 18 tiles give 1 page, and 19 tiles give 2.
        return Math.max(1, ((decoComponents.size + ROW * COLUMN - 1) / (ROW * COLUMN)));
    }

    private Actor createDecoMatrix(int index) {
        return createDecoMatrix(decoComponents, index * ROW * COLUMN, ROW, COLUMN);
    }

    public static Actor createDecoMatrix(Array<RecyclableDecoComponent> decoComponents, int startAt, int row, int column) {
        VerticalGroup vg = new VerticalGroup();
        for (int y = 0; y < row; y++) {
            HorizontalGroup hg = new HorizontalGroup();
            for (int x = 0; x < column; x++) {
                // Row-major order: with startAt 18 and 6 columns, row 1 column 2 takes tile 26.
                int index = startAt + column * y + x;
                if (index >= decoComponents.size) {
                    // Blank actors of tile size fill out a partial last page so the grid keeps its
                    // shape.
                    Actor actor = new Actor();
                    actor.setSize(RecyclableDecoComponent.WIDTH, RecyclableDecoComponent.HEIGHT);
                    hg.addActor(actor);
                } else {
                    hg.addActor(decoComponents.get(index));
                }
            }
            vg.addActor(hg);
        }
        float scale = DECO_SCALE;
        vg.setScale(scale);
        vg.setOrigin(Align.center);
        Group group = new Group();
        // The wrapper is sized to the scaled grid, since scaling does not change an actor's width
        // and height, and the grid is pinned to its top.
        group.setSize(column * RecyclableDecoComponent.WIDTH * scale, row * RecyclableDecoComponent.HEIGHT * scale);
        group.addActor(vg);
        PositionUtil.setAnchor(vg, Align.top, 0, 0);

        return group;
    }

    public Array<RecyclableDecoComponent> getRecyclableDecoComponents() {
        return decoComponents;
    }

    public void refreshAppearance() {
        // When no more tiles may be picked, the unpicked tiles are grayed.
        boolean forceGray = !isIncreasable();
        for (RecyclableDecoComponent each : getRecyclableDecoComponents()) {
            each.setForceGray(forceGray);
            each.refresh();
        }
    }

    public void reloadDecos() {
        Array<RecyclableDecoComponent> newComponents = new Array<>();
        int count = 0;
        for (RecyclableDecoModel each : decoModels) {
            // Tiles are matched by model identity, and their background is recomputed because
            // their position may have changed.
            final RecyclableDecoComponent cmp = getDecoComponentOf(each);
            if (cmp != null) {
                cmp.setFillBackground(shouldFillBackgroundOfComponent(count));
                newComponents.add(cmp);
            } else {
                newComponents.add(createDecoComponent(each, shouldFillBackgroundOfComponent(count)));
            }
            count++;
        }
        for (RecyclableDecoComponent each : decoComponents) {
            // Tiles whose models are gone are disposed; contains compares by identity here.
            if (!newComponents.contains(each, true)) {
                each.dispose();
            }
        }
        decoComponents = newComponents;
        reloadDecoMatrix();
    }

    private RecyclableDecoComponent getDecoComponentOf(RecyclableDecoModel model) {
        for (RecyclableDecoComponent each : decoComponents) {
            if (each.getRecyclableDecoModel() == model) {
                return each;
            }
        }
        return null;
    }

    private void reloadDecoMatrix() {
        HorizontalGroup hg = new HorizontalGroup();
        hg.padLeft(SPACE);
        hg.space(SPACE * 2);
        hg.padRight(SPACE);
        final int maxPage = calcMaxPage();
        for (int i = 0; i < maxPage; i++) {
            final Actor page = createDecoMatrix(i);
            hg.addActor(page);
        }
        hg.pack();

        scroll.setActor(hg);
        // When the page count changes, horizontal scrolling is forced on. After one second it is
        // turned off while the page count and viewport width are updated.
        if (scroll.getMaxPage() != maxPage) {
            scroll.setForceScroll(true, scroll.isForceScrollY());
            RunnableAction action = Actions.run(new Runnable() {
                @Override
                public void run() {
                    scroll.setForceScroll(false, scroll.isForceScrollY());
                    scroll.setMaxPage(maxPage);
                    scroll.setSize(hg.getWidth() / maxPage, getHeight());
                }
            });
            scroll.addAction(Actions.sequence(Actions.delay(1f), action));
        }
    }

    @Override
    public void dispose() {
        for (RecyclableDecoComponent each : decoComponents) {
            each.dispose();
        }
    }
}
