/*
 * Describes one quest step and decides which items or missions satisfy it. Progress, target and
 * completion are delegated to the QuestManager singleton. The matching methods read the criteria
 * maps by their itemId, category, subcategory and level keys. A null or empty criteria list
 * matches any non-null item or any mission.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

public class QuestTask {

  public QuestTaskType taskType;
  public int questId;
  public int taskIndex;
  public int value;
  public boolean consumed;
  public int delta;
  public String image;
  public String text;
  public String hint;
  public String action;
  public ArrayList<StormHashMap> criteria;
  public String actionButtonText;
  public String appHandler;
  public boolean canAskFriends;
  public String engagementUrl;
  public int skipCost;

  public void setTaskType(String _taskType) {
    // The code arrives as a decimal string. A non-numeric string throws NumberFormatException, and
    // an unlisted code leaves taskType null.
    taskType = QuestTaskType.valueOf(Integer.valueOf(_taskType));
  }

  public Quest quest() {
    return Quest.loadById(questId);
  }

  public int displayProgress() {
    return QuestManager.instance().progressForTask(this);
  }

  public int displayTarget() {
    // SpendCoins tasks always report a target of 1, whatever the manager would compute.
    if(taskType == QuestTaskType.SpendCoins)
      return 1;
    else
      return QuestManager.instance().targetForTask(this);
  }

  public boolean displayComplete() {
    return QuestManager.instance().isCompleteTask(this);
  }



  public boolean criteriaMatchesItem(Item item, boolean recursive) {
    if(item == null) return false;

    boolean criteriaMatch = false;

    if(criteria == null || criteria.isEmpty()) {
      criteriaMatch = true;
    } else {
      // No criterion ever resets the flag, so one match keeps the result true even while the loop
      // goes on.
      for(StormHashMap criterion : criteria) {
        Item critItem = Item.loadById(criterion.getInt("itemId"));
        if(critItem != null && item.getUnrotatedItemId() == critItem.getUnrotatedItemId()) {
          criteriaMatch = true;
          break;
        } else if(recursive && critItem != null) {
          // walk the upgrade chain of the required item
          critItem = critItem.upgradedItem();
          // When recursive, an item also matches if it is any later upgrade of the required item.
          // This break leaves only the while loop, so the category test below still runs.
          while(critItem != null) {
            if(item.getUnrotatedItemId() == critItem.getUnrotatedItemId()) {
              criteriaMatch = true;
              break;
            }
            critItem = critItem.upgradedItem();
          }
        } 
        
        // A positive category matches by category alone when subcategory is zero or less. For
        // example, category 3 with subcategory 0 accepts every item of category 3.
        if(criterion.getInt("category") > 0) {
          if(item.category == criterion.getInt("category"))
          {
            if(criterion.getInt("subcategory") <= 0) {
              criteriaMatch = true;
              break;
            } else if(item.subcategory == criterion.getInt("subcategory")) {
              criteriaMatch = true;
              break;
            }
          }
        }
      }
    }

    return criteriaMatch;
  }

  public boolean criteriaMatchesMissionId(int missionId) {
    if(criteria == null || criteria.isEmpty()) return true;

    boolean criteriaMatch = false;
    for(StormHashMap criterion : criteria) {
      // Mission ids are compared against the same itemId key that item criteria use.
      if(missionId == criterion.getInt("itemId")) {
        criteriaMatch = true;
        break;
      }
    }
    return criteriaMatch;
  }

  public boolean criteriaMatchesItem(Item item, int toLevel) {
    if(item == null) return false;
    boolean criteriaMatch = false;

    if(criteria == null || criteria.isEmpty()) {
      criteriaMatch = true;
    } else {
      for(StormHashMap criterion : criteria) {
        // Criteria needing a higher level are skipped, so a criterion with level 5 is ignored when
        // toLevel is 4. This overload never walks upgrade chains.
        if(toLevel < criterion.getInt("level")) continue;
        Item critItem = Item.loadById(criterion.getInt("itemId"));
        if(critItem != null && item.getUnrotatedItemId() == critItem.getUnrotatedItemId()) {
          criteriaMatch = true;
          break;
        }
        if(criterion.getInt("category") > 0) {
          if(item.category == criterion.getInt("category") &&  
              (criterion.getInt("subcategory") <= 0 ||
                  item.subcategory == criterion.getInt("subcategory"))
          )
          {
            criteriaMatch = true;
            break;
          }
        }
      }
    }
    return criteriaMatch;
  }

  public String image() {
    // An explicit image wins. Otherwise the first criterion whose positive itemId loads an item
    // supplies that item's image, and null is returned when none does.
    if(this.image != null) {
      return this.image;
    }
    else if(criteria != null) {
      for(StormHashMap criterion : criteria) {
        int itemId = criterion.getInt("itemId");
        if(itemId > 0) {
          Item item = Item.loadById(itemId);
          if(item != null)
          {
            return item.imagePath;
          }
        }
      }
    }
    return null;
  }

}
