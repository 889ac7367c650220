package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.InteractiveRewardDriveStar;

/**
 * Rewards that pop out of the board and float to the HUD when tapped (or by themselves after rewardShowingPeriod).
 * addReward credits the reward to the player at once (experience, cash, karma, items into storage; a Collection
 * reward's item is stored by its dialog); when a reward reaches the HUD the delegate is told, and the default
 * delegate moves the shown experience (UserInfo.displayExperience) up to it.
 */
public class InteractiveReward extends DriveModel {
    /** Seconds a reward waits on the board before it flies to the HUD by itself. */
    private static final float REWARD_SHOWING_PERIOD = 8.0f;
    /** Cash of the first coin pile; each further pile holds twice the one before. */
    private static final int CASH_REWARD_PILE_AMOUNT = 50;

    public enum RewardType {
        Cash,
        Experience,
        Collection,
        Item,
        Karma,
        Food
    }

    public interface Delegate {
        void rewardCollected(RewardType rewardType, int value);
    }

    private static InteractiveReward instance;

    /**
     * Caps the shown experience at what addReward already credited. Shown 90, reward 20,
     * experience 100 gives 100.
     */
    public Delegate delegate = new Delegate() {
        public void rewardCollected(RewardType rewardType, int value) {
            UserInfo userInfo = GameContext.instance().userInfo;
            if (rewardType == RewardType.Experience && userInfo != null) {
                userInfo.displayExperience = Math.min(userInfo.displayExperience + value, userInfo.experience);
            }
        }
    };

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized InteractiveReward instance() {
        if (instance == null) {
            instance = new InteractiveReward();
        }
        return instance;
    }

    public static float rewardShowingPeriod() {
        return REWARD_SHOWING_PERIOD;
    }

    public static int cashRewardPileAmount() {
        return CASH_REWARD_PILE_AMOUNT;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new InteractiveRewardDriveStar(this);
    }

    public InteractiveRewardDriveStar interactiveRewardDriveStar() {
        // Throws ClassCastException if the associated view is of any other type.
        return (InteractiveRewardDriveStar) associatedView();
    }

    /** A reward popping out of a cell (its world units made tiles, as the scene and the Rect variant use). */
    public void addReward(RewardType rewardType, int amount, Cell cell) {
        // cell must not be null.
        Item item = cell.getItem();
        // Cell x and z are world units of 120 per tile. A cell at x 360 with tileWidth 240 gives x
        // 3 and width 2. With no item, the area is one tile.
        Rect rect = new Rect(cell.x / 120.0f, cell.z / 120.0f, (item != null ? item.tileWidth() : 120) / 120.0f,
                (item != null ? item.tileHeight() : 120) / 120.0f);
        addReward(rewardType, amount, rect);
    }

    /**
     * A reward popping out of an area of the board (in tiles). amount is the value, for Item and Collection rewards the item id.
     */
    public void addReward(RewardType rewardType, int amount, Rect position) {
        // Zero or negative amounts are neither credited nor shown.
        if (amount <= 0) {
            return;
        }
        // userInfo must be set for Cash, Experience and Karma rewards.
        UserInfo userInfo = GameContext.instance().userInfo;
        switch (rewardType) {
            case Cash:
                // Credited at once, before the reward is shown. Collecting it later only moves
                // what the HUD displays.
                userInfo.cash += amount;
                break;
            case Experience:
                userInfo.gainExperience(amount);
                break;
            case Karma:
                userInfo.karmaAmount += amount;
                break;
            case Item:
                // amount is the item id here; one of that item goes into storage.
                BoardManager.instance().storeItem(amount, 1);
                break;
            // Collection and Food credit nothing here; they are only shown.
            default:
                break;
        }
        interactiveRewardDriveStar().showReward(rewardType, amount, position);
        // a reward billboard is made hidden; the star shows its rewards
        interactiveRewardDriveStar().setVisible(true);
    }
}
