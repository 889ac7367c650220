package com.belratix.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.belratix.app.activity.GameActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the pages of the game by name (the activity's class name) and carries values to a page's public fields:
 * set(page, key, value) is applied each time that page opens, until it is set again (null removes it).
 */
public class CallCenter {
	private static final String[] PAGE_PACKAGES = {"com.belratix.app.activity.", "com.belratix.dolphin.activity."};

	private static GameActivity gameActivity;
	private static final HashMap<String, HashMap<String, Object>> valuesByPage = new HashMap<String, HashMap<String, Object>>();
	/** Page objects handed out to be filled in before their page opens, with their fields' values when handed out. */
	private static final IdentityHashMap<Object, HashMap<Field, Object>> presets = new IdentityHashMap<Object, HashMap<Field, Object>>();

	public static GameActivity getGameActivity() {
		return gameActivity;
	}

	public static void setGameActivity(GameActivity activity) {
		gameActivity = activity;
	}

	public static Class<?> getPageClass(String page) {
		for (String pkg : PAGE_PACKAGES) {
			try {
				return Class.forName(pkg + page);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		return null;
	}

	/** The intent that opens the page, or null when this game has no such page. */
	public static Intent getActivityIntent(Context context, String page) {
		Class<?> pageClass = page == null ? null : getPageClass(page);
		if (pageClass == null) {
			Log.d("Storm8", "No page named " + page);
			return null;
		}
		synchronized (presets) {
			for (Object preset : presets.keySet()) {
				if (preset.getClass() == pageClass) {
					takePresetValues(preset);
				}
			}
		}
		return new Intent(context, pageClass);
	}

	public static synchronized void set(String page, String key, Object value) {
		HashMap<String, Object> values = valuesByPage.get(page);
		if (values == null) {
			values = new HashMap<String, Object>();
			valuesByPage.put(page, values);
		}
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/** Puts the values set for the page into the page's fields. */
	public static synchronized void applyValues(Object page) {
		HashMap<String, Object> values = valuesByPage.get(page.getClass().getSimpleName());
		if (values == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			try {
				page.getClass().getField(entry.getKey()).set(page, entry.getValue());
			} catch (Exception e) {
				Log.d("Storm8", "Can't set " + entry.getKey() + " of " + page.getClass().getSimpleName(), e);
			}
		}
	}

	/** Hands out a page object whose public fields the caller fills in; they reach the page when it opens. */
	public static <T> T preset(Class<T> pageClass) {
		try {
			T preset = pageClass.getDeclaredConstructor().newInstance();
			HashMap<Field, Object> initial = new HashMap<Field, Object>();
			for (Field field : pageFields(pageClass)) {
				initial.put(field, field.get(preset));
			}
			synchronized (presets) {
				presets.put(preset, initial);
			}
			return preset;
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't make page " + pageClass.getName(), e);
		}
	}

	public static void releasePreset(Object preset) {
		synchronized (presets) {
			if (presets.containsKey(preset)) {
				takePresetValues(preset);
				presets.remove(preset);
			}
		}
	}

	private static void takePresetValues(Object preset) {
		for (Map.Entry<Field, Object> entry : presets.get(preset).entrySet()) {
			try {
				Object value = entry.getKey().get(preset);
				Object initial = entry.getValue();
				if (value != null && !value.equals(initial)) {
					set(preset.getClass().getSimpleName(), entry.getKey().getName(), value);
				}
			} catch (IllegalAccessException e) {
				// public fields only
			}
		}
	}

	private static List<Field> pageFields(Class<?> pageClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : pageClass.getFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
					&& !field.getDeclaringClass().getName().startsWith("android.")) {
				fields.add(field);
			}
		}
		return fields;
	}

	/** The intent that starts another game: its launcher when installed (ACTION_MAIN), else a view of its link. */
	public static Intent getGameAppIntent(Context context, String appLaunchUrl) {
		if (appLaunchUrl == null || appLaunchUrl.length() == 0) {
			return new Intent(Intent.ACTION_VIEW);
		}
		PackageManager pm = context.getPackageManager();
		Uri uri = Uri.parse(appLaunchUrl);
		String scheme = uri.getScheme();
		String pkg = null;
		if (scheme == null) {
			pkg = appLaunchUrl;
		} else if (!scheme.startsWith("http") && !scheme.equals("market")) {
			List<ResolveInfo> handlers = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0);
			if (!handlers.isEmpty()) {
				pkg = handlers.get(0).activityInfo.packageName;
			}
		}
		Intent launch = pkg == null ? null : pm.getLaunchIntentForPackage(pkg);
		return launch != null ? launch : new Intent(Intent.ACTION_VIEW, uri);
	}
}
