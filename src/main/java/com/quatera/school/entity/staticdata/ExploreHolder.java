package com.quatera.school.entity.staticdata;

/**
 * Holder for the "explore" data; no lookups beyond those of AbstractHolder.
 */
public class ExploreHolder extends AbstractHolder<Explore> {
	public static final ExploreHolder INSTANCE = new ExploreHolder();

	public ExploreHolder() {
		super("explore", Explore.class);
	}
}
