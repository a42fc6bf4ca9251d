package com.elvodex.billing;

import android.content.Context;

/** Writes the purchase record of app_upgrade as a PURCHASED state change from the store does. */
public class Upgrade {
	public static void grant(Context context) {
		InAppUtils.updateInAppPrefs(context, Consts.PurchaseState.PURCHASED, "app_upgrade", "order-1", 0, null);
	}
}
