package com.belratix.base.util;

import android.util.Log;

public class StormUtil {
	/** Logs the message with the caller's stack when the condition does not hold. */
	public static void S8Assert(boolean condition, String message) {
		if (!condition) {
			Log.e("Storm8", message, new AssertionError(message));
		}
	}
}
