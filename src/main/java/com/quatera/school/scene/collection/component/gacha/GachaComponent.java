/*
 * Builds the gacha collection panel as a paged horizontal scroll with character pages first and
 * deco pages after them. Each page is a ROW by COLUMN grid under a header bar that shows a
 * localized title and a gacha count. The constructor wraps the models into cell components, then
 * initComponent picks a cell scale and lays the cells out page by page. It counts the pages in
 * maxPage, gives that count to PagingScrollPaneH and places the pane's arrow images beside the
 * grid. A category with no items gets one page with its header and a localized message; dispose
 * releases every cell and message.
 */
package com.quatera.school.scene.collection.component.gacha;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CollectionManager;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.component.AbstractDecoItemModel;
import com.quatera.school.scene.collection.component.deco.DecoComponent;
import com.quatera.school.scene.collection.layout.PagingScrollPaneH;
import com.quatera.school.scene.gacha.model.GachaType;

public class GachaComponent extends AbstractComponent {
    private final RootStage rootStage;
    private PagingScrollPaneH scroll;

    private AtlasImage[] arrows;

    /**
     * These cells and message texts are created here and disposed in dispose.
     */
    private final Array<AbstractComponent> decoItems = new Array<>();
    private final Array<AbstractComponent> charaItems = new Array<>();
    private final Array<TextObject> noItemTexts = new Array<>();

    static final int ROW = 3;
    static final int COLUMN = 6;
    static final int ITEMS_PER_PAGE = ROW * COLUMN;
    private static final int SPACE = 30;
    /**
     * Raised once for each page built by setupItem or setupNonItem. It must be final before
     * PagingScrollPaneH is created.
     */
    private int maxPage = 0;


    public GachaComponent(RootStage rootStage, Array<AbstractDecoItemModel> decoItems, Array<GachaCharaItemModel> charaItems, CollectionScene.CollectionCallback decoCallback, CollectionScene.CollectionCallback charaCallback) {
        this.rootStage = rootStage;
        setupItems(decoItems, charaItems, decoCallback, charaCallback);
        initComponent();
    }

