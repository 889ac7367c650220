/*
 * Sets up the restaurant game's application and moves between its pages. onCreate fills
 * ConfigManager with the host, client version, game context and server API before starting music.
 * login sends the StormApi login; loginFinished hides the busy overlay, records whether the
 * network answered, and either shows a connection error or hands the reply to GameController.
 * jumpToPage resolves a page name through CallCenter and opens it from whichever activity is on
 * screen.
 */
package com.belratix.dolphin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belratix.app.AppConfig;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.UserInfo;

/** The restaurant game's application: its settings, the login and moving between pages. */
public class AppBase extends RootAppBase {
	/** Sounds of the page transitions (raw resources; 0 plays nothing). */
	public static int menuSlideInSound = ResourceHelper.getRaw("menu_slide_in");
	public static int menuSlideOutSound = ResourceHelper.getRaw("menu_slide_out");
	public static int menuFlipOverSound = ResourceHelper.getRaw("menu_flip_over");

	/**
	 * Casts the shared RootAppBase instance, so a ClassCastException follows if the running
	 * application is not an AppBase.
	 */
	public static AppBase instance() {
		return (AppBase) RootAppBase.instance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ConfigManager config = ConfigManager.instance();
		config.turnOn(ConfigManager.C_RESTAURANT_STORY);
		config.setValue(ConfigManager.C_BASE_HOST, AppConfig.BASE_HOST);
		// Gets an empty string here when the package info cannot be found.
		config.setValue(ConfigManager.C_CLIENT_VERSION, getVersionName());
		config.setValue(ConfigManager.C_GAME_CONTEXT, GameContext.instance());
		config.setValue(ConfigManager.C_STORM_API, StormApi.instance());
		RootGameController.initiateMusic();
	}

	@Override
	public void login() {
		StormApi.instance().login(new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				loginFinished(result);
			}
		});
	}

	/**
	 * A null result means the server could not be reached, so only the error path runs and
	 * GameController never sees it.
	 */
	protected void loginFinished(StormHashMap result) {
		ViewUtil.setProcessing(false);
		if (result == null) {
			isNetworkAlive = false;
			// Before any page has resumed there is no current activity, so the game activity held
			// by CallCenter is used instead.
			Activity activity = currentActivity() != null ? currentActivity() : CallCenter.getGameActivity();
			// Checking isConnectionErrorShowing keeps repeated failed logins from stacking several
			// error dialogs.
			if (activity != null && !ViewUtil.isConnectionErrorShowing()) {
				ConnectionErrorDialogView.getView(activity, "").show();
			}
			return;
		}
		isNetworkAlive = true;
		GameController.instance().processLoginResponse(result);
	}

	@Override
	protected boolean soundEffectsEnabled() {
		UserInfo userInfo = GameContext.instance().userInfo;
		// userInfo is null until the login reply has been processed, so the base setting decides
		// until then.
		return userInfo != null ? userInfo.isEffectsSoundEnabled : super.soundEffectsEnabled();
	}

	/** Opens the page (an activity's class name) from the page on screen, with its animations and sound. */
	public static void jumpToPage(String page, int enterAnimation, int exitAnimation, int sound) {
		Activity current = instance().currentActivity();
		Intent intent = CallCenter.getActivityIntent(current != null ? current : instance(), page);
		// Returns without opening anything when the page has no intent or is already the one on
		// screen.
		if (intent == null || (current != null && intent.getComponent().getClassName().equals(current.getClass().getName()))) {
			return;
		}
		if (current instanceof S8Activity) {
			((S8Activity) current).transitToActivity(intent, enterAnimation, exitAnimation, sound);
		} else {
			// The application is used as the context here, and Android requires
			// FLAG_ACTIVITY_NEW_TASK when starting an activity from outside an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			instance().playSound(sound);
			instance().startActivity(intent);
		}
	}

	public static String getVersionName() {
		try {
			return instance().getPackageManager().getPackageInfo(instance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Whether some installed app can take the intent. */
	public static boolean isCallable(Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that startActivity would match through the
		// default category.
		return !instance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	// Features of this game

	public static boolean HAS_WALLS_AND_GROUND() {
		return RESTAURANT_STORY();
	}

	public static boolean HAS_CONTRACTS() {
		return RESTAURANT_STORY();
	}

	/** The restaurant grows through the expansion sign beside its board. */
	public static boolean HAS_ON_BOARD_EXPANSION() {
		return RESTAURANT_STORY();
	}

	public static boolean HAS_4DAY_DAILY_BONUS() {
		return true;
	}
}
