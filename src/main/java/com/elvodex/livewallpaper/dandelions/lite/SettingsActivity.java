/*
 * Shows the lite build's settings screen with buttons to upgrade, to browse more wallpapers, or to
 * close. When Prefs.isMkSku holds, onCreate builds a handler, a purchase observer and a billing
 * service. Billing support triggers a restore of past purchases, an accepted purchase request arms
 * a ten-second timeout that forces another restore, and any purchase state change cancels that
 * timeout and refreshes the upgrade button. Without billing support, upgrade opens a market link.
 * onStart and onDestroy check isMkSku again before touching the billing objects, which exist only
 * under that condition.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;

public class SettingsActivity extends Activity {
	
	private static final String LOGTAG = "SettingsActivity";
	Activity thisActivity = this;
	
	private Button buttonFullVersion;
	private Button buttonMoreWallpapers;
	private Button buttonClose;
	
	private String skuMarketPrefix;
	
	private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10 * 1000;

	/**
	 * These three stay null unless isMkSku held during onCreate.
	 */
	private Handler mHandler = null;
	private InAppPurchaseObserver mInAppPurchaseObserver = null;
	private InAppBillingService mBillingService = null;
	/**
	 * Only onBillingSupported(true) sets this true; until then the upgrade button falls back to
	 * the market link.
	 */
	private boolean isBillingSupported = false;
	
    private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
    	
    	/** Forces a transaction restore if no purchase state change arrived in time */
        public void run() {
            Log.i(LOGTAG, "timeout waiting for purchase state change");
            Log.i(LOGTAG, "Forcing a check for purchased content...");
            mBillingService.restoreTransactions();
        }
    };

    /**
	 * Initial setup method
	 */
    @Override
    protected void onCreate(Bundle icicle)
    {
    	super.onCreate(icicle);
    	if (Prefs.isLite(this) == false) finish();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_activity_layout);
        
        String skuName = getString(R.string.sku_name);
        skuMarketPrefix = getString(R.string.sku_market_prefix);
        
        if (Prefs.isMkSku(this))
        {		        
	    	// The handler must exist before the observer that posts through it, and the service
	    	// before registration and the support check.
	    	mHandler = new Handler();
	    	mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
	    	createService();
	    	ResponseHandler.register(mInAppPurchaseObserver);
	    	if (!mBillingService.checkBillingSupported()) isBillingSupported = false;
        }	 
	 
    // Set up the buttons
        buttonFullVersion = (Button) findViewById(R.id.button_full_version);
        // Hidden when the SKU is SKU_NS or no market prefix is configured, since the link would
        // then be only the package name.
        if (skuName.equals(Prefs.SKU_NS) || skuMarketPrefix.equals("")) buttonFullVersion.setVisibility(View.GONE);
        buttonMoreWallpapers = (Button) findViewById(R.id.button_more_wallpapers);
        buttonClose = (Button) findViewById(R.id.button_close);
        
        buttonFullVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// A purchase request the service refuses also falls back to the market link.
				if (Prefs.isMkSku(SettingsActivity.this) && isBillingSupported)
				{
					if (!mBillingService.requestPurchase("app_upgrade", null))
					{
						openSkuMarketToPro();
					}
				}
				else openSkuMarketToPro();
			}
		});
		
		buttonMoreWallpapers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				String url = getApplicationContext().getResources().getString(R.string.get_more_live_wallpapers_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				thisActivity.startActivity(i);
				thisActivity.finish();
			}
		});
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				thisActivity.finish();
			}
		});    
    }
    
    private void openSkuMarketToPro()
    {
		String skuMarketUrl;
		// The Vz SKU goes through a fixed redirect address; every other SKU joins the configured
		// prefix to the pro package name.
		if (Prefs.isVzSku(this)) skuMarketUrl = "http://market-redirect.example/tools/vz_id_map.php?rd=true&package_name=" + Prefs.PRO_PACKAGE_NAME;
		else skuMarketUrl = skuMarketPrefix + Prefs.PRO_PACKAGE_NAME;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(skuMarketUrl));
		thisActivity.startActivity(i);
		thisActivity.finish();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
		// Runs on every start, so an upgrade verified while the screen was hidden disables the
		// button.
		if (Prefs.isMkSku(this)) handleFullVersionButtonState();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
		// Teardown uses the same condition as onCreate, so it reaches the billing objects only
		// when they were created.
		if (Prefs.isMkSku(this))
		{			
			removeService();
			ResponseHandler.unregister(mInAppPurchaseObserver);
			mInAppPurchaseObserver = null;
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			mHandler = null;
		}
    }
    
	//Create the service for in-app billing
	private void createService()
	{
		if (mBillingService == null)
		{
			mBillingService = new InAppBillingService();
			mBillingService.setContext(this);
		}
	}
	
	private void removeService()
	{
		if (mBillingService != null)
		{
			mBillingService.unbind();
			mBillingService = null;
		}
	}
    
    private void handleFullVersionButtonState()
    {
    	// Disabled once the upgrade is verified, enabled otherwise.
    	buttonFullVersion.setEnabled(!InAppUtils.verifiedAppUpgrade(this));
    }
	
	//Restore in-app preferences
	private void restoreInAppPrefs()
	{
		mBillingService.restoreTransactions(); 
		Log.i(LOGTAG, "Checking for previously purchased content...");
		Toast.makeText(this, "Checking for previously purchased content...", Toast.LENGTH_LONG).show();
	}
	
	private class InAppPurchaseObserver extends PurchaseObserver {

		public InAppPurchaseObserver(Handler handler) {
			super(SettingsActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {			
			// Support triggers an immediate restore so previously bought upgrades are recognised.
			if (supported)
			{
				restoreInAppPrefs();
				isBillingSupported = true;
			}
			else
			{
				isBillingSupported = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload)
		{
			// Any state change, purchased or not, cancels the pending forced restore.
			mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			handleFullVersionButtonState();
			// Only a PURCHASED state for "app_upgrade" switches to the full settings: live
			// wallpapers open Prefs, screensavers load ProjectPrefs by name from the package. The
			// activity then finishes in all three branches.
			if (purchaseState == Consts.PurchaseState.PURCHASED && itemId.equals("app_upgrade")) {
				Toast.makeText(SettingsActivity.this, "App has been upgraded!", Toast.LENGTH_LONG).show();
				if (Prefs.IS_LW) 
				{
					startActivity(new Intent(SettingsActivity.this, Prefs.class));
				}
				else if (Prefs.IS_SS) 
				{
					try 
					{
						startActivity(new Intent(
								SettingsActivity.this, 
								Class.forName(getPackageName()+".ProjectPrefs")));	
					} 
					catch (ClassNotFoundException e)
					{
						Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
					}
				}
				else
				{
					Log.e(LOGTAG, "error finding upgraded settings");
				}
				finish();
			}
		}

		@Override
		public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// RESULT_OK only means the request was accepted; the timeout is removed before
			// reposting so at most one is pending.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// wait for onPurchaseStateChange update
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
				mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable,
						PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
			} 
			else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
			{
			} 
			else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) 
			{
				Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// A successful restore makes the forced restore unnecessary, so it is cancelled.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
			} 
			else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) 
			{
				Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
