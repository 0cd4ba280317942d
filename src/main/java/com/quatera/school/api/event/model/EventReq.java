/*
 * Request body fields for the event call, serialized to JSON by Event.
 */
package com.quatera.school.api.event.model;

public class EventReq {
	// common
	public int targetType;
	public String clientVersion;
	public String code;
	public String uuid;
}
