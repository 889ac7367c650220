/*
 * Turns the protocol's integer codes into enums by position, so the order of the constants decides
 * which integer maps to which value.
 */
package com.belratix.base.util;

/** Codes of the store's in-app billing protocol (version 1). */
public class GoogleIapConsts {
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			// Codes outside the list, such as -1 or 7, become RESULT_ERROR.
			return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
		}
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			// An unknown state index counts as CANCELED.
			return (index < 0 || index >= values.length) ? CANCELED : values[index];
		}
	}
}
