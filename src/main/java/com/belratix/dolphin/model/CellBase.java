package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * One thing placed on the board. x and z are world units (120 a tile) of its corner; secondaryItemId is what sits on
 * it (the dish on a stove, the food on a counter or a table), state the preparation stages done (stove) or the
 * servings left (counter), startTime when the dish started cooking (or the building was placed).
 */
public class CellBase extends DriveModel {
	public static final int FLAG_WATERED = 0x1;
	/** Finished at once (fertilized): ready, and never spoils. */
	public static final int FLAG_DONE = 0x2;
	/** The construction frames of a building are no longer shown. */
	public static final int FLAG_CONSTRUCTION_HIDDEN = 0x8;
	/** A constructable waiting for its parts. */
	public static final int FLAG_UNDER_CONSTRUCTION = 0x10;
	/** A table with the dirty dish of a customer who left. */
	public static final int FLAG_DIRTY = 0x2000;

	public int x;
	public int z;
	public int itemId;
	public int secondaryItemId;
	public int state;
	public int startTime;
	public int flags;

	/** A cell shown for a queued action before it is on the board. */
	public boolean phantom;
	public boolean queued;
	public int roadNeighbors = -1;
	public int riverNeighbors = -1;
	public int lastFrameId = -1;

	public CellBase(Vertex point, int itemId) {
		setPoint(point);
		this.itemId = itemId;
	}

	public CellBase(int x, int z, int itemId, int startTime, int flags) {
		this(x, z, itemId, 0, 0, startTime, flags);
	}

	public CellBase(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags) {
		this.x = x;
		this.z = z;
		this.itemId = itemId;
		this.secondaryItemId = secondaryItemId;
		this.state = state;
		this.startTime = startTime;
		this.flags = flags;
	}

	public CellBase(int x, int z, int itemId, int startTime) {
		this(x, z, itemId, 0, 0, startTime, 0);
	}

	/** The item placed here, the blank item (id 0) when its id is unknown. */
	public Item getItem() {
		Item item = Item.loadById(itemId);
		return item == null ? Item.blankItem() : item;
	}

	/** What sits on the item, the blank item (id 0) when nothing does. */
	public Item getSecondaryItem() {
		Item item = secondaryItemId > 0 ? Item.loadById(secondaryItemId) : null;
		return item == null ? Item.blankItem() : item;
	}

	/** Board position in tiles. */
	public Vertex getPoint() {
		// Example: x 180 gives 1.5 tiles.
		return Vertex.make(x / 120.0f, 0.0f, z / 120.0f);
	}

