/*
 * Keeps one process-wide key-value store of flags, strings and shared objects, keyed by the string
 * constants declared here. Callers reach it through instance(), which creates the store on first
 * use. turnOn and turnOff store Boolean flags that boolValue reads back, while setValue and
 * getValue hold any object, such as the app base that notices look up. Typed reads go through
 * StormHashMap, whose getters decide what a missing key returns.
 */
package com.belratix.base;

public class ConfigManager {
	public static final String C_SECURE_S8CACHE = "SECURE_S8CACHE";
	public static final String C_SECURE_S8CACHE_SALT = "SECURE_S8CACHE_SALT";
	public static final String C_MODE_LOGGING = "MODE_LOGGING";
	public static final String C_STARTUP_LOGGING = "STARTUP_LOGGING";
	public static final String C_IMAGE_CACHE_LOGGING = "IMAGE_CACHE_LOGGING";
	public static final String C_INPUT_LOGGING = "INPUT_LOGGING";
	public static final String C_TUTORIAL_LOGGING = "TUTORIAL_LOGGING";
	public static final String C_API_LOGGING = "API_LOGGING";
	public static final String C_API_USE_MAIN_THREAD = "API_USE_MAIN_THREAD";
	public static final String C_SHOW_FPS = "SHOW_FPS";
	public static final String C_POINTS = "POINTS";
	public static final String C_PREMIUM = "PREMIUM";
	public static final String C_LOCAL_PARTICLE_SCHEMES = "LOCAL_PARTICLE_SCHEMES";
	public static final String C_FARM_STORY = "FARM_STORY";
	public static final String C_FASHION_STORY = "FASHION_STORY";
	public static final String C_KNIGHT_WARS = "KNIGHT_WARS";
	public static final String C_RESTAURANT_STORY = "RESTAURANT_STORY";
	public static final String C_CITY_STORY = "CITY_STORY";
	public static final String C_NIGHTCLUB_STORY = "NIGHTCLUB_STORY";
	public static final String C_BAKERY_STORY = "BAKERY_STORY";
	public static final String C_ENV_PROD = "ENV_PROD";
	/**
	 * Unlike its neighbours, the stored key keeps the C_ prefix, so callers must use this constant
	 * rather than typing the bare name.
	 */
	public static final String C_ENV_LOCAL = "C_ENV_LOCAL";
	public static final String C_ENV_QA = "ENV_QA";
	public static final String C_ENV_PROD_TEST = "ENV_PROD_TEST";
	public static final String C_ENV_DOLPHIN = "ENV_DOLPHIN";
	public static final String C_ENV_CASUAL = "ENV_CASUAL";
	/**
	 * These keys hold objects rather than flags; DisplayNotice reads C_APP_BASE and casts it to
	 * RootAppBase, so whatever is stored under that key must be of that type.
	 */
	public static final String C_GAME_CONTEXT = "GameContext";
	public static final String C_CAMERA_VIEW = "CameraView";
	public static final String C_ITEM_MOVE_VIEW = "ItemMoveView";
	public static final String C_GAME_CONTROLLER = "GameController";
	public static final String C_STORM_API = "StormApi";
	public static final String C_APP_BASE = "AppBase";
	public static final String C_ZOOM_MESSAGE_SEEN = "ZOOM_MESSAGE_SEEN";
	public static final String C_PLIST = "USE_PLIST";
	public static final String C_DIALOG_MANAGER = "DialogManager";
	public static final String C_CUSTOM_FONT_HELPER = "CustomFontHelper";
	public static final String C_SCALING_FACTOR = "SCALING_FACTOR";
	public static final String C_CASUAL_LOGIN_REQUIRED = "CASUAL_LOGIN_REQUIRED";
	public static final String C_CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH = "CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH";
	public static final String C_CASUAL_NO_DEFAULT_BACKGROUND_MUSIC = "CASUAL_NO_DEFAULT_BACKGROUND_MUSIC";
	public static final String IS_HIGH_END_DEVICE = "IS_HIGH_END_DEVICE";
	public static final String C_CASH_REDEMPTION_SCHEDULE = "CASH_REDEMPTION_SCHEDULE";
	public static final String C_DISABLE_AVATAR_STATUS = "DISABLE_AVATAR_STATUS";
	public static final String C_ARTIST_BUILD = "ARTIST_BUILD";
	public static final String C_CUSTOM_FONTS = "CUSTOM_FONTS";
	public static final String C_BASE_HOST = "BASE_HOST";
	public static final String C_CLIENT_CONTENT_CDN_VERSION = "CLIENT_CONTENT_CDN_VERSION";
	public static final String C_CLIENT_VERSION = "CLIENT_VERSION";
	public static final String C_QUEST_LOGGING = "QUEST_LOGGING";
	public static final String C_MARKET_TAB_SWITCH = "MARKET_TAB_SWITCH";
	public static final String C_USE_BLOCK_EXPANSION = "USE_BLOCK_EXPANSION";
	public static final String C_FAKE_DELAY = "FAKE_DELAY";
	public static final String C_NEW_ITEM_MOVE_MODE = "NEW_ITEM_MOVE_MODE";
	public static final String C_SHOW_EXTRA_SETTINGS = "SHOW_EXTRA_SETTINGS";
	public static final String C_OFFLINE_CACHE = "OFFLINE_CACHE";
	public static final String C_SOUNDS_LOADED = "SOUNDS_LOADED";
	public static final String C_TEXTURE_LOGGING = "TEXTURE_LOGGING";
	public static final String C_OPENGL_GC = "OPENGL_GC";
	public static final String C_OPENGL_GC_LOGGING = "OPENGL_GC_LOGGING";
	/**
	 * This key is mixed case, unlike the upper-case flag keys above, and lookups match it only
	 * when the case is exact.
	 */
	public static final String C_ON_BOARD_BLOCK_EXPANSION = "OnBoardBlockExpansion";

	private static ConfigManager configManager = null;
	
	/**
	 * Assigned in instance() right after construction, and every accessor below reads or writes
	 * it.
	 */
	private StormHashMap configByKey;
	
	/**
	 * The first call creates the single instance with an empty map; every later call returns that
	 * same object, so all callers share one store.
	 */
	public static ConfigManager instance() {
		if (configManager == null) {
			configManager = new ConfigManager();
			configManager.configByKey = new StormHashMap();
		}
		return configManager;
	}

	/**
	 * Delegates to StormHashMap.getBoolean, so a key set with turnOn reads back as true and one
	 * set with turnOff reads back as false.
	 */
	public boolean boolValue(String key) {
		return configByKey.getBoolean(key);
	}
	
	/**
	 * Stores a Boolean object, which boolValue can read back; calling it again just overwrites the
	 * earlier value.
	 */
	public void turnOn(String key) {
		configByKey.put(key, new Boolean(true));
	}
	
	public void turnOff(String key) {
		configByKey.put(key, new Boolean(false));
	}
	
	public String stringValue(String key) {
		return configByKey.getString(key);
	}
	
	/**
	 * Replaces any value already stored under the key; used for entries that are not flags, such
	 * as the shared controller objects.
	 */
	public void setValue(String key, Object value) {
		configByKey.put(key, value);
	}
	
	/**
	 * Returns the raw object, so the caller must cast it to the type that was stored.
	 */
	public Object getValue(String key) {
		return configByKey.get(key);
	}
}
