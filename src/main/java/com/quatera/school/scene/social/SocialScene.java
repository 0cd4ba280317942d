/*
 * Base scene for the social panel. It loads the social texture atlas, places a SocialComponent
 * below the screen and slides it up, and closes by sliding it back down before calling closeScene.
 * A tap on the full-screen background and the back key both run that same close. Subclasses supply
 * showFarm(UserModel), and the protected overload closes this scene and opens a
 * FriendViewFarmScene over the given farm, hiding the farm's status and content layers while it is
 * shown.
 */
package com.quatera.school.scene.social;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.ResourceManager;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.logic.SocialCacheUtil;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.social.layout.SocialComponent;
import com.quatera.school.scene.social.model.UserModel;
import com.quatera.school.scene.social.view.FriendViewFarmScene;

abstract public class SocialScene extends SceneObject {
  private final static float SLIDE_IN_DURATION = 0.15f;
  private SocialComponent socialComponent;

  public SocialScene(RootStage rootStage) {
    super(rootStage, false);
  }

  @Override
  protected void init(Group layer) {
    setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
    useAnimation = false;

    fill.setVisible(false);

    ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SOCIAL);
    // finishLoading blocks until the atlas is loaded, so the SocialComponent built below can use
    // its regions.
    rootStage.assetManager.finishLoading();

    // Empty group covering the screen behind the panel, which turns a tap outside the panel into a
    // close.
    Group bg = new Group();
    bg.setSize(this.getWidth(), this.getHeight());
    bg.addListener(new ActorGestureListener() {
      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
        super.tap(event, x, y, count, button);
        addCloseAction();
      }
    });
    layer.addActor(bg);
    PositionUtil.setCenter(bg, 0, 0);

    socialComponent = new SocialComponent(rootStage, this) {

      @Override
      protected void showFarm(UserModel userModel) {
        // Leaving for a farm also slides the panel away.
        SocialScene.this.showFarm(userModel);
        SocialScene.this.addCloseAction();
      }
    };
    layer.addActor(socialComponent);
    // Placed one full screen height below its top anchor, then moved up by SocialComponent.HEIGHT
    // over SLIDE_IN_DURATION seconds.
    PositionUtil.setAnchor(socialComponent, Align.top, 0, -RootStage.GAME_HEIGHT);
    socialComponent.addAction(Actions.moveBy(0, SocialComponent.HEIGHT, SLIDE_IN_DURATION));
  }

  @Override
  public void onShowAnimationComplete() {
    super.onShowAnimationComplete();
  }


  protected void showFarm(final FarmScene farmScene, UserModel userModel) {
    // Animation is turned off first so this scene closes at once before the friend farm opens.
    useAnimation = false;
    super.closeScene();
    new FriendViewFarmScene(rootStage, farmScene, userModel) {
      @Override
      public void showScene(Group layer) {
        farmScene.mainStatus.setVisible(false);
        farmScene.contentLayer.setVisible(false);
        super.showScene(layer);
      }

      @Override
      public void onCloseAnimation() {
        super.onCloseAnimation();
        farmScene.mainStatus.setVisible(true);
        farmScene.contentLayer.setVisible(true);
      }

      @Override
      public void closeScene() {
        // Closing the friend farm also closes this social scene, which is hidden first so it is
        // not drawn while it closes.
        SocialScene.this.setVisible(false);
        SocialScene.this.closeScene();
        super.closeScene();
      }
    }.showQueue();
  }

  protected abstract void showFarm(UserModel userModel);

  @Override
  protected boolean onBack() {
    super.onBack();
    addCloseAction();
    return true;
  }

  public void addCloseAction() {
    // Reverses the slide-in. closeScene is passed through runGameThread only after the move
    // finishes.
    socialComponent.addAction(Actions.sequence(Actions.moveBy(0, -SocialComponent.HEIGHT, SLIDE_IN_DURATION),
        Actions.run(new Runnable() {
          @Override
          public void run() {
            rootStage.environment.runGameThread(new Runnable() {
              @Override
              public void run() {
                closeScene();
              }
            });
          }
        })
    ));
  }

  @Override
  protected void dispose() {
    // The component is disposed before the atlas it draws from is unloaded.
    socialComponent.dispose();
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SOCIAL);
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // SocialCacheUtil.act is called every frame while this scene acts.
    SocialCacheUtil.act();
  }
}
