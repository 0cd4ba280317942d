/*
 * Lays award cards out in pages of 3 columns by 2 rows inside a horizontally paging scroll pane.
 * Cards are numbered 1 upward in model order. initComponent picks one scale for all cards, fills a
 * page group per six cards, centers the pages with side padding, and places the pane's two arrows
 * on the page edges. dispose frees every card.
 */
package com.quatera.school.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.layout.PagingScrollPaneH;

public class AwardComponent extends AbstractComponent {
    public static final float LEFT_CHARA_Y = 290f;

    private static final int ROW = 2;
    private static final int COLUMN = 3;
    private static final int SPACE = 30;
    private final Array<AwardItem> items = new Array<>();
    private final RootStage rootStage;
    private PagingScrollPaneH scroll;
    private int maxPage = 0;
    private AtlasImage[] arrows;

    public AwardComponent(RootStage rootStage, Array<AwardItemModel> models) {
        this.rootStage = rootStage;
        int position = 1;
        for (final AwardItemModel model : models) {
            items.add(new AwardItem(rootStage, model, position));
            position++;
        }
        initComponent();
    }

    @Override
    public void init() {

    }

    private void initComponent() {
        this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);

        HorizontalGroup basePage = new HorizontalGroup();
        Group page = new Group();
        // Two rows fill the height. If three 382.80002-wide columns at that scale exceed the
        // width, the scale comes from the width minus 100 instead.
        float scale = (getHeight() / ROW) / 319f;
        // too wide: fit the columns into the width minus a margin instead
        if (scale * 382.80002f * COLUMN > getWidth()) {
            float itemTotalWidth = getWidth() - 100;
            float itemWidth = itemTotalWidth / (float) COLUMN;
            scale = itemWidth / 382.80002f;
        }
        int count = 0;
        float x = 0;
        float y = 0;
        for (AwardItem item : items) {
            item.setScale(scale);
            // Every third card starts a new row one scaled card height lower.
            if (count != 0 && count % COLUMN == 0) {
                y -= item.getHeight() * item.getScaleY();
                x = 0;
            }
            // Every sixth card opens a new page group and resets x and y to its top-left.
            if (count % (COLUMN * ROW) == 0) {
                maxPage++;
                page = new Group();
                page.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
                basePage.addActor(page);
                y = 0;
                x = 0;
            }
            page.addActor(item);
            PositionUtil.setAnchor(item, Align.topLeft, x, y);
            float itemWidth = item.getWidth() * item.getScaleX();
            x += itemWidth;
            count++;
        }
        // Needs at least one model; items.get(0) throws on an empty array.
        float aWidth = items.get(0).getWidth() * items.get(0).getScaleX();
        float aHeight = items.get(0).getHeight() * items.get(0).getScaleY();
        // Leftover width is split into equal left and right padding, so one page sits centered
        // within the scroll width.
        float remainSpace = getWidth() - aWidth * COLUMN;
        float side = remainSpace / 2f;
        basePage.padLeft(side);
        basePage.padRight(side);
        basePage.space(SPACE);
        // Width is the group's preferred width: all pages plus padding and the 30px spacing.
        basePage.setSize(basePage.getPrefWidth(), aHeight * ROW);
        scroll = new PagingScrollPaneH(rootStage, basePage, maxPage);
        scroll.setSize(getWidth(), getHeight());
        addActor(scroll);
        // Null on the first build; on a rebuild, the old arrows are removed before new ones are
        // added.
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = scroll.getAtlasImageArrows();
        addActor(arrows[0]);
        addActor(arrows[1]);
        AtlasImage atlasImageArrow1 = arrows[0];
        // Each arrow is centered on a page edge, half inside the side margin; the right arrow uses
        // the left arrow's width for its offset.
        PositionUtil.setAnchor(atlasImageArrow1, Align.left, side - atlasImageArrow1.getWidth() * 0.5f, 0);
        PositionUtil.setCenter(scroll, 0, 0);
        AtlasImage atlasImageArrow2 = arrows[1];
        PositionUtil.setAnchor(atlasImageArrow2, Align.right, -remainSpace / 2f + atlasImageArrow1.getWidth() * 0.5f, 0);
    }

    @Override
    public void dispose() {
        for (AwardItem item : items) {
            item.dispose();
        }
    }
}
