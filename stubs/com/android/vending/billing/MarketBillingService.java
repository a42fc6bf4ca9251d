/*
 * STAND-IN: the app store's in-app billing service, which is the host's part and is not rebuilt
 * here. It answers as a store would for a user who has paid for nothing: billing is supported,
 * a restore finds nothing owned, a purchase request ends cancelled by the user. Only a test's own
 * call (buy) marks an item as bought; then a purchase or a restore reports it PURCHASED, and
 * refund reports it REFUNDED. Results come back as the store's broadcasts.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvodex.billing.Consts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MarketBillingService extends IMarketBillingService.Stub {
	private final Context mContext;
	private final Set<String> mOwned = new LinkedHashSet<String>();
	private boolean mAvailable = true;
	private boolean mNotificationsLate = false;
	private long mNextId = 1;

	public MarketBillingService(Context context) {
		mContext = context;
	}

	/** The intent by which the app binds to the store's billing service. */
	public static Intent bindIntent() {
		return new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
	}

	/** A test's own call: the user has paid for productId. */
	public void buy(String productId) {
		mOwned.add(productId);
	}

	/** The store refunds productId and tells the app. */
	public void refund(String productId) {
		mOwned.remove(productId);
		sendPurchaseStateChanged(Collections.singleton(productId), Consts.PurchaseState.REFUNDED);
	}

	/** Without a network, the store answers RESULT_SERVICE_UNAVAILABLE to every request it sends on. */
	public void setAvailable(boolean available) {
		mAvailable = available;
	}

	/** When late, the state change of a purchase is not sent; only a restore reports it. */
	public void setNotificationsLate(boolean late) {
		mNotificationsLate = late;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		Bundle response = new Bundle();
		response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_OK.ordinal());
		if (Consts.CHECK_BILLING_SUPPORTED.equals(method)) return response;

		long requestId = mNextId++;
		response.putLong(Consts.BILLING_RESPONSE_REQUEST_ID, requestId);
		if (!mAvailable) {
			sendResponseCode(requestId, Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		} else if (Consts.REQUEST_PURCHASE.equals(method)) {
			String productId = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
			if (!mOwned.contains(productId)) {
				sendResponseCode(requestId, Consts.ResponseCode.RESULT_USER_CANCELED);
			} else {
				sendResponseCode(requestId, Consts.ResponseCode.RESULT_OK);
				if (!mNotificationsLate) {
					sendPurchaseStateChanged(Collections.singleton(productId), Consts.PurchaseState.PURCHASED);
				}
			}
		} else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
			sendResponseCode(requestId, Consts.ResponseCode.RESULT_OK);
			if (!mOwned.isEmpty()) {
				sendPurchaseStateChanged(new ArrayList<String>(mOwned), Consts.PurchaseState.PURCHASED);
			}
		}
		return response;
	}

	private void sendResponseCode(long requestId, Consts.ResponseCode responseCode) {
		Intent intent = new Intent(Consts.ACTION_RESPONSE_CODE);
		intent.putExtra(Consts.INAPP_REQUEST_ID, requestId);
		intent.putExtra(Consts.INAPP_RESPONSE_CODE, responseCode.ordinal());
		mContext.sendBroadcast(intent);
	}

	private void sendPurchaseStateChanged(Collection<String> productIds, Consts.PurchaseState state) {
		try {
			JSONArray orders = new JSONArray();
			for (String productId : productIds) {
				orders.put(new JSONObject()
						.put("orderId", "order-" + mNextId++)
						.put("productId", productId)
						.put("purchaseState", state.ordinal())
						.put("purchaseTime", System.currentTimeMillis()));
			}
			Intent intent = new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED);
			intent.putExtra(Consts.INAPP_SIGNED_DATA, new JSONObject().put("orders", orders).toString());
			mContext.sendBroadcast(intent);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
