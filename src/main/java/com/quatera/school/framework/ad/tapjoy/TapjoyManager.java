/*
 * Offers contract: set a user ID, request and show offers, and report appearance, errors and
 * disappearance through a callback.
 */
package com.quatera.school.framework.ad.tapjoy;

public interface TapjoyManager {


	void setUserID();

	void requestShowOffers();

	void showOffers(OffersCallback offersCallback);


	interface OffersCallback {
		void onAppear();

		void onError(OffersErrorType errorType);

		void onDisappear();
	}

	enum OffersErrorType {
		Unknown,
		AdTrackingLimited,
	}
}
