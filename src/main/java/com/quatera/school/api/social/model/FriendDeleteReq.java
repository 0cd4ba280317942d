/*
 * Delete request that reuses the approval request's code and friendCode fields unchanged.
 */
package com.quatera.school.api.social.model;

public class FriendDeleteReq extends FriendApprovalReq {
}
