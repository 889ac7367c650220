/*
 * Sets the delay before each queued action runs, overriding the base queue's timing; a single
 * shared queue is created lazily by instance() and reused.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.helpers.ActionQueueBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;

public class ActionQueue extends ActionQueueBase
{	
	/*
	 ********************************************************************************
	 **  Singleton 
	 ********************************************************************************
	 */
	private static ActionQueue instance = null;	// the singleton instance
	
	public static ActionQueue instance()
	{
		if (instance == null)
			instance = new ActionQueue();
		return instance;
	}
	
	/*
	 ********************************************************************************
	 **  ActionQueueBase overrides
	 ********************************************************************************
	 */
   @Override
   public float timeForWrapperCore(ActionWrapper wrapper)
   {
       // Any action not matched below keeps this default delay of 0.8 seconds.
       float timeUntilActionExecuted = 0.8f; // seconds between actions
       switch(wrapper.action)
       {
       case GameMode.GameActionHarvest:
       {
    	   Item item = Item.loadById(wrapper.itemId);
    	   // Harvesting an item of category 10 waits longer, 1.5 seconds; other harvests keep 0.8.
    	   if(item.category == 10)
    		   timeUntilActionExecuted = 1.5f;
    	   break;
       }
       // Put-in-world and storage fall through to the sell case, so all three run with no delay.
       case GameMode.GameActionPutInWorld:
       case GameMode.GameActionStorage:
            timeUntilActionExecuted = 0.f;
       case GameMode.GameActionSell:
            timeUntilActionExecuted = 0.0f;
       }
       
       return timeUntilActionExecuted;
   }
}
