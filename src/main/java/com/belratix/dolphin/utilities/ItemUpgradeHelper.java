/*
 * Builds and queries upgrade chains over the game's item catalog, where an item that names a
 * requirement item is the next upgrade of that item. buildUpgradeMap must run after GameContext
 * items are loaded and before the queries, which otherwise find nothing. It fills two maps on the
 * shared instance: one from a predecessor id to its successor, and one from each upgraded item to
 * its chain's base item and its step number.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ItemUpgradeHelper  
{
   private static ItemUpgradeHelper instance;
   /**
    * Key is the requirement (predecessor) item id; value is the item that upgrades it.
    */
   public HashMap<Integer, Item> upgradeMap = new HashMap<Integer, Item>();
   /**
    * Key is an upgraded item's unrotated id; base items are never keys here.
    */
   public HashMap<Integer, ItemUpgradeHelperInfo> itemToBaseMap = new HashMap<Integer, ItemUpgradeHelperInfo>();
   
   public static ItemUpgradeHelper instance()
   {
      if (instance == null)
      {
         instance = new ItemUpgradeHelper();
      }
      return instance;
   }
   
   public void clear()
   {
      if (upgradeMap != null) 
      {
         upgradeMap.clear();
      }
      
      if (itemToBaseMap != null)
      {
         itemToBaseMap.clear();
      }
   }
   
   public Item upgradedItem(int itemId)
   {
      return upgradeMap != null && upgradeMap.containsKey(itemId) ? upgradeMap.get(itemId) : null;
   }
   
   public Item upgradeItem(int itemId)
   {
      return upgradeMap != null && upgradeMap.containsKey(new Integer(itemId)) ? upgradeMap.get(new Integer(itemId)) : null;
   }
   
   public Item baseItem(int itemId)
   {
      return itemToBaseMap != null && itemToBaseMap.containsKey(new Integer(itemId)) ? 
             itemToBaseMap.get(new Integer(itemId)).baseItem : null;
   }
   
   /**
    * Returns 0 for a base item or an unknown id, so itemLevel gives 1 for those.
    */
   public int baseItemLevel(int itemId)
   {
      int upgradeLevel = 0;
      if (itemToBaseMap != null && itemToBaseMap.containsKey(new Integer(itemId))) 
      {
         upgradeLevel = itemToBaseMap.get(new Integer(itemId)).level;
      }
      return upgradeLevel;
   }
   
   public int itemLevel(int itemId)
   {
      return baseItemLevel(itemId) + 1;
   }
   
   public void buildUpgradeMap()
   {
      clear();
      Collection<Item> values = GameContext.instance().items.values();
      
      ArrayList<Item> baseitems = new ArrayList<Item>();
      for (Item item : values)
      {
         // All predecessor items must have requirement item id to form a chain
         // The chain goes from the predecessor to the successor
         if (item.id == item.getUnrotatedItemId() && !item.isContract())
         {
            // Only unrotated, non-contract items are considered; a positive requirement id links
            // the item into a chain, and anything else starts one.
            if (item.requirementItemId > 0)
            {
               // If two items name the same requirement, the one seen later in iteration order
               // replaces the earlier one.
               upgradeMap.put(item.requirementItemId, item);
            }
            else
            {
               // this is the base item
               baseitems.add(item);
            }
         }
      }

      // map every upgrade in the chain of each base item back to its base item
      for (Item baseItem : baseitems)
      {
         int id = baseItem.getUnrotatedItemId();
         // The walk follows successors from the base, numbering them from 1: with base 10, item 20
         // requiring 10 and item 30 requiring 20, item 20 gets level 1 and item 30 gets level 2,
         // so itemLevel(30) is 3.
         int level = 1;
         while (upgradeMap.containsKey(new Integer(id)))
         {
            Item upgradedItem = upgradeMap.get(new Integer(id));
            id = upgradedItem.getUnrotatedItemId();
            ItemUpgradeHelperInfo info = new ItemUpgradeHelperInfo();
            info.baseItem = baseItem;
            info.level = level++;
            itemToBaseMap.put(id, info);
         }
      }
   }
}
