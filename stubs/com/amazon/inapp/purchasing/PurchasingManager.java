/*
 * Stand-in for the other store's in-app purchasing SDK. The store can't be had here: it reports itself as a
 * sandbox, and every purchase request is answered FAILED (not paid), with no receipt.
 */
package com.amazon.inapp.purchasing;

public class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static int nextRequestId = 1;

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		observer.onSdkAvailable(true);
	}

	public static String initiatePurchaseRequest(String sku) {
		String requestId = String.valueOf(nextRequestId++);
		if (observer != null) {
			observer.onPurchaseResponse(new PurchaseResponse(requestId, null, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
		}
		return requestId;
	}
}
