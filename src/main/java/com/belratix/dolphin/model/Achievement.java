package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An achievement (GameContext.achievements, keyed by type). Types 10-80 count player statistics
 * (UserAchievement.currentValueForType); an achievement with criteria counts the items on the board that match one
 * of them ({category, subcategory}; subcategory 0 = any).
 */
public class Achievement extends ModelObject {
    public int type;
    public String name;
    /** Format with one %s: the amount still needed. "(s)"/"(es)" mark plural endings. */
    public String statusText;
    /** Format with one %s: the rank's threshold. */
    public String unlockText;
    public ArrayList<AchievementRank> ranks;
    public ArrayList<StormHashMap> criteria;

    public Achievement() {
    }

    public static Achievement achievementForType(int type) {
        HashMap<String, Achievement> achievements = GameContext.instance().achievements;
        if (achievements == null) {
            return null;
        }
        // The map is keyed by the type as a string. If that key is missing, the values are
        // searched for an entry with a matching type field.
        Achievement result = achievements.get(String.valueOf(type));
        if (result == null) {
            for (Achievement achievement : achievements.values()) {
                if (achievement != null && achievement.type == type) {
                    return achievement;
                }
            }
        }
        return result;
    }

    public int type() {
        return type;
    }

    /** The rank numbered rank (from 1), or null. */
    public AchievementRank achievementRank(int rank) {
        // Ranks are not assumed to be in order, so the list is searched.
        if (ranks != null) {
            for (AchievementRank r : ranks) {
                if (r.rank == rank) {
                    return r;
                }
            }
        }
        return null;
    }

    public int maxRank() {
        // 0 when there are no ranks.
        int result = 0;
        if (ranks != null) {
            for (AchievementRank r : ranks) {
                result = Math.max(result, r.rank);
            }
        }
        return result;
    }

    public boolean isItemCountAchievement() {
        return criteria != null && !criteria.isEmpty();
    }

    public boolean isItemCounted(int category, int subcategory) {
        if (criteria != null) {
            for (StormHashMap criterion : criteria) {
                // A criterion with subcategory 0 or below matches every subcategory of its
                // category.
                if (criterion.getInt("category") == category
                        && (criterion.getInt("subcategory") <= 0 || criterion.getInt("subcategory") == subcategory)) {
                    return true;
                }
            }
        }
        return false;
    }
}
