/*
 * Implements the Metaps manager interface: the constructor ignores both arguments and showOffers
 * does nothing.
 */
package com.quatera.school.ad;

import com.quatera.school.AndroidLauncher;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.ad.MetapsManager;

public class MetapsManagerImpl implements MetapsManager {
	public MetapsManagerImpl(final AndroidLauncher launcher, final RootStage rootStage) {

	}

	@Override
	public void showOffers() {
		// Unused
	}
}
