package com.belratix.app;

import java.util.Arrays;
import java.util.List;

/** Build settings of the restaurant game. */
public class AppConfig {
	public static final boolean ENABLE_IAP = true;
	/** Which store sells the gems: "google" or "amazon...". */
	public static final String MARKET_SOURCE = "google";
	public static final boolean RESOURCE_HELPER_LOGGING = false;
	/** Pages that take over the dialogs on screen when they come to the front. */
	public static final List<String> activitiesThatGrabDialogs = Arrays.asList("GameActivity");
	/** The game server; the stand-in server listens here by default. */
	public static final String BASE_HOST = "http://127.0.0.1:8765/";
}
