/*
 * Vertically scrolling grid of reward cells, five per row with three rows visible at a time. The
 * constructor loads two shared atlas regions and builds one RewardItem per model. init lays the
 * items out in row groups, collects the items with a newly earned star for later animation, and
 * adds arrows when there are more than 15 items. The scroll actions let a caller move the view to
 * the page holding a given item, or forward one page.
 */
package com.quatera.school.scene.collection.component.reward;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.ScrollPaneV;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class RewardComponent extends AbstractComponent {
    static final int COLUMN = 5; // 一列の数
    static final int ROW = 3; // 一行の数
    static final int ITEMS_PER_PAGE = ROW * COLUMN; // 一ページにつき表示アイテム数

    private final RootStage rootStage;
    private final Array<RewardItem> items = new Array<>();
    /**
     * Filled in init with the items whose model reports a new star; callers fetch it through
     * getAnimeItems.
     */
    private final Array<RewardItem> animeItems = new Array<>();
    private final Array<RewardItemModel> models;
    private ScrollPaneV scrollV;
    public final TextureAtlas.AtlasRegion baseRegion;
    public final TextureAtlas.AtlasRegion edgeRegion;


    RewardComponent(RootStage rootStage, Array<RewardItemModel> models) {
        this.rootStage = rootStage;
        this.models = models;

        {
            // Both regions must be set before the item loop below, because each RewardItem
            // constructor reads compo.baseRegion and compo.edgeRegion.
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            baseRegion = atlas.findRegion("collection_icon_masu1");
            edgeRegion = atlas.findRegion("collection_icon_masu2");
        }

        for (RewardItemModel model : models) {
            items.add(new RewardItem(rootStage, model, this));
        }
    }

    @Override
    public void init() {
        final VerticalGroup vg = new VerticalGroup();

        float currentX = 0;
        float currentY = 0;
        int count = 0;
        Group pane = new Group();
        for (RewardItem item : items) {
            // The post-increment tests the old count, so items 0, 5, 10 and so on each start a new
            // row pane, and every pane keeps its own 0-based coordinates.
            if (count++ % COLUMN == 0) {
                currentX = 0;
                currentY = 0;
                pane = new Group();
                pane.setSize(RewardItem.WIDTH * COLUMN, RewardItem.HEIGHT);
                vg.addActor(pane);
            }
            pane.addActor(item);
            // Left-anchored at currentX, so cells sit side by side and are centered vertically in
            // their row.
            PositionUtil.setAnchor(item, Align.left, currentX, currentY);
            if (item.getModel().isNewStar()) {
                animeItems.add(item);
            }
            currentX += RewardItem.WIDTH;
        }

        scrollV = new ScrollPaneV(rootStage, vg);
        // The viewport is 5 x 181 = 905 wide and 3 x 180 = 540 tall.
        scrollV.setSize(RewardItem.WIDTH * COLUMN, RewardItem.HEIGHT * ROW);

        addActor(scrollV);
        setSize(scrollV.getWidth(), scrollV.getHeight());

        // Arrows appear only with more than 15 items, that is, more than three rows.
        if (items.size > ITEMS_PER_PAGE) {
            // 上下のスクロール矢印
            final AtlasImage[] arrows = scrollV.getAtlasImageArrows();
            addActor(arrows[0]);
            PositionUtil.setCenter(arrows[0], 0, scrollV.getHeight() / 2);
            addActor(arrows[1]);
            PositionUtil.setCenter(arrows[1], 0, -scrollV.getHeight() / 2);
        }
    }

    @Override
    public void dispose() {
        for (RewardItem item : items) {
            item.dispose();
        }
    }

    /**
     * Positions are 1-based, so position 1 maps to index 0; this assumes the models are listed in
     * position order.
     */
    public RewardItem getItemWithPosition(int position) {
        return items.get(position - 1);
    }

    public Array<RewardItem> getAnimeItems() {
        return animeItems;
    }

    /**
     * Hides every item whose position differs; it never shows items again.
     */
    public void setFilter(int collectionPosition) {
        for (RewardItem item : items) {
            if (item.getPosition() != collectionPosition) {
                item.setVisible(false);
            }
        }

    }

    public Action getScrollAction(RewardItem item) {
        // ポジションを含むページまでスクロールするAction
        final int page = (item.getPosition() - 1) / ITEMS_PER_PAGE;
        return Actions.sequence(
                Actions.delay(1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scrollV.setScrollY(scrollV.getHeight() * page);
                    }
                }),
                Actions.delay(1)
                );
    }

    /**
     * Advances by one viewport height (three rows) from the current scroll, with the same
     * one-second waits.
     */
    public Action getOnePageScrollAction() {
        return Actions.sequence(
                Actions.delay(1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        scrollV.setScrollY(scrollV.getScrollY() + scrollV.getHeight());
                    }
                }),
                Actions.delay(1)
                );
    }

    public ScrollPaneV getScroll() {
        return scrollV;
    }
}
