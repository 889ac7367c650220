package com.belratix.dolphin.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A game action done on the client, queued with GameContext.addChangeEvent and sent to the server in one string.
 * csv() is "<EventName>,<version>,<time>,<fields in the order below>"; strings are URL-encoded (UTF-8), booleans are 1/0.
 * GameContextBase.getChangeEvents appends ",<collectionItemId>" to each and joins the events with ';'.
 * Cell coordinates are world units (one tile = 120).
 */
public abstract class ChangeEvent {
    public int version;
    public int time;
    public int collectionItemId;

    /** The event's fields after name, version and time. */
    protected abstract Object[] fields();

    public String name() {
        return getClass().getSimpleName();
    }

    public String csv() {
        StringBuilder sb = new StringBuilder(64);
        sb.append(name()).append(',').append(version).append(',').append(time);
        for (Object field : fields()) {
            sb.append(',');
            if (field instanceof Boolean) {
                sb.append(((Boolean) field) ? 1 : 0);
            } else if (field instanceof String) {
                try {
                    sb.append(URLEncoder.encode((String) field, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            } else if (field != null) {
                sb.append(field);
            }
        }
        return sb.toString();
    }

    public abstract static class CellEvent extends ChangeEvent {
        public int x;
        public int z;
        public int itemId;

        protected Object[] fields() {
            return new Object[] { x, z, itemId };
        }
    }

    // ---- user ----

    /** Sets the user setting (a UserInfo field name, or a path such as savedState.loggedOffTime) to value. */
    public static class UserInfo extends ChangeEvent {
        public String setting;
        public String value;

        protected Object[] fields() {
            return new Object[] { setting, value };
        }
    }

    /** Bought quantity of itemId into storage. */
    public static class BuyItem extends ChangeEvent {
        public int itemId;
        public int quantity;

        protected Object[] fields() {
            return new Object[] { itemId, quantity };
        }
    }

    /** Bought quantity of the part itemId for the constructable constructableId. */
    public static class BuyPart extends ChangeEvent {
        public int itemId;
        public int quantity;
        public int constructableId;

        protected Object[] fields() {
            return new Object[] { itemId, quantity, constructableId };
        }
    }

    /** Bought every missing part of the constructable itemId. */
    public static class BuyAllConstructableParts extends ChangeEvent {
        public int itemId;

        protected Object[] fields() {
            return new Object[] { itemId };
        }
    }

    public static class AcceptGift extends ChangeEvent {
        public String giftId;

        protected Object[] fields() {
            return new Object[] { giftId };
        }
    }

    public static class IgnoreGift extends ChangeEvent {
        public String giftId;

        protected Object[] fields() {
            return new Object[] { giftId };
        }
    }

    public static class AcceptGroupInvite extends ChangeEvent {
        public String profileId;

        protected Object[] fields() {
            return new Object[] { profileId };
        }
    }

    public static class RedeemEnsemble extends ChangeEvent {
        public int ensembleId;

        protected Object[] fields() {
            return new Object[] { ensembleId };
        }
    }

    /** Collected the micro-tappable reward tappableId of the login's microTappableRewardInfo. */
    public static class CollectMicroTappable extends ChangeEvent {
        public int tappableId;

        protected Object[] fields() {
            return new Object[] { tappableId };
        }
    }

    /** The player reached newRanks more item-count achievement ranks. */
    public static class CheckForItemCountAchievement extends ChangeEvent {
        public int newRanks;

        protected Object[] fields() {
            return new Object[] { newRanks };
        }
    }

    // ---- quests ----

    public static class StartQuest extends ChangeEvent {
        public int questId;

        protected Object[] fields() {
            return new Object[] { questId };
        }
    }

    /** Progress of the task taskIndex of questId is now progress. */
    public static class ProgressQuestTask extends ChangeEvent {
        public int questId;
        public int taskIndex;
        public int progress;

        protected Object[] fields() {
            return new Object[] { questId, taskIndex, progress };
        }
    }

    /** All tasks of questId are done; its rewards were given. */
    public static class CompleteQuest extends ChangeEvent {
        public int questId;

        protected Object[] fields() {
            return new Object[] { questId };
        }
    }

    /** Closes the expired chain of questId; paid: its final reward was bought for its favor cost. */
    public static class FinishExpiredQuest extends ChangeEvent {
        public int questId;
        public boolean paid;

        protected Object[] fields() {
            return new Object[] { questId, paid };
        }
    }

    // ---- board ----

    /** Bought itemId and placed it at (x, z). */
    public static class AddCell extends CellEvent {
    }

    public static class UnstoreCell extends CellEvent {
    }

    public static class StoreCell extends CellEvent {
    }

    public static class SellCell extends CellEvent {
    }

    /** Replaced the item at (x, z) by newItemId (e.g. an upgrade). */
    public static class UpdateCell extends CellEvent {
        public int newItemId;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, newItemId };
        }
    }

    /** Moved the item at (x, z) to (newX, newZ); newItemId differs from itemId when it was turned too. */
    public static class MoveCell extends CellEvent {
        public int newX;
        public int newZ;
        public int newItemId;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, newX, newZ, newItemId };
        }
    }

    /** Turned the item at (x, z) into its rotation newItemId. */
    public static class RotateCell extends CellEvent {
        public int newItemId;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, newItemId };
        }
    }

    /** Started cooking secondaryItemId on the stove itemId at (x, z). */
    public static class StartContractCell extends CellEvent {
        public int secondaryItemId;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, secondaryItemId };
        }
    }

    /** Did the next preparation stage of the dish on the stove at (x, z). */
    public static class PrepareContractCell extends CellEvent {
    }

    /** Cleaned the stove at (x, z) (threw away its dish). */
    public static class ClearContractCell extends CellEvent {
    }

    /** Collected the item at (x, z) (not a stove). */
    public static class HarvestCell extends CellEvent {
    }

    /** Moved the finished dish of the stove at (x, z) onto the counter at (counterX, counterZ). */
    public static class HarvestRestaurantContractCell extends CellEvent {
        public int counterX;
        public int counterZ;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, counterX, counterZ };
        }
    }

    /** Changed the servings of the counter at (x, z) by delta. */
    public static class ModifyStateCell extends CellEvent {
        public int delta;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, delta };
        }
    }

    /** Put a dish from storage onto the counter at (x, z). */
    public static class ServeItemFromInventory extends CellEvent {
    }

    public static class ClearCounterCell extends CellEvent {
    }

    /** Helped (tipped) the table at (x, z) on the board of profileId. */
    public static class WaterCell extends CellEvent {
        public String profileId;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, profileId };
        }
    }

    /** Finished the dish (or recovered the spoiled one) at (x, z) for favor points. */
    public static class FertilizeCell extends CellEvent {
    }

    /** Built the finished constructable itemId at (x, z). */
    public static class BuildConstructable extends CellEvent {
    }

    /** Finished the building at (x, z) for favor points. */
    public static class FertilizeBuilding extends CellEvent {
    }

    /** Replaced the ground tile at (x, z) by itemId; charged: it was bought (not taken from storage). */
    public static class ReplaceGround extends CellEvent {
        public boolean charged;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, charged };
        }
    }

    /** Replaced the wall tile or decoration at x (z = 0) or z (x = 0) by itemId; charged as in ReplaceGround. */
    public static class ReplaceWall extends CellEvent {
        public boolean charged;

        protected Object[] fields() {
            return new Object[] { x, z, itemId, charged };
        }
    }

    /** Unlocked itemId before its level, for its unlockFavorCost gems. */
    public static class UnlockItem extends ChangeEvent {
        public int itemId;

        protected Object[] fields() {
            return new Object[] { itemId };
        }
    }

    /** Bought the expansion expansionId. */
    public static class AddExpansion extends ChangeEvent {
        public int expansionId;

        protected Object[] fields() {
            return new Object[] { expansionId };
        }
    }

    /** Finished the expansion expansionId for favor points. */
    public static class FertilizeExpansion extends ChangeEvent {
        public int expansionId;

        protected Object[] fields() {
            return new Object[] { expansionId };
        }
    }
}
