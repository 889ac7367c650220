/*
 * A dialog-style view shown as an overlay through ViewUtil.showOverlay and closed by accepted() or
 * dismiss(). Both close paths play the tap sound, hide the overlay and notify the delegate, but
 * only dismiss() also unbinds drawables.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ViewUtil;

import java.lang.reflect.Method;

public class DialogView extends FrameLayout implements Refreshable {
	/**
	 * While true, onTouchEvent consumes every touch, so views under the dialog never receive it.
	 */
	public boolean eatTouches = true;
	protected boolean alwaysOnTop = false;
	protected Delegate delegate = null;
	
	public DialogView(Context context) {
		super(context);
	}

	public static interface Delegate {
		void dialogDidClose(View dialog);
	}
	public static interface AcceptedDelegate {
		void dialogWasAccepted(View dialog);
	}
	public void setDelegate(Delegate delegate_) {
		delegate = delegate_;
	}
	
	public void refresh() {
	}
	public void accepted() {
        RootAppBase.instance().playTapSound();
		ViewUtil.hideOverlay(this);
		if (delegate != null) {
			// An AcceptedDelegate hears dialogWasAccepted first and then the same dialogDidClose
			// as a plain dismiss.
			if (delegate instanceof AcceptedDelegate) {
				((AcceptedDelegate)delegate).dialogWasAccepted(this);
			}
			delegate.dialogDidClose(this);
		}
	}
	public void dismiss() {
        RootAppBase.instance().playTapSound();
		ViewUtil.hideOverlay(this);
		if (delegate != null) {
			delegate.dialogDidClose(this);
		}
		// Drawables are unbound only after the delegate has been told, so its callback still sees
		// the view intact.
		S8ActivityBase.unbindDrawables(this);
		System.gc();
	}
	
	public void display() {
		ViewUtil.showOverlay(this, alwaysOnTop);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (eatTouches) return true;
		// chain touch events for custom touch handler
		try {
			ViewParent p = this.getParent();
			if (p != null) {
				// getMethod finds only a public onTouchEvent(MotionEvent) on the parent's class;
				// any failure drops to the catch and the normal FrameLayout handling.
				Method peventHandler = p.getClass().getMethod("onTouchEvent", MotionEvent.class);
				return (Boolean)peventHandler.invoke(p, e);
			}
		} catch (Exception ex) {
			// no custom touch handler, do normal handling
		}
		
		return super.onTouchEvent(e);
	}
	
	public void init(StormHashMap dict) {}
	
    public void show(boolean allowedOnTop) {
    	// The flag is read by display(), so it must be set before show() runs.
    	alwaysOnTop = allowedOnTop;
    	show();
    }
    public void show() {
        show(delegate);
    }
    public void show(Delegate delegate) {
    	// This replaces any earlier delegate, and passing null clears it.
    	this.delegate = delegate;
    	display();
    }
}
