/*
 * Decides whether to show the news web page over the farm scene. onFinish runs when the news is
 * skipped, when the request fails, or when the shown page is closed. checkNews skips the request
 * entirely during the tutorial; otherwise it posts a News request, and both response paths switch
 * to the game thread. On success, shouldShowNews chooses between opening a FramedWebViewScene and
 * finishing at once, and updateData records when the page was shown and which version it was.
 */
package com.quatera.school.scene.news.logic;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.api.news.News;
import com.quatera.school.api.news.model.NewsRes;
import com.quatera.school.component.FramedWebViewScene;
import com.quatera.school.constant.Url;
import com.quatera.school.entity.GameData;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmScene;

public class NewsManager {
    private NewsManager() {
        // インスタンス生成禁止
    }

    public static void checkNews(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {

        if (rootStage.gameData.coreData.tutorial_progress < 100) {
            // チュートリアル進行中の場合は表示しない
            onFinish.run();
            return;
        }

        String osName = rootStage.environment.getOsName();
        // The page address depends on both the session language and the OS name.
        String newsUrl = Url.getNewsUrl(rootStage.gameData.sessionData.lang, osName);
        News news = new News(newsUrl) {

            @Override
            public void onSuccess(final NewsRes response) {
                // Each callback moves onto the game thread before touching gameData or the scene.
                rootStage.environment.runGameThread(new Runnable() {

                    @Override
                    public void run() {
                        if (NewsManager.shouldShowNews(rootStage.gameData, response.last_update)) {
                            // Wrapping the scene in an action makes it open when farmScene next
                            // acts, not inside the network callback.
                            farmScene.addAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    new FramedWebViewScene(rootStage, url) {
                                        @Override
                                        public void closeScene() {
                                            super.closeScene();
                                            onFinish.run();
                                        }
                                    }.showQueue();
                                    // The stamp is taken as soon as the page is queued, not when
                                    // it closes, so the six-hour window starts at queue time.
                                    NewsManager.updateData(rootStage.gameData, response.last_update);
                                }
                            }));
                        } else {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, final byte[] binary) {
                rootStage.environment.runGameThread(new Runnable() {

                    @Override
                    public void run() {
                        onFinish.run();
                    }
                });
            }
        };
        rootStage.connectionManager.post(news);
    }

    /**
     * The method repeats the tutorial check so it still holds when called directly. Example: with
     * last_show at 1,000,000 and a current time of 22,600,000, 1,000,000 + 21,600,000 <=
     * 22,600,000, so it returns true.
     */
    static boolean shouldShowNews(final GameData gameData, final long last_update) {
        if (gameData.coreData.tutorial_progress < 100) {
            // チュートリアル完了前はNews画面の表示処理を行わない
            return false;
        }

        if (gameData.userData.news_data.last_show + 21600000L <= System.currentTimeMillis()) {
            // 6時間おきに表示する
            Logger.debug("前回のNews表示から一定時間経過したので、表示する");
            return true;
        }
        // Any difference triggers the page, so an older last_update from the server also shows it.
        if (gameData.userData.news_data.last_modified != last_update) {
            Logger.debug("ページ更新されているのでお知らせ画面表示");
            return true;
        }
        return false;

    }

    private static void updateData(final GameData gameData, final long last_modified) {
        gameData.userData.news_data.last_modified = last_modified;
        gameData.userData.news_data.last_show = System.currentTimeMillis();
        // The change is only flagged in sessionData; nothing is saved here.
        gameData.sessionData.isModifySaveData = true;
    }

}