    private void initComponent() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);

        final HorizontalGroup group = new HorizontalGroup();

        // Fits three rows into the height. If six columns would then be too wide, fits them into
        // the width minus 200 instead. With height 600 the scale is 600/3/215 ≈ 0.930 and the row
        // is about 1016 wide. At width 960 that is too wide, so the scale becomes (760/6)/182 ≈
        // 0.696.
        float scale = getHeight() / ROW / GachaDecoItem.HEIGHT;
        float width = scale * (GachaDecoItem.WIDTH * COLUMN);
        if (width > getWidth()) {
            float space = getWidth() - 200;
            scale = (space / COLUMN) / GachaDecoItem.WIDTH;
        }

        // The character header shows the CHARA gacha count. The deco header below shows the sum of
        // the FARM_DECO and ROOM_DECO counts.
        int count = CollectionManager.getGachaCount(rootStage.gameData, GachaType.CHARA);
        if (charaItems.size > 0) {
            setupItem(group, "co_text14", scale, charaItems, count);
        } else {
            setupNonItem(group, scale, "co_text14", "co_text16", count);
        }

        count = CollectionManager.getGachaCount(rootStage.gameData, GachaType.FARM_DECO) + CollectionManager.getGachaCount(rootStage.gameData, GachaType.ROOM_DECO);
        if (decoItems.size > 0) {
            setupItem(group, "co_text15", scale, decoItems, count);
        } else {
            setupNonItem(group, scale, "co_text15", "co_text12", count);
        }

        float itemWidth = GachaDecoItem.WIDTH * scale * COLUMN;
        // Padding on both sides centres one page's grid in the viewport.
        float paddingSize = (getWidth() - itemWidth) / 2;

        group.padLeft(paddingSize);
        group.padRight(paddingSize);
        group.space(SPACE);
        group.setSize(group.getPrefWidth(), GachaDecoItem.HEIGHT * scale * ROW);
        scroll = new PagingScrollPaneH(rootStage, group, maxPage);
        scroll.setSize(getWidth(), getHeight());

        addActor(scroll);
        if (arrows != null) {
            arrows[0].remove();
            arrows[1].remove();
        }
        arrows = scroll.getAtlasImageArrows();

        arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
        arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
        addActor(arrows[0]);
        addActor(arrows[1]);
        // Places each arrow just outside the grid edge; both offsets use the left arrow's width.
        PositionUtil.setAnchor(arrows[0], Align.left, paddingSize - (arrows[0].getWidth() * 0.8f), 0);
        PositionUtil.setCenter(scroll, 0, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -paddingSize + (arrows[0].getWidth() * 0.8f), 0);
    }

    /**
     * Places cells left to right. Every COLUMN cells, y drops one scaled row and x returns to 0.
     * Every ITEMS_PER_PAGE cells, a new container with its own header starts and resets x and y,
     * so item 6 goes to row 2 and item 18 starts page 2. Item 0 always creates the first
     * container, so the container is set before it is used.
     */
    private void setupItem(HorizontalGroup group, String title, float scale, Array<AbstractComponent> items, int count) {
        int i = 0;
        float y = 0, x = 0;
        Group container = null;

        for (AbstractComponent item : items) {
            item.setScale(scale);
            if (i != 0 && (i % COLUMN == 0)) {
                y = y - item.getHeight() * item.getScaleY();
                x = 0;
            }
            if (i % ITEMS_PER_PAGE == 0) {
                maxPage++;
                container = new Group();
                container.setSize(item.getWidth() * item.getScaleX() * COLUMN, item.getHeight() * item.getScaleY() * ROW);
                Group headerGroup = makeHeader(title, count);
                container.addActor(headerGroup);

                PositionUtil.setAnchor(headerGroup, Align.topLeft, 0, 0);
                group.addActor(container);

                y = 0;
                x = 0;
            }
            container.addActor(item);
            PositionUtil.setAnchor(item, Align.topLeft, x, y);
            x += item.getWidth() * item.getScaleX();
            i++;
        }
    }

    /**
     * Makes a single page the same size as a full grid, with the header and a centred message. The
     * text is kept in noItemTexts so dispose can release it.
     */
    private void setupNonItem(HorizontalGroup group, float scale, String title1, String title2, int count) {
        maxPage++;
        Group container = new Group();
        float width = GachaDecoItem.WIDTH * scale * COLUMN;
        float height = GachaDecoItem.HEIGHT * scale * ROW;
        container.setSize(width, height);

        Group headerGroup = makeHeader(title1, count);
        container.addActor(headerGroup);
        PositionUtil.setAnchor(headerGroup, Align.topLeft, 0, 0);

        TextObject labelObject = new TextObject(rootStage, 512, 64);
        noItemTexts.add(labelObject);
        labelObject.setFont(1);
        //noinspection ResultOfMethodCallIgnored
        labelObject.setText(LocalizeHolder.INSTANCE.getText(title2, ""), 25, 0, -1);

        container.addActor(labelObject);
        PositionUtil.setCenter(labelObject, 0, 0);
        group.addActor(container);
    }

    @Override
    public void dispose() {
        for (AbstractComponent item : decoItems) {
            item.dispose();
        }
        for (AbstractComponent item : charaItems) {
            item.dispose();
        }
        for (TextObject text : noItemTexts) {
            text.dispose();
        }
    }

    /**
     * Positions restart at 0 for each category, so a tap reports an index into its own list. Deco
     * taps pass through a DecoItemCallback that forwards the position.
     */
    private void setupItems(Array<AbstractDecoItemModel> decoes, Array<GachaCharaItemModel> charas, final CollectionScene.CollectionCallback decoCallback, final CollectionScene.CollectionCallback charaCallback) {
        int position = 0;
        for (AbstractDecoItemModel model : decoes) {
            GachaDecoItem item = new GachaDecoItem(rootStage, model, position++, new DecoComponent.DecoItemCallback() {
                @Override
                public void onDecoItemTapped(int position) {
                    decoCallback.onDecoItemTapped(position);
                }
            });
            decoItems.add(item);
        }

        position = 0;
        for (GachaCharaItemModel model : charas) {
            GachaCharaItem item = new GachaCharaItem(rootStage, model, position++, charaCallback);
            charaItems.add(item);
        }
    }

    private Group makeHeader(String message, int count) {
        Group group = new Group();

        // The header width uses the height-based cell scale, even when initComponent has reduced
        // the scale to fit the width.
        float width = getHeight() / ROW / GachaDecoItem.HEIGHT * 1092;
        float height = 24;
        group.setSize(width, height);

        TextureAtlas collection = rootStage.assetManager.get("image/collection_1.txt", TextureAtlas.class);
        AtlasImage bar1 = new AtlasImage(collection.findRegion("collection_window_bar"));
        // Both bars are stretched to the full 24-high header, and the label sits 5 to the right of
        // the left edge.
        bar1.setScale(group.getWidth() / bar1.getWidth(), group.getHeight() / bar1.getHeight());
        group.addActor(bar1);
        PositionUtil.setAnchor(bar1, Align.center, 0, 0);

        AtlasImage bar2 = new AtlasImage(collection.findRegion("collection_window_bar"));
        bar2.setScale(group.getWidth() / bar2.getWidth(), group.getHeight() / bar2.getHeight());
        bar1.setRotation(180f);
        group.addActor(bar2);
        PositionUtil.setAnchor(bar2, Align.right, 0, 0);

        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 16, Color.WHITE, null, rootStage.getEnvironment().getLang());
        group.addActor(label);
        label.setText(LocalizeHolder.INSTANCE.getText(message, count));
        PositionUtil.setAnchor(label, Align.left, 5, 0);
        return group;
    }

    @Override
    public void init() {
    }
}
