// Stand-in for Google Play games services (not served; sign-in service, not rebuilt): achievements and leaderboards do nothing.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    /**
     * Unlocking and score submission do nothing here, and the achievements intent is empty, unlike
     * the real Play Games calls.
     */
    public static final Achievements Achievements = new Achievements() {
        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent();
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String id, int span, int collection) {
            return new PendingResult<LoadPlayerScoreResult>();
        }

        @Override
        public void submitScore(GoogleApiClient client, String id, long score) {
        }
    };

    private Games() {
    }
}
