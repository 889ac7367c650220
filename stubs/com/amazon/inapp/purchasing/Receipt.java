/* Stand-in for the other store's in-app purchasing SDK: a receipt of a paid purchase (the stand-in gives none). */
package com.amazon.inapp.purchasing;

public class Receipt {
	private String sku;
	private String purchaseToken;

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
