package com.belratix.base.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belratix.base.util.ViewUtil;

/** The busy overlay shown while the game waits for the server; it keeps touches from the page below. */
public class ProcessingView extends FrameLayout {

	public ProcessingView(Context context) {
		super(context);
		setBackgroundColor(0x80000000);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void show() {
		ViewUtil.showOverlay(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
