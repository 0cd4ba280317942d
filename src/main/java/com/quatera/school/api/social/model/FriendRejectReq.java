/*
 * Reject request reusing the friend request body: code, friendCode and device_time.
 */
package com.quatera.school.api.social.model;

public class FriendRejectReq extends FriendRequestReq {
}
