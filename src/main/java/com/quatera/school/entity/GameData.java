/*
 * Aggregate of the player state groups, held together in one object.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameData {
  public CoreData coreData;
  public UserData userData;
  public TileData tiles[][];
  public SessionData sessionData;
  public LocalSaveData localSaveData;
  public HomeData homeData;

  /**
   * homeData is not set here and stays null until it is assigned; tiles is stored as given, not
   * copied.
   */
  public GameData(CoreData coreData, UserData userData, TileData tiles[][], SessionData sessionData,
      LocalSaveData localSaveData) {
    this.coreData = coreData;
    this.userData = userData;
    this.tiles = tiles;
    this.sessionData = sessionData;
    this.localSaveData = localSaveData;
  }
}
