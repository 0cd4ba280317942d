/*
 * Plain data record for a welcome package tied to a product_id. It holds a present type, a present
 * code and a value, plus Japanese and English titles and messages. Jackson fills the public fields
 * and ignores unknown properties.
 */
package com.quatera.school.entity.remotedata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class WelcomePackage {
	public int id;
	public String product_id;
	public int present_type;
	public String present_code;
	public int value;
	public String title_ja;
	public String message_ja;
	public String title_en;
	public String message_en;

	@Override
	public String toString() {
		return "WelcomePackage{" +
				"id=" + id +
				", product_id='" + product_id + '\'' +
				", present_type=" + present_type +
				", present_code='" + present_code + '\'' +
				", value=" + value +
				", title_ja='" + title_ja + '\'' +
				", message_ja='" + message_ja + '\'' +
				", title_en='" + title_en + '\'' +
				", message_en='" + message_en + '\'' +
				'}';
	}
}
