/*
 * Drives the game through the libGDX lifecycle. create logs GPU details and decides whether large
 * textures can be used. resize builds the one RootStage once a landscape size arrives, and render
 * steps and draws it each frame. pause and resume handle BGM, saving and notifications, and may
 * send the player back to the title after a long absence. Until resize succeeds, rootStage is null
 * and render, pause and resume return early. An exception while building or rendering the stage
 * exits the app.
 */
package com.quatera.school;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.TextureManager;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.logo.LogoScene;
import com.quatera.school.scene.movie.OpeningMovieScene;
import com.quatera.school.scene.title.TitleScene;

public class SchoolGame implements ApplicationListener {
  private final Environment environment;
  /**
   * Null until resize succeeds; after that it is never replaced.
   */
  public RootStage rootStage;

  public SchoolGame(final Environment environment) {
    this.environment = environment;
  }

  @Override
  public void create() {
    Gdx.app.setLogLevel(Application.LOG_DEBUG);
    Logger.debug(Gdx.graphics.getBufferFormat().toString());
    Logger.debug(Gdx.gl.glGetString(GL20.GL_VENDOR));
    Logger.debug(Gdx.gl.glGetString(GL20.GL_RENDERER));

    // Only on desktop is resize called here, so the stage is built at startup; other platforms
    // wait for the framework's own resize callback.
    switch(Gdx.app.getType()) {
      case Desktop:
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        break;
    }
    // 大きいテクスチャを使えるかどうか
    RootStage.isLargeTexture = TextureManager.canUseLargeTexture(environment.getOsDetail());
  }

  @Override
  public void render() {
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    if (rootStage == null) return;
    try {
      // deltaを1/15秒以下に制限する
      rootStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 15f));
      // Draw and flush follow act, so each frame shows the state after this frame's update.
      rootStage.draw();
      Gdx.gl20.glFlush();
    } catch (final Exception e) {
      Logger.debug("render error", e);
      Gdx.app.exit();
    }
  }

  @Override
  public void resize(int width, int height) {
    Logger.debug("resize:" + Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());
    // Once built, later resizes such as rotation or window changes leave the stage and the scale
    // values untouched.
    if (rootStage != null) return;
    // 縦画面はサポート外
    if (width < height) return;
    try {
      Logger.debug("screen-size:" + Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());
      // Maps the screen onto a logical width of 1024; e.g. a 2048x1152 screen gives scale 0.5 and
      // a 1024x576 game size.
      float gameScale = 1024f / Gdx.graphics.getWidth();
      RootStage.GAME_SCALE = gameScale;
      RootStage.GAME_WIDTH = (int) (Gdx.graphics.getWidth() * gameScale);
      RootStage.GAME_HEIGHT = (int) (Gdx.graphics.getHeight() * gameScale);
      // super wide の場合
      if ((float)RootStage.GAME_WIDTH / RootStage.GAME_HEIGHT > (16f / 9f)) {
        // e.g. a 1024x450 game size has ratio about 2.28, above 1.78, giving WIDE_SCALE = 450/600
        // = 0.75; otherwise WIDE_SCALE keeps whatever value RootStage already holds.
        RootStage.WIDE_SCALE = RootStage.GAME_HEIGHT / 600f;
      }

      Logger.debug("game-size:" + RootStage.GAME_WIDTH + "," + RootStage.GAME_HEIGHT);
      rootStage = new RootStage(environment);
      Logger.debug("lang:" + rootStage.gameData.sessionData.lang);
      // The environment gets the stage only after it is fully constructed.
      environment.setRootStage(rootStage);

      Gdx.graphics.setContinuousRendering(true);
      // Input goes to the stage only from here on, so touches before the stage exists are not
      // routed to it.
      Gdx.input.setInputProcessor(rootStage);
    } catch (final Exception e) {
      Logger.debug("create error", e);
      Gdx.app.exit();
    }
  }

  /**
   * Does nothing until resize has built rootStage.
   */
  @Override
  public void pause() {
    Logger.debug("game pause");
    if (rootStage == null) return;
    if (rootStage.bgmManager != null) {
      rootStage.bgmManager.pause();
    }

    // 未ログインなら終了
    if (rootStage.gameData.sessionData.last_login == 0L) return;

    // Save data is sent only when no title or opening movie scene is among the root layer's
    // children. Notifications are registered and the pause time is recorded either way.
    boolean exit = false;
    for (final Actor actor : rootStage.rootLayer.getChildren()) {
      if (actor instanceof TitleScene || actor instanceof OpeningMovieScene) {
        exit = true;
        break;
      }
    }
    if (!exit && rootStage.saveDataManager != null) {
      rootStage.saveDataManager.sendSaveData(rootStage);
    }
    environment.getNotificationManager().register();
    // Read by returnToTitle on resume to measure how long the app was away.
    rootStage.gameData.sessionData.pauseTime = System.currentTimeMillis();
  }

  @Override
  public void resume() {
    Logger.debug("game resume");
    if (rootStage == null) return;
    rootStage.assetManager.finishLoading();
    if (rootStage.bgmManager != null) {
      rootStage.bgmManager.resume();
    }

    // Mirrors pause, which registers notifications only after the login check.
    if (rootStage.gameData.sessionData.last_login > 0L) {
      environment.getNotificationManager().stop();
    }

    returnToTitle();
  }

  /**
   * Swaps the root scene for a fresh TitleScene after a long pause. It does not when a logo, title
   * or opening movie scene is showing, or a farm scene is running a story.
   */
  private void returnToTitle() {
    boolean exit = false;
    for (final Actor actor : rootStage.rootLayer.getChildren()) {
      if (actor instanceof LogoScene) {
        exit = true;
        break;
      }
      if (actor instanceof TitleScene) {
        exit = true;
        break;
      }
      if (actor instanceof OpeningMovieScene) {
        exit = true;
        break;
      }
      // ストーリー中はスキップ
      if (actor instanceof FarmScene) {
        if (((FarmScene) actor).storyManager.isActive()) {
          exit = true;
          break;
        }
      }
    }
    if (exit) return;
    long nowTime = System.currentTimeMillis();
    // 2時間以上経過していたらタイトルへ戻る
    if (nowTime - rootStage.gameData.sessionData.pauseTime >= 1000 * 60 * 60 * 2) {
      // The popup layer is reset before the new title scene is set as root.
      rootStage.popupLayer.initForReturnToTitle();
      TitleScene titleScene = new TitleScene(rootStage);
      rootStage.setRootScene(titleScene);
    }
  }

  @Override
  public void dispose() {
    try {
      rootStage.dispose();
    } catch (final Exception e) {
      Logger.debug("dispose error", e);
      Gdx.app.exit();
    }
  }
}
