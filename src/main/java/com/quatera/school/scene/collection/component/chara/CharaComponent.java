/*
 * Lays out the character collection: one CharaItem per model, placed in pages of a 4 by 3 grid
 * inside a horizontally paging scroll pane, next to a large LeftChara view of the selected
 * character. Everything is built in the constructor. Taps on items and changeLeftCharaById both go
 * through setLeftChara, which replaces the LeftChara. The whole wrapper is then scaled uniformly
 * to fit the component.
 */
package com.quatera.school.scene.collection.component.chara;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.layout.PagingScrollPaneH;

public class CharaComponent extends AbstractComponent {

    /**
     * ITEMS_PER_PAGE equals ROW * COLUMN, so each page fills its grid exactly.
     */
    static final int ITEMS_PER_PAGE = 12;
    static final int ROW = 3;
    static final int COLUMN = 4;
    private static final int SPACE = 30;
    private final Group rightGroup = new Group();
    private final Array<CharaItem> items = new Array<>();
    private final HorizontalGroup wrapper = new HorizontalGroup();
    private final RootStage rootStage;
    private final Array<CharaItemModel> models;
    private PagingScrollPaneH scroll;
    /**
     * Incremented once for each page created in initComponent; for example, 25 items give 3.
     */
    private int maxPage = 0;
    private AtlasImage[] arrows;
    public LeftChara leftChara;

    public CharaComponent(RootStage rootStage, Array<CharaItemModel> charaItemModels) {
        this.rootStage = rootStage;
        this.models = charaItemModels;

        // setupItems has to fill items before initComponent lays them out. initComponent reads
        // items.get(0) and models.get(0), so an empty model list throws.
        setupItems();
        initComponent();
    }

    public interface CharaCallback {
        void onCharaItemTapped(CharaItemModel model);
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);

        HorizontalGroup hg = new HorizontalGroup();
        Group page = new Group();
        int i = 0;
        final float defX = 0;
        final float defY = 0;
        float x = defX;
        float y = defY;
        for (CharaItem item : items) {
            // After every COLUMN items the row moves down one item height and x returns to the
            // left. A page start then resets both, so item 12 begins page two at (0, 0).
            if (i != 0 && i % COLUMN == 0) {
                y -= item.getHeight();
                x = defX;
            }
            if (i % ITEMS_PER_PAGE == 0) {
                maxPage++;
                page = new Group();
                // With CharaItem's 182 by 215 size, each page is 728 by 645.
                page.setSize(item.getWidth() * COLUMN, item.getHeight() * ROW);
                hg.addActor(page);
                x = defX;
                y = defY;
            }
            page.addActor(item);
            PositionUtil.setAnchor(item, Align.topLeft, x, y);
            x += item.getWidth();
            i++;
        }
        hg.setSize(hg.getPrefWidth(), items.get(0).getHeight() * ROW);
        hg.space(SPACE);
        scroll = new PagingScrollPaneH(rootStage, hg, maxPage);
        scroll.setSize(items.get(0).getWidth() * COLUMN, hg.getHeight());
        rightGroup.addActor(scroll);
        // Detaches arrows left from an earlier build before taking the scroll pane's current pair.
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = scroll.getAtlasImageArrows();
        // Arrows are attached only when there is more than one page, but they are scaled and
        // anchored either way.
        if (models.size > ITEMS_PER_PAGE) {
            rightGroup.addActor(arrows[0]);
            rightGroup.addActor(arrows[1]);
        }
        // Dividing by 0.8 enlarges each arrow 1.25 times.
        arrows[0].setScale(arrows[0].getScaleX() / 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() / 0.8f);
        float arrowsWidth = arrows[0].getWidth() * arrows[0].getScaleX();
        rightGroup.setSize(scroll.getWidth() + arrowsWidth * 2 + 40, scroll.getHeight());
        PositionUtil.setAnchor(arrows[0], Align.left, 10, 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -10, 0);

        // The wrapper is reversed, so LeftChara, which is added after rightGroup, appears on its
        // left.
        wrapper.reverse();
        wrapper.padLeft(20);
        wrapper.addActor(rightGroup);

        setLeftChara(models.get(0));

        wrapper.setSize(wrapper.getPrefWidth(), wrapper.getPrefHeight());
        // Scales to fill the height first, and uses the width ratio instead if that scale would
        // overflow the width.
        float yScale = getHeight() / wrapper.getHeight();
        if (wrapper.getWidth() * yScale > this.getWidth()) {
            yScale = this.getWidth() / wrapper.getWidth();
        }
        wrapper.setScale(yScale);
        addActor(wrapper);
        PositionUtil.setCenter(wrapper, 0, 0);
    }

    @Override
    public void init() {

    }

    @Override
    public void dispose() {
        for (CharaItem item : items) {
            item.dispose();
        }
        leftChara.dispose();
    }

    public void setLeftChara(CharaItemModel selectedItem) {
        // The previous view is disposed and removed first, so the wrapper holds only one
        // LeftChara.
        if (leftChara != null) {
            leftChara.dispose();
            leftChara.remove();
        }
        leftChara = new LeftChara(rootStage, selectedItem);
        wrapper.addActor(leftChara);

        // Scales the new view so its height matches the scroll pane's height.
        float yScale = scroll.getHeight() / leftChara.getHeight();
        leftChara.setScale(leftChara.getScaleX() * yScale);
    }

    private void setupItems() {
        int index = 0;
        for (CharaItemModel model : models) {
            // index counts across all pages; the callback sends each tap back to setLeftChara.
            CharaItem item = new CharaItem(rootStage, model, index, new CharaCallback() {
                @Override
                public void onCharaItemTapped(CharaItemModel model) {
                    setLeftChara(model);
                }
            });
            items.add(item);
            index++;
        }
    }

    public void changeLeftCharaById(int id) {
        // Linear search by chara id; an unknown id leaves the current selection unchanged.
        for (CharaItemModel model : models) {
            if (model.chara.id == id) {
                setLeftChara(model);
                return;
            }
        }
    }
}
