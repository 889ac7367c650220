/*
 * Defines an ensemble: its member item ids, its quantities, its mastery entries ordered by index
 * and its rewards. A static lookup scans the shared game context's ensemble list by id.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

import java.util.ArrayList;

public class Ensemble extends ModelObject {
    public ArrayList<Object> items;
    public ArrayList<Object> quantities;
    public ArrayList<EnsembleMastery> masteries;
    public ArrayList<Object> frequencies;
    public String name;
    public int id;
    public long rewardCash;
    public int rewardExperience;
    public int rewardFp;
    public int rewardItemId;
    public String requiredItemIds;
    public int frequency;

    public boolean containsItem(int itemId){
        for(Object o: items){
            // Items are stored as untyped objects, so each one is compared through its string form
            // parsed as an int. A non-numeric entry throws NumberFormatException.
            if (Integer.parseInt(o.toString()) == itemId){
                return true;
            }
        }
        return false;
    }

    public EnsembleMastery getMasteryAtLevel(int level){
        // The level is a zero-based index into masteries, and any level at or beyond the list size
        // gives null. For example, with 3 masteries level 2 returns the last one and level 3
        // returns null.
        return (masteries.size() <= level) ? null : masteries.get(level);
    }

    public EnsembleMastery getMasteryAtMaxLevel(){
        int count = masteries.size();
        return (count == 0) ? null : masteries.get(count-1);
    }

    /**
     * A linear scan that returns the first ensemble with a matching id, or null when none matches.
     */
    public static Ensemble loadById(int id){
        ArrayList<Ensemble> ensembles = GameContext.instance().ensembles;
        for(Ensemble e: ensembles){
            if (e.id == id){
                return e;
            }
        }
        return null;
    }

}
