/*
 * Implements StoreManager for Google Play. setContext keeps the activity and, when IAP is enabled,
 * makes a GoogleIapService attached to it; billing checks and purchases go through that service.
 * The service writes iapSupported back and uses the activity to launch the buy screen. ping starts
 * the service through the system with a purchase-information intent.
 */
package com.belratix.base.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belratix.app.AppConfig;

class GoogleStoreManager extends StoreManager {
	public static StoreManager instance() {
		return googleInstance();
	}

	public static GoogleStoreManager googleInstance() {
		// Returns null, rather than throwing, when the shared StoreManager is some other subclass.
		StoreManager manager = StoreManager.instance();

		if (manager instanceof GoogleStoreManager)
			manager = (GoogleStoreManager) manager;
		else
			manager = null;

		return (GoogleStoreManager) manager;
	}

	//-------------------------------------------- variables -----------------------------------------------//
	protected GoogleIapService iapService = null;
	protected Activity activity = null;
	/**
	 * Stays 0 until a billing check reports support; CheckBillingSupported sets it to 1 or 0.
	 */
	protected int iapSupported = 0;
	//-------------------------------------------- initialization ------------------------------------------//
	public void setContext(Activity context) {
		activity = context;
		if (AppConfig.ENABLE_IAP) {
			iapService = new GoogleIapService();
			iapService.setContext(context);
		}
	}
	public void resetIAPSupported() {
		if (AppConfig.ENABLE_IAP) {
			if(iapService != null)
				iapService.checkBillingSupported();
		}
	}
	public boolean isIAPSupported() {
		// Requires both a successful last check and IAP enabled in the app config.
		return (iapSupported > 0) && (AppConfig.ENABLE_IAP);
	}
	public boolean buyItem(String productId, int quantity) {
		// Returns false when setContext made no service, for example when IAP is disabled.
		// Otherwise true means the purchase was sent or queued.
		return iapService != null ? iapService.requestPurchase(productId, null) : false;
	}

	//------------------------------------------------------ GooglePlay Callbacks ---------------------------------------------------------//
	protected void startBuyActivity(PendingIntent pendingIntent, Intent intent){
		try {
			// Any failure to launch, including no activity having been set, is swallowed, and no
			// buy screen appears.
			activity.startIntentSender(pendingIntent.getIntentSender(),intent,0,0,0);
		} catch (Exception e) {
		}
	}

	@Override
	public void ping(Context context) {
		// The empty notification id makes the started service send a GET_PURCHASE_INFORMATION
		// request under a new nonce.
		final Intent intent = new Intent("com.belratix.GET_PURCHASE_INFORMATION");
		intent.setClass(context, GoogleIapService.class);
		intent.putExtra("notification_id", "");
		context.startService(intent);
	}


	@Override
	public void close() {
		if (iapService != null){
			iapService.unbind();
		}
	}

}
