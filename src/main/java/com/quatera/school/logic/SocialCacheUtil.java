/*
 * Runs social user lookups one at a time through a bounded queue and serves them from
 * sessionData.userCache where it can. loadUsers only enqueues a task. act must be called
 * repeatedly; it starts the head task once, and currentCallback blocks a second start. A task
 * finds the uncached codes, fetches just those, and merges the results into the cache. It then
 * returns users in the order requested. Its onEnd clears currentCallback and removes the head, so
 * the next act starts the next task.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.api.common.model.ErrorRes;
import com.quatera.school.api.social.model.SocialUser;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.ConnectionManager;
import com.quatera.school.framework.Logger;
import com.quatera.school.scene.social.SocialDataManager;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * ソーシャル機能のキャッシュを管理するユーティリティです。
 */
public class SocialCacheUtil {

    /**
     * Holds the task now running. act compares against it so a task waiting on the network is not
     * started twice.
     */
    private static QueueCallback currentCallback;
    /**
     * Holds at most 10 tasks. When full, offer returns false and the request is dropped without
     * any callback.
     */
    private static Queue<QueueCallback> queue = new ArrayBlockingQueue<QueueCallback>(10);

    /**
     * ユーザー情報の読み込みをキューに積む。
     * キューは act() から1件ずつ実行される。
     */
    public static void loadUsers(final GameData gameData, final ConnectionManager connectionManager, final Array<String> codeArray, final CacheCallback<Array<SocialUser>> callback) {
        loadUsers("https://api.example/c/social/search", gameData, connectionManager, codeArray, callback);
    }


    public static void loadUsers(final String searchURL, final GameData gameData, final ConnectionManager connectionManager, final Array<String> codeArray, final CacheCallback<Array<SocialUser>> callback) {
        queue.offer(new QueueCallback() {
            @Override
            synchronized void start() {
                Logger.debug("QueueCallback.start() start");
                ObjectMap<String, SocialUser> userCache = gameData.sessionData.userCache;

                Array<SocialUser> cachedCodeArray = new Array<SocialUser>();
                Array<String> findingCodeArray = new Array<String>();
                for (final String code : codeArray) {
                    SocialUser socialUser = userCache.get(code);
                    if (socialUser == null) {
                        findingCodeArray.add(code);
                    } else {
                        cachedCodeArray.add(socialUser);
                    }
                }

                // When every code is cached, the result comes straight from the cache in request
                // order, and the task ends during this start call.
                if (findingCodeArray.size == 0) {
                    Logger.debug("SocialCacheUtil fetchUsers (cache hit)");
                    callback.onSuccess(cachedCodeArray);
                    onEnd();
                } else {
                    Logger.debug(String.format("SocialCacheUtil loadUsers (findingCodeArray = %s)", findingCodeArray.toString()));
                    callback.onStart();
                    // Only the missing codes are sent to the server.
                    SocialDataManager.fetchUsers(searchURL, gameData, connectionManager, findingCodeArray, new SocialDataManager.SocialCallback<Array<SocialUser>>() {
                        @Override
                        public void onSuccess(Array<SocialUser> socialUsers) {
                            Logger.debug("SocialCacheUtil fetchUsers onSuccess");
                            callback.onEnd();

                            ObjectMap<String, SocialUser> fetchedUser = new ObjectMap<String, SocialUser>();
                            for (final SocialUser user : socialUsers) {
                                fetchedUser.put(user.code, user);
                            }

                            // ロード結果をキャッシュに加える.
                            update(userCache, fetchedUser);

                            // キャッシュから元の配列に取り出す
                            Array<SocialUser> user_array = new Array<SocialUser>();
                            // The result is rebuilt from the cache in the original code order. A
                            // code the server did not return yields a null entry.
                            for (final String code : codeArray) {
                                SocialUser user = userCache.get(code);
                                user_array.add(user);
                            }

                            callback.onSuccess(user_array);
                            onEnd();
                        }

                        @Override
                        public void onFailure(int statusCode, ErrorRes errorRes, Array<SocialUser> socialUser) {
                            Logger.debug("SocialCacheUtil fetchUsers onFailure");
                            // On failure nothing is cached. The caller gets onEnd and then
                            // onFailure, and the task is still dequeued.
                            callback.onEnd();
                            callback.onFailure();
                            onEnd();
                        }
                    });
                }
                Logger.debug("QueueCallback.start() end");
            }
        });
    }

    static abstract class QueueCallback {
        abstract void start();

        /**
         * Every task must reach onEnd; until it does, act keeps returning true without starting
         * anything else.
         */
        synchronized void onEnd() {
            Logger.debug("QueueCallback.onEnd() start");
            currentCallback = null;
            // Removes the head, which is the task act started.
            queue.poll();
            Logger.debug("QueueCallback.onEnd() end");
        }
    }

    public static synchronized boolean act() {
        // peek leaves the task queued until its onEnd polls it.
        QueueCallback newCallback = queue.peek();
        if (newCallback == null) return false;
        // True means the queue is busy even if no new task was started.
        if (currentCallback == newCallback) return true;

        currentCallback = newCallback;
        // start runs inside this call, so a cache hit finishes and dequeues before act returns.
        newCallback.start();

        return true;
    }

    /**
     * Copies every entry into base, overwriting values under existing keys.
     */
    public static <K, V> void update(ObjectMap<K, V> base, ObjectMap<K, V> target) {
        for (ObjectMap.Entry<K, V> entry : target) {
            base.put(entry.key, entry.value);
        }
    }

    /**
     * ユーザーキャッシュを作成する。
     * 自分について、キャッシュに追加する。
     */
    public static void initUserCache(SessionData sessionData) {
        ObjectMap<String, SocialUser> userCache = sessionData.userCache;
        // The cache is cleared first. If building the player's entry throws, the exception is
        // logged and the cache stays empty.
        userCache.clear();

        try {
            GameData user_gameData = SocialDataManager.createDefaultGameData();
            SocialUser user = new SocialUser();
            user.code = user_gameData.coreData.code;
            user.lv = user_gameData.coreData.lv;
            user.name = user_gameData.coreData.user_name;
            userCache.put(user.code, user);
        } catch (Exception e) {
            Logger.debug("bin読み込み失敗", e);
        }
    }

    /**
     * Callback for loadUsers; onStart and onEnd wrap a network fetch only.
     */
    public interface CacheCallback<V> {
        void onStart();

        void onEnd();

        void onSuccess(V v);

        void onFailure();
    }
}
