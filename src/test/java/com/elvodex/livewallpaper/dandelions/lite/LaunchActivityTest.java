/*
 * Checks that LaunchActivity opens the live-wallpaper chooser and closes once the chooser returns.
 * It also checks the path where no chooser exists: an alert is shown and stays until OK is
 * pressed.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@Test
	public void opensTheChooserAndClosesWhenItReturns() {
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// A toast that names the menu is shown as the chooser opens.
		assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Live Wallpaper Menu"));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", chooser.getAction());
		assertFalse(activity.isFinishing());
		// Giving the chooser's result back to the activity is what makes it finish.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAChooserItsAlertStaysUntilOk() {
		// With this setting Robolectric resolves started intents against known activities, so the
		// chooser is not found and the activity's fallback alert runs.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Problem Loading Live Wallpaper", shadowOf(alert).getTitle().toString());
		assertFalse(activity.isFinishing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismiss work is posted, so the activity finishes only after the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
