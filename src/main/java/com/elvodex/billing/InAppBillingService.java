/*
 * Sends in-app billing requests to the store's billing service and passes its answers to
 * ResponseHandler. A request runs at once while mService is set; otherwise runRequest binds to the
 * service and queues the request in mPendingRequests, and onServiceConnected runs the queue in
 * order. A request that returns a request id waits in mSentRequests until a RESPONSE_CODE
 * broadcast with that id arrives. Purchase state changes come in a separate broadcast and are
 * parsed order by order. setContext must be called first, because it sets mContext and registers
 * the receiver that unbind later unregisters.
 */
package com.elvodex.billing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the app store's billing service: binds to it, sends it requests (queued until the
 * binding is made) and hands what it answers, directly or by broadcast, to ResponseHandler.
 */
public class InAppBillingService implements ServiceConnection {
	private static final String LOGTAG = "InAppBillingService";

	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until unbind, so a second request made while the
	 * connection is still pending is queued without binding again.
	 */
	private boolean mBound = false;

	/** Requests waiting for the binding */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/** Sent requests whose answer comes later as a broadcast, by request id */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Consts.ACTION_RESPONSE_CODE.equals(intent.getAction())) {
				// The default -1 is the invalid request id, which is never stored in
				// mSentRequests, so a broadcast without an id matches no request.
				long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1);
				// A broadcast without a code is treated as RESULT_ERROR.
				int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
						Consts.ResponseCode.RESULT_ERROR.ordinal());
				// Removing the entry means each request gets at most one response code; an id that
				// is not tracked is ignored.
				BillingRequest request = mSentRequests.remove(requestId);
				if (request != null) request.responseCodeReceived(Consts.ResponseCode.valueOf(responseCode));
			} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(intent.getAction())) {
				purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			}
		}
	};

	/** A request to the store, sent once the service is bound. */
	abstract class BillingRequest {
		/** Sends the request, binding first where needed; false if the store can't be reached. */
		boolean runRequest() {
			// Already connected, so the request is sent now and its result comes from
			// runIfConnected.
			if (mService != null) return runIfConnected();
			// The request is queued only if binding succeeds, and it runs when onServiceConnected
			// is called.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		boolean runIfConnected() {
			try {
				long requestId = run();
				// CheckBillingSupported returns the invalid id because its answer comes back in
				// the returned Bundle, so it is never tracked.
				if (requestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID) mSentRequests.put(requestId, this);
				return true;
			} catch (RemoteException e) {
				Log.w(LOGTAG, "remote billing service crashed", e);
				// With mService cleared, a later runRequest takes the binding path; mBound is
				// still true, so that request is queued until onServiceConnected is called again.
				mService = null;
				return false;
			}
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			// The protocol version sent with every request is 1.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		/** Sends the request and gives the id of the answer to come, or the invalid id. */
		protected abstract long run() throws RemoteException;

		/**
		 * By default the code is ignored; only RequestPurchase and RestoreTransactions pass it on.
		 */
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED));
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			// The answer is in the returned Bundle: supported only when the code equals
			// RESULT_OK's ordinal, 0.
			ResponseHandler.checkBillingSupportedResponse(
					responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	public class RequestPurchase extends BillingRequest {
		private final String mProductId;
		private final String mDeveloperPayload;

		RequestPurchase(String itemId, String developerPayload) {
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// The payload is optional; when it is null the key is left out of the Bundle.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);
			// If the Bundle has no request id, the invalid id is returned, so the request is not
			// tracked and never gets a response code.
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
					Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle(Consts.RESTORE_TRANSACTIONS));
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
					Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public void setContext(Context context) {
		mContext = context;
		// One receiver handles both store broadcasts; onReceive tells them apart by action.
		IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		mContext.registerReceiver(mReceiver, filter);
	}

	private boolean bindToMarketBillingService() {
		if (mBound) return true;
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			// Limits the bind to the store's own package.
			intent.setPackage(Consts.MARKET_PACKAGE_NAME);
			// BIND_AUTO_CREATE starts the service if needed; if bindService returns false,
			// runRequest does not queue the request and returns false.
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			// On a SecurityException mBound stays false, so the request is reported as not sent.
			Log.e(LOGTAG, "Security exception: " + e);
		}
		return mBound;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/** Hands each order of the store's purchase data to ResponseHandler. */
	private void purchaseStateChanged(String signedData) {
		try {
			// Signed data without an "orders" array leads to no calls.
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// The state is mapped from its index; a missing orderId becomes "" and a missing
				// developerPayload becomes null.
				ResponseHandler.purchaseResponse(mContext,
						Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.optString("orderId", ""),
						order.getLong("purchaseTime"), order.optString("developerPayload", null));
			}
		} catch (JSONException e) {
			// A malformed order ends the loop; orders before it have already been handed to
			// ResponseHandler.
			Log.e(LOGTAG, "bad purchase data: " + signedData, e);
		}
	}

	public void unbind() {
		// Needs setContext to have registered mReceiver.
		mContext.unregisterReceiver(mReceiver);
		if (mBound) mContext.unbindService(this);
		mBound = false;
		// Clearing both flags makes the next request bind again from scratch.
		mService = null;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// Queued requests run first in, first out; a request that fails here is not retried.
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().runIfConnected();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// Queued and sent requests are kept as they are.
		mService = null;
	}
}
