/*
 * Stand-in for the push-messaging client (a device and server service that can't be had here).
 * It only keeps whether the game is in the foreground, which is all the game tells it.
 */
package com.google.android.c2dm;

import android.content.Context;

public class C2DMBaseReceiver {
	private static boolean gameRunning;

	public static void gameStarted(Context context) {
		gameRunning = true;
	}

	public static void gameStopped(Context context) {
		gameRunning = false;
	}
}
