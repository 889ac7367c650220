/*
 * Holds process-wide application state in statics reachable from any thread: the instance set in
 * onCreate, a lazily made main-thread Handler, the page in front and a SoundPool. Static helpers
 * send work to the UI or GL thread, and the toast and processing overlay are always shown or
 * hidden on the UI thread. A sound resource is loaded on its first request and played once loading
 * completes. Variant checks are boolean lookups in ConfigManager.
 */
package com.belratix.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.DeviceStateBroadcastReceiver;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ProcessingView;
import com.belratix.dolphin.drive.GLView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** The application of every Storm8 game: threads, sounds, the current page and the processing overlay. */
public abstract class RootAppBase extends Application {
	private static RootAppBase instance;
	private static Handler uiHandler;

	/** True once the player's game has been logged in and put on screen. */
	public static boolean hasLoaded = false;
	public static boolean isNetworkAlive = true;

	private Activity currentActivity;
	private SoundPool soundPool;
	private final HashMap<Integer, Integer> soundIdByResource = new HashMap<Integer, Integer>();
	private final HashSet<Integer> soundsToPlayWhenLoaded = new HashSet<Integer>();

	public static RootAppBase instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The static instance is set only here, so instance() and the helpers that use it see null
		// until the framework creates the Application.
		instance = this;
		ConfigManager.instance().setValue(ConfigManager.C_APP_BASE, this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		if (Build.VERSION.SDK_INT >= 33) {
			// On API 33 and later the receiver is registered as not exported; the screen
			// broadcasts it listens for come from the system.
			registerReceiver(new DeviceStateBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new DeviceStateBroadcastReceiver(), filter);
		}
	}

	public abstract void login();

	// Threads

	public static boolean isCurrentUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** Posts the task to the UI thread; it runs after the current UI work even when called from the UI thread. */
	public static void runOnUiThread(Runnable task) {
		// The lock only makes sure the Handler is created once; posting happens outside the lock,
		// and Handler.post may be called from any thread.
		synchronized (RootAppBase.class) {
			if (uiHandler == null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}
		}
		uiHandler.post(task);
	}

	/** Runs the task on the game view's GL thread: at once when already there or when no GL thread runs yet. */
	public static void runOnGLThread(Runnable task) {
		GameActivity gameActivity = CallCenter.getGameActivity();
		GLView glview = gameActivity == null ? null : gameActivity.glview;
		// With no game page or GL view the task runs at once on the caller's thread, so it may run
		// outside the GL thread.
		if (glview == null || glview.isCurrentGLThread()) {
			task.run();
		} else {
			glview.queueEvent(task);
		}
	}

	/**
	 * Unlike runOnUiThread, this runs synchronously when already on the UI thread, so the change
	 * is made before the caller continues.
	 */
	private static void runOnUiThreadNow(Runnable task) {
		if (isCurrentUIThread()) {
			task.run();
		} else {
			runOnUiThread(task);
		}
	}

	// Messages and the processing overlay

	public static void toast(final String message) {
		runOnUiThreadNow(new Runnable() {
			public void run() {
				// The Application is the context, so the toast needs no current page.
				Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showProcessing() {
		runOnUiThreadNow(new Runnable() {
			public void run() {
				Activity activity = instance == null ? null : instance.currentActivity();
				// The check keeps repeated calls from stacking a second overlay; with no current
				// page nothing is shown.
				if (activity != null && !ViewUtil.showingOverlay(ProcessingView.class)) {
					new ProcessingView(activity).show();
				}
			}
		});
	}

	public static void hideProcessing() {
		runOnUiThreadNow(new Runnable() {
			public void run() {
				// A copy is looped over, so any change hideOverlay makes to the showing list
				// cannot disturb the loop.
				for (View overlay : new ArrayList<View>(ViewUtil.getShowingOverlays())) {
					if (overlay instanceof ProcessingView) {
						ViewUtil.hideOverlay(overlay);
					}
				}
			}
		});
	}

	// The page on screen

	public Activity currentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	// Settings and sounds

	public SharedPreferences getPreferences() {
		return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	}

	protected boolean soundEffectsEnabled() {
		// Effects are on by default while the key has never been written.
		return getPreferences().getBoolean("isEffectsSoundEnabled", true);
	}

	public void playTapSound() {
		playSound("tap");
	}

	/** Plays the sound effect shipped as raw resource of that name; nothing when there is none. */
	public void playSound(String name) {
		playSound(ResourceHelper.getRaw(name));
	}

	/** Plays a raw sound resource; 0 means no sound. */
	public synchronized void playSound(int rawResourceId) {
		if (rawResourceId == 0 || !soundEffectsEnabled()) {
			return;
		}
		if (soundPool == null) {
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				public void onLoadComplete(SoundPool pool, int soundId, int status) {
					synchronized (RootAppBase.this) {
						// Runs under the same lock as playSound. A sound requested while it was
						// loading plays here once, and only when status 0 reports success; ids not
						// waiting to play are ignored.
						if (soundsToPlayWhenLoaded.remove(soundId) && status == 0) {
							pool.play(soundId, 1, 1, 0, 0, 1);
						}
					}
				}
			});
		}
		// The first call for a resource loads it and marks it pending, and the listener plays it;
		// calls while it is still pending are dropped, so it plays once; later calls play the
		// cached id at once.
		Integer soundId = soundIdByResource.get(rawResourceId);
		if (soundId == null) {
			soundId = soundPool.load(this, rawResourceId, 1);
			soundIdByResource.put(rawResourceId, soundId);
			soundsToPlayWhenLoaded.add(soundId);
		} else if (!soundsToPlayWhenLoaded.contains(soundId)) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	// Game variants: each build turns its own one on in ConfigManager

	public static boolean FARM_STORY() {
		return ConfigManager.instance().boolValue(ConfigManager.C_FARM_STORY);
	}

	public static boolean FASHION_STORY() {
		return ConfigManager.instance().boolValue(ConfigManager.C_FASHION_STORY);
	}

	public static boolean RESTAURANT_STORY() {
		return ConfigManager.instance().boolValue(ConfigManager.C_RESTAURANT_STORY);
	}

	public static boolean CITY_STORY() {
		return ConfigManager.instance().boolValue(ConfigManager.C_CITY_STORY);
	}

	public static boolean NIGHTCLUB_STORY() {
		return ConfigManager.instance().boolValue(ConfigManager.C_NIGHTCLUB_STORY);
	}

	public static boolean BAKERY_STORY() {
		return ConfigManager.instance().boolValue(ConfigManager.C_BAKERY_STORY);
	}

	public static boolean ZOO_STORY() {
		// These variants are looked up by literal key strings, which must match the keys stored in
		// ConfigManager.
		return ConfigManager.instance().boolValue("ZOO_STORY");
	}

	public static boolean ZOO2_STORY() {
		return ConfigManager.instance().boolValue("ZOO2_STORY");
	}

	public static boolean ANIMAL_STORY() {
		return ConfigManager.instance().boolValue("ANIMAL_STORY");
	}

	public static boolean PETSHOP_STORY() {
		return ConfigManager.instance().boolValue("PETSHOP_STORY");
	}

	public static boolean RPG_STORY() {
		return ConfigManager.instance().boolValue("RPG_STORY");
	}

	public static boolean TREASURE_STORY() {
		return ConfigManager.instance().boolValue("TREASURE_STORY");
	}

	public static boolean CRIME_STORY() {
		return ConfigManager.instance().boolValue("CRIME_STORY");
	}
}
