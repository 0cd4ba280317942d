/*
 * Singleton over the map table, keyed by position-derived ids.
 */
package com.quatera.school.entity.staticdata;

public class MapDataHolder extends AbstractHolder<MapData> {

	public static final MapDataHolder INSTANCE = new MapDataHolder();

	public MapDataHolder() {
		super("map", MapData.class);
	}

	public MapData findByXY(int x, int y) {
		// Uses the same key as createId. A miss yields a fresh, unstored cell with placement_type
		// 0, so null is never returned.
		MapData data = map.get(y * 10000 + x);
		if (data == null) {
			data = new MapData();
			data.x_position = x;
			data.y_position = y;
			data.placement_type = 0;
		}
		return data;
	}

	@Override
	protected void custom(MapData data) {
		data.createId();
	}
}
