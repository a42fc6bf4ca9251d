/*
 * Drives SettingsActivity's full-version purchase against MarketBillingService, a store that
 * Robolectric binds in place of the real one. Each test sets up the store's state first, then
 * opens the activity or clicks the button, and idles the main looper so that the observer
 * callbacks posted to the Handler run. The checks cover the written record, toasts, the started
 * Prefs activity, the button's enabled state and whether the activity finishes.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.elvodex.billing.InAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MarketBillingService store;

	@Before
	public void bindTheStore() {
		store = new MarketBillingService(app);
		// Any bindService call with the store's intent is connected to this store, so the app's
		// InAppBillingService talks to it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(MarketBillingService.bindIntent(),
				new ComponentName("com.android.vending", "MarketBillingService"), store);
	}

	private static void idle() {
		// Observer callbacks are posted to the main looper and do not run until it idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SettingsActivity open() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void clickFullVersion(SettingsActivity activity) {
		activity.findViewById(R.id.button_full_version).performClick();
		idle();
	}

	@Test
	public void anUnpaidPurchaseWritesNothing() {
		SettingsActivity activity = open();
		clickFullVersion(activity);
		// Without a purchase in the store, the click starts nothing, stores no record and leaves
		// the activity open with the button enabled.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(InAppUtils.verifiedAppUpgrade(app));
		assertTrue(activity.findViewById(R.id.button_full_version).isEnabled());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aBoughtUpgradeOpensTheFullSettingsAndDisablesTheButton() {
		SettingsActivity activity = open();
		store.buy("app_upgrade");
		clickFullVersion(activity);
		assertTrue(InAppUtils.verifiedAppUpgrade(app));
		assertTrue(ShadowToast.showedToast("App has been upgraded!"));
		assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// A newly opened activity reads the stored record and disables the button.
		assertFalse(open().findViewById(R.id.button_full_version).isEnabled());
	}

	@Test
	public void aRestoreBringsBackABoughtUpgradeAndARefundRemovesIt() {
		store.buy("app_upgrade");
		// No click is made: the restore done on opening finds the purchase, and the activity
		// finishes.
		assertTrue(open().isFinishing());
		assertTrue(InAppUtils.verifiedAppUpgrade(app));
		store.refund("app_upgrade");
		idle();
		assertFalse(InAppUtils.verifiedAppUpgrade(app));
	}

	@Test
	public void withoutANetworkTheStoreIsUnavailable() {
		store.setAvailable(false);
		SettingsActivity activity = open();
		// The message appears once when the activity opens; reset clears it so the next check
		// proves that the click showed it again.
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		clickFullVersion(activity);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLateStateChangeIsFetchedByARestoreAfterTenSeconds() {
		store.setNotificationsLate(true);
		SettingsActivity activity = open();
		store.buy("app_upgrade");
		clickFullVersion(activity);
		// At 9,900 ms no state change has arrived yet; 200 ms more reaches 10,100 ms, past the
		// ten-second restore, which brings in the purchase.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
		assertFalse(InAppUtils.verifiedAppUpgrade(app));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(InAppUtils.verifiedAppUpgrade(app));
		assertTrue(activity.isFinishing());
	}
}
