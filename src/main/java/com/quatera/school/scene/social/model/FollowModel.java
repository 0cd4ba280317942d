/*
 * Classifies another user's relationship to the player into one of four states from two flags,
 * with mutual following taking precedence as FRIEND.
 */
package com.quatera.school.scene.social.model;

public enum FollowModel {
    /** 未フォロー未フォロワー */
    OTHERS,
    /** フォローしているユーザ */
    FOLLOW,
    /** フォローされているユーザ */
    FOLLOWER,
    /** フレンドのユーザ */
    FRIEND;

    /**
     * Tests the combined case first so that it wins: (true, true) gives FRIEND, (true, false)
     * gives FOLLOW and (false, false) gives OTHERS.
     */
    public static FollowModel valueOf(final boolean isFollow, final boolean isFollower) {
        if (isFollow && isFollower) {
            return FRIEND;
        } else if (isFollow) {
            return FOLLOW;
        } else if (isFollower) {
            return FOLLOWER;
        } else {
            return OTHERS;
        }
    }
}
