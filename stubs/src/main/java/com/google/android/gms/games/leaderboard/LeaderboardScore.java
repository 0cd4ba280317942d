// Stand-in for Google Play games services' LeaderboardScore (not served).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRawScore();
}
