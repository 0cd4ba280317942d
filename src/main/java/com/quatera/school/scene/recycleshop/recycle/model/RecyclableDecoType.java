/*
 * Gives each kind of recyclable deco a category and a way to turn an item id into its recycle
 * percentage. It looks the item up in the matching static-data holder, takes its rarity and passes
 * it, with the category's recycle-type number, to RecycleDataManager.
 */
package com.quatera.school.scene.recycleshop.recycle.model;

import com.quatera.school.entity.staticdata.RoomShop;
import com.quatera.school.entity.staticdata.RoomShopHolder;
import com.quatera.school.entity.staticdata.Shop;
import com.quatera.school.entity.staticdata.ShopHolder;
import com.quatera.school.scene.recycleshop.recycle.RecycleDataManager;

public enum RecyclableDecoType {
  LIMIT(RecyclableDecoType.RecyclableDecoTypeCategory.FARM) {
    @Override
    public int calcPercentage(int id) {
      // For example, LIMIT with id 7 looks up shop item 7 and returns calcDecoPercentage(1, its
      // rare), where 1 is FARM's recycle type.
      Shop item = ShopHolder.INSTANCE.findById(id);
      return calcDecoPercentage(category.getRecycleType(), item.rare);
    }
  },
  HOME_DECO(RecyclableDecoType.RecyclableDecoTypeCategory.HOME) {
    @Override
    public int calcPercentage(int id) {
      RoomShop item = RoomShopHolder.INSTANCE.findById(id);
      return calcDecoPercentage(category.getRecycleType(), item.rarity);
    }
  };

  /**
   * An IllegalArgumentException from the data manager is rethrown as IllegalStateException, with
   * the original as its cause.
   */
  static int calcDecoPercentage(int type, int rare) {
    try {
      return RecycleDataManager.calcDecoPercentage(type, rare);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException(e);
    }
  }

  public final RecyclableDecoTypeCategory category;

  RecyclableDecoType(RecyclableDecoTypeCategory category) {
    this.category = category;
  }

  abstract int calcPercentage(int id);

  /**
   * The recycle-type number is 1 for FARM and 2 for HOME; it is the first argument to
   * RecycleDataManager.calcDecoPercentage.
   */
  public enum RecyclableDecoTypeCategory {
    FARM {
      @Override
      public int getRecycleType() {
        return 1;
      }
    },
    HOME {
      @Override
      public int getRecycleType() {
        return 2;
      }
    };

    public abstract int getRecycleType();
  }
}
