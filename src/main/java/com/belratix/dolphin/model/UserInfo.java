package com.belratix.dolphin.model;

import android.content.SharedPreferences;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.ModelObject;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.utilities.LevelScheduleMap;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The player (gameData.userInfo). */
public class UserInfo extends ModelObject {
    public int id;
    public String name;
    public String accountName;
    public String avatar;
    public String helpUrl;

    public int cash;
    /** Premium currency (gems / favor points). */
    public int favorAmount;
    public int experience;
    /** Experience shown on screen: lags behind experience while earned rewards still float on the board. */
    @JsonIgnore
    public int displayExperience;
    /** Level sent by the server; only used when there is no level schedule. */
    public int level;
    /** Restaurant rating. */
    public int happiness;
    public int groupSize;
    public int karmaAmount;
    public int energy;
    public int energyLastCheckpoint;
    public int maxEnergy;
    /** Cash that losses (server checkpoints) cannot take away. */
    public int bankProtectedCash;
    public int tutorialState;
    /** Highest change event version applied: by the server in its answers, by the client as it queues events. */
    public int changeEventVersion;
    public int serverTime;
    /** Client clock (seconds) when serverTime arrived. */
    @JsonIgnore
    public int clientTime;
    public StormHashMap savedState;
    /** Achievement type -> rank reached. */
    public HashMap<Integer, Integer> achievementRanks;
    /** Quest id -> the player's progress in it. */
    public HashMap<String, UserQuest> userQuests;

    public boolean isMusicSoundEnabled = true;
    public boolean isEffectsSoundEnabled = true;
    public boolean isNotifyCropsEnabled;
    public boolean isNotifyCropsWateredEnabled;
    public boolean isNotifyCommentsEnabled;

    public int totalCollectedFood;
    public int totalCollectedGifts;
    public int totalHarvestings;
    public int totalSentGifts;
    public int totalSpentCash;
    public int totalSpentFavorPoints;
    public int totalWaterings;

    private final LevelScheduleMap factoryScheduleMap = new LevelScheduleMap();
    private final LevelScheduleMap cashRedemptionScheduleMap = new LevelScheduleMap();

    public UserInfo() {
    }

