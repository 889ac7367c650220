/* Stand-in for the other store's in-app purchasing SDK: the observer the game registers. */
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {
	protected final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
