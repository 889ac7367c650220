package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An item definition from gameData.items (bound by Jackson: the public fields are the JSON keys).
 * Sizes are world units (120 a tile), times are seconds. A rotated item has its own entry, id = unrotated id +
 * rotation * 100, and says its "rotation" (0 to 3).
 */
public class ItemBase extends ModelObject {
	/** A stove that needs no preparation taps: its dish cooks as soon as it is started. */
	public static final int FLAG_EASY = 0x100;

	public int id;
	public String name;
	public String namePlural;
	public int category;
	public int subcategory;
	public int cost;
	public int favorCost;
	public int sellingPrice;
	public int minLevel;
	public int minGroupSize;
	public int experience;
	public int harvestExperience;
	public long income;
	public int quantity;
	public int maturity;
	public int lifespan;
	public int flags;
	public int energy;
	public int requirementItemId;
	public int rewardType;
	public int rewardValue;
	public int rewardValue2;
	public int width;
	public int height;
	public String imagePath;
	public ArrayList<StormHashMap> preparationStages;
	public StormHashMap itemView = new StormHashMap();
	public int rotation;
	/** Constructable: partId -> {quantity}. */
	public StormHashMap parts;
	/** Gems that finish (or recover) a dish or building at once; 0: one gem per started hour left. */
	public int fertilizeCost;
	/** Gems that unlock the item before its minLevel. */
	public int unlockFavorCost;
	public boolean unlocked;
	/** Market product id of a gem pack item. */
	public String productId;

	/**
	 * One instance shared by every caller, created on first use.
	 */
	private static Item blank;

	/** The item with this id (GameContext.items, else the cached items), null when unknown. */
	public static Item loadById(int itemId) {
		GameContext context = GameContext.instance();
		// Live items take precedence over cached ones.
		Item item = context.items == null ? null : context.items.get(itemId);
		if (item == null && context.cachedItems != null) {
			item = context.cachedItems.get(itemId);
		}
		return item;
	}

	/**
	 * A null id gives null instead of failing on unboxing.
	 */
	public static Item loadById(Integer itemId) {
		return itemId == null ? null : loadById(itemId.intValue());
	}

	/** The item with id 0 that stands for "nothing" (e.g. an empty stove's dish). */
	public static Item blankItem() {
		if (blank == null) {
			blank = new Item();
		}
		return blank;
	}

	public int getRotation() {
		return rotation;
	}

	public int getUnrotatedItemId() {
		// Example: id 1205 with rotation 2 gives 1005.
		return id - rotation * 100;
	}

	/** Whether the item has a turned version (the next rotation's entry). */
	public boolean isRotatable() {
		// Only an entry at unrotated id + 100 with rotation 1 counts. Example: 1005 looks for
		// 1105.
		Item turned = loadById(getUnrotatedItemId() + 100);
		return turned != null && turned.rotation == 1;
	}

	public boolean isEasy() {
		return (flags & FLAG_EASY) != 0;
	}

	public float getMaturityMultiplier() {
		return 1.0f;
	}

	/** Number of preparation stages done before cooking (the others follow it). */
	public int getPreprocessingStageCount() {
		int count = 0;
		if (preparationStages != null) {
			for (StormHashMap stage : preparationStages) {
				// A stage counts unless it is marked postPreparation, wherever it sits in the
				// list.
				if (!stage.getBoolean("postPreparation")) {
					count++;
				}
			}
		}
		return count;
	}

	public boolean isConstructable() {
		// An empty parts map is not constructable.
		return parts != null && !parts.isEmpty();
	}

	public boolean isConstructablePart() {
		return category == Item.ITEM_CATEGORY_CONSTRUCTABLE_PART;
	}

	public StormHashMap parts() {
		return parts == null ? StormHashMap.EMPTY_MAP : parts;
	}

	/** The item this one is upgraded into (same category, requiring this one), null when none. */
	public Item upgradedItem() {
		GameContext context = GameContext.instance();
		if (context.items != null) {
			for (Item item : context.items.values()) {
				// The first match wins. Rotated entries and the item itself are skipped.
				if (item.requirementItemId == getUnrotatedItemId() && item.category == category && item.rotation == 0
						&& item.id != id) {
					return item;
				}
			}
		}
		return null;
	}

	/** Buildings (not stoves, dishes or food) with a maturity show their construction while they mature. */
	public boolean showsConstruction() {
		Item self = (Item) this;
		return maturity > 0 && !self.isFactory() && !self.isContract() && !self.isCrop();
	}

	/** Expansions and other items that are a reward rather than something to place or store. */
	public boolean isVirtual() {
		return rewardType != 0;
	}

	public boolean isEnergyRefill() {
		return energy > 0;
	}

	// Kinds of items of other games built on this engine; the restaurant's categories (Item.ITEM_CATEGORY_*) have none.
	public boolean isAnimal() {
		return false;
	}

