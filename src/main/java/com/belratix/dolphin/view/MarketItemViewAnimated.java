package com.belratix.dolphin.view;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/** A market item that draws the eye (an item on sale): its picture pulses while it is on screen. */
public class MarketItemViewAnimated extends MarketItemView {
	protected static final long FRAME_MILLIS = 100;
	protected static final int FRAMES_PER_PULSE = 10;

	protected Timer timer;
	protected int frame;

	public MarketItemViewAnimated(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attaching again replaces any earlier timer.
		stopAnimation();
		// A daemon timer, so it does not keep the process alive.
		final Timer owner = new Timer("MarketItemViewAnimated", true);
		timer = owner;
		owner.schedule(new TimerTask() {
			public void run() {
				// Runs on the timer thread. post moves the frame to the UI thread, carrying the
				// timer that scheduled it.
				post(new AnimationRunnable(owner, MarketItemViewAnimated.this));
			}
		}, FRAME_MILLIS, FRAME_MILLIS);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	protected void stopAnimation() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Leaves the picture fully opaque.
		itemButton.setAlpha(1.0f);
	}

	/** One frame on the UI thread; a timer that is no longer this view's stops. */
	public void animation(Timer owner) {
		// A frame from a replaced or stopped timer cancels that timer and changes nothing.
		if (owner != timer) {
			owner.cancel();
			return;
		}
		frame = (frame + 1) % FRAMES_PER_PULSE;
		// frame cycles 0..9 and half is 5. Example: frame 0 gives phase 1 and alpha 1.0, frame 5
		// gives alpha 0.5, and frame 8 gives 0.6, so alpha 0.8. One pulse is 10 × 100 ms = 1 s.
		float phase = Math.abs(frame - FRAMES_PER_PULSE / 2) / (FRAMES_PER_PULSE / 2.0f);
		itemButton.setAlpha(0.5f + 0.5f * phase);
	}
}
