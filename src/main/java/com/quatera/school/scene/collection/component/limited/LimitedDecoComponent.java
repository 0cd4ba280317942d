/*
 * Builds a horizontally paged grid of limited decorations. setupItems first wraps each model in a
 * DecoItem that forwards taps to the scene callback. initComponent then picks a scale that fits
 * three rows of 182x215 cells, fills pages of 6 by 3 items (or one page holding a no-item
 * message), and centers the pages with padding. Finally it wraps them in a PagingScrollPaneH with
 * left and right arrows. maxPage is counted while the pages are built, so page building must
 * finish before the scroll pane is created.
 */
package com.quatera.school.scene.collection.component.limited;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.component.deco.DecoComponent;
import com.quatera.school.scene.collection.component.deco.DecoItem;
import com.quatera.school.scene.collection.layout.PagingScrollPaneH;

public class LimitedDecoComponent extends AbstractComponent {

    static final int COLUMN = 6; // デコ一列の数
    static final int ROW = 3; // デコ一行の数
    static final int ITEMS_PER_PAGE = ROW * COLUMN; // 一ページにつき表示アイテム数

    private final RootStage rootStage;
    /**
     * Raised by one for each page that setupLimitedDeco or setupNonPage creates, then handed to
     * PagingScrollPaneH.
     */
    private int maxPage = 0;
    private PagingScrollPaneH scroll;
    /**
     * Filled by setupItems in model order; the constructor calls it before initComponent, which
     * reads it.
     */
    private final Array<DecoItem> limitedDecoItems = new Array<>();
    private AtlasImage[] arrows;
    private TextObject noItemText;

    public LimitedDecoComponent(RootStage rootStage, Array<AbstractDecoItemModel> models, CollectionScene.CollectionCallback callback) {
        this.rootStage = rootStage;
        setupItems(models, callback);
        initComponent();
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);

        final float SPACE = 30; // デコ同士の間隔
        final HorizontalGroup group = new HorizontalGroup();
        // Fits three rows into the component height. For example, a height of 645 gives a scale of
        // 1.0, and six columns then span 1092 units.
        float scale = getHeight() / ROW / 215;
        // アイテムの幅
        float focusedItemWidth = (182 * scale) * COLUMN;
        // もし左右矢印を置いても矢印にかぶるようなら矢印分のスペースを加えたスケールを考える
        if (focusedItemWidth > getWidth()) {
            // Refits to the width minus 200 units for the arrows; for example, a width of 1292
            // gives 1092 / 6 / 182 = 1.0.
            scale = (getWidth() - 200) / COLUMN / 182;
            focusedItemWidth = (182 * scale) * COLUMN;
        }
        // Both branches add at least one page, so maxPage is at least 1 when the scroll pane is
        // built.
        if (limitedDecoItems.size > 0) {
            setupLimitedDeco(group, scale, limitedDecoItems);
        } else {
            setupNonPage(group, scale, "co_text12");
        }
        // アイテムのすべてのサイズの幅
        final float allItemWidth = focusedItemWidth;
        final float allItemHeight = (215 * scale) * ROW;
        // 中央寄せ用の余白をつくる
        float horizontalMargin = (getWidth() - allItemWidth) / 2;
        group.padLeft(horizontalMargin);
        group.padRight(horizontalMargin);
        group.space(SPACE);
        // Uses the preferred width, which covers every page plus its padding and spacing, so the
        // scroll pane can page across all of them.
        group.setSize(group.getPrefWidth(), allItemHeight);

        scroll = new PagingScrollPaneH(rootStage, group, maxPage);
        scroll.setSize(getWidth(), getHeight());
        addActor(scroll);

        // 矢印が変更されていないかチェック
        if (null != arrows) {
            arrows[0].remove();
            arrows[1].remove();
        }
        AtlasImage[] tmp = scroll.getAtlasImageArrows();
        arrows = tmp;
        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
        addActor(arrows[0]);
        addActor(arrows[1]);
        // The left arrow sits its scaled width (0.8 of its width) left of the grid edge. The right
        // arrow mirrors it using arrows[0]'s width.
        PositionUtil.setAnchor(arrows[0], Align.left, horizontalMargin - (arrows[0].getWidth() * 0.8f), 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -horizontalMargin + (arrows[0].getWidth() * 0.8f), 0);
    }

    /**
     * Traces as follows for items with index count: count 0 opens page 1; count 6 and 12 move down
     * one row; count 18 also matches the row check, but the page check then resets to the top-left
     * of a new page 2.
     */
    private void setupLimitedDeco(final HorizontalGroup group, final float scale, final Array<DecoItem> decorateList) {
        int count = 0;
        float currentX = 0;
        float currentY = 0;
        Group pane = new Group();
        for (DecoItem item : decorateList) {
            item.setScale(scale);

            // 一行に入りきらない場合は次の行にうつす
            if (count != 0 && count % COLUMN == 0) {
                currentX = 0;
                currentY -= item.getHeight() * item.getScaleY();
            }
            // デコ6*3のページ数
            if (count % ITEMS_PER_PAGE == 0) {
                currentX = 0;
                currentY = 0;
                maxPage++;
                pane = new Group();
                // Sized from the first item on the page, which assumes every item has the same
                // scaled size.
                pane.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
                group.addActor(pane);
            }
            pane.addActor(item);
            // currentY only decreases, so rows stack downward from the pane's top-left anchor.
            PositionUtil.setAnchor(item, Align.topLeft, currentX, currentY);
            currentX += item.getWidth() * item.getScaleX();
            count++;
        }
    }

    /**
     * Creates one empty page the same size as a full 6x3 grid, with the localized message centered
     * in it.
     */
    private void setupNonPage(final HorizontalGroup group, final float scale, String noItem) {
        maxPage++;
        Group pane = new Group();
        pane.setSize(182 * scale * COLUMN, 215 * scale * ROW);
        noItemText = new TextObject(rootStage, 512, 64);
        noItemText.setFont(1);
        noItemText.setText(LocalizeHolder.INSTANCE.getText(noItem, ""), 25, 0, -1);
        pane.addActor(noItemText);
        PositionUtil.setCenter(noItemText, 0, 0);
        group.addActor(pane);
    }

    /**
     * Disposes the DecoItems built in setupItems and, only when the empty page was shown, its
     * message text.
     */
    public void dispose() {
        for (DecoItem item : limitedDecoItems) {
            item.dispose();
        }
        if (noItemText != null) {
            noItemText.dispose();
        }
    }

    @Override
    public void init() {
    }

    /**
     * Positions count from 0 in model order; a tapped DecoItem passes its position straight to the
     * scene callback.
     */
    private void setupItems(final Array<AbstractDecoItemModel> items, final CollectionScene.CollectionCallback callback) {
        int position = 0;
        for (AbstractDecoItemModel model : items) {
            DecoItem item = new DecoItem(rootStage, model, position, new DecoComponent.DecoItemCallback() {
                @Override
                public void onDecoItemTapped(int pos) {
                    callback.onDecoItemTapped(pos);
                }
            }
            );
            position++;
            limitedDecoItems.add(item);
        }
    }
}
