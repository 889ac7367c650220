package com.belratix.base.controllers;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belratix.app.controllers.GameController;
import com.belratix.base.RootAppBase;

/**
 * Turns screen and unlock broadcasts into game pause and resume calls; broadcasts arriving before
 * the app has loaded are dropped, not queued.
 */
public class DeviceStateBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// only handle these events once the app has finished loading
		if (RootAppBase.hasLoaded)
		{
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				// device has been put to sleep, pause the game
				GameController.instance().screenOff();
			}
			else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			{
				// device has been turned on, check if we can resume now
				KeyguardManager km = (KeyguardManager) RootAppBase.instance().getSystemService(Context.KEYGUARD_SERVICE);
	            // While the lock screen is up, turning the screen on does not resume; the unlock
	            // broadcast resumes instead.
	            if (!km.inKeyguardRestrictedInputMode())
	            {
	            	GameController.instance().screenOn();
	            }
			}
			else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))  // If the device is locked, we will get notified via this later
			{
				GameController.instance().screenOn();
			}
		}
	}
	
}
