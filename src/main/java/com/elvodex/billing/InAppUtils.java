package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {
	private static final String LOGTAG = "InAppUtils";
	
	/**
	 * Only the three states tested here change anything; for any other state the editor is dropped
	 * without a commit. Each purchase gets a fresh UUID, so writing again replaces both entries of
	 * that product.
	 */
	static void updateInAppPrefs(Context context,
			Consts.PurchaseState purchaseState, String productId, String orderId,
			long purchaseTime, String developerPayload) {
		SharedPreferences prefs = getInAppPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (purchaseState == Consts.PurchaseState.REFUNDED || purchaseState == Consts.PurchaseState.CANCELED) {
			editor.remove("key_com.elvodex.livewallpaper.dandelions." + productId);
			editor.remove("check_com.elvodex.livewallpaper.dandelions." + productId);
			editor.commit();
		} else if (purchaseState == Consts.PurchaseState.PURCHASED) {		
			AESObfuscator obfuscator = getObfuscator(context);
			String childKey = UUID.randomUUID().toString();
			editor.putString("key_com.elvodex.livewallpaper.dandelions." + productId, childKey);
			String obfuscatedChildKey = obfuscator.obfuscate(childKey);
			editor.putString("check_com.elvodex.livewallpaper.dandelions." + productId, obfuscatedChildKey);
			editor.commit();
		}
	}
	
	public static SharedPreferences getInAppPrefs(Context context) {
    	return context.getSharedPreferences("in_app_purchases", Context.MODE_PRIVATE);
    }

	public static boolean verifiedAppUpgrade(Context context) {
		return verifyPref(context, "app_upgrade");
	}

	private static boolean verifyPref(Context context, String productId) {
		SharedPreferences prefs = getInAppPrefs(context);
		String childKey = prefs.getString("key_com.elvodex.livewallpaper.dandelions." + productId, "");
		String storedChildKey = prefs.getString("check_com.elvodex.livewallpaper.dandelions." + productId, "");

		// A missing entry reads as the empty default, so a product never written, or removed by a
		// refund, fails the check.
		if (!childKey.equals("") && !storedChildKey.equals("")) {
			boolean verified = false;
			try {
				verified = childKey.equals(getObfuscator(context).unobfuscate(storedChildKey));
			} catch (ValidationException e) {
				try {
					verified = childKey.equals(getObfuscator(context).unobfuscate(storedChildKey));
				} catch (Exception e2) {
				}
			} catch (Exception e) {
			}
			return verified;
		}
		return false;
	}

	private static AESObfuscator getObfuscator(Context context) {
		AESObfuscator obfuscator;
		if (AESObfuscator.isReady()) {
			obfuscator = new AESObfuscator("", "");
		} else {
			TelephonyManager tf = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId;
			if (tf != null && tf.getDeviceId() != null) {
				deviceId = tf.getDeviceId();
			} else {
				deviceId = "nodeviceid758gab70as14h8sd8f9sf";
			}
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(androidId == null) {
				androidId = "noandroidid0239547sbqeif12357a";
			}
			String secret = deviceId + androidId;
			obfuscator = new AESObfuscator(context.getPackageName(), secret);
		}
		return obfuscator;
	}
}
