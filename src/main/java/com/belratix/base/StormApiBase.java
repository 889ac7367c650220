/*
 * Turns each call into a form POST, runs it inline or on the single call thread, and parses the
 * reply with only the keys from partialKeys left untyped. It then finishes on the UI thread:
 * processResult merges the reply into GameContext before the delegate gets it. When post or parse
 * throws, callFailed runs instead, and the call's subclass picks what happens: ChangesCall
 * requeues its events, ReportingCall hands null to its delegate, and other calls show the
 * connection error view. RootAppBase.isNetworkAlive and GameContext.changeEvents are shared with
 * the rest of the game; changeEvents is only touched under its own lock here.
 */
package com.belratix.base;

import android.app.Activity;
import android.util.Log;

import com.belratix.app.AppConfig;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserStateSyncManagerBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The game server's API. Each call is an ApiCall (method + parameters) POSTed as a form to BASE_HOST + "api/" + method
 * on one background thread (calls keep their order); the JSON reply is parsed with ModelObjectManagerJackson, the
 * GameContext keys it carries (at its top level and in its "gameData") are merged into GameContext, and the delegate
 * gets the reply on the UI thread. When the server cannot be reached, ConnectionErrorDialogView offers to try again.
 */
public class StormApiBase {
	/**
	 * Passed to the parser for every call so userInfo stays a plain map, which updateUserInfo
	 * applies onto the existing UserInfo instead of replacing it.
	 */
	private static final Set<String> PARTIAL_KEYS = Collections.singleton("userInfo");

