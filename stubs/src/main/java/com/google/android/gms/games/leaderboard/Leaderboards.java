// Stand-in for Google Play games services' Leaderboards (not served; sign-in service, not rebuilt).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String id, int span, int collection);

    void submitScore(GoogleApiClient client, String id, long score);

    interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }
}
