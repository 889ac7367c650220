package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * One mastery rank of an item (GameContext.itemMastery: item id -> ranks in order). Entry i is reached from
 * rank i after masteryThreshold points and raises the item's income by rewardRecurringPercent.
 */
public class ItemMastery extends ModelObject {
    public int masteryThreshold;
    public int rewardRecurringPercent;

    public ItemMastery() {
    }
}
