/*
 * Settings screen for the full edition, plus static helpers the wallpaper uses to read settings.
 * When the class name contains ".lite" and no in-app upgrade is verified, the activity opens
 * SettingsActivity and finishes, and the getters return fixed defaults instead of stored values.
 * Otherwise it loads the settings XML, opens a web link from the "get_more" entry, and removes
 * that entry for the "se" SKU.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;

public class Prefs extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.dandelions";
	public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.dandelions.lite";

	public static final String SKU_AZ = "az";
	public static final String SKU_MK = "mk";
	public static final String SKU_SE = "se";
	public static final String SKU_NS = "ns";
	public static final String SKU_VZ = "vz";

	/**
	 * Both test the fixed pro package name, not the package that is actually running.
	 */
	public static final boolean IS_SS = PRO_PACKAGE_NAME.contains(".screensaver.");
	public static final boolean IS_LW = PRO_PACKAGE_NAME.contains(".livewallpaper.");
	public static final boolean MASTER_DEBUG = false;


	Preference getMore;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// finish() does not return early, so the settings screen below is still built before the
		// activity closes.
		if (isLite(Prefs.this)) {
			startActivity(new Intent(Prefs.this, SettingsActivity.class));
			finish();
		}

		setTitle(String.format(getString(R.string.settings_title), getString(R.string.app_name)));
		addPreferencesFromResource(R.xml.settings);

		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


		getMore = findPreference("get_more");
		getMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String url = getResources().getString(R.string.get_more_live_wallpapers_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				// Returning false lets the preference's default click handling run as well.
				return false;
			}
		});

		//Remove the GetMore button if appropriate.
		if (isSeSku(Prefs.this)) {
			PreferenceScreen prefScreen = (PreferenceScreen)findPreference("settings");
			prefScreen.removePreference(findPreference("get_more"));
		}
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	static boolean isLitePackagename() {
		// True here, since this class's package name contains ".lite".
		return (Prefs.class.getName().indexOf(".lite") >= 0);
	}

	static String getSkuName(Context context) {
		return context.getString(R.string.sku_name);
	}

	static boolean isMkSku(Context context) {
		return getSkuName(context).equals(SKU_MK);
	}

	static boolean isVzSku(Context context) {
		return getSkuName(context).equals(SKU_VZ);
	}

	static boolean isSeSku(Context context) {
		return getSkuName(context).equals(SKU_SE);
	}

	static boolean isLite(Context context) {
		// Because isLitePackagename is true in this package, the result depends only on whether
		// InAppUtils verifies an upgrade.
		return isLitePackagename() && !InAppUtils.verifiedAppUpgrade(context);
	}

	public static boolean getEnableTap(Context context) {
		return isLite(context) ? true
				: PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_tap", true);
	}

	/**
	 * The lite edition returns 15. Otherwise the stored string is parsed, and a non-numeric value
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getFloatingDandelionAmount(Context context) {
		return isLite(context) ? 15
				: Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).
						getString("floating_dandelion_amount", "15"));
	}

	public static int getDandelionSpeed(Context context) {
		return isLite(context) ? 8
				: Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).
						getString("dandelion_speed", "8"));
	}




}
