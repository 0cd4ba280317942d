/*
 * Jackson-mapped description of one gacha offered by the server. It carries Japanese and English
 * titles, messages and image URLs, along with timing and counting fields and an embedded Itemset.
 * getTitle and getMessage choose the text by Lang. Both return the English field for EN and for
 * any value other than JA.
 */
package com.quatera.school.api.gacha.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.constant.Lang;

/**
 * Unknown JSON properties are ignored, so extra server fields do not fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Gacha {
	// common
	public String id;
	public String titleJa;
	public String messageJa;
	public String titleEn;
	public String messageEn;
	public long startDate;
	public long endDate;
	public String clientVersion;
	public long itemSet;
	public int type;
	public int firstUnit;
	public int unit;
	public int priority;
	public int targetType;
	public String remarks;

	/**
	 * Nested Itemset object, kept separate from the numeric itemSet field above.
	 */
	public Itemset itemSets;
	public int executedSingle;
	public int ticket;
	public String imgUrlJa;
	public String imgUrlEn;
	public int continuityCount;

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

	/**
	 * For example, getMessage(Lang.JA) returns messageJa, while any other Lang returns messageEn.
	 */
	public String getMessage(Lang lang) {
		switch (lang) {
		case JA:
			return this.messageJa;
		case EN:
			return this.messageEn;
		default:
			return this.messageEn;
		}
	}

	@Override
	public String toString() {
		// Prints itemSets through Itemset.toString, or prints null when it is absent.
		return "Gacha{" + "id='" + id + '\'' + ", titleJa='" + titleJa + '\'' + ", messageJa='" + messageJa + '\''
				+ ", titleEn='" + titleEn + '\'' + ", messageEn='" + messageEn + '\'' + ", startDate=" + startDate
				+ ", endDate=" + endDate + ", clientVersion='" + clientVersion + '\'' + ", itemSet=" + itemSet
				+ ", type=" + type + ", firstUnit=" + firstUnit + ", unit=" + unit + ", priority=" + priority
				+ ", targetType=" + targetType + ", remarks='" + remarks + '\'' + ", itemSets=" + itemSets
				+ ", executedSingle=" + executedSingle + ", ticket=" + ticket + ", imgUrlJa='" + imgUrlJa + '\''
				+ ", imgUrlEn='" + imgUrlEn + '\'' + ", continuityCount=" + continuityCount + '}';
	}
}
