/*
 * Base for the recycle shop's tab pages: it takes the root stage from its parent scene and sizes
 * itself to the game width and the game height less 72.5. select and unselect do nothing here and
 * are hooks that subclasses may override.
 */
package com.quatera.school.scene.recycleshop.tab;

import com.quatera.school.component.AbstractComponent;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.recycleshop.RecycleShopScene;

public abstract class RecycleShopTabContent extends AbstractComponent {
  protected final RootStage rootStage;
  public final RecycleShopScene parentScene;

  protected RecycleShopTabContent(RecycleShopScene parentScene) {
    this.rootStage = parentScene.rootStage;
    this.parentScene = parentScene;

    setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 72.5f);
  }

  public void select() {
  }

  public void unselect() {
  }
}
