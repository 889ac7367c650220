/*
 * Holds one quest definition from GameContext.instance().quests, where each quest is keyed by its
 * id as a string. Quests form chains through parentId and childIds. Chain queries walk up parents,
 * or down the first child, that share this quest's chainName, and the chain reward helpers read
 * from the last quest found going down. Status checks ask QuestManager and the game clock, and
 * three comparators order quests, two of them putting guided quests first.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Quest extends ModelObject {

    public String chainName;
    public String title;
    public String icon;
    public int questId;
    public int minLevel;
    public int timeLimit;
    public int expirationTime;
    public int releaseTime;
    /**
     * 0 marks a root quest; rootQuests() and chainPart() stop there.
     */
    public int parentId;
    public boolean rewardHidden;
    public int rewardExperience;
    public int rewardUnlockItemId;
    public String rewardImageName;
    public int rewardItemId;
    public int rewardItemQuantity;
    public int rewardFavorPoints;
    public int rewardCash;
    public int rewardFood;
    public int expirationRewardFavorCost;

    public StormHashMap expirationView;
    public StormHashMap detailsView;
    public StormHashMap rewardView;
    public StormHashMap introView;
    /**
     * Keyed by task index as a string; taskAtIndex() and isCrossPromoQuest() cast each value to
     * QuestTask.
     */
    public StormHashMap tasks;
    /**
     * Chain walks follow only the first child id whose quest shares this chainName.
     */
    public ArrayList<Integer> childIds;
    public CustomType customType;

    public int externalPriority;
    public int displayPriority;
    
    public QuestTask taskAtIndex(int index) {
        return this.tasks != null ? (QuestTask)tasks.get(Integer.toString(index)) : null;
    }
           
    /**
     * Returns null when quests are not loaded, when the id is absent, or when the entry is not a
     * Quest.
     */
    public static Quest loadById(int questId) {
        StormHashMap quests = GameContext.instance().quests;
        if (quests != null) {
            Object obj = quests.get(Integer.toString(questId));
            if (obj != null && obj instanceof Quest) return (Quest)obj;
        }
        return null;
    }

    public static ArrayList<Quest> rootQuests() {
        ArrayList<Quest> result = new ArrayList<Quest>();
        StormHashMap quests = GameContext.instance().quests;
        if (quests == null) return result;
        for (Object object : quests.values()) {
            if (object instanceof Quest && ((Quest) object).parentId == 0) {
                result.add((Quest) object);
            }
        }
        return result;
    }
    
    /**
     * Equality uses questId alone, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object anObject) {
        return anObject != null && anObject instanceof Quest && ((Quest)anObject).questId == this.questId;
    }
    
    public boolean isAutoStart() {
        return this.customType == CustomType.MasterySet;
    }
    
    /**
     * Counts the unbroken run of ancestors that share this chainName, giving a zero-based
     * position. For root A, then B (parent A), then C (parent B), all in one chain, C visits B and
     * then A and returns 2. The walk stops at a missing parent or a different chain.
     */
    public int chainPart() {
        if (this.chainName == null || this.chainName.length() == 0) return 0;
        int result = 0;
        int parentId = this.parentId;
        while (parentId != 0) {
            Quest parent = Quest.loadById(parentId);
            if (parent != null) {
                if (parent.chainName == null || !parent.chainName.equals(this.chainName)) {
                    break;
                }
                result++;
                parentId = parent.parentId;
            } else {
                break;
            }
        }
        return result;
    }
 
    /**
     * Adds this quest's position plus one to the matching descendants, taking the first same-chain
     * child at each step. For B in the A, B, C chain this is 1 + 1, then C gives 3. A null or
     * empty chainName gives 0.
     */
    public int chainLength() {
        if (this.chainName == null || this.chainName.length() == 0) return 0;
        int result = this.chainPart() + 1;
        Quest iterator = this;
        while (true) {
            boolean found = false;
            if (iterator.childIds != null) {
                for (Integer childId : iterator.childIds) {
                    Quest child = Quest.loadById(childId);
                    if (child != null && child.chainName != null && child.chainName.equals(this.chainName)) {
                        found = true;
                        iterator = child;
                        result++;
                        break;
                    }
                }
            }
            if (!found) break;
        }
        return result;
    }

    /**
     * A quest with no same-chain child is its own final quest; the result is null only when there
     * is no chainName.
     */
    public Quest finalChainQuest() {
        if (this.chainName == null || this.chainName.length() == 0) return null;
        Quest iterator = this;
        while (true) {
            boolean found = false;
            if (iterator.childIds != null) {
                for (Integer childId : iterator.childIds) {
                    Quest child = Quest.loadById(childId);
                    if (child != null && child.chainName != null && child.chainName.equals(this.chainName)) {
                        found = true;
                        iterator = child;
                        break;
                    }
                }
            }
            if (!found) break;
        }
        return iterator != null ? iterator : null;
    }
    
    public String chainRewardImageName() {
        Quest finalQuest = finalChainQuest();
        return finalQuest == null ? null : finalQuest.rewardImageName;
    }
    
    public String expiredChainRewardText() {
        Quest finalQuest = finalChainQuest();
        return finalQuest == null || finalQuest.expirationView == null ? null : finalQuest.expirationView.getString("text");
    }
    
    /**
     * Prefers the final quest's expiration image and falls back to its details image.
     */
    public String expiredChainImage() {
        Quest finalQuest = finalChainQuest();
        if (finalQuest == null) return null;
        String result = null;
        if (finalQuest.expirationView != null) {
            result = finalQuest.expirationView.getString("image");
        }
        if (result == null && finalQuest.detailsView != null) {
            result = finalQuest.detailsView.getString("image");
        }
        return result;
    }
    
    public int chainRewardItemId() {
        Quest finalQuest = finalChainQuest();
        return finalQuest == null ? 0 : finalQuest.rewardItemId;
    }
    
    public int expiredChainRewardCost() {
        Quest finalQuest = finalChainQuest();
        return finalQuest == null ? 0 : finalQuest.expirationRewardFavorCost;
    }
    
    /**
     * Caches the result in icon: the details view image when present, otherwise
     * "guide_01_thumb.png". It stays null only when both icon and detailsView are null.
     */
    public String icon() {
        String result = this.icon;
        if (result == null && this.detailsView != null) {
            result = this.detailsView.getString("image");
            if (result != null) {
                this.icon = result;
            }
            else {
                this.icon = "guide_01_thumb.png";
            }
        }
        return this.icon;
    }
    
    public boolean isNew() {
        return !QuestManager.instance().isQuestStarted(this) && !QuestManager.instance().isCompletedQuest(this);
    }
    
    public boolean isCompleted() {
        return QuestManager.instance().isCompletedQuest(this);
    }
    
    /**
     * A set expirationTime wins: with 1000 and now 1200, 1000 - 1200 <= 0, so the quest is
     * expired. Otherwise a timeLimit counts from the start time: start 100, limit 60, now 200
     * gives -40, so expired. A quest that has not started, or has neither value, is not expired.
     */
    public boolean isExpired() {
        boolean result = true;
        if (this.expirationTime > 0) {
            result = this.expirationTime - GameContext.instance().now() <= 0;
        }
        else if (this.timeLimit > 0) {
            int startTime = QuestManager.instance().startTimeForQuest(this);
            if (startTime > 0) {
                result = startTime + this.timeLimit - GameContext.instance().now() <= 0;
            }
            else {
                result = false;
            }
        }
        else {
            result = false;
        }
        return result;
    }
    
    public boolean isChain() {
        // An empty chainName gives chainLength 0, so a chain needs a name and at least two linked
        // quests.
        return this.chainName != null && this.chainLength() > 1;
    }
    
    public boolean isHidden() {
        GameContext gameCtx = GameContext.instance();
        List<Integer> hiddenIds = gameCtx.appConstants.hiddenQuestIds;
        return hiddenIds == null ? false : hiddenIds.contains(new Integer(this.questId));
    }
    
    public boolean isCostlessExpiredQuest() {        
        return this.isExpired() && this.expirationRewardFavorCost <= 0;
    }
    
    public boolean isCustomType() {
        return this.customType != null && this.customType != CustomType.None;
    }
    
    public boolean isMasterySet() {
        return this.customType == CustomType.MasterySet;
    }
    
    public boolean isTutorial() {
        return this.customType == CustomType.Tutorial;
    }
    
    public boolean isGuided() {
        return this.customType == CustomType.Guided;
    }
    
    /**
     * Integer.valueOf throws NumberFormatException on non-numeric text. Numbers out of range map
     * to None, so "2" gives Tutorial and "9" gives None.
     */
    public void setCustomType(String customValue) {
        this.customType = CustomType.valueOf(Integer.valueOf(customValue).intValue());
    }
    
    public boolean isGuestbook() {
        return this.customType == CustomType.GuestBook;
    }
    
    public String itemIdTiedToGuestbookQuest() {
        String result = null;
        if (this.isGuestbook()) {
            GameContext gameCtx = GameContext.instance();
            // Quest 1005 with a first guestbook id of 1000 gives "5"; an offset of zero or less
            // gives null.
            int itemId = this.questId - gameCtx.appConstants.guestbookFirstQuestId;
            if (itemId > 0) {
                result = "" + itemId;
            }
        }
        return result;
    }
    
    /**
     * True when any task is an install, level-up or login binary task.
     */
    public boolean isCrossPromoQuest() {
        boolean result = false;
        if (this.tasks == null) return result;
        for (Object object : this.tasks.values()) {
            QuestTask task = (QuestTask)object;
            if (task.taskType == QuestTaskType.InstallBinary || 
                task.taskType == QuestTaskType.LevelUpBinary || 
                task.taskType == QuestTaskType.LoginBinary) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    public boolean displaysAsNew() {
        return this.isNew() || this.isCrossPromoQuest();
    }
    
    public static enum CustomType {
        None,
        MasterySet,
        Tutorial,
        Guided,
        GuestBook;
        
        /**
         * Maps by declaration order, so reordering the constants changes what each number means.
         */
        public static CustomType valueOf(int value) {
            CustomType[] values = CustomType.values();
            return value >= 0 && value < values.length ? values[value] : None;
        }
    };
    
    /**
     * Orders guided quests first, then by ascending externalPriority, then by how recently
     * QuestManager last touched each quest, then by DisplayPriorityComparator. The time since last
     * touch is capped at 3600. For example, with now 5000, lhs touched at 4900 and rhs at 0 give
     * 100 and 3600, diff -3500, so lhs sorts first.
     */
    public enum LastTouchedComparator implements Comparator<Quest> {
        instance;
        @Override
        public int compare(Quest lhs, Quest rhs) {
            // The -1 default is the result when only lhs is guided, or when lhs has the lower
            // externalPriority.
            int diff = -1;
            if (!lhs.isGuided() || rhs.isGuided()) {
                if (rhs.isGuided() && !lhs.isGuided()) diff = 1;
                else {
                    int externalPriorityDiff = lhs.externalPriority - rhs.externalPriority;
                    if (externalPriorityDiff > 0) diff = 1;
                    else if (externalPriorityDiff >= 0) {
                        int now = GameContext.instance().now();
                        int lhsDelta = Math.min(now - QuestManager.instance().lastTouchedTimeForQuest(lhs), 3600);
                        int rhsDelta = Math.min(now - QuestManager.instance().lastTouchedTimeForQuest(rhs), 3600);
                        diff = lhsDelta - rhsDelta;
                        if (diff == 0) diff = DisplayPriorityComparator.instance.compare(lhs, rhs);
                    }
                }
            }
            return diff;
        }
    }
    
    /**
     * Ascending externalPriority, with ties broken by DisplayPriorityComparator.
     */
    public enum ExternalPriorityComparator implements Comparator<Quest> {
        instance;
        @Override
        public int compare(Quest lhs, Quest rhs) {
            int diff = lhs.externalPriority - rhs.externalPriority;
            if (diff == 0) diff = DisplayPriorityComparator.instance.compare(lhs, rhs);
            return diff;
        }
    }
    
    /**
     * Guided quests come first, then ascending displayPriority, then ascending questId.
     */
    public enum DisplayPriorityComparator implements Comparator<Quest> {
        instance;
        @Override
        public int compare(Quest lhs, Quest rhs) {
            int diff = 1;
            if (lhs.isGuided() && !rhs.isGuided()) diff = -1;
            else if (rhs.isGuided() && !lhs.isGuided()) diff = 1;
            else {
                diff = lhs.displayPriority - rhs.displayPriority;
                if (diff == 0) diff = lhs.questId - rhs.questId;
            }
            return diff;
        }
    }
    
}