	public boolean isTree() {
		return false;
	}

	public boolean isRoad() {
		return false;
	}

	public boolean isRiver() {
		return false;
	}

	public boolean isRack() {
		return false;
	}

	public boolean isDisplay() {
		return false;
	}

	public String productId() {
		return productId;
	}

	public int unlockFp() {
		return unlockFavorCost;
	}

	public boolean isUnlocked() {
		// Reaching minLevel unlocks an item without paying. The flag covers items bought early.
		return unlocked || GameContext.instance().userInfo.getLevel() >= minLevel;
	}

	/** Unlocks the item before its level for unlockFp() gems. */
	public boolean tryUnlock() {
		if (isUnlocked()) {
			return true;
		}
		UserInfo userInfo = GameContext.instance().userInfo;
		int price = unlockFp();
		// A price of 0 or less means the item cannot be bought early.
		if (price <= 0 || userInfo.favorAmount < price) {
			return false;
		}
		// Points are spent before the item is marked unlocked and UnlockItem is sent.
		userInfo.favorAmount -= price;
		userInfo.totalSpentFavorPoints += price;
		unlocked = true;
		ChangeEvent.UnlockItem event = new ChangeEvent.UnlockItem();
		event.time = GameContext.instance().now();
		event.itemId = id;
		GameContext.instance().addChangeEvent(event);
		return true;
	}

	public int getCostForAction(int action) {
		return isPaidAction(action) ? cost : 0;
	}

	public int getFavorCostForAction(int action) {
		return isPaidAction(action) ? favorCost : 0;
	}

	/**
	 * Only buying from the market, placing in the world and starting a contract are charged.
	 */
	private static boolean isPaidAction(int action) {
		return action == GameMode.GameActionMarket || action == GameMode.GameActionPutInWorld
				|| action == GameMode.GameActionStartContract;
	}

	public boolean hasItemMastery() {
		GameContext context = GameContext.instance();
		// Mastery is keyed by the unrotated id as a string, so all rotations share it.
		List<?> ranks = context.itemMastery == null ? null : context.itemMastery.get(String.valueOf(getUnrotatedItemId()));
		return ranks != null && !ranks.isEmpty();
	}

	public int getNumInStorage() {
		return BoardManager.instance().numberOfItemsInStorage(id);
	}

	/** Maturity as a value and its unit, e.g. ["5", "minutes"]. */
	public List<String> maturityStrings() {
		int[] sizes = { 86400, 3600, 60, 1 };
		String[] units = { "day", "hour", "minute", "second" };
		int i = 0;
		// Picks the largest unit not above maturity, with seconds as the floor, so 0 gives ["0",
		// "seconds"].
		while (i < sizes.length - 1 && maturity < sizes[i]) {
			i++;
		}
		// Truncates: 5400 s gives ["1", "hour"].
		int value = maturity / sizes[i];
		return Arrays.asList(String.valueOf(value), units[i] + (value == 1 ? "" : "s"));
	}

	/** Where the item's picture sits on its tile (itemView offsetX/offsetZ). */
	public Vertex getOffset() {
		return Vertex.make(itemView.getFloat("offsetX"), 0, itemView.getFloat("offsetZ"));
	}

	/** Height above the item where its detail popup goes. */
	public float getOffsetDetail() {
		return itemView.containsKey("offsetDetail") ? itemView.getFloat("offsetDetail")
				: Math.max(itemView.getFloat("height"), 1.0f);
	}

	/** How far above the item's offset its confirm sign floats (itemView offsetConfirm). */
	public float getOffsetConfirm() {
		return itemView.getFloat("offsetConfirm");
	}

	public int tileWidth() {
		// A width of 0 or less means one tile.
		return width > 0 ? width : 120;
	}

	public int tileHeight() {
		return height > 0 ? height : 120;
	}

	/** Grid the item snaps to: whole tiles, or half tiles for items half a tile wide. */
	public int getXWorldPointDenominator() {
		// Any width that is not a multiple of 120 snaps to half tiles. Example: 180 gives 2.
		return tileWidth() % 120 == 0 ? 1 : 2;
	}

	public int getZWorldPointDenominator() {
		return tileHeight() % 120 == 0 ? 1 : 2;
	}

	/** The selection cursor for the item's size, e.g. "1x1", "0_5x1", "2x2". */
	public String cursorKey() {
		return sizeKey(tileWidth()) + "x" + sizeKey(tileHeight());
	}

	private static String sizeKey(int worldUnits) {
		// Counts half tiles, at least one: 60 gives "0_5", 180 gives "1_5", 240 gives "2".
		int halves = Math.max(1, Math.round(worldUnits / 60f));
		return (halves / 2) + (halves % 2 == 0 ? "" : "_5");
	}
}
