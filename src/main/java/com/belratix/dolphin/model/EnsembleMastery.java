/*
 * Data holder for one mastery level of an ensemble: its threshold and its cash, experience, FP and
 * item rewards.
 */
package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

public class EnsembleMastery extends ModelObject {
    public int ensembleId;
    public int masteryLevel;
    public int masteryThreshold;
    public long rewardCash;
    public int rewardExperience;
    public int rewardFP;
    public int rewardItemId;
}
