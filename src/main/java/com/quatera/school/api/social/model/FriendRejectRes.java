/*
 * Reject reply with the same fields and log form as the friend request reply.
 */
package com.quatera.school.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRejectRes extends FriendRequestRes {
}
