/*
 * Presses each button of the upgrade screen while the store's billing service can't be bound, and
 * checks that every click finishes the activity and what it starts next.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvodex.billing.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** Opens the upgrade screen where the app store's billing service can't be reached. */
	private SettingsActivity open() {
		// Declaring the billing action unbindable makes the activity's bind attempt fail, which
		// sends the full-version button down its no-billing path.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Idling the main looper runs work posted during setup before any click.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Every button must close the screen. The returned intent is null when the click started
	 * nothing.
	 */
	private static Intent click(SettingsActivity activity, int button) {
		activity.findViewById(button).performClick();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void moreWallpapersOpensTheUrlAndCloses() {
		Intent view = click(open(), R.id.button_more_wallpapers);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://search?q=live+wallpapers", view.getDataString());
	}

	@Test
	public void closeCloses() {
		assertEquals(null, click(open(), R.id.button_close));
	}

	@Test
	public void fullVersionWithoutBillingOpensTheFullPackageInTheMarket() {
		Intent view = click(open(), R.id.button_full_version);
		// Without billing, the button falls back to the full app's store page instead of a
		// purchase request.
		assertEquals("market://details?id=com.elvodex.livewallpaper.dandelions", view.getDataString());
	}
}
