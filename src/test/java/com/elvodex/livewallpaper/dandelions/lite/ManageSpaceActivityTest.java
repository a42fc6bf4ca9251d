/*
 * Checks that ManageSpaceActivity's dialog either wipes the app's files, databases and default
 * preferences or keeps them, and closes the activity in both cases. Before each test, one file,
 * one database and one preference are written. answer opens the activity, clicks the chosen button
 * of the latest dialog and idles the looper so that the posted work finishes.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;

	@Before
	public void storeData() throws Exception {
		// An empty file is enough, because only the number of entries in fileList is checked.
		context.openFileOutput("file", Context.MODE_PRIVATE).close();
		context.openOrCreateDatabase("database", Context.MODE_PRIVATE, null).close();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the value synchronously, so it is stored before the activity opens.
		prefs.edit().putString("dandelion_speed", "12").commit();
	}

	private ManageSpaceActivity answer(int button) {
		ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// The deletion and finish run only after the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void okDeletesFilesDatabasesAndPreferencesAndCloses() {
		assertTrue(answer(DialogInterface.BUTTON_POSITIVE).isFinishing());
		// OK leaves no files, no databases and no preferences.
		assertEquals(0, context.fileList().length);
		assertEquals(0, context.databaseList().length);
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void cancelKeepsTheDataAndCloses() {
		assertTrue(answer(DialogInterface.BUTTON_NEGATIVE).isFinishing());
		// Cancel keeps the one file and the preference value "12".
		assertEquals(1, context.fileList().length);
		assertEquals("12", prefs.getString("dandelion_speed", null));
	}
}
