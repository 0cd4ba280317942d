/*
 * Shows warehouse item tiles in a grid of four rows that grows one column per four items, filling
 * each column top to bottom. init drops items with a zero count, then a repeating action adds one
 * tile per run and stops once every item is shown. Tapping a tile opens a sell dialog, except
 * during the farm tutorial. A sale refreshes the scene's counts and shows a shell-gain effect at
 * screen centre. update(itemId) refreshes a tile's count, and when it reaches zero it removes
 * empty tiles and lays out the rest again to close the gap.
 */
package com.quatera.school.scene.warehouse;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.WarehouseManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.warehouse.layout.ItemSellDialog;
import com.quatera.school.scene.warehouse.layout.WareHouseItem;
import com.quatera.school.scene.warehouse.model.ItemData;

public class ItemLayer extends AbstractComponent
{
	private final Array<WareHouseItem> wareHouseItemArray;
	private final Array<ItemData> itemDataArray;
	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final WarehouseScene warehouseScene;

	private final static int ROW = 4;
	private final static float ITEM_WIDTH = 150f;
	private final static float ITEM_HEIGHT = 150f;
	private final static float SPACE_X = 4.6f; //余白X軸
	private final static float SPACE_Y = 8f; //余白Y軸

	/**
	 * Counts the tiles init's action has added so far, and is reset to 0 when they are all added
	 * so init can run again.
	 */
	private int index;
	private RepeatAction action;

	public ItemLayer(RootStage rootStage, FarmScene farmScene, WarehouseScene warehouseScene, Array<ItemData> itemarray)
	{
		this.wareHouseItemArray = new Array<>();
		this.index = 0;
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		this.warehouseScene = warehouseScene;
		this.itemDataArray = itemarray;
	}

	@Override
	public void init()
	{
		removeItems();

		// Adds one item per frame until all items are shown
		action = Actions.forever(Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				// With an empty list this is true on the first run, so the action removes itself
				// without adding a tile.
				if (index == itemDataArray.size)
				{
					index = 0;
					removeAction(action);
					return;
				}

				// The counter is incremented before use, so index - 1 is both the data position
				// and the grid slot of the new tile.
				index++;

				final ItemData data = itemDataArray.get(index - 1);
				final WareHouseItem wareHouseItem = new WareHouseItem(rootStage, data);
				warehouseScene.addAutoDisposable(wareHouseItem);
				wareHouseItemArray.add(wareHouseItem);
				// The libgdx arguments are a tap square of half-size 15, a tap count interval of
				// 0.1s, a long-press time of 0.1s and a fling delay of 0.
				wareHouseItem.addListener(new ActorGestureListener(15, 0.1f, 0.1f, 0f)
				{
					@Override
					public void tap(InputEvent event, float x, float y, int pointer, int button)
					{
						super.tap(event, x, y, pointer, button);

						if (farmScene.isTutorial())
						{
							return;
						}

						final int itemId = data.item.id;
						new ItemSellDialog(rootStage, itemId)
						{
							@Override
							protected void onSell(int itemId, int sellNum)
							{
								super.onSell(itemId, sellNum);

								warehouseScene.updateItemCount();
								warehouseScene.updateItem(itemId);

								int sellPrice = WarehouseManager.sellPrice(itemId, sellNum);
								int visibleX = RootStage.GAME_WIDTH / 2;
								int visibleY = RootStage.GAME_HEIGHT / 2;
								rootStage.effectLayer.showGetShell(farmScene, sellPrice, visibleX, visibleY, 0);
							}
						}.showScene(warehouseScene);
					}
				});

				addActor(wareHouseItem);
				layoutItem(wareHouseItem, index - 1);
			}
		}));
		addAction(action);

	}

	public void setSize()
	{
		//現在所持数からリストの幅を決める
		int lineNum = (itemDataArray.size - 1) / ROW + 1; //必要列数
		float width = ITEM_WIDTH * lineNum + SPACE_X * (lineNum - 1);
		float height = ITEM_HEIGHT * ROW + SPACE_Y * (ROW - 1);

		setSize(width, height);
	}


	public void update(int itemId)
	{
		for (int index = 0; index < wareHouseItemArray.size; index++)
		{
			final WareHouseItem wareHouseItem = wareHouseItemArray.get(index);
			// The local index shadows the field, so this loop leaves init's counter untouched.
			if (wareHouseItem.getItemId() == itemId)
			{
				int num = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
				wareHouseItem.updateCount(num);
				if (num == 0)
				{
					removeItems();
					refresh();
				}
			}
		}
	}

	private void refresh()
	{
		for(int i = 0; i < wareHouseItemArray.size; i++){
			final WareHouseItem wareHouseItem = wareHouseItemArray.get(i);
			layoutItem(wareHouseItem, i);
		}
	}

	private void removeItems()
	{
		// Zero-count entries are collected first and removed afterwards, so no array changes while
		// it is being iterated.
		Array<ItemData> removedList = new Array<>();
		for (ItemData itemData : itemDataArray)
		{
			if (itemData.number == 0)
			{
				removedList.add(itemData);
			}
		}

		for (ItemData data : removedList)
		{
			itemDataArray.removeValue(data, true);
		}

		Array<WareHouseItem> removeList = new Array<>();
		for (WareHouseItem wareHouseItem : wareHouseItemArray)
		{
			if (wareHouseItem.getItemCount() == 0)
			{
				removeList.add(wareHouseItem);
			}
		}

		for (WareHouseItem item : removeList)
		{
			item.remove();
			wareHouseItemArray.removeValue(item, true);
		}
	}


	private static void layoutItem(Actor item, int index)
	{
		// Column-major placement: index 5 gives column 1 and row 1, so px = 154.6 and py = -158.
		// Rows step in negative y from the anchor.
		int indexX = index / ROW;
		int indexY = index % ROW;
		float px = ITEM_WIDTH * indexX + SPACE_X * indexX;
		float py = (ITEM_HEIGHT * indexY + SPACE_Y * indexY)*-1;
		// On wide screens rows 0 to 2 move down a further 15 / WIDE_SCALE, while row 3 keeps its
		// plain offset.
		if(RootStage.isWideScreen() && indexY < 3)
		{
			py = py - 1f / RootStage.WIDE_SCALE * 15;
		}
		PositionUtil.setAnchor(item, Align.left | Align.top, px, py);
	}
}
