package com.elvodex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private static final String CHECK = "check_com.elvodex.livewallpaper.dandelions.app_upgrade";

	@Test
	public void purchasedWritesAVerifiedRecordThatRefundAndCancelRemove() {
		// Each pass grants the upgrade again, so each removing state starts from a freshly written
		// record.
		for (Consts.PurchaseState removing : new Consts.PurchaseState[] {
				Consts.PurchaseState.REFUNDED, Consts.PurchaseState.CANCELED }) {
			Upgrade.grant(context);
			assertTrue(InAppUtils.verifiedAppUpgrade(context));
			InAppUtils.updateInAppPrefs(context, removing, "app_upgrade", "order-1", 0, null);
			assertFalse(InAppUtils.verifiedAppUpgrade(context));
			// The removal clears the whole preferences file, not only the verified flag.
			assertTrue(InAppUtils.getInAppPrefs(context).getAll().isEmpty());
		}
	}

	@Test
	public void anAlteredOrForeignRecordIsNotVerified() throws Exception {
		Upgrade.grant(context);
		SharedPreferences prefs = InAppUtils.getInAppPrefs(context);
		String check = prefs.getString(CHECK, "");
		// Changes the middle character to 'B' if it is 'A' and to 'A' otherwise, so exactly one
		// character always differs.
		int middle = check.length() / 2;
		prefs.edit().putString(CHECK, check.substring(0, middle)
				+ (check.charAt(middle) == 'A' ? 'B' : 'A') + check.substring(middle + 1)).commit();
		assertFalse(InAppUtils.verifiedAppUpgrade(context));

		// The key is kept once made, so these empty arguments matter only if no key exists yet;
		// the round trip works with whichever key is in use.
		AESObfuscator obfuscator = new AESObfuscator("", "");
		assertEquals("child key", obfuscator.unobfuscate(obfuscator.obfuscate("child key")));
		for (String foreign : new String[] { "child key", "", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA" }) {
			try {
				obfuscator.unobfuscate(foreign);
				fail("unobfuscated " + foreign);
			} catch (ValidationException expected) {
			}
		}
	}
}
