/*
 * Keeps the player's rank for each achievement type and raises a rank when a tracked value reaches
 * the next rank's threshold. Values come either from counters on userInfo or from board item
 * counts summed by category and subcategory. A rise can pay rewards, show an unlock dialog, copy
 * the rank into userInfo.achievementRanks and, for item-count achievements, record a change event.
 * checkForServerUpdate works the other way, adopting higher ranks found in userInfo.
 */
package com.belratix.dolphin.model;

import android.app.Activity;
import android.util.Log;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.AchievementUnlockedDialogView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserAchievement {

  /**
   * Maps achievement type to rank; a type that is missing means rank 0.
   */
  protected Map<Integer, Integer> rankByAchievementType;

  /**
   * Reads the current value for the type, then checks it against the next rank.
   */
  public static void increaseRankIfNeeded(int achType, boolean runChangeEvents, boolean playFx) {
    int value = GameContext.instance().userAchievements().currentValueForType(achType);
    UserAchievement.increaseRankIfNeeded(achType, value, runChangeEvents, playFx);
  }

  private static void increaseRankIfNeeded(int achType, int achValue, boolean runChangeEvents, boolean playFx) {
    UserAchievement decorator = GameContext.instance().userAchievements();
    // Only the rank directly above the current one is tested here; any higher ranks are reached by
    // recursion.
    int toRank = decorator.rankForType(achType)+1;

    Achievement achievement = Achievement.achievementForType(achType);
    if (null == achievement) {
      return;
    }
    AchievementRank ar = achievement.achievementRank(toRank);
    if (null == ar) {
      return;
    }
    int toThreshold = ar.threshold;

    // A threshold of zero or less never raises the rank.
    if(toThreshold > 0) {
      boolean hasIncreased = achValue >= toThreshold;
      if(hasIncreased) {
        decorator.setRank(toRank,achType);
        if(runChangeEvents) {
          ar.applyRewards();
        }
        // the value may already cover further ranks
        increaseRankIfNeeded(achType,achValue,runChangeEvents,false);
        // The recursive call passes playFx false, so a single dialog shows the final rank, while
        // each step still applies its own rewards when runChangeEvents is set. For example, at
        // rank 1 with thresholds of 10 and 20 for ranks 2 and 3 and a value of 25, ranks 2 and 3
        // are both set and the dialog shows rank 3.
        int curRank = decorator.rankForType(achType);
        if(playFx) {
          Activity currentActivity = AppBase.instance().currentActivity();
          AchievementUnlockedDialogView.viewWithAchievement(currentActivity, achievement, curRank).show();
        }

        // The copied rank is written only when userInfo already holds a map.
        if(GameContext.instance().userInfo.achievementRanks != null) {
          GameContext.instance().userInfo.achievementRanks.put(achType, curRank);
        }
        
      }
    }
  }

  /**
   * Rechecks every item-count achievement against the board and adds up how many ranks were gained
   * across all of them.
   */
  public static void increaseItemCountRankIfNeeded(boolean runChangeEvents, boolean playFx) {
    if (GameContext.instance().achievements == null) {
      return;
    }

    HashMap<Integer, HashMap<Integer, Integer>> itemCountByCategory = BoardManager.instance().itemCountByCategory();
    int totalRanks = 0;
    UserAchievement decorator = GameContext.instance().userAchievements;
    Collection<Achievement> achCollection = GameContext.instance().achievements.values();
    Iterator<Achievement> itr = achCollection.iterator();

    while(itr.hasNext()) {
      Achievement ach = itr.next();
      if(!ach.isItemCountAchievement()) {
        continue;
      }
      int itemCount = 0;

      Set<Integer> categories = itemCountByCategory.keySet();
      Iterator<Integer> catItr = categories.iterator();

      // foreach category
      while(catItr.hasNext()) {
        int categoryId = catItr.next();
        HashMap<Integer, Integer> countBySubcategory = itemCountByCategory.get(categoryId);
        Set<Integer> subcategories = countBySubcategory.keySet();
        Iterator<Integer> subcategoryItr = subcategories.iterator();
        //foreach subcategory
        while(subcategoryItr.hasNext()) {
          int subcategoryId = subcategoryItr.next();
          if(ach.isItemCounted(categoryId, subcategoryId)) {
            itemCount += countBySubcategory.get(subcategoryId);
          }
        }
      }

      // Achievements with no counted items are skipped, so their rank is not checked here.
      if(itemCount > 0) {
        int prevRank = 0;
        if(decorator != null) {
          prevRank = decorator.rankForType(ach.type());
        }
        increaseRankIfNeeded(ach.type(), itemCount,runChangeEvents,playFx);
        int currRank = 0;
        if(decorator != null) {
          currRank = decorator.rankForType(ach.type());
        }
        // The gain is measured on the decorator read before the loop. If that decorator is null,
        // both ranks stay 0 and nothing is added.
        int rankDelta = currRank - prevRank;
        totalRanks = totalRanks+rankDelta;
      }
    }

    // create and add a change event if totalRanks is non-zero
    if(totalRanks != 0) {
      // One event covers all achievements; for example, gains of 2 and 1 ranks give newRanks of 3.
      ChangeEvent.CheckForItemCountAchievement e = new ChangeEvent.CheckForItemCountAchievement();
      GameContext gc = GameContext.instance();
      e.time = gc.now();
      e.newRanks = totalRanks;
      gc.addChangeEvent(e);
    }
  }

  /**
   * Copies the given map, so later changes to the caller's map do not reach this object; null
   * yields an empty map.
   */
  public UserAchievement(Map<Integer, Integer> ranksByType) {
    if(ranksByType != null) {
      rankByAchievementType = new HashMap<Integer, Integer>(ranksByType);
    } else {
      rankByAchievementType = new HashMap<Integer, Integer>();
    }
  }

  public int rankForType(int achType) {
    Integer ach = rankByAchievementType.get(achType);
    if (ach == null) {
      return 0;
    } else {
      return ach.intValue();
    }
  }

  /**
   * Argument order is rank first, then type.
   */
  public void setRank(int rank, int achType) {
    rankByAchievementType.put(achType, rank);
  }

  /**
   * Compares local ranks with the server ranks held in userInfo.achievementRanks. A type ranked
   * higher there is adopted, with an unlock dialog when its Achievement loads; a type ranked lower
   * is only logged. For example, local {5:1} against {5:3, 7:1} shows dialogs for type 5 at rank 3
   * and type 7 at rank 1, and stores both.
   */
  public void checkForServerUpdate(boolean curUserOnly) {
    UserInfo info = GameContext.instance().userInfo;
    if(info == null) {
      Log.d("Storm8","No userInfo present");
      return;
    }
    Map<Integer, Integer> otherRanks = info.achievementRanks;
    boolean needsUpdate = otherRanks != null && !otherRanks.equals(rankByAchievementType);

    if(needsUpdate) {
      Iterator <Integer> itr = otherRanks.keySet().iterator();
      while(itr.hasNext()) {
        Integer type = itr.next();
        if(type == null) { continue; }
        Integer serverRank = otherRanks.get(type);
        Integer rank = rankByAchievementType.get(type);
        if(null == serverRank) { continue; }
        // A type missing locally counts as rank 0.
        if(rank == null) { rank = 0; }

        if(rank < serverRank) {
          Achievement ach = Achievement.achievementForType(type);
          if(ach != null) {
            AchievementUnlockedDialogView view = 
              AchievementUnlockedDialogView.viewWithAchievement(AppBase.instance().currentActivity(), ach, serverRank);
            view.show();
          } else {
            Log.d("Storm8",String.format("Unable to get view with achievements: client='%s' server='%s'", rankByAchievementType.toString(), otherRanks.toString()));
          }
          setRank(serverRank,type);
        } else if(rank > serverRank) {
          // client and server are out of sync re:rank
          String error = String.format("Discovered an achievement rank sync error: client='%s' server='%s'", rankByAchievementType.toString(), otherRanks.toString());
          Log.d("Storm8",error);
        }
      }

      // Local types absent from the server map are never removed, only reported through this size
      // check.
      if(rankByAchievementType.size() > otherRanks.size()) {
        String error = String.format("Discovered an achievement rank sync error: client='%s' server='%s'", rankByAchievementType.toString(), otherRanks.toString());
        Log.d("Storm8",error);
      }
    }
  }

  public int currentValueForType(int achType) {
    int heldValue = 0;
    // Fixed type numbers read lifetime counters from userInfo, and every other type is counted
    // from board items.
    switch(achType) {
      case 80:
        heldValue = GameContext.instance().userInfo.totalCollectedFood;
        break;
      case 10:
        heldValue = GameContext.instance().userInfo.totalHarvestings;
        break;
      case 50:
        heldValue = GameContext.instance().userInfo.totalWaterings;
        break;
      case 30:
        heldValue = GameContext.instance().userInfo.totalSentGifts;
        break;
      case 40:
        heldValue = GameContext.instance().userInfo.totalCollectedGifts;
        break;
      case 70:
        heldValue = GameContext.instance().userInfo.totalSpentCash;
        break;
      case 60:
        heldValue = GameContext.instance().userInfo.totalSpentFavorPoints;
        break;
      case 20:
        // One less than groupSize, so a group of 5 gives 4.
        heldValue = GameContext.instance().userInfo.groupSize - 1;
        break;

      default:
      {
        // Mostly item count achievements
        Achievement ach = Achievement.achievementForType(achType);
        // Uses the same category and subcategory summing as increaseItemCountRankIfNeeded.
        HashMap <Integer, HashMap<Integer, Integer>> behc = BoardManager.instance().itemCountByCategory();
        int itemCount = 0;

        Set<Integer> categories = behc.keySet();
        Iterator<Integer> catItr = categories.iterator();

        // foreach category
        while(catItr.hasNext()) {
          int categoryId = catItr.next();
          HashMap<Integer, Integer> countBySubcategory = behc.get(categoryId);
          Set<Integer> subcategories = countBySubcategory.keySet();
          Iterator<Integer> subcategoryItr = subcategories.iterator();
          //foreach subcategory
          while(subcategoryItr.hasNext()) {
            int subcategoryId = subcategoryItr.next();
            if(ach.isItemCounted(categoryId, subcategoryId)) {
              itemCount += countBySubcategory.get(subcategoryId);
            }
          }
        }
        heldValue = itemCount;
      }
      break;
    }

    return heldValue;
  }
              
  /**
   * Returns how far the value must still grow to reach the next rank's threshold. It returns 0
   * when there is no next rank, when the threshold is zero or less, or when the threshold is
   * already met. For example, a threshold of 50 with a current value of 35 gives 15.
   */
  public int valueIncreaseNeededForType(int achType) {
    UserAchievement decorator = GameContext.instance().userAchievements;
    int toRank = decorator.rankForType(achType)+1;
    Achievement achievement = Achievement.achievementForType(achType);
    AchievementRank ar = achievement.achievementRank(toRank);
    if (null == ar) {
      return 0;
    }
    int toThreshold = ar.threshold;
    if(toThreshold > 0) {
      int waterings = currentValueForType(achType);
      int nextThreshold = toThreshold - waterings;
      if(nextThreshold > 0) {
        return nextThreshold;
      }
    }
    return 0;
  }

}
