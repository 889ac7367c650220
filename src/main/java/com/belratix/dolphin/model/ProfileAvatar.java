/*
 * Wraps a player's avatar as a JSON object that maps slot keys to item ids stored as strings, plus
 * a gender entry. Slots are changed with setItem. Slots holding priced items that are not in
 * storage can be reverted to the avatar saved in user info. updateUserInfoAvatar pushes the result
 * to the profile screen and reports each changed item to the quest manager. equals compares only
 * the known slot and gender keys, which is how an edit is detected against the saved avatar.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.S8Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAvatar {
	static public final String AVATAR_JSON_LEFT_ACCESSORY = "leftAccessory";
	static public final String AVATAR_JSON_RIGHT_ACCESSORY = "rightAccessory";	
	static public final String AVATAR_JSON_UPPER_ACCESSORY = "upperAccessory";
	static public final String AVATAR_JSON_FACE_ACCESSORY = "faceAccessory";	
	static public final String AVATAR_JSON_GENDER = "gender";
	static public final String AVATAR_JSON_HAIR = "hair";
	static public final String AVATAR_JSON_EYES = "eyes";
	static public final String AVATAR_JSON_MOUTH = "mouth";
	static public final String AVATAR_JSON_BODY = "body";
	static public final String AVATAR_JSON_SHOES = "shoes";
	static public final String AVATAR_JSON_BOTTOM = "bottom";
	static public final String AVATAR_JSON_TOP = "top";	
	/**
	 * Key groups compared by equals; gender is listed apart because it holds no item id.
	 */
	static private final String[] nonLocations = {AVATAR_JSON_GENDER};
	static private final String[] bodyLocations = {AVATAR_JSON_HAIR, AVATAR_JSON_EYES, AVATAR_JSON_MOUTH, AVATAR_JSON_BODY};
	static private final String[] clothingLocations = {AVATAR_JSON_SHOES, AVATAR_JSON_BOTTOM, AVATAR_JSON_TOP, AVATAR_JSON_LEFT_ACCESSORY, AVATAR_JSON_RIGHT_ACCESSORY, AVATAR_JSON_UPPER_ACCESSORY, AVATAR_JSON_FACE_ACCESSORY};
	static {
		Arrays.sort(bodyLocations);
		Arrays.sort(clothingLocations);
	}
	private JSONObject jsonData;
	/**
	 * Null or empty input takes the app's default avatar; unparseable JSON is logged and replaced
	 * by an empty object, so jsonData is never null afterwards.
	 */
	private ProfileAvatar(String jsonString) {
		if (jsonString == null || jsonString.length() == 0) {
			GameContext gcontext = GameContext.instance();
			jsonString = gcontext.appConstants.defaultAvatar;
		}

		if (jsonString != null) {
			try {
				jsonData = new JSONObject(jsonString);
			} catch (JSONException e) {
				Log.e("Storm8", "ProfileAvatar: avatar json string is in invalid format - " + jsonString);
			}
		}

		if (jsonData == null) {
			jsonData = new JSONObject();
		}

	}

	static public ProfileAvatar profileAvatarFromJson(String jsonString) {
		return new ProfileAvatar(jsonString);
	}

	public String JSONFragment() {
		return jsonData.toString();
	}

	public boolean isWearingItem(Item item) {
		boolean result = false;
		String itemIdStr = String.valueOf(item.id);

		Iterator<?> i = jsonData.keys();
		while (i.hasNext()) {
			String key = i.next().toString();
			// Every key's value is compared, gender included, so true means some entry holds this
			// item's id.
			if (itemIdStr.equals(jsonData.optString(key))) {
				result = true;
				break;
			}
		}

		return result;
	}

	public Item itemForKey(String avatarJsonKey) {
		// A missing key reads as 0, which is passed on to Item.loadById.
		int itemId = jsonData.optInt(avatarJsonKey);
		return Item.loadById(itemId);
	}

	public boolean setItem(String avatarJsonKey, Item item) {
		// Clearing a mandatory slot is refused with false, and other null items remove the slot.
		// After a put, true is returned even if the put threw.
		if (item == null) {
			GameContext gcontext = GameContext.instance();
			List<String> mandatoryAvatarItemLocations = gcontext.appConstants.mandatoryAvatarItemLocations;

			// if avatarJsonKey is a mandatory avatar and is being set to empty, do not allow it
			if (mandatoryAvatarItemLocations != null && mandatoryAvatarItemLocations.contains(avatarJsonKey)) {
				return false;
			} else {
				jsonData.remove(avatarJsonKey);
			}
		} else {
			try {
				jsonData.put(avatarJsonKey, String.valueOf(item.id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public String gender() {
		// A missing gender reads as female.
		String gender = jsonData.optString(AVATAR_JSON_GENDER, null);
		if (gender == null) {
			gender = "female";
		}
		return gender;
	}

	public void setGender(String newGender) {
		try {
			jsonData.put(AVATAR_JSON_GENDER, newGender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Item> unpurchasedItems() {
		ArrayList<Item> unpurchasedItems = new ArrayList<Item>();
		BoardManager boardManager = BoardManager.instance();
		
		Iterator<?> i = jsonData.keys();
		while (i.hasNext()) {
			String key = i.next().toString();
			// Non-numeric values such as gender read as id 0. An item counts as unpurchased only
			// with none in storage and a positive gold or favor cost.
			int itemId = jsonData.optInt(key);
			if (boardManager.numberOfItemsInStorage(itemId) == 0) {
				Item item = Item.loadById(itemId);
				if (item != null && (item.cost > 0 || item.favorCost > 0)) {
					unpurchasedItems.add(item);
				} 
			}
		}
		
		return unpurchasedItems;
	}
	
	public void undoUnpurchasedItems() {
		GameContext gcontext = GameContext.instance();
		// Reverts against the avatar saved in user info.
		ProfileAvatar oldAvatar = profileAvatarFromJson(gcontext.userInfo.avatar);
		
		JSONObject currentJson;
		try {
			// Iterates over a copy because setItem may remove keys from jsonData during the loop.
			currentJson = new JSONObject(jsonData.toString());
		} catch (JSONException e) {
			Log.e("Storm8", "ProfileAvatar: avatar json string is in invalid format - [" + jsonData.toString() + "]", e);
			return;
		}
		
		BoardManager boardManager = BoardManager.instance();
		
		Iterator<?> i = currentJson.keys();
		while (i.hasNext()) {
			String key = i.next().toString();
			int itemId = currentJson.optInt(key);
			if (boardManager.numberOfItemsInStorage(itemId) == 0) {
				Item item = Item.loadById(itemId);
				if (item != null && (item.cost > 0 || item.favorCost > 0)) {
					// Restores the saved item for this slot; if the saved avatar lacks the slot,
					// setItem receives whatever Item.loadById(0) returns.
					setItem(key, oldAvatar.itemForKey(key));
				} 
			}
		}
	}
	
	public void updateUserInfoAvatar() {
		ArrayList<Item> questItems = new ArrayList<Item>();
		GameContext gcontext = GameContext.instance();
		UserInfo userInfo = gcontext.userInfo;
		
		ProfileAvatar oldAvatar = profileAvatarFromJson(userInfo.avatar);
		if (!this.equals(oldAvatar)) {
			// Only keys present in the new avatar are scanned, so slots it dropped are not
			// reported.
			Iterator<?> i = jsonData.keys();
			while (i.hasNext()) {
				String key = i.next().toString();
				int oldItemId = oldAvatar.jsonData.optInt(key);
				int newItemId = jsonData.optInt(key);
				if (oldItemId != newItemId) {
					questItems.add(Item.loadById(newItemId));
				}
			}
			
			S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
			// The cast assumes the current activity is an S8Activity and throws otherwise.
			ProfileActivity.setAvatar(currentActivity, JSONFragment());
			
			Iterator<Item> j = questItems.iterator();
			while (j.hasNext()) {
				Item item = j.next();
				// Quest notifications follow the profile update, one for each changed slot.
				QuestManager.instance().changeAvatarItem(item);
			}
		}
	}

	public boolean equals(Object object) {
		boolean result = false;

		if (object instanceof ProfileAvatar) {
			ProfileAvatar other = (ProfileAvatar)object;
			String[][] keySets = {nonLocations, bodyLocations, clothingLocations};

			for(String[] keySet : keySets) {
				for(String key : keySet) {
					// optString yields an empty string for a missing key, so two avatars that both
					// lack a slot match. The result is true only if every listed key matches.
					if (!jsonData.optString(key).equals(other.jsonData.optString(key))) {
						return false;
					} else {
						result = true;
					}
				}
			}
		}

		return result;
	}
}
