/*
 * Singleton holder for TradeItem rows, registered with the base under "trade_item".
 */
package com.quatera.school.entity.staticdata;

public class TradeItemHolder extends AbstractHolder<TradeItem> {
	public static TradeItemHolder INSTANCE = new TradeItemHolder();

	private TradeItemHolder() {
		super("trade_item", TradeItem.class);
	}
}
