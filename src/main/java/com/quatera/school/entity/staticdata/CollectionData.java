/*
 * Collection reward row read by Jackson, with unknown columns ignored and rows ordered by id
 * through compareTo.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionData implements Comparable<CollectionData> {

	public int id;
	public int reward_type;
	public int reward_id;
	public int reward_number;
	public int tab_id;
	public int star_number;


	@Override
	public int compareTo(final CollectionData another) {
		// Example: ids 10 and 4 give 6, so the row with id 4 sorts first.
		return this.id - another.id;
	}

}
