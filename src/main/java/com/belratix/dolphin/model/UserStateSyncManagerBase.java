/*
 * Applies a user-state checkpoint to the shared GameContext and then shows the messages it carries
 * as dialogs. processUserStateCheckpoint is the entry point. It passes the "userStateChanges"
 * dictionary to applyCheckpoint, which adds each delta in place to UserInfo fields and to stored
 * item counts.
 */
package com.belratix.dolphin.model;

import android.content.Context;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserStateSyncManagerBase {

    public void processUserStateCheckpoint(StormHashMap userStateCheckpoint)
    {
        // An empty checkpoint applies nothing and shows no dialogs.
        if (userStateCheckpoint.size() != 0)
        {
            GameContext gameContext = GameContext.instance();
            gameContext.changeEvents.size();
            StormHashMap userStateChanges = userStateCheckpoint.getDictionary("userStateChanges");
            applyCheckpoint(userStateChanges);
            ArrayList<StormHashMap> messages = (ArrayList)userStateCheckpoint.getArray("messages");
            // Shows one dialog per message entry, in list order, each built with the game
            // activity's context.
            Iterator iterator = messages.iterator();
            do{
            	if(!iterator.hasNext())
                    break;
            	StormHashMap dialogJson = (StormHashMap) iterator.next();
            	Context context = CallCenter.getGameActivity().getContext();
                DialogManager.instance().showDialog(context, dialogJson);
           }while(true);
        }
    }

    public void applyCheckpoint(StormHashMap userStateChanges)
    {
        GameContext gameContext = GameContext.instance();
        UserInfo userInfo = gameContext.userInfo;
        HashMap<String, UserItem> storedItems = gameContext.storedItems;
        
        int tempInt = userStateChanges.getInt("favorPoint");
        userInfo.favorAmount += tempInt;
        tempInt = userStateChanges.getInt("cash");
        // A cash loss may not take cash below the bankProtection amount. With cash 1000,
        // protection 300 and a delta of -900, the result 100 would fall under 300, so the delta
        // becomes -(1000 - 300) = -700 and cash ends at 300. If cash is already below protection,
        // the loss is dropped entirely.
        if(tempInt < 0)
        {
            int bankProtection = userInfo.bankProtection();
            if(userInfo.cash < bankProtection)
                tempInt = 0;
            else
            if(userInfo.cash + tempInt < bankProtection)
                tempInt = (int)(-1L * (userInfo.cash - bankProtection));
        }
        userInfo.cash += tempInt;
        tempInt = userStateChanges.getInt("groupSize");
        userInfo.groupSize += tempInt;
        tempInt = userStateChanges.getInt("exp");
        userInfo.experience += tempInt;
        StormHashMap userItemDelta = userStateChanges.getDictionary("userItem");
        String itemId;
        for(Iterator iterator = userItemDelta.keySet().iterator(); iterator.hasNext();)
        {
            itemId = (String)iterator.next();
            int change = userItemDelta.getInt(itemId);
            UserItem itemDelta = storedItems.get(itemId);
            // A decrease for an item the user lacks, or holds zero of, is skipped, so a new entry
            // never starts out negative.
            if((itemDelta == null || itemDelta.count == 0) && change < 0)
            	continue;
            if(itemDelta == null)
            {
                // The map key is parsed as the item id, and the first change becomes the starting
                // count.
                itemDelta = new UserItem();
                itemDelta.itemId = Integer.valueOf(itemId);
                itemDelta.count = change;
                storedItems.put(itemId, itemDelta);
            }
            else
            {
                itemDelta.count += change;
                // A decrease larger than the held count floors the count at 0 rather than going
                // negative.
                itemDelta.count = Math.max(itemDelta.count, 0);
            }
        }

    }

}
