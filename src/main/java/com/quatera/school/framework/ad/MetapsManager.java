package com.quatera.school.framework.ad;

/**
 * Implementations decide how the offer wall is presented; there is no return value.
 */
public interface MetapsManager {
	void showOffers();
}
