/*
 * Keeps each quest's progress in the player's userQuests map and decides which quests are open,
 * completing every open quest whose tasks all reach their targets. The action hooks all go through
 * taskProgressed, which raises stored counters for matching tasks and queues change events, then
 * calls checkQuests. checkQuests scans the open quests in repeated passes, completes finished
 * ones, notices newly opened quests and posts notifications. Quest state is guarded by locking on
 * the single instance, and the observer list has its own lock. Notifications are delivered after
 * the instance lock is released.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Tracks the player's quests (GameContext.quests, progress in UserInfo.userQuests).
 * A quest is open when it is not completed, its parent (if any) is completed, the player has its minLevel, it is
 * released and not expired. Its tasks count the player's actions (the hooks below, or taskProgressed) or read the
 * player's state ("have" tasks); when every task reaches its target (QuestTask.value) the quest is completed:
 * its rewards are given, consumed items leave storage, its children open, and notices are queued in
 * GameContext.optionalNotices. Observers get "progressedQuestTasks" and "completedQuests" notifications on the UI thread.
 */
public class QuestManager {
    /**
     * Each notification name is also the key in its info map, holding a list of QuestTask for
     * PROGRESSED_QUEST_TASKS and of Quest for COMPLETED_QUESTS.
     */
    public static final String PROGRESSED_QUEST_TASKS = "progressedQuestTasks";
    public static final String COMPLETED_QUESTS = "completedQuests";

    public interface NotificationObserver {
        void questManagerNotification(Notification notification);
    }

    public static class Notification {
        private final String name;
        private final StormHashMap info;

        public Notification(String name, StormHashMap info) {
            this.name = name;
            this.info = info;
        }

        public String name() {
            return name;
        }

        public StormHashMap info() {
            return info;
        }
    }

    /**
     * Created lazily by instance(), which is synchronized so only one instance is made across
     * threads.
     */
    private static QuestManager instance;

    /**
     * Guarded by its own monitor rather than the instance lock used for quest state.
     */
    private final List<NotificationObserver> observers = new ArrayList<NotificationObserver>();
    /**
     * Only set through setActiveGuidedQuest, and cleared by completeQuest when a quest with the
     * same questId completes.
     */
    private Quest activeGuidedQuest;
    /** Open quests already seen this session (new ones get an intro notice); null before the first look. */
    private HashSet<Integer> knownOpenQuestIds;

    public static synchronized QuestManager instance() {
        if (instance == null) {
            instance = new QuestManager();
        }
        return instance;
    }

