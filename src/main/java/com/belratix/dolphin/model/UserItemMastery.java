/*
 * Holds one user's mastery record for an item: its level and its progress. Two static helpers read
 * the shared GameContext maps, both keyed by String.valueOf(itemId). incomeMultiplier combines the
 * user's level with the item's list of ItemMastery levels to turn a reward percent into a
 * multiplier on income. readUserMasteryLevel turns the same data into a level and a progress
 * fraction from 0 to 1.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.GameContext;

import java.util.ArrayList;
import java.util.HashMap;

public class UserItemMastery {
	
	public int itemId = 0;
	public int masteryLevel = 0;
	public int masteryProgress = 0;
	
	public UserItemMastery(){
		
	}
	
	public UserItemMastery(int itemId, int masteryLevel, int masteryProgress)
	{
		this.itemId = itemId;
		this.masteryLevel = masteryLevel;
		this.masteryProgress = masteryProgress;
	}
    
    /**
     * provides a multiplier to be applied to income on an item based on its mastery level
     */
    public static float incomeMultiplier(int itemId){
    	// Stays 1.0 when there is no mastery map or no record for this item.
    	float ret = 1.0f;
    	if(GameContext.instance().userItemMastery != null)
    	{
    		UserItemMastery userMastery = 
    				GameContext.instance().userItemMastery.get(String.valueOf(itemId));
    		if(userMastery != null)
    		{
    			int masteryLevel = userMastery.masteryLevel;
    			// The user's level is shifted down by one and clamped to 0..3 before it indexes
    			// the level list. Level 1 reads entry 0, level 0 also reads entry 0, and level 5
    			// becomes 4 and then 3.
    			masteryLevel -= 1;
    			masteryLevel = Math.max(masteryLevel, 0);
    			masteryLevel = Math.min(masteryLevel, 3);
    			ItemMastery masteryInfo = 
    					(GameContext.instance().itemMastery.get(String.valueOf(itemId))).get(masteryLevel);
    			if(masteryInfo != null){
    				// A rewardRecurringPercent of 25 gives 1.0 + 25 / 100 = 1.25.
    				ret += ((float)(masteryInfo).rewardRecurringPercent) / 100.0f;
    			}
    			else
    			{
    				Log.d("Storm8","How can there be no ItemMastery for item ID \"" + itemId + "\" of level \"" + masteryLevel + "\"??");
    			}
    		}
    	}
    	return ret;
    }
    
    public static UserItemMastery.MasteryLevelResult readUserMasteryLevel(int itemId){
        GameContext gameContext = GameContext.instance();
        // Creates an empty map on first use so that the lookup below can run.
        if(gameContext.userItemMastery == null)
        {
        	gameContext.userItemMastery = new HashMap<String, UserItemMastery>();
        }
        // Stays null when the item has no mastery levels defined, so callers must handle a null
        // result.
        UserItemMastery.MasteryLevelResult ret = null;
        HashMap<String, UserItemMastery> userItemMasteries = gameContext.userItemMastery;
        HashMap<String, ArrayList<ItemMastery>> itemMasteries = gameContext.itemMastery;
        if(itemMasteries != null)
        {
            String itemIdStr = String.valueOf(itemId);
            ArrayList<ItemMastery> itemMasteryLevels = (ArrayList) itemMasteries.get(itemIdStr);
            if(itemMasteryLevels != null)
            {
                int masteryLevel = 0;
                float masteryProgress = 0.0f;
                UserItemMastery usersUserItemMastery = userItemMasteries.get(itemIdStr);
                if(usersUserItemMastery != null)
                {
                    int usersMasteryLevelIndex = usersUserItemMastery.masteryLevel;
                    // Any stored level above 3 is reported as level 4 with full progress.
                    if(usersMasteryLevelIndex > 3)
                    {
                        masteryLevel = 4;
                        masteryProgress = 1.0f;
                    }
                    else
                    {
                        masteryLevel = usersMasteryLevelIndex;
                        ItemMastery subItemMasteryObject = null;
                        // Progress is measured against the threshold of the entry at the user's
                        // own level, without the minus one used in incomeMultiplier. It stays 0
                        // when that index is past the end of the list.
                        if(usersUserItemMastery.masteryLevel < itemMasteryLevels.size())
                        {
                            subItemMasteryObject = itemMasteryLevels.get(usersUserItemMastery.masteryLevel);
                        }
                        if(subItemMasteryObject != null)
                        {
                            masteryProgress = 0.0f;
                            // Negative progress counts as 0, and a threshold below 1 counts as 1.
                            // A progress of 50 against a threshold of 200 gives 0.25, and the
                            // result is capped at 1.0.
                            int progress = Math.max(usersUserItemMastery.masteryProgress, 0);
                            masteryProgress += progress;
                            masteryProgress /= Math.max(subItemMasteryObject.masteryThreshold, 1);
                            masteryProgress = Math.min(masteryProgress, 1.0f);
                        }
                    }
                }
                ret = new UserItemMastery.MasteryLevelResult();
                ret.level = masteryLevel;
                ret.progress = masteryProgress;
            }
        }
        return ret;	
    }
	
    public static class MasteryLevelResult {
        public int level;
        public float progress;
    }

	
}
