/*
 * Jackson-mapped reply of the event call. It extends ApiResponse, which supplies the sessionId and
 * cryptoKey that Event.onSuccess reads. Title, description and image URL each come as a Japanese
 * and English pair, and the getters pick one by Lang. The two Goal arrays carry the goal and
 * reward entries.
 */
package com.quatera.school.api.event.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.constant.Lang;

import java.util.Arrays;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra server fields
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventRes extends ApiResponse {
	// common
	public String id;
	public String titleJa;
	public String descriptionJa;
	public String titleEn;
	public String descriptionEn;
	public String imgUrlJa;
	public String imgUrlEn;
	public int type;
	public int scaleFactor;
	public int frequency;
	public int probability;
	public int amount;
	public String characterIds;
	public long startDate;
	public long endDate;
	public String clientVersion;
	public int targetType;
	public Goal[] goalList;
	public Goal[] coopGoalList;

	public String optionalData;

	/**
	 * For example, getTitle(Lang.JA) returns titleJa, while EN and any other Lang return titleEn.
	 * Either is null if the reply lacked that field.
	 */
	public String getTitle(Lang lang) {
		switch (lang) {
		case JA:
			return this.titleJa;
		case EN:
			return this.titleEn;
		default:
			return this.titleEn;
		}
	}

	public String getDescription(Lang lang) {
		switch (lang) {
		case JA:
			return this.descriptionJa;
		case EN:
			return this.descriptionEn;
		default:
			return this.descriptionEn;
		}
	}

	/**
	 * Follows the same rule as getTitle: JA picks the Japanese URL, and every other Lang falls
	 * back to the English one.
	 */
	public String getImgUrl(Lang lang) {
		switch (lang) {
		case JA:
			return this.imgUrlJa;
		case EN:
			return this.imgUrlEn;
		default:
			return this.imgUrlEn;
		}
	}

	@Override
	public String toString() {
		return "EventRes{" + "id='" + id + '\'' + ", titleJa='" + titleJa + '\'' + ", descriptionJa='"
				+ descriptionJa + '\'' + ", titleEn='" + titleEn + '\'' + ", descriptionEn='" + descriptionEn + '\''
				+ ", imgUrlJa='" + imgUrlJa + '\'' + ", imgUrlEn='" + imgUrlEn + '\'' + ", type=" + type
				+ ", scaleFactor=" + scaleFactor + ", frequency=" + frequency + ", probability=" + probability
				+ ", amount=" + amount + ", characterIds='" + characterIds + '\'' + ", startDate=" + startDate
				+ ", endDate=" + endDate + ", clientVersion='" + clientVersion + '\'' + ", targetType=" + targetType
				+ ", goalList=" + Arrays.toString(goalList) + ", coopGoalList=" + Arrays.toString(coopGoalList)
				+ ", optionalData='" + optionalData + '\'' + '}';
	}

}
