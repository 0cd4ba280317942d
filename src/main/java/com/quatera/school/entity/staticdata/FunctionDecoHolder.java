/*
 * Holds FunctionDeco rows and, after the inherited load, indexes them by shop_id so one decoration
 * can be found from a shop id.
 */
package com.quatera.school.entity.staticdata;

import java.io.IOException;
import java.util.HashMap;

public class FunctionDecoHolder extends AbstractHolder<FunctionDeco> {
	public static final FunctionDecoHolder INSTANCE = new FunctionDecoHolder();

	/**
	 * Filled only in load and never cleared, so entries from an earlier load stay unless a later
	 * row replaces them.
	 */
	private final HashMap<Integer, FunctionDeco> shopMap = new HashMap<>();

	public FunctionDecoHolder() {
		super("function_deco", FunctionDeco.class);
	}

	@Override
	public void load() throws IOException {
		// The parent load must run first so that map holds the rows this loop reads.
		super.load();
		for (final FunctionDeco fd : map.values()) {
			// Rows sharing a shop_id overwrite each other, so the one seen last in map's order
			// wins.
			shopMap.put(fd.shop_id, fd);
		}
	}

	public FunctionDeco findByShopId(final int shopId) {
		// Returns null for a shop id that no row has, or before load has run.
		return shopMap.get(shopId);
	}
}
