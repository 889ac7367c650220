/*
 * Stand-in for the push-messaging client (a device and server service that can't be had here). No push message
 * arrives here, so being told that the game comes to the foreground or leaves it changes nothing.
 */
package com.google.android.c2dm;

import android.content.Context;

public class C2DMBaseReceiver {

	public static void gameStarted(Context context) {
	}

	public static void gameStopped(Context context) {
	}
}
