/*
 * Pairs a recyclable deco's type with its item id, and gets the deco's recycle-gauge share by
 * passing that id to the type's own percentage calculation.
 */
package com.quatera.school.scene.recycleshop.recycle.model;

public class RecyclableDecoModel {
  public final RecyclableDecoType type;
  public final int id;

  public RecyclableDecoModel(RecyclableDecoType type, int id) {
    this.type = type;
    this.id = id;
  }

  public int getRecycleGagePercentage() {
    return type.calcPercentage(id);
  }
}
