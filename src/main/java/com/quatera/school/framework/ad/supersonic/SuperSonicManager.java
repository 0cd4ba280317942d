/*
 * Contract with two actions on an offer provider: initialization and showing offers.
 */
package com.quatera.school.framework.ad.supersonic;

public interface SuperSonicManager {
	void initialize();

	void showOffers();
}
