/*
 * Base for price-query handlers. On the game thread, a result replaces the session's priceStrings
 * map, and an empty result is treated as a failure. Subclasses react through afterSuccess, or
 * through afterFail, which receives a NetworkErrorDialog that has been built but not shown. After
 * either hook the loading layer is hidden.
 */
package com.quatera.school.scene.purchase.callback;

import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.iap.QueryCallback;

public abstract class QueryCallbackImpl implements QueryCallback {
    private final RootStage rootStage;

    public QueryCallbackImpl(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void onResult(final ObjectMap<String, String> queryResult) {
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before putAll, so prices from an earlier query do not remain beside the
                // new ones.
                rootStage.gameData.sessionData.priceStrings.clear();
                rootStage.gameData.sessionData.priceStrings.putAll(queryResult);
                // An empty result, size 0, goes to onFailure, which posts another game-thread task
                // that hides the loading layer.
                if (rootStage.gameData.sessionData.priceStrings.size <= 0) {
                    onFailure();
                    return;
                }
                afterSuccess();
                // The loading layer is hidden only after the subclass's afterSuccess has run.
                rootStage.loadingLayer.setVisible(false);
            }
        });
    }

    protected abstract void afterSuccess();

    @Override
    public void onFailure() {
        Logger.debug("価格一覧取得失敗");
        this.rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                // Built here but not shown; afterFail decides whether and how to present it.
                final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                afterFail(dialog);
                rootStage.loadingLayer.setVisible(false);
            }
        });
    }

    protected abstract void afterFail(NetworkErrorDialog dialog);
}
