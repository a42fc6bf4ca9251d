package com.elvodex.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing results that ResponseHandler hands on, on the thread of the given Handler,
 * for the activity that shows them.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/** Whether the store supports in-app billing. */
	public abstract void onBillingSupported(boolean supported);

	/** An order of itemId changed state; the purchase record is already written. */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	/** The store's answer to a purchase request. */
	public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	/** The store's answer to a restore of earlier purchases. */
	public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
