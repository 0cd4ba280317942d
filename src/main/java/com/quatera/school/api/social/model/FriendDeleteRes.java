/*
 * Delete reply with exactly the approval reply's fields: return code, session id, key and
 * maxFriends.
 */
package com.quatera.school.api.social.model;

public class FriendDeleteRes extends FriendApprovalRes {
}
