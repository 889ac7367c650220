/*
 * Holds an upgraded item's chain base item and its step number.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.Item;

public class ItemUpgradeHelperInfo {

   public int level;
   public Item baseItem;
}
