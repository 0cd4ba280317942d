/*
 * Implements the Tapjoy manager interface with empty methods; it keeps the root stage passed to
 * its constructor.
 */
package com.quatera.school.ad;

import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.ad.tapjoy.TapjoyManager;

public class TapjoyManagerImpl implements TapjoyManager {

	private final RootStage rootStage;

	public TapjoyManagerImpl(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void requestShowOffers() {
		// Unused
	}

	@Override
	public void showOffers(OffersCallback callback) {
		// Unused
	}

	@Override
	public void setUserID() {
		// Unused
	}

}
