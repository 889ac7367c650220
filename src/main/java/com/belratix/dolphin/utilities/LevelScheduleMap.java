/*
 * Finds, for a player level, the value from a level-keyed schedule that is in effect and the next
 * level at which that value changes, caching the answer for the last level asked. Map keys are
 * level numbers stored as strings. The cache checks only the level, so passing a different map
 * with the same level returns the earlier result.
 */
package com.belratix.dolphin.utilities;

import com.belratix.base.StormHashMap;

public class LevelScheduleMap 
{ 
    public static final int kInvalidLevel = 999999;
    
    public LevelScheduleMap()
    {
        cachedLevel = kInvalidLevel;
    }
    
    public int maxForLevel(int level, StormHashMap maxMap)
    {
        if (level == this.cachedLevel) {
           return maxValue;
        } else {
            updateMaxForLevel(level, maxMap);
            return maxValue;
        }
    }

    public int nextIncreaseLevel(int level, StormHashMap maxMap)
    {
        if (level == this.cachedLevel) {
            return nextIncreaseLevel;
        } else {
            updateMaxForLevel(level, maxMap);
            return nextIncreaseLevel;
        }
    }
    
    public void updateMaxForLevel(int level, StormHashMap maxMap)
    {
        // With keys "1", "5" and "10" and level 7, the loop picks 5 as the nearest key at or below
        // 7 and 10 as the nearest key above it.
        int nearestSmallestKey = 0;              // suppose the min level is 1
        int nearestBiggestKey = kInvalidLevel;  // suppose the max level is not that high
        
        if (maxMap != null) {
           for (String key1 : maxMap.keySet())
           {
               int key = Integer.parseInt(key1);
               if (key > nearestSmallestKey && key <= level)
               {
                   nearestSmallestKey = key;
               }
               else if (key > level && key < nearestBiggestKey)
               {
                   nearestBiggestKey = key;
               }
           }
       
           // If no key is at or below the level, the lookup uses the key "0".
           this.maxValue =  maxMap.getInt(Integer.toString(nearestSmallestKey));
       
           // -1 means no later level changes the value, as with level 12 and the keys above.
           this.nextIncreaseLevel = (nearestBiggestKey == kInvalidLevel)? -1:nearestBiggestKey;
           // With a null map nothing is updated, so the previous values and cached level stay in
           // place.
           this.cachedLevel = level;
        }
    }
    
    private int cachedLevel;
    private int maxValue;
    private int nextIncreaseLevel;
}
