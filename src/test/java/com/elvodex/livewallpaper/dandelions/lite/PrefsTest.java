/*
 * Checks the Prefs activity and its static getters under Robolectric. Before an upgrade, the
 * activity forwards to SettingsActivity and finishes, and the getters ignore what is stored. After
 * Upgrade.grant, the activity stays open, shows the three preference keys and a store link, and
 * the getters return the stored values.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.elvodex.billing.Upgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void notUpgradedOpensTheUpgradeScreenAndCloses() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		// getNextStartedActivity takes the started intent off Robolectric's record, so the intent
		// can only be read once.
		Intent next = shadowOf(prefs).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void upgradedShowsTheSettingsAndTheStoredValuesCount() {
		// The stored values are false, 5 and 12, yet before the upgrade the getters answer true,
		// 15 and 8.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("enable_tap", false)
				.putString("floating_dandelion_amount", "5")
				.putString("dandelion_speed", "12").commit();
		assertTrue(Prefs.getEnableTap(context));
		assertEquals(15, Prefs.getFloatingDandelionAmount(context));
		assertEquals(8, Prefs.getDandelionSpeed(context));

		Upgrade.grant(context);
		// The activity is built again after the grant, so its create path now sees the upgrade.
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		assertFalse(prefs.isFinishing());
		// Null means setup started nothing, unlike the not-upgraded case.
		assertNull(shadowOf(prefs).getNextStartedActivity());
		assertEquals("Dandelions Lite Settings", prefs.getTitle().toString());
		for (String key : new String[] { "enable_tap", "floating_dandelion_amount", "dandelion_speed" }) {
			assertNotNull(key, prefs.findPreference(key));
		}
		// Passing null views and position 3 drives the screen's item click handling without a
		// laid-out list; that item must start the store search checked next.
		prefs.getPreferenceScreen().onItemClick(null, null, 3, 0);
		assertEquals("market://search?q=live+wallpapers",
				shadowOf(prefs).getNextStartedActivity().getDataString());

		// The same stored values now come through unchanged.
		assertFalse(Prefs.getEnableTap(context));
		assertEquals(5, Prefs.getFloatingDandelionAmount(context));
		assertEquals(12, Prefs.getDandelionSpeed(context));
	}
}