    public void setServerTime(int theServerTime) {
        serverTime = theServerTime;
        // This is whole seconds on the device clock, taken as serverTime arrives, so the two can
        // be compared.
        clientTime = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Level from experience: levelSchedule[i] is the experience that completes level i + 1, so the player is at
     * level 1 + (number of thresholds reached), at most the schedule's length.
     */
    public int getLevel() {
        List<Object> schedule = GameContext.instance().levelSchedule;
        if (schedule == null || schedule.isEmpty()) {
            // Without a schedule, the server's level is used, and it is never below 1.
            return Math.max(level, 1);
        }
        int result = 1;
        // Thresholds are checked from index 0, and the loop stops at the schedule's length. With
        // schedule [100, 300, 600] and 350 experience, the level is 3; it is also 3 at 10000
        // experience, so the last entry is never consulted.
        while (result < schedule.size() && experience >= intValue(schedule.get(result - 1))) {
            result++;
        }
        return result;
    }

    /** Sets the experience (shown at once); a level reached on the current player plays its sound and unlocks quests. */
    public void setExperience(int theExperience) {
        // This goes through gainExperience so that a level-up plays its sound and refreshes quests
        // before the display catches up.
        gainExperience(theExperience - experience);
        displayExperience = experience;
    }

    /** Adds experience without showing it yet (see displayExperience). */
    public void gainExperience(int amount) {
        // Only the current player gets level tracking; for any other UserInfo, experience is
        // simply added and level is left unchanged.
        boolean current = GameContext.instance().userInfo == this;
        int oldLevel = current ? getLevel() : 0;
        experience += amount;
        if (current && getLevel() > oldLevel) {
            // The level field is kept in step with the schedule result.
            level = getLevel();
            SoundEffect.play("level_up");
            QuestManager.instance().refreshTasks();
        }
    }

    public int bankProtection() {
        // A negative protection counts as none.
        return Math.max(bankProtectedCash, 0);
    }

    public int maxEnergy() {
        return maxEnergy;
    }

    /** Number of stoves allowed at the current level (factorySchedule: level -> count). */
    public int maxFactories() {
        return factoryScheduleMap.maxForLevel(getLevel(), GameContext.instance().factorySchedule);
    }

    /** Level at which more stoves are allowed, LevelScheduleMap.kInvalidLevel when never. */
    public int nextFactoryIncreaseLevel() {
        StormHashMap schedule = GameContext.instance().factorySchedule;
        // Both a missing schedule and a negative answer map to kInvalidLevel.
        int next = schedule == null ? -1 : factoryScheduleMap.nextIncreaseLevel(getLevel(), schedule);
        return next < 0 ? LevelScheduleMap.kInvalidLevel : next;
    }

    /** Cash given per favor point at the current level (cashRedemptionSchedule: level -> cash). */
    public int cashRedemptionBasisAtCurrentLevel() {
        return cashRedemptionScheduleMap.maxForLevel(getLevel(), GameContext.instance().cashRedemptionSchedule);
    }

    /** Sets a boolean setting (a field of this class, e.g. isMusicSoundEnabled) and keeps it on the device. */
    public void setValue(String setting, boolean value) {
        try {
            // getField only finds public fields; an unknown name becomes IllegalArgumentException.
            Field field = UserInfo.class.getField(setting);
            // Non-boolean fields are ignored silently and nothing is cached.
            if (field.getType() == boolean.class) {
                field.setBoolean(this, value);
                cacheSettings();
            }
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("no user setting " + setting, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the settings in the app preferences, where sound and music read them before login. */
    public void cacheSettings() {
        RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);
        // Without an app base, settings stay in memory only.
        if (appBase == null) {
            return;
        }
        SharedPreferences.Editor editor = appBase.getPreferences().edit();
        editor.putBoolean("isMusicSoundEnabled", isMusicSoundEnabled);
        editor.putBoolean("isEffectsSoundEnabled", isEffectsSoundEnabled);
        editor.putBoolean("isNotifyCropsEnabled", isNotifyCropsEnabled);
        editor.putBoolean("isNotifyCropsWateredEnabled", isNotifyCropsWateredEnabled);
        editor.putBoolean("isNotifyCommentsEnabled", isNotifyCommentsEnabled);
        // commit writes synchronously, so the values are stored before this returns.
        editor.commit();
    }

    /**
     * Adds mastery points to an item (from the level appConstants.minimumLevelForItemMastery on, for items listed in
     * GameContext.itemMastery). Points beyond a rank's threshold carry over to the next rank.
     */
    public GainMasteryResult gainMastery(int itemId, int points) {
        GainMasteryResult result = new GainMasteryResult();
        GameContext gc = GameContext.instance();
        AppConstants constants = gc.appConstants;
        Item item = Item.loadById(itemId);
        if (item != null) {
            // Rotated variants share the mastery of their unrotated item.
            itemId = item.getUnrotatedItemId();
        }
        String key = String.valueOf(itemId);
        ArrayList<ItemMastery> ranks = gc.itemMastery == null ? null : gc.itemMastery.get(key);
        // An empty result (rankedUp false, userItemMastery null) is returned for non-positive
        // points, unlisted items or a level below the minimum.
        if (points <= 0 || ranks == null || ranks.isEmpty()
                || (constants != null && getLevel() < constants.minimumLevelForItemMastery)) {
            return result;
        }
        UserItemMastery mastery = gc.userItemMastery().get(key);
        if (mastery == null) {
            mastery = new UserItemMastery(itemId, 0, 0);
            gc.userItemMastery().put(key, mastery);
        }
        result.userItemMastery = mastery;
        // At the top rank the record is returned but no points are added.
        if (mastery.masteryLevel >= ranks.size()) {
            return result;
        }
        mastery.masteryProgress += points;
        // Several ranks can be passed in one call, and itemMastery ends as the last one reached.
        // With thresholds [10, 20], progress 5 and 30 points: 35 becomes rank 1 with 25 left, then
        // rank 2 with 5 left, then progress is reset to 0 below.
        while (mastery.masteryLevel < ranks.size()
                && mastery.masteryProgress >= ranks.get(mastery.masteryLevel).masteryThreshold) {
            ItemMastery reached = ranks.get(mastery.masteryLevel);
            mastery.masteryProgress -= reached.masteryThreshold;
            mastery.masteryLevel++;
            result.rankedUp = true;
            result.itemMastery = reached;
        }
        // Leftover points at the top rank are dropped.
        if (mastery.masteryLevel >= ranks.size()) {
            mastery.masteryProgress = 0;
        }
        return result;
    }

    /** Adds mastery points to an ensemble; returns the rank reached (its rewards given), or null. */
    public EnsembleMastery gainMasteryForEnsemble(Ensemble ensemble, int points) {
        if (ensemble == null || ensemble.masteries == null || ensemble.masteries.isEmpty() || points <= 0) {
            return null;
        }
        GameContext gc = GameContext.instance();
        if (gc.userEnsembleMastery == null) {
            gc.userEnsembleMastery = new HashMap<String, UserEnsembleMastery>();
        }
        String key = String.valueOf(ensemble.id);
        UserEnsembleMastery mastery = gc.userEnsembleMastery.get(key);
        if (mastery == null) {
            mastery = new UserEnsembleMastery(ensemble.id, 0, 0);
            gc.userEnsembleMastery.put(key, mastery);
        }
        // A null here means the top rank is already held, so no points are added.
        EnsembleMastery next = ensemble.getMasteryAtLevel(mastery.masteryLevel);
        if (next == null) {
            return null;
        }
        mastery.masteryProgress += points;
        // At most one rank per call, unlike gainMastery; progress short of the threshold is kept
        // for the next call.
        if (mastery.masteryProgress < next.masteryThreshold) {
            return null;
        }
        mastery.masteryProgress -= next.masteryThreshold;
        mastery.masteryLevel++;
        cash += next.rewardCash;
        favorAmount += next.rewardFP;
        // Routed through setExperience, so a level-up is handled and displayExperience jumps at
        // once instead of lagging.
        setExperience(experience + next.rewardExperience);
        if (next.rewardItemId > 0) {
            // One unit of the reward item goes into storage.
            BoardManager.instance().storeItem(next.rewardItemId, 1);
        }
        return next;
    }

    static int intValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Text is parsed as a decimal and truncated, so "12.9" gives 12. Null gives 0, and text
        // that is not a number throws NumberFormatException.
        return value == null ? 0 : (int) Double.parseDouble(value.toString().trim());
    }

    /** What gainMastery did: rankedUp tells whether itemMastery (the rank reached) was reached. */
    public static class GainMasteryResult {
        public boolean rankedUp;
        public UserItemMastery userItemMastery;
        public ItemMastery itemMastery;
    }

    /** The player's progress in one quest (userQuests). */
    public static class UserQuest {
        /** 0 while the quest was not opened yet. */
        public int startTime;
        public int lastTouchedTime;
        public boolean completed;
        /** Task index (as in Quest.tasks) -> counted progress. */
        public HashMap<String, Integer> progress;

        public UserQuest() {
        }
    }
}
