/*
 * Shows collection deco items as a paged grid inside a horizontal paging scroll pane. The
 * constructor wraps each model in a DecoItem that forwards taps to the collection callback with
 * the room shop id. It then builds the whole layout at once, so init has nothing to do. Items fill
 * pages of 6 columns by 3 rows. Each page is a Group added to one HorizontalGroup, which is padded
 * so a page sits centered in the component. The scroll pane's two arrow images are scaled, added
 * to this component and placed at the page edges. dispose disposes every item.
 */
package com.quatera.school.scene.collection.component.room;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.component.deco.DecoComponent;
import com.quatera.school.scene.collection.component.deco.DecoItem;
import com.quatera.school.scene.collection.layout.PagingScrollPaneH;

public class RoomDecoComponent extends AbstractComponent {

    /**
     * This is the gap in pixels between page Groups in the HorizontalGroup.
     */
    private static final int SPACE = 30;
    static final int COLUMN = 6;
    static final int ROW = 3;
    /**
     * Each page holds 18 items.
     */
    static final int ITEMS_PER_PAGE = COLUMN * ROW;

    private final RootStage rootStage;
    /**
     * This goes up by one for each page opened in initComponent and is passed to PagingScrollPaneH
     * as the page count.
     */
    private int maxPage = 0;
    private final Array<DecoItem> items = new Array<>();
    private PagingScrollPaneH scroll;
    private AtlasImage[] arrows;

    public RoomDecoComponent(RootStage rootStage, Array<RoomDecoItemModel> models, CollectionScene.CollectionCallback callback) {
        this.rootStage = rootStage;
        setupItems(models, callback);
        initComponent();
    }

    private void setupItems(Array<RoomDecoItemModel> models, final CollectionScene.CollectionCallback callback) {
        // idx gives each item its position in model order.
        int idx = 0;
        for (RoomDecoItemModel model : models) {
            DecoItem item = new DecoItem(rootStage, model, idx++, new DecoComponent.DecoItemCallback() {
                @Override
                public void onDecoItemTapped(int roomShopId) {
                    callback.onDecoItemTapped(roomShopId);
                }
            });
            items.add(item);
        }
    }

    private void initComponent() {
        this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);
        final HorizontalGroup h = new HorizontalGroup();
        {
            Group group = new Group();

            // cell size 182 x 215
            float scale = (getHeight() / ROW) / 215f;
            // If filling three rows would make six columns wider than the component, the scale is
            // taken from the width minus a 200 margin instead. For example, height 645 gives scale
            // 1.0, and six columns are then 1092 wide; with width 1000 the scale becomes (800 / 6)
            // / 182 ≈ 0.733.
            if ((182f * scale) * COLUMN > this.getWidth()) {
                scale = ((this.getWidth() - 200) / COLUMN) / 182f;
            }

            float dx = 0, dy = 0;
            int idx = 0;
            for (DecoItem item : items) {
                item.setScale(scale);
                // After every 6 items, x returns to 0 and y moves down by one scaled cell height.
                if (idx != 0 && idx % COLUMN == 0) {
                    // 次の行
                    dx = 0;
                    dy -= (item.getHeight() * item.getScaleY());
                }
                // At the first item of each page (idx 0, 18, 36 and so on), both checks can pass.
                // This check runs second, so its reset to (0, 0) on a fresh Group overrides the
                // row step.
                if (idx % ITEMS_PER_PAGE == 0) {
                    ++maxPage;
                    group = new Group();
                    // The page size comes from this item's scaled size, so every cell is treated
                    // as the same size.
                    group.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
                    h.addActor(group);
                    // 1ページの最初アイテム
                    dx = 0;
                    dy = 0;
                }
                group.addActor(item);
                PositionUtil.setAnchor(item, Align.topLeft, dx, dy); // scrollPane がActorのPositionを変更してるので,
                // 常に anchor は Align.topLeft
                dx += (item.getWidth() * item.getScaleX());
                ++idx;
            }
            // With no items, no scroll pane or arrows are created and the component stays empty.
            if (items.size > 0) {
                final float w = items.get(0).getWidth() * items.get(0).getScaleX();
                final float h2 = items.get(0).getHeight() * items.get(0).getScaleY();
                // The width left over beyond one page of 6 cells is split equally into left and
                // right padding, which centers a page in the view.
                final float paddingSide = this.getWidth() - (w * COLUMN);
                final float paddingSide2 = paddingSide / 2;
                h.padLeft(paddingSide2);
                h.padRight(paddingSide2);
                h.space(SPACE);
                h.setSize(h.getPrefWidth(), h2 * ROW);

                this.scroll = new PagingScrollPaneH(rootStage, h, maxPage);
                this.scroll.setSize(this.getWidth(), this.getHeight());
                this.addActor(this.scroll);
                // arrow
                {
                    if (this.arrows != null) {
                        this.arrows[0].remove();
                        this.arrows[1].remove();
                    }
                    // The arrows come from the scroll pane, are shrunk to 80%, and are added to
                    // this component rather than to the scroll pane.
                    this.arrows = this.scroll.getAtlasImageArrows();

                    this.arrows[0].setScale(this.arrows[0].getScaleX() * 0.8f);
                    this.arrows[1].setScale(this.arrows[1].getScaleX() * 0.8f);
                    this.addActor(this.arrows[0]);
                    this.addActor(this.arrows[1]);
                    // The left arrow's anchor offset is the padding minus 0.8 of its unscaled
                    // width, placing it inside the left padding next to the page.
                    PositionUtil.setAnchor(this.arrows[0], Align.left,
                            paddingSide2 - this.arrows[0].getWidth() * 0.8f, 0);
                    PositionUtil.setAnchor(this.arrows[1], Align.right,
                            -paddingSide2 + this.arrows[0].getWidth() * 0.8f, 0);
                }
                PositionUtil.setCenter(this.scroll, 0, 0);
            }
        }
    }

    @Override
    public void dispose() {
        // Only the items are disposed here.
        for (DecoItem item : items) {
            item.dispose();
        }
    }

    @Override
    public void init() {

    }
}
