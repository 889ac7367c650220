/*
 * Holds one achievement rank's threshold and rewards; applyRewards adds the rank's cash, favor
 * points and experience to GameContext's shared UserInfo and stores any reward item through
 * BoardManager.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

/** One rank of an achievement: reached when the achievement's value gets to threshold. */
public class AchievementRank extends ModelObject {
    /** 1 for the first rank. */
    public int rank;
    public int threshold;
    public int rewardCash;
    public int rewardExperience;
    public int rewardFavorPoints;
    public int rewardItemId;

    public AchievementRank() {
    }

    public void applyRewards() {
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.cash += rewardCash;
        userInfo.favorAmount += rewardFavorPoints;
        // A zero experience reward skips the setExperience call.
        if (rewardExperience != 0) {
            userInfo.setExperience(userInfo.experience + rewardExperience);
        }
        // An item id of zero or below means no item; a positive id stores one of that item.
        if (rewardItemId > 0) {
            BoardManager.instance().storeItem(rewardItemId, 1);
        }
    }
}
