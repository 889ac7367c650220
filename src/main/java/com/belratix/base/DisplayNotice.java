/*
 * Base notice holding an icon, an action and a required screen; it decides whether the notice may
 * show now and which images it needs.
 */
package com.belratix.base;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;

import java.util.ArrayList;

public class DisplayNotice extends ModelObject {
	public String icon;
	public String action;
	public boolean showingNotice;
	protected String requiredVC;

	public String requiredVC() {
		// A null or empty value falls back to GameActivity, which is compared with the simple
		// class name of the current activity.
		return requiredVC == null || requiredVC.length() == 0 ? "GameActivity" : requiredVC;
	}
	
	public boolean readyToShow() {
		boolean cantShow = false;

		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
		
		// If the current view is the required view
		if (appBase.currentActivity().getClass().getSimpleName().equals(requiredVC())) {
			
			// Fetched only when the current screen matches; on any other screen the notice is
			// hidden without checking game state.
			GameActivity gameActivity = CallCenter.getGameActivity();
			
			// Not while moving/editing, fighting or showing the processing view
			if (gameActivity.inMovingEditingMode() || gameActivity.isFightInProgress() || ViewUtil.isProcessingShowing()) {
				cantShow = true;
			}
		} else {
			cantShow = true;
		}
		
		return !cantShow;
	}
	
	/**
	 * Returns a new list each call, so subclasses append their own images to it; an empty icon
	 * adds nothing.
	 */
	public ArrayList<String> allImages() {
		ArrayList<String> result = new ArrayList<String>();
		
		if (icon != null && icon.length() > 0) {
			result.add(icon);
		}
		
		return result;
	}
}
