package com.belratix.base.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ViewUtil;

/** A full-screen page of the game. Pages build themselves in onCreate(), after the values CallCenter holds for them are set. */
public class S8ActivityBase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getWindow().peekDecorView() == null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (this instanceof GameActivity) {
			CallCenter.setGameActivity((GameActivity) this);
		}
		CallCenter.applyValues(this);
		onCreate();
	}

	/** Where a page builds its views. */
	protected void onCreate() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		RootAppBase.instance().setCurrentActivity(this);
		ViewUtil.changeOverlaysOwnerIfNeeded(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (RootAppBase.instance().currentActivity() == this) {
			RootAppBase.instance().setCurrentActivity(null);
		}
		if (CallCenter.getGameActivity() == this) {
			CallCenter.setGameActivity(null);
		}
	}

	public Context getContext() {
		return this;
	}

	/** Bytes the app's heap can still grow by. */
	public static long getAvailableMemory() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
	}

	/** Detaches the drawables of a view tree that is done with, so their bitmaps can be freed. */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			((ImageView) view).getDrawable().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
		}
	}
}
