/*
 * Keeps track of the full-screen overlay views shown over activities and routes the back and
 * confirm keys to the top one. Ordinary overlays are added to an activity window and recorded in
 * showingOverlays, whose last element counts as the top. Always-on-top overlays are kept in a
 * second list and shown or hidden through OnTopService, which is bound on demand and then used
 * from a callback on the UI thread. changeOverlaysOwnerIfNeeded records the current activity and,
 * for activities named in AppConfig, moves every ordinary overlay onto it. Alpha helpers and a
 * touch listener that dims a pressed view are also here.
 */
package com.belratix.base.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.AppConfig;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionMenuView;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.ProcessingView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewUtil {
	// Static Data and Methods
	public static int dontShowDialogsUntil = 0;
	/**
	 * Last activity passed to changeOverlaysOwnerIfNeeded. showOverlay(View, boolean) reads it
	 * through shouldGrabDialog, which calls getClass on it, so it must be set before an ordinary
	 * overlay is shown.
	 */
	private static Activity currentActivity;
	/**
	 * Ordinary overlays in the order they were shown. The last element is the topmost one, which
	 * the isXShowing checks and both key handlers inspect.
	 */
	private static List<View> showingOverlays = new LinkedList<View>();
	/**
	 * Overlays handed to OnTopService. hideOverlay checks this list first to decide which path
	 * removes a view.
	 */
	private static List<View> showingOverlaysAlwaysOnTop = new LinkedList<View>();
	/**
	 * Null until onServiceConnected fires and again after a disconnect. Callers test it and bind
	 * when it is null.
	 */
	private static OnTopService onTopService = null;
	
	private static Context context() {
		return CallCenter.getGameActivity().getApplicationContext();
	}
	
	/**
	 * Binds asynchronously, and the callback runs on the UI thread only once the connection
	 * arrives. If the service is already bound, nothing happens and the callback is never run, so
	 * callers only use it when onTopService is null.
	 */
	private static void initOnTopService(final Runnable callback) {
		if (onTopService == null) {
			Context context = context();
			Intent service = new Intent(context, OnTopService.class);
			context.bindService(service, new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
					onTopService = ((OnTopService.LocalBinder)service).getService();
					if (null != callback) {
						RootAppBase.runOnUiThread(callback);
					}
				}

				public void onServiceDisconnected(ComponentName className) {
					onTopService = null;		
				}		
			}, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * True only when the topmost ordinary overlay is a ConnectionErrorDialogView. One lower in the
	 * stack does not count.
	 */
	public static boolean isConnectionErrorShowing() {
		return showingOverlays.size() > 0 && showingOverlays.get(showingOverlays.size() - 1) instanceof ConnectionErrorDialogView;
	}
	
	public static boolean isProcessingShowing() {
		return showingOverlays.size() > 0 && showingOverlays.get(showingOverlays.size() - 1) instanceof ProcessingView;
	}
	
	/**
	 * Uses the iterator's remove so entries can be dropped while the list is being walked. Only
	 * the tracking list is changed here.
	 */
	public synchronized static void popAllOverlays() {
		Iterator<View> it = showingOverlays.iterator();
		while(it.hasNext()) {
			View view = it.next();
			
			// Don't pop non-dismissable mandatory dialogs
			if (view instanceof MandatoryDialogView && !((MandatoryDialogView)view).isDismissable()) {
			} else {
				// Don't pop dialogs that belong to game activity
				if (view.getContext() == CallCenter.getGameActivity()) {
				} else {
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Returns true whenever any ordinary overlay is tracked, so the key is consumed even when the
	 * top is a ProcessingView and nothing happens. ConnectionErrorDialogView extends DialogView,
	 * so it must be tested before the DialogView branch or it would be dismissed instead of
	 * exiting the game.
	 */
	public static boolean handleBackPressed() {
		boolean handle = false;
		if ( showingOverlays.size() > 0 ) {
			handle = true;
			final int index = showingOverlays.size() - 1;
			final View view = showingOverlays.get(index);
			if (view instanceof ProcessingView) {
				// Do nothing
			} else if (view instanceof MandatoryDialogView) {
				if (((MandatoryDialogView)view).isDismissable()) {
					// Dismiss Mandatory Dialog
					((MandatoryDialogView)view).dismiss();
				} else {
					// Exit game if MandatoryDialog has no dismiss button
					CallCenter.getGameActivity().exit();
				}
			} else if (view instanceof ConnectionErrorDialogView) {
				// Exit game if There is a Connection Error Popup
				CallCenter.getGameActivity().exit();
			} else if (view instanceof DialogView) {
				// Dismiss DialogView 
				((DialogView)view).dismiss();
			} else if (view instanceof PromotionMenuView) {
				// close the promo view
				((PromotionMenuView)view).closeButtonPressed();
			} else {
				// Hide the current overlay
				hideOverlay(view);
			}
		}
		return handle;
	}

	/**
	 * Returns true whenever any ordinary overlay is tracked, even if the top one matches none of
	 * the three types and nothing is done.
	 */
	public static boolean handleConfirmPressed() {
		boolean handle = false;
		if ( showingOverlays.size() > 0 ) {
			handle = true;
			int index = showingOverlays.size() - 1;
			View view = showingOverlays.get(index);
			if (view instanceof MessageDialogView ) {
				// Press mainButton
				( (MessageDialogView)view ).mainButtonClicked();
			} else if ( view instanceof MandatoryDialogView ) {
				// Dismiss or exit dialog
				if (((MandatoryDialogView)view).isDismissable()) {
					((MandatoryDialogView)view).dismiss();
				} else {
					CallCenter.getGameActivity().exit();
				}		
			} else if ( view instanceof ConnectionErrorDialogView ) {
				// Press mainButton
				((ConnectionErrorDialogView)view).tryAgain();
			}
		}
		return handle;
	}
	
	public synchronized static void showOverlay(View overlay) {
		showOverlay(overlay, false);
	}
	
	/**
	 * An always-on-top overlay is recorded first and then shown by the service, at once if it is
	 * bound or from the connect callback if not. Any other overlay goes to currentActivity when
	 * that activity's simple class name is listed in AppConfig, and otherwise to the overlay's own
	 * context, which must be an Activity for the cast to work.
	 */
	public synchronized static void showOverlay(final View overlay, boolean alwaysOnTop) {
		if (alwaysOnTop) {
			showingOverlaysAlwaysOnTop.add(overlay);
			if (onTopService == null) {
				initOnTopService(new Runnable(){
					public void run() {
						onTopService.show(overlay);				
					}
				});
			} else {
				onTopService.show(overlay);
			}
		} else {
			Activity activity = (shouldGrabDialog(currentActivity)) ? currentActivity : (Activity)overlay.getContext();
			showOverlay(overlay, activity);
		}
	}

	/**
	 * Adds the overlay as a full-window child of the activity's content and pushes it as the new
	 * top of showingOverlays.
	 */
	public synchronized static void showOverlay(View overlay, Activity activity) {

		activity.getWindow().addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		showingOverlays.add(overlay);
	}

	@SuppressWarnings("unchecked")
	public synchronized static void hideOverlay(final View overlay) {
		if (showingOverlaysAlwaysOnTop.contains(overlay)) {
			showingOverlaysAlwaysOnTop.remove(overlay);
			if (onTopService == null) {
				initOnTopService(new Runnable(){
					public void run() {
						onTopService.hide(overlay);				
					}
				});
			} else {
				onTopService.hide(overlay);
			}
		} else {
			ViewParent parent = overlay.getParent();
			if (parent != null) {
				try {
					Class c = parent.getClass();
					Method m;
					m = c.getMethod("removeView", new Class[] {(Class) Class.forName("android.view.View")});
					m.invoke(parent, overlay);
				} catch (Exception e) {
					Log.d("Storm8", "can't remove view \"" + overlay.toString() + "\" from its parent", e);
				}
			}
			showingOverlays.remove(overlay);
		}
	}
	
	public static void setProcessing(boolean isProcessing) {
		if (isProcessing) {
			RootAppBase.showProcessing();
		} else {
			RootAppBase.hideProcessing();
		}
	}
	
	public static boolean showingOverlay() {
		return !showingOverlays.isEmpty();
	}
	
	/**
	 * Scans every tracked ordinary overlay, not just the top, so a ProcessingView under a dialog
	 * still counts. Always-on-top overlays are not searched.
	 */
	public static boolean showingOverlay(Class<? extends Object> clazz){
		
		for (Object o: showingOverlays) {
			if (clazz.isInstance(o)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made through it change the tracking
	 * state.
	 */
	public static List<View> getShowingOverlays() {
		return showingOverlays;
	}
	
	/**
	 * Matches only the simple class name. For a class a.b.MainActivity, splitting on dots gives
	 * [a, b, MainActivity], and MainActivity is looked up.
	 */
	private static boolean shouldGrabDialog(Activity activity) 
	{
		String[] tokens = activity.getClass().getName().split("\\.");
		String name = tokens[tokens.length - 1];
		return AppConfig.activitiesThatGrabDialogs.contains(name);
	}
	
	/**
	 * Hides every ordinary overlay and then re-adds each one to the new activity in its original
	 * order, which keeps the stack order. The copy is needed because hideOverlay removes from
	 * showingOverlays during the first loop. Always-on-top overlays are left alone.
	 */
	public synchronized static void changeOverlaysOwnerIfNeeded(Activity activity) {
		currentActivity = activity;
		if (shouldGrabDialog(activity)) {
			List<View> overlays = new ArrayList<View>(ViewUtil.showingOverlays);
			if (overlays != null && overlays.size() > 0) {
				for (View view : overlays) {
					ViewUtil.hideOverlay(view);
				}
				for (View view : overlays) {
					ViewUtil.showOverlay(view, activity);
				}
			}
		}
	}
	
	/**
	 * Alpha ranges from 0 to 255. ViewGroups pass it to every child without changing their own
	 * background. ImageViews get both image and background alpha, and other views get background
	 * alpha plus, for TextViews, the alpha byte of the text color.
	 */
	public static void setAlpha(final View v, final int alpha) 
	{
		if (v instanceof ImageView) {
			((ImageView)v).setAlpha(alpha);
			if (v.getBackground() != null)
			{
				v.getBackground().setAlpha(alpha);
			}
		} else if (v instanceof ViewGroup) {
			final int numOfChildren = ((ViewGroup)v).getChildCount(); 
			for (int i = 0; i < numOfChildren; i++) {
				final View child= ((ViewGroup)v).getChildAt(i);
				setAlpha(child, alpha);
			} 
		} else {
			if (v.getBackground() != null) v.getBackground().setAlpha(alpha);
			if (v instanceof TextView) {
				final TextView tv = (TextView) v;
				final int c = tv.getCurrentTextColor();
				// Replaces the top byte of the ARGB color: color 0xFF336699 with alpha 128 gives
				// 0x00336699 | 0x80000000 = 0x80336699.
				tv.setTextColor((c & 0x00FFFFFF) | (alpha << 24));
			}
		}
	}
	
	/**
	 * Sets the background alpha of an ImageView, then applies setAlpha to the whole view.
	 */
	static void setAlphaFeedback(final View v, int alpha) {
		if (v instanceof ImageView) {
			final Drawable b = v.getBackground();
			if (null != b) {
				b.setAlpha(alpha);
			}
		}
		
		setAlpha(v, alpha);
	}
	
	/*
	 * This will ensure that we play a tap sound for a view
	 * and also ensure that the view is cleared up even if the 
	 * touch up and touch down is detected on different views. 
	 */
	public static void addTouchFeedback(final View v) {
		// A null view is ignored.
		if ( v != null ) {
			v.setOnTouchListener( new View.OnTouchListener() {
				public boolean onTouch(View touchedView, MotionEvent event) {
					if ( event.getActionMasked() == MotionEvent.ACTION_DOWN ) {
						RootAppBase.instance().playTapSound();
						// Dims to 128 of 255 on press. A new non-daemon Timer per press restores
						// 255 on the UI thread after 2000 ms, even if no up or cancel event
						// reaches this view.
						setAlphaFeedback(v, 128);
						Timer saveTimer = new Timer( false );
						saveTimer.schedule( new TimerTask() {
							public void run() {
								RootAppBase.runOnUiThread( new Runnable() {
									public void run() {
										setAlphaFeedback(v, 255);
									}
								});
							}
						}, 2000);
						
					} else if ( event.getActionMasked() == MotionEvent.ACTION_UP ||
								event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
						setAlphaFeedback(v, 255);
					}
					// Returning false leaves the event unconsumed, so the view's normal click
					// handling still runs.
					return false;
				}
			});
		}
	}
	
	/**
	 * Ordinary overlays are hidden first, then the always-on-top ones.
	 */
	public synchronized static void hideAllOverlays() {
		int i;
		// Iterate over copies, since hideOverlay removes from the lists
		List<View> overlays = new ArrayList<View>(showingOverlays);
		for ( i=0; i < overlays.size(); i++ ) {
			View view = overlays.get(i);
			hideOverlay( view );
		}
		List<View> overlaysOnTop = new ArrayList<View>(showingOverlaysAlwaysOnTop);
		for ( i=0; i < overlaysOnTop.size(); i++ ) {
			View view = overlaysOnTop.get(i);
			hideOverlay( view );
		}
	}
}
