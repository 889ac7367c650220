package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;

/** A page of the game that moves to other pages with animations and sounds. */
public class S8Activity extends S8ActivityBase {

	/**
	 * A page object to fill in before the page opens: its public fields that the caller changes reach the page
	 * that the next AppBase.jumpToPage / CallCenter.getActivityIntent opens. Hand it back with releaseInstance.
	 */
	public static <T extends S8Activity> T instance(Class<T> pageClass) {
		return CallCenter.preset(pageClass);
	}

	public static void releaseInstance(Object page) {
		CallCenter.releasePreset(page);
	}

	/** Opens the page of the intent in place of this one (the game screen stays underneath). */
	public void transitToActivity(Intent intent, int enterAnimation, int exitAnimation, int sound) {
		if (intent == null) {
			return;
		}
		AppBase.instance().playSound(sound);
		startActivity(intent);
		if (this != CallCenter.getGameActivity()) {
			finish();
		}
		overridePendingTransition(enterAnimation, exitAnimation);
	}

	/** Opens another app's screen (mail, messages, browser); this page stays. */
	public void startExternalActivity(Intent intent) {
		startActivity(intent);
	}

	public void refresh() {
		refreshViews(getWindow().getDecorView());
	}

	private static void refreshViews(View view) {
		if (view instanceof Refreshable) {
			((Refreshable) view).refresh();
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				refreshViews(group.getChildAt(i));
			}
		}
	}

	/** Shows the named section of a page made of sections; a page of one section has nothing to switch. */
	public void jumpToSection(String section) {
	}

	/** Closes the page at once, back to the game screen. */
	public void forceClose() {
		finish();
		overridePendingTransition(0, 0);
	}
}
