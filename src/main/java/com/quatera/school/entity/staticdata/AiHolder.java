/*
 * Holder for the ai table; select returns the row with id 0, or null if no such row was loaded.
 */
package com.quatera.school.entity.staticdata;

public class AiHolder extends AbstractHolder<Ai> {
	public static final AiHolder INSTANCE = new AiHolder();

	public AiHolder() {
		super("ai", Ai.class);
	}

	public Ai select() {
		return findById(0);
	}
}
