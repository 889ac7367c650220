/*
 * Describes another game app that can be listed for the player, with a check of whether its launch
 * intent is a main-action intent.
 */
package com.belratix.dolphin.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.belratix.base.activity.CallCenter;

public class GameAppDescription {
    public String name;
    public String appleId;
    public String appLaunchUrl;
    public String iconImagePath;
    public boolean installed;
    public int notification;
    
    public boolean launchable(Context context) throws ActivityNotFoundException {
        // The constant is on the left of equals, so an intent whose action is null gives false
        // instead of throwing.
        return Intent.ACTION_MAIN.equals((CallCenter.getGameAppIntent(context, appLaunchUrl)).getAction()); 
    }
}
