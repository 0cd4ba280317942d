/*
 * Shows a full-screen movie over two stacked screen-size rectangles, then records that the opening
 * movie has played and moves to the title scene. The constructor stops background music before the
 * scene is built. init adds a white rectangle and then a black one, so black covers white until
 * setBackgroundColorToWhite hides it.
 */
package com.quatera.school.scene.movie;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.FillRectObject;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.SceneObject;

public class OpeningMovieScene extends SceneObject {

    private FillRectObject white;
    /**
     * Both rectangles are created only in init, so playMovie's caller must not call
     * setBackgroundColorToWhite before init has run.
     */
    private FillRectObject black;

    public OpeningMovieScene(final RootStage root) {
        super(root);
        root.environment.getBgmManager().stop();
    }

    @Override
    protected void init(final Group group) {
        this.white = new FillRectObject(1.0F, 1.0F, 1.0F, 1.0F);
        this.white.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        group.addActor(this.white);

        this.black = new FillRectObject(0, 0, 0, 1.0F);
        this.black.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        group.addActor(this.black);
    }

    @Override
    protected boolean onBack() {
        return false;
    }

    public void playMovie() {
        rootStage.environment.getFullScreenMovie(this).play();
    }

    public void setBackgroundColorToWhite() {
        this.black.setVisible(false);
    }

    @Override
    public void closeScene() {
        // The save is written only on the first close, so replaying the movie later does not
        // rewrite local data.
        if (!rootStage.gameData.localSaveData.isPlayedOpeningMovie) {
            rootStage.gameData.localSaveData.isPlayedOpeningMovie = true;
            rootStage.saveDataManager.saveLocalData(rootStage.gameData);
        }
        goToTitleScene();
    }

    private void goToTitleScene() {
        rootStage.fadeLayer.goToTitleScene(rootStage);
    }

    @Override
    protected void dispose() {
        // do nothing
    }
}
