/*
 * Runs in-app billing against the Play Store billing service. Each call is wrapped in an
 * IAPRequest subclass that runs at once if the binder is connected; otherwise it is queued in
 * pendingRequests while a bind is started. onServiceConnected stores the binder and drains the
 * queue on a new thread. Each request whose run returns an id of 0 or more is kept in sentRequests
 * until a RESPONSE_CODE intent hands it its result. PURCHASE_STATE_CHANGED data is parsed, checked
 * against nonces made by GetPurchaseInformation, and then either sent to the server through
 * StormApiBase or confirmed and closed as canceled. The queue, sent map, binder and nonce set are
 * static, so every instance shares them.
 */
package com.belratix.base.util;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.GoogleIapConsts.PurchaseState;
import com.belratix.base.util.GoogleIapConsts.ResponseCode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three roles: the started service that receives billing broadcasts, the ServiceConnection
 * for its own bind, and the delegate that the server call reports back to through
 * apiCalledWithResult.
 */
public class GoogleIapService extends Service implements ServiceConnection, StormApiRequestDelegate {
	// Request objects
	private static LinkedList<IAPRequest> pendingRequests = new LinkedList<IAPRequest>();
	/**
	 * Keyed by the REQUEST_ID the billing service returned. An entry is removed when its
	 * RESPONSE_CODE arrives, so a code for an unknown id is ignored.
	 */
	private static HashMap<Long,IAPRequest> sentRequests = new HashMap<Long,IAPRequest>();
	/**
	 * True while runPendingRequests is draining the queue, so a second drain started meanwhile
	 * returns at once.
	 */
	static Boolean runningPendingRequests = false;
	private static IMarketBillingService service;

	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Nonces sent with GET_PURCHASE_INFORMATION that have not yet come back. purchaseStateChanged
	 * acts only on data whose nonce is in this set.
	 */
	private static HashSet<Long> knownNonces = new HashSet<Long>();

	//----------------------------------------------------- set up --------------------------------------------------//
	public void setContext(Context context) {
		// Lets an instance made with new, rather than started by the system, use Context calls
		// such as bindService and getPackageName.
		this.attachBaseContext(context);
	}
	
