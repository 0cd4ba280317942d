/*
 * Walks the first-purchase dialog through a player's first days, using tokyo(day, hour) to build
 * hours on days of May 2024 in Tokyo time. The dialog is held back at tutorial progress 50 and
 * shown at 100. Once a showing is recorded, the dialog returns only on a new Tokyo date. After
 * checkFirstPurchase, the campaign has ended and both dialogs stay hidden.
 */
package com.quatera.school.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.SessionData;
import com.quatera.school.entity.UserData;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class FirstPurchaseCampaignManagerTest {
	private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

	private static long tokyo(int day, int hour) {
		final Calendar c = Calendar.getInstance(TOKYO);
		c.clear();
		c.set(2024, Calendar.MAY, day, hour, 0, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void dialogShowsOnceADayUntilTheFirstPurchase() {
		final GameData gameData = new GameData(new CoreData(), new UserData(), null, new SessionData(), null);
		gameData.coreData.tutorial_progress = 50;
		assertFalse(FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInFarm(gameData, TOKYO, tokyo(1, 9)));

		gameData.coreData.tutorial_progress = 100;
		assertTrue(FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInFarm(gameData, TOKYO, tokyo(1, 9)));
		// Recording a farm showing at 9:00 on May 1 blocks the rest of that Tokyo date; midnight
		// on May 2 allows it again.
		FirstPurchaseCampaignManager.updateLastShowDialogInFarm(gameData, tokyo(1, 9));
		assertFalse(FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInFarm(gameData, TOKYO, tokyo(1, 23)));
		assertTrue(FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInFarm(gameData, TOKYO, tokyo(2, 0)));
		// Farm and shop count separately.
		assertTrue(FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInShop(gameData, TOKYO, tokyo(1, 23)));

		// After this check, hasCampaign is false, and neither dialog shows even on a later date.
		FirstPurchaseCampaignManager.checkFirstPurchase(gameData);
		assertFalse(FirstPurchaseCampaignManager.hasCampaign(gameData));
		assertFalse(FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInFarm(gameData, TOKYO, tokyo(3, 9)));
		assertFalse(FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInShop(gameData, TOKYO, tokyo(3, 9)));
	}
}
