/*
 * Holds Expansion rows under the key "expansion" with no lookups beyond those of AbstractHolder.
 */
package com.quatera.school.entity.staticdata;

public class ExpansionHolder extends AbstractHolder<Expansion> {
	public static final ExpansionHolder INSTANCE = new ExpansionHolder();

	public ExpansionHolder() {
		super("expansion", Expansion.class);
	}
}
