/*
 * Shows the deco collection as a paged horizontal grid of cells. The constructor first builds one
 * DecoItem per model through setupItems, with taps forwarded to the scene callback, and then runs
 * initComponent. initComponent scales the cells to fit the component and splits them into pages of
 * COLUMN × ROW. It pads the row of pages so that a single page sits centered, then places it in a
 * paging scroll pane with the two arrows that pane supplies. The page count is built up during
 * this layout and passed to the scroll pane.
 */
package com.quatera.school.scene.collection.component.deco;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.collection.CollectionScene;
import com.quatera.school.scene.collection.layout.PagingScrollPaneH;

public class DecoComponent extends AbstractComponent {
	/**
	 * Incremented once for each page started during layout, so 19 items give 2 pages and 18 items
	 * give 1.
	 */
	private int maxPage = 0;
	private final RootStage rootStage;

	private final Array<DecoItem> items = new Array<>();
	private PagingScrollPaneH scroll;
	private AtlasImage[] arrows;
	private static final int SPACE = 30;
	public static final int COLUMN = 6, ROW = 3;
	public static final int ITEMS_PER_PAGE = COLUMN * ROW;

	public DecoComponent(RootStage rootStage, Array<DecoItemModel> items, CollectionScene.CollectionCallback callback) {
		this.rootStage = rootStage;
		// Must run before initComponent, because the layout reads the items array.
		setupItems(items, callback);
		initComponent();
	}

	private void initComponent() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 160);

		HorizontalGroup pageWrapper = new HorizontalGroup();
		float spaceX = 0;
		float spaceY = 0;
		// The first guess fits ROW cells into the height. For example, a height of 645 gives (645
		// / 3) / 215 = 1.0. The same factor is used for both axes.
		float scaleItemH = (getHeight() / ROW) / DecoItem.HEIGHT;
		// 横幅に収まらない場合は幅を基準に縮小する
		if (scaleItemH * DecoItem.WIDTH * COLUMN > getWidth()) {
			// The width fallback keeps 200 units of margin, so a width of 1292 gives (1292 - 200)
			// / 6 / 182 = 1.0.
			scaleItemH = (getWidth() - 200) / COLUMN / DecoItem.WIDTH;
		}
		float scaleItemW = scaleItemH;

		Group pageGroup = new Group();
		// set position and scale
		for(int i = 0; i < items.size; i++) {
			DecoItem item = items.get(i);
			item.setScale(scaleItemW, scaleItemH);

			// Every COLUMN-th item starts a new row by resetting x and moving y down one scaled
			// cell height. When that item also starts a page, the page block below resets y to 0
			// again.
			if(i != 0 && i % COLUMN == 0) {
				spaceX = 0;
				spaceY -= item.getHeight() * item.getScaleY();
			}

			// Items 0, 18, 36, and so on each open a fresh page group that is sized to one full
			// grid, even if the page is only partly filled.
			if(i % ITEMS_PER_PAGE == 0) {
				maxPage += 1;

				pageGroup = new Group();
				pageGroup.setSize(
						item.getWidth() * item.getScaleX() * COLUMN,
						item.getHeight() * item.getScaleY() * ROW
				);
				pageWrapper.addActor(pageGroup);

				spaceX = 0;
				spaceY = 0;
			}

			pageGroup.addActor(item);
			PositionUtil.setAnchor(item, Align.top | Align.left, spaceX, spaceY);
			// Advances by one scaled cell width, so columns touch with no gap between them.
			spaceX += item.getWidth() * items.get(i).getScaleX();
		}

		// All cells share one scale, so the first item stands for every item; an empty list fails
		// here.
		float selectedItemW = items.get(0).getWidth() * items.get(0).getScaleX();
		float selectedItemH = items.get(0).getHeight() * items.get(0).getScaleY();
		// To make one page horizontal list be centered, you need to provide left and right padding
		// 画面の幅からアイテムが全て入った時、左右のスクロールに余裕があったら追加してあげる
		float extraHorizontalSpace = this.getWidth() - (selectedItemW * COLUMN);
		// Half of the width left over by one page goes on each side. For example, a width of 1280
		// and a cell width of 160 leave 1280 - 960 = 320, which gives 160 of padding on each side.
		float ijouPadding = extraHorizontalSpace / 2f;
		pageWrapper.padLeft(ijouPadding);
		pageWrapper.padRight(ijouPadding);
		// This sets the gap between pages, not between cells.
		pageWrapper.space(SPACE);
		pageWrapper.setSize(pageWrapper.getPrefWidth(), selectedItemH * ROW);
		scroll = new PagingScrollPaneH(rootStage, pageWrapper, maxPage);
		scroll.setSize(this.getWidth(), this.getHeight());
		this.addActor(scroll);

		// reset arrows if exists
		if(arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = scroll.getAtlasImageArrows();
		// Arrows are drawn at 80% of their current scale, and the same factor is used when
		// offsetting them below.
		arrows[0].setScale(arrows[0].getScaleX() * 0.8f);
		arrows[1].setScale(arrows[1].getScaleX() * 0.8f);
		this.addActor(arrows[0]);
		this.addActor(arrows[1]);

		// リスト左端の外側に矢印を置く
		PositionUtil.setAnchor(arrows[0], Align.left, (ijouPadding - arrows[0].getWidth() * 0.8f), 0f);
		// The scroll pane is centered before the right arrow is anchored; the right arrow's offset
		// mirrors the left arrow's, measured inward from the right edge by the padding.
		PositionUtil.setCenter(scroll, 0, 0);
		// 左右の矢印を定位置に付ける為にアジャスト時に座標をいじることにする
		PositionUtil.setAnchor(arrows[1], Align.right,
				-(extraHorizontalSpace / 2f) + (arrows[0].getWidth() * 0.8f), 0f);
	}

	@Override
	public void init() {

	}

	@Override
	public void dispose() {
		// Each cell is disposed; the component itself owns nothing else that needs disposing.
		for (DecoItem item : items) {
			item.dispose();
		}
	}

	private void setupItems(Array<DecoItemModel> items, final CollectionScene.CollectionCallback callback) {
		int position = 0;
		for (DecoItemModel item : items) {
			// The position is the index in the model array, and it is passed back unchanged when
			// the cell is tapped.
			DecoItem deco = new DecoItem(rootStage, item, position, new DecoItemCallback() {
				@Override
				public void onDecoItemTapped(int position) {
					callback.onDecoItemTapped(position);
				}
			});
			position += 1;
			this.items.add(deco);
		}
	}

	/**
	 * Narrows the scene callback to the tap event that cells report.
	 */
	public interface DecoItemCallback extends CollectionScene.CollectionCallback {
		@Override
		void onDecoItemTapped(int position);
	}
}
