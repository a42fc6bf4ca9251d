/*
 * Holds at most one PurchaseObserver and forwards billing results to it through the observer's
 * Handler. Each forwarding method reads sPurchaseObserver once into a local, so the posted
 * Runnable calls the observer that was registered when the result arrived. Results that arrive
 * while no observer is registered are dropped.
 */
package com.elvodex.billing;

import android.content.Context;

/**
 * Hands the store's results to the registered PurchaseObserver, on the observer's Handler. Purchase
 * state changes are written to the purchase record first.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Only the registered observer can clear itself, so an older observer unregistering does
		// not remove a newer one.
		if (sPurchaseObserver == observer) sPurchaseObserver = null;
	}

	static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			public void run() {
				observer.onBillingSupported(supported);
			}
		});
	}

	static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
			final String productId, String orderId, final long purchaseTime,
			final String developerPayload) {
		// The record is written before the observer check, so a purchase is stored even when no
		// observer is listening.
		InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime,
				developerPayload);
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			public void run() {
				// The quantity is always reported as 1.
				observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
						developerPayload);
			}
		});
	}

	static void responseCodeReceived(final InAppBillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			public void run() {
				observer.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	static void responseCodeReceived(final InAppBillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			public void run() {
				observer.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
