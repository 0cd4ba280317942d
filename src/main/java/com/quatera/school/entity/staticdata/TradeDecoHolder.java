/*
 * Singleton holder for TradeDeco rows, registered with the base under "trade_deco".
 */
package com.quatera.school.entity.staticdata;

public class TradeDecoHolder extends AbstractHolder<TradeDeco> {
	public static TradeDecoHolder INSTANCE = new TradeDecoHolder();

	private TradeDecoHolder() {
		super("trade_deco", TradeDeco.class);
	}
}