	public IBinder onBind(Intent intent) {
		// Clients never bind here; the service is driven by started intents and by direct calls.
		return (null);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dispatches on the intent action and ignores any other action. startId is passed on so
		// the drain can later call stopSelf with the largest start id it finished.
		String action = intent.getAction();
		if ("com.belratix.GET_PURCHASE_INFORMATION".equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			// The single notification id is wrapped in an array; GoogleStoreManager.ping sends an
			// empty string here.
			getPurchaseInformation(startId, new String[] { notifyId });
		}
		else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			purchaseStateChanged(startId, signedData, signature);
		}
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// A missing request_id gives -1, which matches nothing because only ids of 0 or more
			// are stored. A missing response_code defaults to the ordinal of RESULT_ERROR.
			long requestId = intent.getLongExtra("request_id", -1);
			int responseCodeIndex = intent.getIntExtra("response_code",GoogleIapConsts.ResponseCode.RESULT_ERROR.ordinal());
			GoogleIapConsts.ResponseCode responseCode = GoogleIapConsts.ResponseCode.valueOf(responseCodeIndex);
			checkResponseCode(requestId, responseCode);
		}
		return (START_NOT_STICKY);// we do not want to restart the service
	}

	private boolean bindToMarketBillingService() {

		try {
			// The bind is explicit to the Play Store package. A true result only means the bind
			// was started; onServiceConnected runs later, when the binder arrives.
			boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this,Context.BIND_AUTO_CREATE);

			if (bindResult)
				return true;
		} catch (SecurityException e) {
			// A refused bind, whether it comes as false or as a SecurityException, makes the
			// caller drop its request.
			Log.e("Storm8","Security exception: " + e);
		}
		return false;
	}

	// --------------------------------------------------------- billing requests ---------------------------------------------------------//

	abstract class IAPRequest {
		private final int startId;

		public IAPRequest(int startId) {
			this.startId = startId;
		}

		public int getStartId() {
			return startId;
		}

		/**
		 * Returns true when the request either ran now or was queued behind a started bind.
		 * Returns false only when it is not connected and no bind could be started, in which case
		 * the request is dropped.
		 */
		public boolean runRequest() {
			if (!runIfConnected()) {
				if (bindToMarketBillingService())
					pendingRequests.add(this);
				else
					return false;
			}

			return true;
		}

		/**
		 * Returns true whenever run finishes without a RemoteException, even if it gave no usable
		 * id. A RemoteException clears the binder and returns false, which makes
		 * runPendingRequests rebind.
		 */
		public boolean runIfConnected() {
			if (service != null)
				try {
					requestId = run();

					if (requestId >= 0)
						sentRequests.put(requestId, this);

					return true;
				} catch (RemoteException e) {
					onRemoteException(e);
				}
			return false;
		}

		/**
		 * Sends the billing call and returns the service's REQUEST_ID, or
		 * BILLING_RESPONSE_INVALID_REQUEST_ID when no response code is to be awaited.
		 */
		protected abstract long run() throws RemoteException;

		/**
		 * Any code other than RESULT_OK is reported to the store manager with success false. Only
		 * RESULT_ERROR and RESULT_SERVICE_UNAVAILABLE attach a failure dialog; other codes send no
		 * dialog.
		 */
		protected void responseCodeReceived(ResponseCode responseCode) {
			if (responseCode != ResponseCode.RESULT_OK) {
				StormHashMap callResult = new StormHashMap();
				callResult.put("success", false);
				
				StormHashMap dialogDict = new StormHashMap();
				dialogDict.put("dialogType", "MessageDialogView");
				dialogDict.put("headerImage", "header_failure.png");
				
				if(responseCode == ResponseCode.RESULT_ERROR){
					dialogDict.put("description", "Purchase failed. Please Try again.");
					callResult.put("dialogMessageDictionary", dialogDict);
				}
				else if(responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE){
					dialogDict.put("description", "Service unavailable. Please check network connection.");
					callResult.put("dialogMessageDictionary", dialogDict);
				}
				GoogleStoreManager.googleInstance().processTransactionResponse(callResult);
			}
		}

		protected void onRemoteException(RemoteException e) {
			// With no binder, later requests take the bind-and-queue path in runRequest.
			service = null;
		}

		/**
		 * Every billing call carries the method name, API_VERSION 1 and this app's package name.
		 */
		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method);
			request.putInt("API_VERSION", 1);
			request.putString("PACKAGE_NAME", getPackageName());
			return request;
		}

		protected void logResponseCode(String method, Bundle response) {
			ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
		}
		
		/**
		 * Last id returned by run; it is the key under which this request waits in sentRequests.
		 */
		protected long requestId;
	}
	
	class CheckBillingSupported extends IAPRequest {
		public CheckBillingSupported() {
			// A start id of -1 keeps this request out of the stopSelf choice in
			// runPendingRequests, which acts only on ids of 0 or more.
			super(-1);
		}

		@Override
		protected long run() throws RemoteException {
			// The check runs on its own thread and writes iapSupported directly. run returns at
			// once with no id, so no RESPONSE_CODE is awaited.
			new Thread(new Runnable() {
				public void run() {
					try {
						Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
						Bundle response = service.sendBillingRequest(request);
						int responseCode = response.getInt("RESPONSE_CODE");
						// The raw int is compared with RESULT_OK's ordinal, so this relies on
						// ResponseCode ordinals matching the service's numeric codes.
						GoogleStoreManager.googleInstance().iapSupported = (responseCode == ResponseCode.RESULT_OK.ordinal())? 1 : 0;
						
					} catch (RemoteException e) {
						// A failure here clears the binder and leaves iapSupported unchanged.
						onRemoteException(e);
					}
				}
			}).start();
			return GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}

		/**
		 * No result is expected, so the default failure report is suppressed.
		 */
		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
		}
		
	}
	
	class RequestPurchase extends IAPRequest {

		public RequestPurchase(String itemId) {
			// With a null payload, the DEVELOPER_PAYLOAD key is left out of the request.
			this(itemId, null);
		}

		public RequestPurchase(String productId, String developerPayload) {
			super(-1);
			this.productId = productId;
			this.developerPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString("ITEM_ID", productId);
			if (developerPayload != null) {
				request.putString("DEVELOPER_PAYLOAD", developerPayload);
			}
			Bundle response = service.sendBillingRequest(request);
			PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
			// With no PURCHASE_INTENT there is no buy screen to show, so an error is logged and no
			// id is kept for tracking.
			if (pendingIntent == null) {
				Log.e("Storm8","Error with requestPurchase");
				return GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}

			// The buy screen is launched from the store manager's activity with an empty fill-in
			// intent. The purchase outcome arrives later as PURCHASE_STATE_CHANGED.
			Intent intent = new Intent();
			((GoogleStoreManager)(StoreManager.instance())).startBuyActivity(pendingIntent,intent);
			
			// Keeping this id lets the later RESPONSE_CODE reach responseCodeReceived below.
			return response.getLong("REQUEST_ID", GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			// A user cancel passes true to transactionCanceled; any other code that is not OK
			// takes the failure path.
			if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				StoreManager.instance().transactionCanceled(true);
			} else {
				super.responseCodeReceived(responseCode);
			}
		}

		public final String productId;
		public final String developerPayload;
	}
	
	class ConfirmNotifications extends IAPRequest {

		/**
		 * Tells the billing service these notifications have been handled. startId lets the drain
		 * stop the service afterwards.
		 */
		public ConfirmNotifications(int startId, String[] notifyIds) {
			super(startId);
			this.notifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray("NOTIFY_IDS", notifyIds);
			Bundle response = service.sendBillingRequest(request);
			logResponseCode("confirmNotifications", response);
			return response.getLong("REQUEST_ID",
					GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
		}

		final String[] notifyIds;
	}
	
	class GetPurchaseInformation extends IAPRequest {
		public GetPurchaseInformation(int startId, final String[] notifyIds) {
			super(startId);
			this.notifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			// The fresh nonce is recorded before the call, so that purchaseStateChanged will
			// accept the reply that carries it.
			nonce = generateNonce();
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", nonce);
			request.putStringArray("NOTIFY_IDS", notifyIds);
			Bundle response = service.sendBillingRequest(request);
			logResponseCode("getPurchaseInformation", response);
			return response.getLong("REQUEST_ID",GoogleIapConsts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void onRemoteException(RemoteException e) {
			super.onRemoteException(e);
			// After a binder failure no reply will carry this nonce, so it is forgotten.
			removeNonce(nonce);
		}

		final String[] notifyIds;
		long nonce;
	}
	
	public boolean checkBillingSupported() {
		// Returns true if the check was started or queued; the answer lands later in iapSupported.
		return new CheckBillingSupported().runRequest();
	}
	
	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	private boolean confirmNotifications(int startId, String[] notifyIds) {

		return new ConfirmNotifications(startId, notifyIds).runRequest();
	}

	private boolean getPurchaseInformation(int startId, String[] notifyIds) {
		// processTransaction is called on the store manager before the request is run or queued.
		GoogleStoreManager.googleInstance().processTransaction();
		return new GetPurchaseInformation(startId, notifyIds).runRequest();
	}

	private void purchaseStateChanged(int startId, String signedData, String signature) {
		
		ArrayList<String> notificationIds = new ArrayList<String>();
		boolean userCancel = false, hasPurchase = false;
		long nonce;

		try {
			// The signed data is JSON with a nonce and an orders array. Malformed JSON, or an
			// order without purchaseState, ends the method with nothing reported.
			JSONObject jObject = new JSONObject(signedData);
			nonce = jObject.optLong("nonce");
			JSONArray orders = jObject.optJSONArray("orders");
			if (orders != null) {
				int numOrders = orders.length();
				for (int i = 0; i < numOrders; i++) {
					JSONObject jsonOrder = orders.getJSONObject(i);
					int response = jsonOrder.getInt("purchaseState");
					PurchaseState purchaseState = PurchaseState.valueOf(response);
					// Across all orders, any PURCHASED order sets hasPurchase and any CANCELED
					// order sets userCancel; every notification id is collected. Example: orders
					// [CANCELED, PURCHASED] set both flags, so the server path below runs.
					if (purchaseState == PurchaseState.PURCHASED)
						hasPurchase = true;
					else if (purchaseState == PurchaseState.CANCELED)
						userCancel = true;
					if (jsonOrder.has("notificationId"))
						notificationIds.add(jsonOrder.getString("notificationId"));
				}
			}
		} catch (JSONException e) {
			return;
		}
		// Data whose nonce was never generated here, or has already been used, is ignored, so a
		// repeated broadcast does nothing.
		if (isNonceKnown(nonce)) {
			// Remove the nonce because it has now been used.
			removeNonce(nonce);

			// The whole signed data and signature go to the server. Notifications are confirmed
			// only after it answers in apiCalledWithResult.
			if (hasPurchase) {
				StormApiBase stormApi = (StormApiBase) ConfigManager.instance().getValue("StormApi");
				stormApi.processAndroidMarketTransactions(startId,signedData,signature,this);
			}

			else {
				// With no purchase, the notifications are confirmed here and the session is
				// closed. transactionCanceled gets true when no order was CANCELED.
				if (!notificationIds.isEmpty()) {
					String[] nofityIds = notificationIds.toArray(new String[notificationIds.size()]);
					confirmNotifications(startId, nofityIds);
					
				}
				
				// Close up the store manager session as nothing was purchased
				GoogleStoreManager.googleInstance().transactionCanceled(!userCancel);
			}
		}
	}
	
	//---------------------------------------- transactions and callbacks -------------------------------------------------//
	@Override
	public void apiCalledWithResult(StormHashMap callResult) {
		
		// On success, the result's id is used as the start id, and each notification id object is
		// turned into a string and confirmed.
		if (callResult.getBoolean("success")) {
			int startId = callResult.getInt("id");
			List<?> notificationIds = callResult.getArray("notificationIds");
			if (notificationIds != null && !notificationIds.isEmpty()) {
				int i = 0;
				String[] nofityIds = new String[notificationIds.size()];
				for (Object obj : notificationIds) {
					nofityIds[i++] = obj.toString();
				}
				confirmNotifications(startId, nofityIds);
			}
		}
		// The result reaches the store manager whether or not it succeeded.
		GoogleStoreManager.googleInstance().processTransactionResponse(callResult);
	}

	//------------------------------------------- misc private methods ------------------------------------------------------//
	private void checkResponseCode(long requestId, ResponseCode responseCode) {
		// Using remove rather than get means each request receives at most one response code.
		IAPRequest request = sentRequests.remove(requestId);
		if (request != null)
			request.responseCodeReceived(responseCode);
	}

	/**
	 * Runs queued requests in order while the binder holds. On the first failure it starts a new
	 * bind and leaves that request and the rest for the next connection. Example:
	 * ConfirmNotifications with start id 3 and RequestPurchase with -1 both run, maxStartId
	 * becomes 3, and stopSelf(3) follows.
	 */
	private synchronized void runPendingRequests() {

		// A drain already in progress makes this call return at once.
		synchronized (runningPendingRequests) {
			if (runningPendingRequests) {
				return;
			}
			else {
				runningPendingRequests = true;
			}
		}
		int maxStartId = -1;
		for (;;) {
			IAPRequest request = pendingRequests.peek();
			if (request == null)
				break;


			if (request.runIfConnected()) {
				pendingRequests.remove();
				if (maxStartId < request.getStartId())
					maxStartId = request.getStartId();
			} else{
				bindToMarketBillingService();
				synchronized (runningPendingRequests) {
					runningPendingRequests = false;
				}
				return;
			}
		}  

		// If only requests with start id -1 ran, maxStartId stays -1 and the service is not
		// stopped.
		if (maxStartId >= 0){
			stopSelf(maxStartId);
		}
		synchronized (runningPendingRequests) {
			runningPendingRequests = false;
		}

	}

	// ------------------------------------------------- service connection methods ------------------------------------//


	public void onServiceConnected(ComponentName name, IBinder service) {


		// The binder goes into the shared static field. The queue is then drained on a new thread,
		// off the thread that delivers this callback.
		this.service = IMarketBillingService.Stub.asInterface(service);
		new Thread(new Runnable() {
			public void run() {
				runPendingRequests();
			}
		}).start();
	}


	public void onServiceDisconnected(ComponentName name) {
		// Later requests will bind again and queue instead of calling the lost binder.
		service = null;
	}
	
	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound;
			// ignoring it lets close be called at any time.
			this.unbindService(this);
		} catch (IllegalArgumentException e) {
		}
	}


	public static long generateNonce() {
		// Each nonce is a random 64-bit value, recorded before it is sent so the reply can be
		// matched.
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}
	
	public static void removeNonce(long nonce) {
		knownNonces.remove(nonce);
	}
	
	public static boolean isNonceKnown(long nonce) {
		return knownNonces.contains(nonce);
	}
}
