/*
 * One map cell row, bound from JSON, whose id comes from its position.
 */
package com.quatera.school.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapData implements Comparable<MapData> {
	public int id;
	public int x_position;
	public int y_position;
	public int placement_type;
	public int default_deco_id;

	@Override
	public int compareTo(MapData o) {
		return id - o.id;
	}

	/**
	 * Packs the cell as y * 10000 + x; for example, x 12 and y 3 give id 30012.
	 */
	public void createId() {
		id = (y_position * 10000) + x_position;
	}
}
