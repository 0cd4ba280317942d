/*
 * One goal entry of an event reply, pairing a goal value with reward type, item and value; unknown
 * JSON fields are ignored.
 */
package com.quatera.school.api.event.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Goal {
	public int goal;
	public int rewardType;
	public String rewardItem;
	public int rewardValue;

	@Override
	public String toString() {
		return "{ goal:" + goal + " rewardType:" + rewardType + " rewardItem:" + rewardItem + " rewardValue:"
				+ rewardValue + "}";
	}
}