    public void addObserver(NotificationObserver observer) {
        synchronized (observers) {
            // Adding the same observer twice is ignored, so it gets each posted notification once.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(NotificationObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void setActiveGuidedQuest(Quest quest) {
        activeGuidedQuest = quest;
    }

    // ---- player's state ----

    private UserInfo.UserQuest state(Quest quest, boolean create) {
        // With create false nothing is allocated, and null means the player has no stored state
        // for the quest. With create true the map, the entry and its progress map are all created,
        // so callers can write to state.progress without null checks.
        UserInfo userInfo = GameContext.instance().userInfo;
        if (quest == null || userInfo == null) {
            return null;
        }
        if (userInfo.userQuests == null) {
            if (!create) {
                return null;
            }
            userInfo.userQuests = new HashMap<String, UserInfo.UserQuest>();
        }
        String key = String.valueOf(quest.questId);
        UserInfo.UserQuest state = userInfo.userQuests.get(key);
        if (state == null && create) {
            state = new UserInfo.UserQuest();
            userInfo.userQuests.put(key, state);
        }
        // An entry loaded without a progress map still gets one when create is true.
        if (state != null && state.progress == null && create) {
            state.progress = new HashMap<String, Integer>();
        }
        return state;
    }

    public boolean isQuestStarted(Quest quest) {
        UserInfo.UserQuest state = state(quest, false);
        // A startTime above 0 marks a started quest; startQuest sets it from gc.now().
        return state != null && state.startTime > 0;
    }

    public boolean isCompletedQuest(Quest quest) {
        UserInfo.UserQuest state = state(quest, false);
        return state != null && state.completed;
    }

    public int startTimeForQuest(Quest quest) {
        UserInfo.UserQuest state = state(quest, false);
        return state == null ? 0 : state.startTime;
    }

    public int lastTouchedTimeForQuest(Quest quest) {
        UserInfo.UserQuest state = state(quest, false);
        if (state == null) {
            return 0;
        }
        // A quest with no recorded touch reports its start time instead.
        return state.lastTouchedTime > 0 ? state.lastTouchedTime : state.startTime;
    }

    public boolean isQuestOpen(Quest quest) {
        if (quest == null || isCompletedQuest(quest) || quest.isExpired()) {
            return false;
        }
        GameContext gc = GameContext.instance();
        // A releaseTime of 0 means no release gate; otherwise the quest stays closed until
        // gc.now() reaches releaseTime.
        if (gc.userInfo == null || gc.userInfo.getLevel() < quest.minLevel
                || (quest.releaseTime > 0 && quest.releaseTime > gc.now())) {
            return false;
        }
        // A parent id that loads no quest passes null to isCompletedQuest, which returns false, so
        // such a quest never opens.
        return quest.parentId == 0 || isCompletedQuest(Quest.loadById(quest.parentId));
    }

    /** Open quests, in display order. */
    public ArrayList<Quest> openQuests() {
        // Rebuilt from GameContext.quests on every call. checkQuests calls it once per pass, so
        // the list reflects completions made in earlier passes.
        ArrayList<Quest> result = new ArrayList<Quest>();
        StormHashMap quests = GameContext.instance().quests;
        if (quests != null) {
            for (Object object : quests.values()) {
                if (object instanceof Quest && isQuestOpen((Quest) object)) {
                    result.add((Quest) object);
                }
            }
        }
        java.util.Collections.sort(result, Quest.DisplayPriorityComparator.instance);
        return result;
    }

    // ---- tasks ----

    private static boolean isHaveTask(QuestTaskType type) {
        // These types are read live in rawProgress rather than from stored counters, and
        // checkQuests reports them as progressed on every check.
        return type == QuestTaskType.ItemHave || type == QuestTaskType.OnBoardCompleteItemHave
                || type == QuestTaskType.UserHaveName || type == QuestTaskType.UserHaveS8Id
                || type == QuestTaskType.UserHaveXP || type == QuestTaskType.NeighborHave
                || type == QuestTaskType.StatKarma || type == QuestTaskType.StatRating;
    }

    private int countedProgress(QuestTask task) {
        UserInfo.UserQuest state = state(task.quest(), false);
        if (state == null || state.progress == null) {
            return 0;
        }
        // Counters are stored under the decimal string of taskIndex; a missing state or entry
        // reads as 0.
        Integer value = state.progress.get(String.valueOf(task.taskIndex));
        return value == null ? 0 : value.intValue();
    }

    /** Items matching the task that the player has: on the board, and (unless onBoardOnly) in storage. */
    private int itemCount(QuestTask task, boolean onBoardOnly) {
        GameContext gc = GameContext.instance();
        int count = 0;
        // Each matching board cell counts once, and each matching storage entry adds its count.
        // For example, 2 matching cells and a stored count of 3 give 5 for ItemHave and 2 for
        // OnBoardCompleteItemHave.
        if (gc.board != null && gc.board.cells != null) {
            for (Cell cell : gc.board.cells) {
                if (task.criteriaMatchesItem(cell.getItem(), true)) {
                    count++;
                }
            }
        }
        if (!onBoardOnly) {
            for (UserItem userItem : gc.storedItems().values()) {
                if (userItem.count > 0 && task.criteriaMatchesItem(Item.loadById(userItem.itemId), true)) {
                    count += userItem.count;
                }
            }
        }
        return count;
    }

    private int rawProgress(QuestTask task) {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (task.taskType == null || userInfo == null) {
            return 0;
        }
        switch (task.taskType) {
            case ItemHave:
                return itemCount(task, false);
            case OnBoardCompleteItemHave:
                return itemCount(task, true);
            case UserHaveName:
                return userInfo.name != null && userInfo.name.trim().length() > 0 ? 1 : 0;
            case UserHaveS8Id:
                return userInfo.accountName != null && userInfo.accountName.trim().length() > 0 ? 1 : 0;
            case UserHaveXP:
                return userInfo.experience;
            case NeighborHave:
                // groupSize minus one, never below 0: a groupSize of 4 gives 3, and a groupSize of
                // 0 gives 0.
                return Math.max(userInfo.groupSize - 1, 0);
            case StatKarma:
                return userInfo.karmaAmount;
            case StatRating:
                return userInfo.happiness;
            default:
                // Every other type uses the counter written by taskProgressed.
                return countedProgress(task);
        }
    }

    public int targetForTask(QuestTask task) {
        // A task value of 0 or below is treated as 1, so every task needs some progress before it
        // counts as complete.
        return Math.max(task.value, 1);
    }

    /** Progress to show: up to the target; spending tasks show 1 when done. */
    public int progressForTask(QuestTask task) {
        if (task.taskType == QuestTaskType.SpendCoins) {
            // SpendCoins shows only 0 or 1, whatever amount was spent.
            return isCompleteTask(task) ? 1 : 0;
        }
        if (isCompletedQuest(task.quest())) {
            // A completed quest shows full targets even when its live "have" state has dropped or
            // its counters were never written, as after finishExpiredQuest.
            return targetForTask(task);
        }
        return Math.min(rawProgress(task), targetForTask(task));
    }

    public boolean isCompleteTask(QuestTask task) {
        // Completion is sticky: once its quest is completed, every task reports complete.
        return isCompletedQuest(task.quest()) || rawProgress(task) >= targetForTask(task);
    }

    private static List<QuestTask> tasks(Quest quest) {
        ArrayList<QuestTask> result = new ArrayList<QuestTask>();
        if (quest.tasks != null) {
            // Tasks follow the iteration order of the quest's tasks map; values that are not
            // QuestTask are skipped.
            for (Object object : quest.tasks.values()) {
                if (object instanceof QuestTask) {
                    result.add((QuestTask) object);
                }
            }
        }
        return result;
    }

    // ---- actions ----

    public void startQuest(Quest quest, boolean sendChangeEvent) {
        // A started or completed quest is left as it is, so a repeated call does not reset its
        // startTime.
        if (quest == null || isQuestStarted(quest) || isCompletedQuest(quest)) {
            return;
        }
        GameContext gc = GameContext.instance();
        UserInfo.UserQuest state = state(quest, true);
        state.startTime = gc.now();
        state.lastTouchedTime = state.startTime;
        if (sendChangeEvent) {
            ChangeEvent.StartQuest event = new ChangeEvent.StartQuest();
            event.time = state.startTime;
            event.questId = quest.questId;
            gc.addChangeEvent(event);
        }
        // The full check that follows may complete quests whose tasks are already met and may
        // queue intro notices.
        refreshTasks();
    }

    /**
     * Counts an action for the open quests' tasks of that type whose criteria match the item (any item when the
     * task has no criteria; item may be null for actions without one).
     */
    public void taskProgressed(QuestTaskType type, Item item, int amount) {
        // Zero or negative amounts are ignored, so counters only grow.
        if (amount <= 0) {
            return;
        }
        GameContext gc = GameContext.instance();
        ArrayList<QuestTask> progressed = new ArrayList<QuestTask>();
        // The read, add and write of each counter happens under the instance lock. checkQuests
        // runs after the lock is released and takes the lock again itself.
        synchronized (this) {
            for (Quest quest : openQuests()) {
                for (QuestTask task : tasks(quest)) {
                    // The task type must match. With a null item, only tasks without criteria
                    // count; with an item, the task's criteria must match it.
                    if (task.taskType != type || (item == null ? task.criteria != null && !task.criteria.isEmpty()
                            : !task.criteriaMatchesItem(item, false))) {
                        continue;
                    }
                    UserInfo.UserQuest state = state(quest, true);
                    int before = countedProgress(task);
                    // Counts distinct unrotated item ids. A marker key is stored in the same
                    // progress map, and put returns null only the first time, so the counter rises
                    // by 1 whatever the amount. For example, harvesting item 12 twice gives 1, and
                    // then item 15 gives 2.
                    if (type == QuestTaskType.ContractHarvestUnique) {
                        // "<taskIndex>:<itemId>" marks the dishes already counted
                        String seen = task.taskIndex + ":" + (item == null ? 0 : item.getUnrotatedItemId());
                        if (state.progress.put(seen, 1) == null) {
                            state.progress.put(String.valueOf(task.taskIndex), before + 1);
                        }
                    } else {
                        state.progress.put(String.valueOf(task.taskIndex), before + amount);
                    }
                    int after = countedProgress(task);
                    // An unchanged counter, such as an item already seen, queues no event and is
                    // not reported as progressed.
                    if (after == before) {
                        continue;
                    }
                    state.lastTouchedTime = gc.now();
                    ChangeEvent.ProgressQuestTask event = new ChangeEvent.ProgressQuestTask();
                    event.time = state.lastTouchedTime;
                    event.questId = quest.questId;
                    event.taskIndex = task.taskIndex;
                    // The event carries the counter's absolute value after the update, not the
                    // amount added.
                    event.progress = after;
                    gc.addChangeEvent(event);
                    progressed.add(task);
                }
            }
        }
        // checkQuests also appends "have" tasks to this list before posting it.
        checkQuests(progressed);
    }

    public void gainItem(Item item, int quantity) {
        taskProgressed(QuestTaskType.ItemGain, item, quantity);
    }

    public void placeItem(Item item) {
        taskProgressed(QuestTaskType.ItemPlace, item, 1);
    }

    public void spendCash(int amount, Item item) {
        taskProgressed(QuestTaskType.SpendCoins, item, amount);
    }

    public void harvestContract(Item item) {
        taskProgressed(QuestTaskType.ContractHarvest, item, 1);
        // Each call runs its own check, so one harvest can post two sets of notifications.
        taskProgressed(QuestTaskType.ContractHarvestUnique, item, 1);
    }

    public void changeAvatarItem(Item item) {
        taskProgressed(QuestTaskType.AvatarChange, item, 1);
    }

    public void inviteNeighbor() {
        taskProgressed(QuestTaskType.NeighborInvite, null, 1);
    }

    /** The neighbour count changed. */
    public void haveNeighbors() {
        // The neighbour count is read live from userInfo.groupSize, so a re-check is all that is
        // needed.
        refreshTasks();
    }

    /** Looks at the "have" tasks again, completes finished quests and notices newly opened ones. */
    public void refreshTasks() {
        // With an empty list, only the "have" tasks of open quests are reported as progressed.
        checkQuests(new ArrayList<QuestTask>());
    }

    private void checkQuests(List<QuestTask> progressed) {
        ArrayList<Quest> completed = new ArrayList<Quest>();
        synchronized (this) {
            // With no player, nothing is checked or posted, including any tasks already in the
            // progressed list.
            if (GameContext.instance().userInfo == null) {
                return;
            }
            boolean found = true;
            // Passes repeat until one completes nothing, because completing a quest can open
            // children whose tasks are already met. For example, A completes, its child B opens
            // with a met "have" task, the second pass completes B, and the third pass finds
            // nothing.
            while (found) {
                found = false;
                for (Quest quest : openQuests()) {
                    if (isCompletedQuest(quest)) {
                        // startQuest inside completeQuest runs a nested check on the same
                        // reentrant lock, which can complete quests still in this pass's list.
                        continue;
                    }
                    List<QuestTask> tasks = tasks(quest);
                    // A quest with no tasks never completes here.
                    boolean done = !tasks.isEmpty();
                    for (QuestTask task : tasks) {
                        if (isHaveTask(task.taskType) && !progressed.contains(task)) {
                            progressed.add(task);
                        }
                        // Once a task is incomplete, the && skips the remaining isCompleteTask
                        // calls, but the loop still collects every "have" task.
                        done = done && isCompleteTask(task);
                    }
                    if (done) {
                        completeQuest(quest);
                        completed.add(quest);
                        found = true;
                    }
                }
            }
            // Runs after the completions so that children opened in this call get their intro
            // notices.
            noticeOpenedQuests();
        }
        // Posted outside the lock. The completed list holds only quests completed by this call;
        // nested checks post their own.
        if (!progressed.isEmpty()) {
            StormHashMap info = new StormHashMap();
            info.put(PROGRESSED_QUEST_TASKS, progressed);
            post(new Notification(PROGRESSED_QUEST_TASKS, info));
        }
        if (!completed.isEmpty()) {
            StormHashMap info = new StormHashMap();
            info.put(COMPLETED_QUESTS, completed);
            post(new Notification(COMPLETED_QUESTS, info));
        }
    }

    private void completeQuest(Quest quest) {
        GameContext gc = GameContext.instance();
        UserInfo.UserQuest state = state(quest, true);
        // Marked completed first, so the children's parent check passes and nested checks skip
        // this quest.
        state.completed = true;
        state.lastTouchedTime = gc.now();
        for (QuestTask task : tasks(quest)) {
            if (task.consumed) {
                consumeItems(task);
            }
        }
        giveRewards(quest);

        ChangeEvent.CompleteQuest event = new ChangeEvent.CompleteQuest();
        event.time = state.lastTouchedTime;
        event.questId = quest.questId;
        gc.addChangeEvent(event);

        if (activeGuidedQuest != null && activeGuidedQuest.questId == quest.questId) {
            activeGuidedQuest = null;
        }
        addNotice(new QuestCompletionNotice(quest));
        // Only auto-start children that are open are started; other children become open through
        // their completed parent but remain unstarted.
        if (quest.childIds != null) {
            for (Integer childId : quest.childIds) {
                Quest child = Quest.loadById(childId);
                if (child != null && child.isAutoStart() && isQuestOpen(child)) {
                    startQuest(child, true);
                }
            }
        }
    }

    /** Takes the task's items out of storage. */
    private void consumeItems(QuestTask task) {
        // Takes up to the target from matching storage entries in iteration order, and leaves
        // board items alone. For example, a target of 5 with entries of 3 and 4 empties the first
        // and leaves 2 in the second.
        int left = targetForTask(task);
        // Iterates over a copy because emptied entries are removed from the live map.
        for (UserItem userItem : new ArrayList<UserItem>(GameContext.instance().storedItems().values())) {
            if (left <= 0) {
                break;
            }
            if (userItem.count > 0 && task.criteriaMatchesItem(Item.loadById(userItem.itemId), true)) {
                int taken = Math.min(left, userItem.count);
                userItem.count -= taken;
                left -= taken;
                if (userItem.count == 0) {
                    GameContext.instance().storedItems().remove(String.valueOf(userItem.itemId));
                }
            }
        }
    }

    private void giveRewards(Quest quest) {
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.cash += quest.rewardCash;
        userInfo.favorAmount += quest.rewardFavorPoints;
        if (quest.rewardExperience != 0) {
            // setExperience can raise the level, which runs refreshTasks, a nested check on the
            // same reentrant lock.
            userInfo.setExperience(userInfo.experience + quest.rewardExperience);
        }
        if (quest.rewardItemId > 0) {
            // The quantity is at least 1.
            BoardManager.instance().storeItem(quest.rewardItemId, Math.max(quest.rewardItemQuantity, 1));
        }
    }

    /**
     * Closes the expired chain that quest belongs to. With pay, the chain's final reward is bought for
     * Quest.expiredChainRewardCost() favor points (nothing happens when the player has too few).
     */
    public void finishExpiredQuest(Quest quest, boolean pay) {
        if (quest == null) {
            return;
        }
        GameContext gc = GameContext.instance();
        UserInfo userInfo = gc.userInfo;
        Quest finalQuest = quest.finalChainQuest() != null ? quest.finalChainQuest() : quest;
        if (pay) {
            // The cost is checked and deducted before the lock is taken. With too few favor
            // points, a dialog is shown and nothing changes.
            int cost = quest.expiredChainRewardCost();
            if (userInfo.favorAmount < cost) {
                DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
                return;
            }
            userInfo.favorAmount -= cost;
            userInfo.totalSpentFavorPoints += cost;
        }
        ArrayList<Quest> closed = new ArrayList<Quest>();
        synchronized (this) {
            Quest current = quest;
            // Walks from quest along the first child that shares quest.chainName, marking each one
            // completed. It stops at finalQuest, at a step with no such child, or at a quest
            // already closed. Quests in the chain get no completion events or notices of their
            // own, and only finalQuest's rewards are given, only with pay.
            while (current != null && !closed.contains(current)) {
                closed.add(current);
                state(current, true).completed = true;
                if (current.equals(finalQuest)) {
                    break;
                }
                Quest next = null;
                if (current.childIds != null) {
                    for (Integer childId : current.childIds) {
                        Quest child = Quest.loadById(childId);
                        if (child != null && child.chainName != null && child.chainName.equals(quest.chainName)) {
                            next = child;
                            break;
                        }
                    }
                }
                current = next;
            }
            if (pay) {
                giveRewards(finalQuest);
            }
            ChangeEvent.FinishExpiredQuest event = new ChangeEvent.FinishExpiredQuest();
            event.time = gc.now();
            event.questId = quest.questId;
            event.paid = pay;
            gc.addChangeEvent(event);
        }
        // The check then opens and notices quests whose parents were just closed.
        refreshTasks();
    }

    private void noticeOpenedQuests() {
        HashSet<Integer> open = new HashSet<Integer>();
        for (Quest quest : openQuests()) {
            open.add(quest.questId);
            // On the first call knownOpenQuestIds is null, so the open set is only recorded. After
            // that, a quest gets an intro notice only if it was missing from the previous set and
            // isNew() is true.
            if (knownOpenQuestIds != null && !knownOpenQuestIds.contains(quest.questId) && quest.isNew()) {
                addNotice(new QuestIntroNotice(quest));
            }
        }
        // The set is replaced each time, so a quest that closes and later reopens can get an intro
        // notice again.
        knownOpenQuestIds = open;
    }

    private static void addNotice(QuestNotice notice) {
        GameContext gc = GameContext.instance();
        if (gc.optionalNotices == null) {
            gc.optionalNotices = new ArrayList<com.belratix.base.DisplayNotice>();
        }
        gc.optionalNotices.add(notice);
    }

    private void post(final Notification notification) {
        final ArrayList<NotificationObserver> targets;
        synchronized (observers) {
            // Copied under the lock, so observers can be added or removed while delivery runs.
            // With no observers, nothing is scheduled.
            targets = new ArrayList<NotificationObserver>(observers);
        }
        if (targets.isEmpty()) {
            return;
        }
        // Delivery happens later on the UI thread with the same info map and lists, so observers
        // read them after checkQuests has returned.
        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                for (NotificationObserver observer : targets) {
                    observer.questManagerNotification(notification);
                }
            }
        });
    }
}
