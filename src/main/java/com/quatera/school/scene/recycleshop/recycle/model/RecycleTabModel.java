/*
 * Holds the recycle tab's state. It keeps cached per-category lists of recyclable decos, built
 * from the game data, plus a capped selection drawn from them. Selection, gauge percentage, ticket
 * preview and the final recycle all go through RecycleDataManager with the current selection.
 * After recycling, the recycled entries are removed from the cached lists so they no longer show.
 */
package com.quatera.school.scene.recycleshop.recycle.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.Logger;
import com.quatera.school.scene.recycleshop.recycle.RecycleDataManager;

public class RecycleTabModel {
  private static final int MAX_SELECTABLE_COUNT = 10;

  /**
   * Filled lazily by getRecyclableDecos, one entry per category on first request, then reused
   * until recycling prunes it.
   */
  private final ObjectMap<RecyclableDecoType.RecyclableDecoTypeCategory, Array<RecyclableDecoModel>> recyclableDecoLists;
  private final Array<RecyclableDecoModel> selectingDecos;

  private GameData gameData;

  public RecycleTabModel(GameData gameData) {
    this.gameData = gameData;
    recyclableDecoLists = new ObjectMap<>();
    selectingDecos = new Array<>();
  }

  /**
   * The same cached Array instance is returned on every call, so removals made by
   * recycleSelectingDecos show up in lists callers already hold.
   */
  public Array<RecyclableDecoModel> getRecyclableDecos(RecyclableDecoType.RecyclableDecoTypeCategory type) {
    Array<RecyclableDecoModel> list = recyclableDecoLists.get(type);
    if (list != null) {
      return list;
    }

    if (type == RecyclableDecoType.RecyclableDecoTypeCategory.FARM) {
      Array<RecyclableDecoModel> limitDecoModels =
          toDecoModels(RecycleDataManager.getRecyclableLimitDecos(gameData), RecyclableDecoType.LIMIT);
      recyclableDecoLists.put(type, limitDecoModels);
      return limitDecoModels;
    } else if (type == RecyclableDecoType.RecyclableDecoTypeCategory.HOME) {
      Array<RecyclableDecoModel> homeDecoModels =
          toDecoModels(RecycleDataManager.getRecyclableHomeDecos(gameData), RecyclableDecoType.HOME_DECO);
      recyclableDecoLists.put(type, homeDecoModels);
      return homeDecoModels;
    } else {
      Logger.debug("Recycle: tried to get illegal type decos");
      return null;
    }
  }

  /**
   * Expands id-to-count entries into one model per copy; for example, key 12 with value 3 gives
   * three separate models with id 12. Because each copy is its own instance, the identity
   * comparisons used elsewhere tell them apart.
   */
  private static Array<RecyclableDecoModel> toDecoModels(IntIntMap map, RecyclableDecoType type) {
    Array<RecyclableDecoModel> models = new Array<>();
    for (IntIntMap.Entry entry : map.entries()) {
      for (int i = 0; i < entry.value; ++i) {
        models.add(new RecyclableDecoModel(type, entry.key));
      }
    }
    return models;
  }

  public Array<RecyclableDecoModel> getSelectingDecos() {
    // A copy is returned, so changing it does not alter the selection.
    return new Array<>(selectingDecos);
  }

  /**
   * Additions stop at 10 selected decos, and the identity check stops the same instance from being
   * added twice, while another copy of the same id can still be added.
   */
  public void addSelectingDeco(RecyclableDecoModel deco) {
    if (!canIncreaseSelectingDeco()) {
      return;
    }

    if (!selectingDecos.contains(deco, true)) {
      selectingDecos.add(deco);
    }
  }

  public boolean canIncreaseSelectingDeco() {
    return selectingDecos.size < MAX_SELECTABLE_COUNT;
  }

  public void removeSelectingDeco(RecyclableDecoModel removeTarget) {
    selectingDecos.removeValue(removeTarget, true);
  }

  public int getTicketPerPercentage() {
    return 100;
  }

  public void clearSelectingDecos() {
    selectingDecos.clear();
  }

  public int getRecycleBarPercentage() {
    return RecycleDataManager.getRecyclePercentage(gameData, selectingDecos);
  }

  public int getCurrentRecycleResult() {
    int percentage = RecycleDataManager.getRecyclePercentage(gameData, selectingDecos);
    return RecycleDataManager.calcNumberOfTicketsFromPercentage(percentage);
  }

  public int recycleSelectingDecos() {
    // The data manager is called before the cached lists are pruned and the selection cleared, so
    // it still sees the full selection.
    int ticketGot = RecycleDataManager.recycle(gameData, selectingDecos);
    for (RecyclableDecoModel deco : selectingDecos) {
      for (Array<RecyclableDecoModel> set : recyclableDecoLists.values()) {
        set.removeValue(deco, true);
      }
    }
    selectingDecos.clear();
    return ticketGot;
  }

  public boolean hasNotFinishedRecycleTutorial() {
    return RecycleDataManager.hasNotFinishedRecycleTutorial(gameData);
  }
}
