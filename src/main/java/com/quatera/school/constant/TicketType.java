package com.quatera.school.constant;

import com.quatera.school.entity.ApiDetail;

/**
 * Ticket kinds the user can hold. api is the detail type sent to the server when the count changes.
 */
public enum TicketType {
	roulette(ApiDetail.Type.ROULETTE_TICKET);

	public final ApiDetail.Type api;

	TicketType(ApiDetail.Type api) {
		this.api = api;
	}
}