	public void setPoint(Vertex point) {
		// Rounded to whole world units, so 1.5 tiles becomes 180 and a point comes back only to
		// 1/120 of a tile.
		x = Math.round(point.x * 120.0f);
		z = Math.round(point.z * 120.0f);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setQueued(boolean queued) {
		this.queued = queued;
		refreshView();
	}

	/**
	 * True only for a phantom that is also queued.
	 */
	public boolean isBeingAdded() {
		return phantom && queued;
	}

	public boolean isRotatable() {
		return !phantom && getItem().isRotatable();
	}

	public int secondsSinceStart() {
		// 0 when never started (startTime 0 or less). A startTime later than now gives a negative
		// value.
		return startTime > 0 ? GameContext.instance().now() - startTime : 0;
	}

	public boolean isUnderConstruction() {
		// The flag alone keeps a constructable under construction even after its build time has
		// run out.
		return (flags & FLAG_UNDER_CONSTRUCTION) != 0 || secondsToBuild() > 0;
	}

	/** Seconds until a building (Item.showsConstruction) is finished, 0 when it is. */
	protected int secondsToBuild() {
		Item item = getItem();
		// A building that is fertilized, has hidden frames or was never started (startTime 0)
		// counts as built.
		if (!item.showsConstruction() || (flags & (FLAG_DONE | FLAG_CONSTRUCTION_HIDDEN)) != 0 || startTime <= 0) {
			return 0;
		}
		// Example: maturity 3600, multiplier 1, started 1000 s ago gives 2600.
		return Math.max(0, Math.round(item.maturity * item.getMaturityMultiplier()) - secondsSinceStart());
	}

	public boolean isWatered() {
		return (flags & FLAG_WATERED) != 0;
	}

	/** The item takes help from neighbours and is in a state to (spoiled stoves are not). */
	public boolean isWaterable() {
		// Holds only for Cell instances: the cast throws on any other CellBase.
		return getItem().canWater() && !((Cell) this).isDead();
	}

	public boolean isFactoryWithContract() {
		return getItem().isFactory() && secondaryItemId > 0;
	}

	/** Seconds the dish on a stove (or a building) takes to be ready. */
	protected float secondsToComplete() {
		Item item = getItem();
		// On a stove the dish's maturity counts, but the stove's own multiplier applies.
		Item maturing = item.isFactory() ? getSecondaryItem() : item;
		return maturing.maturity * item.getMaturityMultiplier();
	}

	/** Seconds until the dish on a stove (or a building) is ready, 0 when it is. */
	public int secondsToMaturity() {
		if ((flags & FLAG_DONE) != 0) {
			return 0;
		}
		// A dish that has not started still has its full time left.
		float left = startTime > 0 ? secondsToComplete() - secondsSinceStart() : secondsToComplete();
		// Rounded up, so 0.2 s left shows as 1 until it is truly done.
		return Math.max(0, (int) Math.ceil(left));
	}

	/** How far the dish on a stove (or a maturing building) is, from 0 to 1; 0 for other items. */
	public float percentCompleted() {
		Item item = getItem();
		if (!isFactoryWithContract() && !item.showsConstruction()) {
			return 0;
		}
		if ((flags & FLAG_DONE) != 0) {
			return 1;
		}
		if (startTime <= 0) {
			return 0;
		}
		float duration = secondsToComplete();
		// A zero duration counts as done, and the division below never sees zero.
		if (duration <= 0) {
			return 1;
		}
		// Clamped, because the time since start may pass the duration or be negative.
		return Math.max(0, Math.min(1, secondsSinceStart() / duration));
	}

	public boolean canShowActions() {
		return isUnderConstruction();
	}

	/** A stove may take the dish sitemId: it is free (or its dish may be replaced) and the dish is unlocked. */
	public boolean canStartContractWithSecondaryItemId(int sitemId) {
		Item dish = Item.loadById(sitemId);
		Item item = getItem();
		return dish != null && dish.isContract() && item.isFactory() && !phantom && !isUnderConstruction()
				&& (secondaryItemId <= 0 || ((Cell) this).canCancelContract()) && dish.isUnlocked();
	}

	/** The preparation stage (of this cell's item) waiting for a tap, -1 when none is. */
	public int currentPreparationStage() {
		List<StormHashMap> stages = getItem().preparationStages;
		// state counts the stages done, so a state at or past the stage count means none is left.
		// Easy stoves never wait for taps.
		if (stages == null || stages.isEmpty() || state >= stages.size() || getItem().isEasy()) {
			return -1;
		}
		// Pre-cooking stages wait at once. Post-preparation stages wait only once cooking is
		// complete.
		if (state < getItem().getPreprocessingStageCount() || percentCompleted() >= 1) {
			return state;
		}
		return -1;
	}

	/** Gems that finish the dish on this stove at once, or recover it when spoiled; 0 when there is none to finish. */
	public int getFertilizeCost() {
		Cell cell = (Cell) this;
		if (!isFactoryWithContract() || (flags & FLAG_DONE) != 0) {
			return 0;
		}
		Item dish = getSecondaryItem();
		if (!cell.isDead()) {
			// A dish that is ready costs nothing to finish.
			if (cell.readyToServe()) {
				return 0;
			}
			if (dish.fertilizeCost > 0) {
				return dish.fertilizeCost;
			}
			return gemsForSeconds(secondsToMaturity());
		}
		// Recovering a spoiled dish prices the full cooking time, not the time left.
		return dish.fertilizeCost > 0 ? dish.fertilizeCost : gemsForSeconds(secondsToComplete());
	}

	/** Gems that finish a building under construction at time now; 0 when it is finished. */
	public int fertilizeBuildingCost(int now) {
		Item item = getItem();
		if (secondsToBuild() <= 0) {
			return 0;
		}
		// Measured from the given now rather than the context clock, so it may differ from
		// secondsToBuild.
		int left = Math.round(item.maturity * item.getMaturityMultiplier()) - (now - startTime);
		return item.fertilizeCost > 0 ? item.fertilizeCost : gemsForSeconds(left);
	}

	/** One gem per started hour, at least one. */
	protected static int gemsForSeconds(float seconds) {
		// Example: 3601 s gives 2, and 0 s gives 1.
		return Math.max(1, (int) Math.ceil(seconds / 3600.0f));
	}

	/** The item on this cell is the one the current order slot asks for (GameContext.userSlots: slot -> {itemId}). */
	public boolean secondaryItemIsCurrentOrderSlotItem() {
		StormHashMap slots = GameContext.instance().userSlots;
		if (slots == null || secondaryItemId <= 0) {
			return false;
		}
		for (Object slot : slots.values()) {
			// Slot entries that are not maps are skipped.
			if (slot instanceof StormHashMap && ((StormHashMap) slot).getInt("itemId") == secondaryItemId) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return "Cell[" + x + "," + z + " item " + itemId + " secondary " + secondaryItemId + " state " + state + "]";
	}
}