	private static StormApiBase sharedInstance;
	/**
	 * One thread runs queued calls one at a time in the order they were sent, so replies are
	 * handled in that order too. It is a daemon thread, so it does not keep the process alive.
	 */
	private static final ExecutorService callQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "StormApi");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** A call whose delegate also gets null when the server cannot be reached (instead of the connection error view). */
	protected static class ReportingCall extends ApiCall {
		public ReportingCall(String method, StormHashMap parameters, StormApiRequestDelegate delegate) {
			super(method, parameters, delegate);
		}
	}

	/** applyChanges: keeps the sent events to queue them again when the server cannot be reached. */
	private static class ChangesCall extends ApiCall {
		final ArrayList<ChangeEvent> events;

		ChangesCall(StormHashMap parameters, StormApiRequestDelegate delegate, ArrayList<ChangeEvent> events) {
			super("applyChanges", parameters, delegate);
			this.events = events;
		}
	}

	/**
	 * Any subclass built elsewhere becomes the shared instance as soon as it is constructed.
	 */
	protected StormApiBase() {
		sharedInstance = this;
	}

	/**
	 * The first call uses the configured subclass from ConfigManager if there is one, else a plain
	 * StormApiBase.
	 */
	public static StormApiBase instance() {
		if (sharedInstance == null) {
			Object configured = ConfigManager.instance().getValue(ConfigManager.C_STORM_API);
			sharedInstance = configured instanceof StormApiBase ? (StormApiBase) configured : new StormApiBase();
		}
		return sharedInstance;
	}

	public String baseHost() {
		String host = ConfigManager.instance().stringValue(ConfigManager.C_BASE_HOST);
		if (host == null || host.length() == 0) {
			host = AppConfig.BASE_HOST;
		}
		return host.endsWith("/") ? host : host + "/";
	}

	// ---- calls ----

	public void getAds(StormApiRequestDelegate delegate) {
		send(new ApiCall("getAds", new StormHashMap(), delegate));
	}

	/** Sends the queued change events; the reply's userInfo.changeEventVersion says which ones the server has applied. */
	public void applyChanges(StormApiRequestDelegate delegate) {
		GameContext gameContext = GameContext.instance();
		StormHashMap parameters = new StormHashMap();
		ArrayList<ChangeEvent> events;
		// The copy is taken under the same lock that serializes the parameters, so the events
		// ChangesCall keeps are exactly the ones sent; callFailed puts this copy back.
		synchronized (gameContext.changeEvents) {
			events = new ArrayList<ChangeEvent>(gameContext.changeEvents);
			parameters.put("changes", gameContext.getChangeEvents());
			// Sends 0 as the version while no UserInfo exists yet.
			parameters.put("changeEventVersion", gameContext.userInfo == null ? 0 : gameContext.userInfo.changeEventVersion);
		}
		send(new ChangesCall(parameters, delegate, events));
	}

	public void processAndroidMarketTransactions(int startId, String signedData, String signature, StormApiRequestDelegate delegate) {
		StormHashMap parameters = new StormHashMap();
		parameters.put("id", startId);
		parameters.put("signedData", signedData);
		parameters.put("signature", signature);
		send(new ApiCall("processAndroidMarketTransactions", parameters, delegate));
	}

	public void processAmazonMarketTransaction(String amazonUserId, String purchaseToken, String sku, StormApiRequestDelegate delegate) {
		StormHashMap parameters = new StormHashMap();
		parameters.put("amazonUserId", amazonUserId);
		parameters.put("purchaseToken", purchaseToken);
		parameters.put("sku", sku);
		send(new ReportingCall("processAmazonMarketTransaction", parameters, delegate));
	}

	// ---- transport ----

	public void send(final ApiCall call) {
		// A synchronous call runs both the request and its finish on the caller's thread, with no
		// queue and no hop to the UI thread.
		final boolean synchronous = call.synchronously || ConfigManager.instance().boolValue(ConfigManager.C_API_USE_MAIN_THREAD);
		Runnable request = new Runnable() {
			public void run() {
				String reply = null;
				StormHashMap result = null;
				String error = null;
				try {
					reply = post(call);
					result = ModelObjectManagerJackson.instance().parse(reply, partialKeys(call));
				} catch (IOException e) {
					error = e.getMessage();
					Log.w("Storm8", "StormApi " + call.method + " failed: " + error);
				}
				final String finalReply = reply;
				final StormHashMap finalResult = result;
				final String finalError = error;
				Runnable finish = new Runnable() {
					public void run() {
						if (finalResult == null) {
							callFailed(call, finalError);
						} else {
							// Merging first means the delegate already sees the updated
							// GameContext.
							processResult(call, finalResult, finalReply);
							if (call.delegate != null) {
								call.delegate.apiCalledWithResult(finalResult);
							}
						}
					}
				};
				if (synchronous) {
					finish.run();
				} else {
					RootAppBase.runOnUiThread(finish);
				}
			}
		};
		if (synchronous) {
			request.run();
		} else {
			callQueue.execute(request);
		}
	}

	protected String post(ApiCall call) throws IOException {
		URL url = new URL(baseHost() + "api/" + call.method);
		byte[] body = formEncode(call.parameters).getBytes("UTF-8");
		boolean logging = ConfigManager.instance().boolValue(ConfigManager.C_API_LOGGING);
		if (logging) {
			Log.d("Storm8", "StormApi -> " + url);
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Times out after 15 s to connect or 30 s to read; a timeout is an IOException, so the
			// call fails like an unreachable server.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length header and streams the body instead of buffering it again.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			// Any status other than 200 is treated the same as an unreachable server.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			String reply = bytes.toString("UTF-8");
			if (logging) {
				Log.d("Storm8", "StormApi <- " + call.method + ": " + reply.length() + " chars");
			}
			return reply;
		} finally {
			// Runs on failure too, so a connection that threw is still released.
			connection.disconnect();
		}
	}

	/** Form encoding of the parameters; collections (e.g. profile ids) are joined with ','. */
	protected static String formEncode(StormHashMap parameters) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (parameters != null) {
			for (Map.Entry<String, Object> e : parameters.entrySet()) {
				Object value = e.getValue();
				// Example: ids=[3,7] is joined to "3,7" and then encoded, giving "ids=3%2C7". A
				// null value gives "key=". Pairs follow the map's iteration order.
				if (value instanceof Collection) {
					StringBuilder joined = new StringBuilder();
					for (Object o : (Collection<?>) value) {
						if (joined.length() > 0) {
							joined.append(',');
						}
						joined.append(o);
					}
					value = joined;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	// ---- replies (UI thread) ----

	/** The keys left untyped by the parser: userInfo updates the current UserInfo field by field. */
	protected Set<String> partialKeys(ApiCall call) {
		return PARTIAL_KEYS;
	}

	/** Merges the reply's game data into GameContext. */
	protected void processResult(ApiCall call, StormHashMap result, String reply) {
		// Any reply that parsed marks the network as alive again; callFailed clears this flag.
		RootAppBase.isNetworkAlive = true;
		GameContext gameContext = GameContext.instance();
		StormHashMap changes = new StormHashMap();
		// Only top-level keys known to GameContext are kept. gameData is added afterwards, so
		// where both carry the same key, the gameData value wins.
		for (Map.Entry<String, Object> e : result.entrySet()) {
			if (ModelObjectManagerJackson.instance().isGameContextKey(e.getKey())) {
				changes.put(e.getKey(), e.getValue());
			}
		}
		StormHashMap gameData = result.getDictionary(ModelObjectManagerJackson.GAME_DATA);
		if (gameData != null) {
			changes.putAll(gameData);
		}
		// userInfo is taken out so updateGameData does not replace the UserInfo object; it is only
		// applied field by field onto an existing one.
		Object userInfo = changes.get("userInfo");
		if (userInfo instanceof StormHashMap) {
			changes.remove("userInfo");
			if (gameContext.userInfo != null) {
				updateUserInfo(gameContext, (StormHashMap) userInfo);
			}
		}
		if (!changes.isEmpty()) {
			GameController.instance().updateGameData(changes);
		}
		StormHashMap checkpoint = result.getDictionary("userStateCheckpoint");
		if (checkpoint != null) {
			new UserStateSyncManagerBase().processUserStateCheckpoint(checkpoint);
		}
	}

	private void updateUserInfo(GameContext gameContext, StormHashMap values) {
		// Example: the local version is 12 and the reply carries 9. validateChangeEvents runs with
		// 9, then the version is set back to 12.
		int lastVersion = gameContext.userInfo.changeEventVersion;
		try {
			ModelObjectManagerJackson.instance().update(gameContext.userInfo, values);
		} catch (IOException e) {
			Log.e("Storm8", "cannot update userInfo: " + e.getMessage());
		}
		if (values.containsKey("changeEventVersion")) {
			// Drop the events the server has applied; new events keep counting from the last version given out.
			gameContext.validateChangeEvents();
			gameContext.userInfo.changeEventVersion = Math.max(lastVersion, gameContext.userInfo.changeEventVersion);
		}
	}

	protected void callFailed(ApiCall call, String message) {
		// The returned events are appended after any queued while the call was out, then sorted by
		// version. Example: [5,6] plus [3,4] becomes [3,4,5,6].
		if (call instanceof ChangesCall) {
			GameContext gameContext = GameContext.instance();
			synchronized (gameContext.changeEvents) {
				gameContext.changeEvents.addAll(((ChangesCall) call).events);
				Collections.sort(gameContext.changeEvents, new Comparator<ChangeEvent>() {
					public int compare(ChangeEvent a, ChangeEvent b) {
						return a.version < b.version ? -1 : (a.version == b.version ? 0 : 1);
					}
				});
			}
		}
		// Only the delegate learns of the failure here; the network flag and the error view are
		// left alone. Other calls never reach their delegate on failure.
		if (call instanceof ReportingCall) {
			if (call.delegate != null) {
				call.delegate.apiCalledWithResult(null);
			}
			return;
		}
		RootAppBase.isNetworkAlive = false;
		ViewUtil.setProcessing(false);
		// Falls back to the game activity when the app has no current activity.
		Activity activity = RootAppBase.instance() == null ? null : RootAppBase.instance().currentActivity();
		if (activity == null) {
			activity = CallCenter.getGameActivity();
		}
		// At most one connection error view is shown at a time; a null message is shown as empty
		// text.
		if (activity != null && !ViewUtil.isConnectionErrorShowing()) {
			ConnectionErrorDialogView.getView(activity, message == null ? "" : message).show();
		}
	}
}
