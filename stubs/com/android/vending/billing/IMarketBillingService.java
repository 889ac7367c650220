/*
 * Stand-in for the store app's billing service (in-app billing, version 1). The store can't be had here:
 * this one never takes payment. It says billing is supported; a purchase request gets a request id and a
 * purchase intent that, when the store screen "finishes", tells the game's billing service RESULT_ERROR
 * (not paid). Nothing is ever reported as purchased.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static long nextRequestId = 1;

		public static IMarketBillingService asInterface(IBinder binder) {
			return new Stub() {
				@Override
				public Bundle sendBillingRequest(Bundle request) {
					Bundle response = new Bundle();
					String method = request.getString("BILLING_REQUEST");
					if ("REQUEST_PURCHASE".equals(method)) {
						long requestId = nextRequestId++;
						Context app = ActivityThread.currentApplication();
						Intent answer = new Intent("com.android.vending.billing.RESPONSE_CODE");
						answer.setPackage(request.getString("PACKAGE_NAME"));
						answer.putExtra("request_id", requestId);
						answer.putExtra("response_code", 6); // RESULT_ERROR: not paid
						response.putParcelable("PURCHASE_INTENT", PendingIntent.getService(app, (int) requestId, answer,
								PendingIntent.FLAG_IMMUTABLE));
						response.putLong("REQUEST_ID", requestId);
					}
					response.putInt("RESPONSE_CODE", 0);
					return response;
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
