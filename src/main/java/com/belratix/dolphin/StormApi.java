package com.belratix.dolphin;

import com.belratix.app.model.GameContext;
import com.belratix.base.ApiCall;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.InstallReferrerReceiver;
import com.belratix.dolphin.model.ChangeEvent;

import java.util.Collections;
import java.util.Set;

/** The game's server calls (login, social, gifts, storage) on top of StormApiBase. */
public class StormApi extends StormApiBase {
	private static StormApi instance;

	public static StormApi instance() {
		if (instance == null) {
			instance = new StormApi();
		}
		return instance;
	}

	/**
	 * Every construction replaces StormApiBase's shared instance.
	 */
	protected StormApi() {
	}

	/**
	 * Logs the player in, after the queued change events and with the install referrer. The delegate gets the whole
	 * reply (its "gameData" is the player's world) or null when the server cannot be reached; it hands the reply to
	 * GameController.processLoginResponse.
	 */
	public void login(final StormApiRequestDelegate delegate) {
		StormHashMap parameters = new StormHashMap();
		String clientVersion = ConfigManager.instance().stringValue(ConfigManager.C_CLIENT_VERSION);
		if (clientVersion != null) {
			parameters.put("clientVersion", clientVersion);
		}
		final String referrer = InstallReferrerReceiver.getReferrer();
		if (referrer != null) {
			parameters.put("referrer", referrer);
		}
		// On the call queue, the applyChanges runs ahead of the login.
		sendQueuedChanges(); // the login then answers with the player's current state
		// A ReportingCall gives the delegate null when the server is unreachable.
		// AppBase.loginFinished shows the error view itself.
		send(new ReportingCall("login", parameters, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				if (delegate != null) {
					// The delegate runs first so GameController.processLoginResponse has replaced
					// userInfo before loggedIn adjusts it.
					delegate.apiCalledWithResult(result);
				}
				if (result != null) {
					if (referrer != null) {
						// The referrer is cleared only after a successful login, so a failed login
						// sends it again next time.
						InstallReferrerReceiver.clearReferrer();
					}
					loggedIn();
				}
			}
		}));
	}

	/** After the login's userInfo replaced ours (GameController dropped the events the server has applied): keep counting after the rest. */
	private void loggedIn() {
		GameContext gameContext = GameContext.instance();
		if (gameContext.userInfo == null) {
			return;
		}
		synchronized (gameContext.changeEvents) {
			for (ChangeEvent event : gameContext.changeEvents) {
				// For example, if the login says 10 and the queued events carry 11 and 12, the
				// version becomes 12.
				gameContext.userInfo.changeEventVersion = Math.max(gameContext.userInfo.changeEventVersion, event.version);
			}
		}
		gameContext.cacheUserInfo();
	}

	@Override
	protected Set<String> partialKeys(ApiCall call) {
		// The login's userInfo is parsed whole, because it replaces ours rather than updating it.
		return "login".equals(call.method) ? Collections.<String>emptySet() : super.partialKeys(call);
	}

	@Override
	protected void processResult(ApiCall call, StormHashMap result, String reply) {
		if ("login".equals(call.method)) {
			// The login therefore does not set isNetworkAlive here; AppBase.loginFinished does
			// that.
			return; // GameController.processLoginResponse merges the world
		}
		super.processResult(call, result, reply);
	}

	/** A game call; the change events queued so far go first, so the server answers from the current state. */
	protected void call(String method, StormHashMap parameters, StormApiRequestDelegate delegate) {
		sendQueuedChanges();
		send(new ApiCall(method, parameters, delegate));
	}

	private void sendQueuedChanges() {
		if (GameContext.instance().hasChangeEvents()) {
			// A null delegate means only the merge in processResult acts on this reply.
			applyChanges(null);
		}
	}

	private static StormHashMap gift(int itemId, Set<String> profileIds) {
		StormHashMap parameters = new StormHashMap();
		parameters.put("itemId", itemId);
		// A set of ids is sent comma-joined by formEncode, in the set's iteration order.
		parameters.put("profileIds", profileIds);
		return parameters;
	}

	private static StormHashMap parameter(String key, String value) {
		StormHashMap parameters = new StormHashMap();
		parameters.put(key, value);
		return parameters;
	}

	public void storedItems(StormApiRequestDelegate delegate) {
		call("storedItems", new StormHashMap(), delegate);
	}

	public void requestPart(int itemId, Set<String> profileIds, StormApiRequestDelegate delegate) {
		call("requestPart", gift(itemId, profileIds), delegate);
	}

	public void sendSuggestedGifts(int itemId, Set<String> profileIds, StormApiRequestDelegate delegate) {
		call("sendSuggestedGifts", gift(itemId, profileIds), delegate);
	}

	public void sendGifts(int itemId, Set<String> profileIds, StormApiRequestDelegate delegate) {
		call("sendGifts", gift(itemId, profileIds), delegate);
	}

	public void getGroupData(StormApiRequestDelegate delegate) {
		call("getGroupData", new StormHashMap(), delegate);
	}

	public void getKarmaList(StormApiRequestDelegate delegate) {
		call("getKarmaList", new StormHashMap(), delegate);
	}

	public void postComment(String message, String forProfileId, StormApiRequestDelegate delegate) {
		StormHashMap parameters = parameter("message", message);
		parameters.put("profileId", forProfileId);
		call("postComment", parameters, delegate);
	}

	public void inviteWithAccountName(String accountName, StormApiRequestDelegate delegate) {
		call("inviteWithAccountName", parameter("accountName", accountName), delegate);
	}

	public void rejectGroupInvite(String profileId, StormApiRequestDelegate delegate) {
		call("rejectGroupInvite", parameter("profileId", profileId), delegate);
	}

	public void removeGroupMember(String profileId, StormApiRequestDelegate delegate) {
		call("removeGroupMember", parameter("profileId", profileId), delegate);
	}

	public void setUserName(String name, StormApiRequestDelegate delegate) {
		call("setUserName", parameter("name", name), delegate);
	}
}
