package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemMasteryDialogView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rules of the player's board: what fits where, what it costs, and each change (add, buy, move, sell, store,
 * cook, serve, help, finish with gems, expand, build). Each change updates the board and the player and queues its
 * ChangeEvent. Points are tiles; change events carry world units (120 a tile).
 */
public abstract class BoardManagerBase {

	public abstract void reset();

	/** Cash earned on the client that the server does not know of yet. */
	public abstract int cachedCashDelta();

	public abstract void flushCachedQuantityChanges();

	public abstract int allowedWidth();

	public abstract int allowedHeight();

	public abstract boolean canPlaceOnWall(Vertex point, int itemId, int direction);

	// ---- board queries ----

	/** The board being changed: the current one when it is the player's own. */
	protected Board ownBoard() {
		GameContext context = GameContext.instance();
		// Null while a neighbour's board is shown, so every change method below refuses to act
		// there.
		return context.isCurrentBoardForeign() ? null : context.currentBoard();
	}

	/** The cells of that category and subcategory (0 for any; an item without a subcategory is of every one). */
	public List<Cell> getCells(int category, int subcategory) {
		List<Cell> result = new ArrayList<Cell>();
		Board board = Board.currentBoard();
		if (board != null) {
			for (Cell cell : board.getCells()) {
				Item item = cell.getItem();
				// Example: subcategory 3 matches items of subcategory 3 and items with none (0 or
				// less); subcategory 0 matches the whole category.
				if (item.category == category && (subcategory <= 0 || item.subcategory <= 0 || item.subcategory == subcategory)) {
					result.add(cell);
				}
			}
		}
		return result;
	}

	/** category -> (subcategory -> number of such items on the board). */
	public HashMap<Integer, HashMap<Integer, Integer>> itemCountByCategory() {
		HashMap<Integer, HashMap<Integer, Integer>> result = new HashMap<Integer, HashMap<Integer, Integer>>();
		Board board = GameContext.instance().board;
		if (board != null) {
			for (Cell cell : board.getCells()) {
				Item item = cell.getItem();
				if (item.id == 0) {
					continue;
				}
				HashMap<Integer, Integer> bySubcategory = result.get(item.category);
				if (bySubcategory == null) {
					bySubcategory = new HashMap<Integer, Integer>();
					result.put(item.category, bySubcategory);
				}
				Integer count = bySubcategory.get(item.subcategory);
				bySubcategory.put(item.subcategory, count == null ? 1 : count + 1);
			}
		}
		return result;
	}

	public boolean isItemOnBoard(int itemId) {
		Item item = Item.loadById(itemId);
		// Compared by unrotated id so every rotation counts; an unknown id is compared as given.
		int unrotated = item == null ? itemId : item.getUnrotatedItemId();
		Board board = GameContext.instance().board;
		if (board != null) {
			for (Cell cell : board.getCells()) {
				if (cell.getItem().id != 0 && cell.getItem().getUnrotatedItemId() == unrotated) {
					return true;
				}
			}
		}
		return false;
	}

	/** The player has as many stoves as their level allows (GameContext.factorySchedule; no schedule, no limit). */
	public boolean hasMaxFactories() {
		if (GameContext.instance().factorySchedule == null) {
			return false;
		}
		// Reaching the limit already counts as full.
		return getCells(Item.ITEM_CATEGORY_FACTORY, 0).size() >= GameContext.instance().userInfo.maxFactories();
	}

	/** The item fits at the tile point: inside the allowed area and on no other cell (but ignoreCell). */
	public boolean canOccupyCell(Vertex point, int itemId, Cell ignoreCell) {
		Board board = Board.currentBoard();
		Item item = Item.loadById(itemId);
		if (board == null || item == null || point.x < 0 || point.z < 0) {
			return false;
		}
		float left = point.x * 120.0f;
		float top = point.z * 120.0f;
		float right = left + item.tileWidth();
		float bottom = top + item.tileHeight();
		// Bounded by allowedWidth and allowedHeight, not by the board's own size.
		if (right > allowedWidth() || bottom > allowedHeight()) {
			return false;
		}
		for (Cell cell : board.getCells()) {
			// Phantom cells and the cell being moved never block.
			if (cell == ignoreCell || cell.phantom) {
				continue;
			}
			Item other = cell.getItem();
			// Strict comparisons: footprints that only touch do not overlap, e.g. an item spanning
			// 240 to 480 next to a cell at 480.
			if (left < cell.x + other.tileWidth() && cell.x < right && top < cell.z + other.tileHeight() && cell.z < bottom) {
				return false;
			}
		}
		return true;
	}

	/** Items that stand on the floor (not wall or ground items, dishes, parts, expansions). */
	protected boolean isPlaceable(Item item) {
		return item != null && item.id != 0 && !item.isWallTile() && !item.isWallDecoration() && !item.isGroundTile()
				&& !item.isContract() && !item.isCrop() && !item.isConstructablePart() && !item.isVirtual();
	}

	/** The item may be bought and placed at point (whether it is affordable is checked when it is placed). */
	public boolean canAddCell(Vertex point, int itemId) {
		Item item = Item.loadById(itemId);
		// isPlaceable comes first so a null item ends the check before it is dereferenced.
		return ownBoard() != null && isPlaceable(item) && item.isUnlocked()
				&& GameContext.instance().userInfo.groupSize >= item.minGroupSize
				&& !(item.isFactory() && hasMaxFactories()) && canOccupyCell(point, itemId, null);
	}

	public boolean canUnstore(Vertex point, int itemId) {
		Item item = Item.loadById(itemId);
		return ownBoard() != null && isPlaceable(item) && numberOfItemsInStorage(itemId) > 0
				&& canOccupyCell(point, itemId, null);
	}

	/** The cell may turn into newItemId: cleaning a spoiled stove (2), or an upgrade the player can pay for. */
	public boolean canUpdateCell(Cell cell, int newItemId) {
		if (cell == null || cell.phantom || ownBoard() == null || !cell.canTransitionToItemId(newItemId)) {
			return false;
		}
		// Cleaning (2) costs nothing; only an upgrade needs storage or funds.
		return newItemId == 2 || canUnstoreOrBuyItemId(newItemId);
	}

	// ---- storage ----

	private static String storageKey(int itemId) {
		Item item = Item.loadById(itemId);
		// Storage is keyed by the unrotated id as a string, so all rotations share one stack.
		return String.valueOf(item == null ? itemId : item.getUnrotatedItemId());
	}

	public int numberOfItemsInStorage(int itemId) {
		UserItem stored = GameContext.instance().storedItems().get(storageKey(itemId));
		return stored == null ? 0 : stored.count;
	}

	public boolean storeItem(Item item) {
		return item != null && storeItem(item.id, 1);
	}

	public boolean storeItem(int itemId) {
		return storeItem(itemId, 1);
	}

	public boolean storeItem(int itemId, int count) {
		return storeItem(itemId, count, null);
	}

	/** Adds count of itemId to the player's storage (giftName: who sent it). */
	public boolean storeItem(int itemId, int count, String giftName) {
		if (count <= 0 || Item.loadById(itemId) == null) {
			return false;
		}
		String key = storageKey(itemId);
		HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
		UserItem stored = storedItems.get(key);
		if (stored == null) {
			stored = new UserItem();
			stored.itemId = Integer.parseInt(key);
			storedItems.put(key, stored);
		}
		stored.count += count;
		stored.lastStoredTime = GameContext.instance().now();
		if (giftName != null) {
			stored.giftName = giftName;
		}
		return true;
	}

	/** Takes count of itemId out of storage; false (nothing taken) when there are fewer. */
	protected boolean takeFromStorage(int itemId, int count) {
		String key = storageKey(itemId);
		HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
		UserItem stored = storedItems.get(key);
		// All or nothing: with too few, storage is left untouched.
		if (stored == null || stored.count < count) {
			return false;
		}
		stored.count -= count;
		// Emptied entries are removed rather than kept at 0.
		if (stored.count <= 0) {
			storedItems.remove(key);
		}
		return true;
	}

	public boolean canUnstoreOrBuyItemId(int itemId) {
		Item item = Item.loadById(itemId);
		if (item == null) {
			return false;
		}
		if (numberOfItemsInStorage(itemId) > 0) {
			return true;
		}
		return item.isUnlocked() && canAfford(item.cost, item.favorCost);
	}

	/** Takes the item from storage, else buys it; true when it was bought (charged). */
	public boolean unstoreOrBuyItemId(int itemId) {
		// Affordability is not checked here; updateCell reaches this only after canUpdateCell has
		// confirmed storage or funds.
		if (takeFromStorage(itemId, 1)) {
			return false;
		}
		Item item = Item.loadById(itemId);
		spend(item.cost, item.favorCost, item);
		return true;
	}

	/** Pays cash and favor points (gems) for item (null: for no item). */
	public void spend(int cash, int favor, Item item) {
		UserInfo userInfo = GameContext.instance().userInfo;
		// Zero or negative amounts charge nothing and trigger no quest or achievement.
		if (cash > 0) {
			userInfo.cash -= cash;
			userInfo.totalSpentCash += cash;
			QuestManager.instance().spendCash(cash, item);
			UserAchievement.increaseRankIfNeeded(70, true, true);
		}
		if (favor > 0) {
			userInfo.favorAmount -= favor;
			userInfo.totalSpentFavorPoints += favor;
			UserAchievement.increaseRankIfNeeded(60, true, true);
		}
	}

	public boolean canAfford(int cash, int favor) {
		UserInfo userInfo = GameContext.instance().userInfo;
		return userInfo.cash >= cash && userInfo.favorAmount >= favor;
	}

	// ---- placing, moving, removing ----

	/** Buys itemId and places it at point. */
	public Cell addCell(Vertex point, int itemId) {
		Board board = ownBoard();
		Item item = Item.loadById(itemId);
		// canAddCell rejects a null item, so item is not null by the time canAfford reads it.
		if (board == null || !canAddCell(point, itemId) || !canAfford(item.cost, item.favorCost)) {
			return null;
		}
		spend(item.cost, item.favorCost, item);
		Cell cell = new Cell(point, itemId);
		cell.startTime = GameContext.instance().now();
		if (item.isConstructable()) {
			// Constructables start unbuilt; buildConstructable clears this flag once the parts are
			// in storage.
			cell.flags |= Cell.FLAG_UNDER_CONSTRUCTION;
		}
		board.cells.add(cell);
		queueCellEvent(new ChangeEvent.AddCell(), cell);

		InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.experience, cell);
		gainMasteryForPlacing(item);
		QuestManager.instance().gainItem(item, 1);
		QuestManager.instance().placeItem(item);
		layoutChanged(board);
		cell.refreshView();
		return cell;
	}

	public Cell unstore(Vertex point, int itemId) {
		Board board = ownBoard();
		// takeFromStorage runs last, so storage is reduced only once the placement checks have
		// passed.
		if (board == null || !canUnstore(point, itemId) || !takeFromStorage(itemId, 1)) {
			return null;
		}
		Cell cell = new Cell(point, itemId);
		cell.startTime = GameContext.instance().now();
		board.cells.add(cell);
		queueCellEvent(new ChangeEvent.UnstoreCell(), cell);
		QuestManager.instance().placeItem(Item.loadById(itemId));
		layoutChanged(board);
		cell.refreshView();
		return cell;
	}

	/** A chair placed next to a dining table is turned to face it. */
	public int alignChairWithTable(Vertex point, int itemId) {
		Item item = Item.loadById(itemId);
		Board board = Board.currentBoard();
		if (item == null || board == null || !item.isChair() || !item.isRotatable()) {
			return itemId;
		}
		// the chair at table + deltas[i] faces the table with rotation i (see Board.fillTablesWithChairs)
		int[][] deltas = { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 } };
		for (int i = 0; i < deltas.length; i++) {
			// The table is looked up at the chair point minus the offset; the first direction with
			// a dining table wins.
			Cell table = board.getCell(Vertex.make(point.x - deltas[i][0], 0, point.z - deltas[i][1]));
			if (table != null && table.getItem().isDiningTable()) {
				// Rotated variants are 100 ids apart, e.g. unrotated 1500 turned 2 is 1700; the
				// rotation check drops an id that is absent or not that rotation.
				Item turned = Item.loadById(item.getUnrotatedItemId() + i * 100);
				if (turned != null && turned.getRotation() == i) {
					return turned.id;
				}
			}
		}
		return itemId;
	}

	/** Turns the cell into newItemId: cleans a spoiled stove (2), or upgrades the item (from storage or bought). */
	public boolean updateCell(Cell cell, int newItemId) {
		if (!canUpdateCell(cell, newItemId)) {
			return false;
		}
		if (newItemId == 2) {
			return clearContractCell(cell);
		}
		Item newItem = Item.loadById(newItemId);
		boolean charged = unstoreOrBuyItemId(newItemId);
		ChangeEvent.UpdateCell event = new ChangeEvent.UpdateCell();
		event.newItemId = newItemId;
		// Queued before itemId changes, so event.itemId is the old item and newItemId the new one.
		queueCellEvent(event, cell);
		cell.itemId = newItemId;
		cell.associatedViewDirty = true;
		// Experience and the gained item count only when it was bought, not when taken from
		// storage.
		if (charged) {
			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, newItem.experience, cell);
			QuestManager.instance().gainItem(newItem, 1);
		}
		QuestManager.instance().taskProgressed(QuestTaskType.ItemUpgrade, newItem, 1);
		layoutChanged(ownBoard());
		cell.refreshView();
		return true;
	}

	/** Moves the cell to point; newItemId (0: the same item) is its new rotation. */
	public boolean moveCell(Cell cell, Vertex newPoint, int newItemId) {
		Board board = ownBoard();
		// newItemId 0 or less keeps the current item.
		int itemId = newItemId > 0 ? newItemId : cell.itemId;
		// The cell itself is ignored, so it may overlap its own old footprint.
		if (board == null || cell.phantom || !board.cells.contains(cell) || !canOccupyCell(newPoint, itemId, cell)) {
			return false;
		}
		Cell moved = new Cell(newPoint, itemId);
		// moved is used only for its x and z, compared with the cell's; it is never added to the
		// board.
		if (moved.x == cell.x && moved.z == cell.z && itemId == cell.itemId) {
			// Same place and item: nothing changes and no event is queued.
			return true;
		}
		if (moved.x == cell.x && moved.z == cell.z) {
			ChangeEvent.RotateCell event = new ChangeEvent.RotateCell();
			event.newItemId = itemId;
			queueCellEvent(event, cell);
		} else {
			ChangeEvent.MoveCell event = new ChangeEvent.MoveCell();
			event.newX = moved.x;
			event.newZ = moved.z;
			event.newItemId = itemId;
			queueCellEvent(event, cell);
		}
		if (itemId != cell.itemId) {
			cell.itemId = itemId;
			cell.associatedViewDirty = true;
		}
		// Updated after the event is queued, so the event carries the old x, z and item.
		cell.x = moved.x;
		cell.z = moved.z;
		layoutChanged(board);
		cell.refreshView();
		return true;
	}

	/** Sells the cell for its item's sellingPrice. */
	public boolean sellCell(Cell cell) {
		Board board = ownBoard();
		// Removing first also rejects a cell that is not on this board.
		if (board == null || cell.phantom || !board.cells.remove(cell)) {
			return false;
		}
		Item item = cell.getItem();
		// Added directly rather than through spend, so spending totals are not touched.
		GameContext.instance().userInfo.cash += item.sellingPrice;
		queueCellEvent(new ChangeEvent.SellCell(), cell);
		cell.clearAssociatedView();
		layoutChanged(board);
		return true;
	}

	/** Puts the cell's item into storage (what sat on it is thrown away). */
	public boolean storeCell(Cell cell) {
		Board board = ownBoard();
		// The removal comes last in the chain, so a refused cell stays on the board.
		if (board == null || cell.phantom || cell.isUnderConstruction() || !storeItemAllowed(cell.getItem())
				|| !board.cells.remove(cell)) {
			return false;
		}
		// cell.itemId may be a rotated id; storageKey maps it to the unrotated stack.
		storeItem(cell.itemId, 1);
		queueCellEvent(new ChangeEvent.StoreCell(), cell);
		cell.clearAssociatedView();
		layoutChanged(board);
		return true;
	}

	private boolean storeItemAllowed(Item item) {
		// Item ids 0 and 2 can never be stored.
		return item.id != 0 && item.id != 2;
	}

	/** After the furniture changed: paths, doors and the tables customers may use are worked out again. */
	protected void layoutChanged(Board board) {
		if (board != null) {
			board.refreshPathFindingInfo();
			UserAchievement.increaseItemCountRankIfNeeded(true, true);
		}
	}

	protected void queueCellEvent(ChangeEvent.CellEvent event, Cell cell) {
		event.time = GameContext.instance().now();
		event.x = cell.x;
		event.z = cell.z;
		event.itemId = cell.itemId;
		GameContext.instance().addChangeEvent(event);
	}

	// ---- cooking ----

	/** Starts cooking dish itemId on the stove (replacing a dish still cooking), paying its cost. */
	public boolean startContractCell(Cell cell, int itemId) {
		Item dish = Item.loadById(itemId);
		if (cell == null || ownBoard() == null || !cell.canStartContractWithSecondaryItemId(itemId)
				|| !canAfford(dish.cost, dish.favorCost)) {
			return false;
		}
		spend(dish.cost, dish.favorCost, dish);
		cell.secondaryItemId = itemId;
		// Stage, flags and timer start over; a dish already cooking is replaced without any
		// refund.
		cell.state = 0;
		cell.flags = 0;
		// the cooking time runs once the preparation stages before cooking are done
		boolean cooksAtOnce = cell.getItem().isEasy() || dish.getPreprocessingStageCount() == 0;
		// startTime 0 means the cooking timer has not started; prepareContractCell starts it when
		// the last stage before cooking is done.
		cell.startTime = cooksAtOnce ? GameContext.instance().now() : 0;
		ChangeEvent.StartContractCell event = new ChangeEvent.StartContractCell();
		event.secondaryItemId = itemId;
		queueCellEvent(event, cell);
		gainMasteryForPlacing(dish);
		QuestManager.instance().taskProgressed(QuestTaskType.ContractStart, dish, 1);
		cell.refreshView();
		return true;
	}

	/** Does the next preparation stage of the dish: before cooking (the last one starts it), or after it cooked. */
	public boolean prepareContractCell(Cell cell) {
		Item dish = cell.getSecondaryItem();
		List<StormHashMap> stages = dish.preparationStages;
		// Easy stoves and spoiled dishes have no stages to do.
		if (ownBoard() == null || dish.id == 0 || stages == null || stages.isEmpty() || cell.getItem().isEasy()
				|| cell.isDead()) {
			return false;
		}
		int before = dish.getPreprocessingStageCount();
		// state counts completed stages. Example: 2 stages before cooking and 4 in all: state goes
		// 0 to 1 to 2 (the timer starts at 2), then, once cooked, 2 to 3 to 4; at 4 nothing is
		// left.
		if (cell.state < before) {
			cell.state++;
			if (cell.state == before) {
				cell.startTime = GameContext.instance().now();
			}
		} else if (cell.state < stages.size() && cell.percentCompleted() >= 1) {
			cell.state++;
		} else {
			return false;
		}
		queueCellEvent(new ChangeEvent.PrepareContractCell(), cell);
		InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, dish.getPreparationExperience(), cell);
		gainMasteryForPlacing(dish);
		cell.refreshView();
		return true;
	}

	public boolean canHarvestContractCell(Cell cell) {
		return cell != null && ownBoard() != null && cell.canHarvestContract();
	}

	/** Throws away the spoiled dish of a stove. */
	public boolean clearContractCell(Cell cell) {
		if (cell == null || ownBoard() == null || !cell.canClean()) {
			return false;
		}
		queueCellEvent(new ChangeEvent.ClearContractCell(), cell);
		cell.secondaryItemId = 0;
		cell.state = 0;
		cell.startTime = 0;
		cell.flags = 0;
		cell.refreshView();
		return true;
	}

	/** Finishes the dish on a stove at once, or recovers it when spoiled, for getFertilizeCost() gems. */
	public boolean fertilizeCell(Cell cell) {
		int cost = cell.getFertilizeCost();
		// A cost of 0 or less means there is nothing to finish.
		if (ownBoard() == null || cost <= 0 || !canAfford(0, cost)) {
			return false;
		}
		spend(0, cost, cell.getSecondaryItem());
		List<StormHashMap> stages = cell.getSecondaryItem().preparationStages;
		// Marks every stage done; max keeps a state already past the stage count.
		cell.state = Math.max(cell.state, stages == null ? 0 : stages.size());
		// A dish whose timer never started gets one now.
		if (cell.startTime <= 0) {
			cell.startTime = GameContext.instance().now();
		}
		cell.flags |= Cell.FLAG_DONE;
		queueCellEvent(new ChangeEvent.FertilizeCell(), cell);
		QuestManager.instance().taskProgressed(QuestTaskType.Fertilize, cell.getSecondaryItem(), 1);
		cell.refreshView();
		return true;
	}

	/** Finishes a building under construction at once for gems. */
	public boolean fertilizeBuilding(Cell cell) {
		int cost = cell.fertilizeBuildingCost(GameContext.instance().now());
		if (ownBoard() == null || cost <= 0 || !canAfford(0, cost)) {
			return false;
		}
		spend(0, cost, cell.getItem());
		cell.flags |= Cell.FLAG_DONE;
		queueCellEvent(new ChangeEvent.FertilizeBuilding(), cell);
		QuestManager.instance().taskProgressed(QuestTaskType.Fertilize, cell.getItem(), 1);
		cell.refreshView();
		return true;
	}

	/** Collects the tip a neighbour left on a dining table (the table item's income and harvestExperience). */
	public boolean harvestCell(Cell cell) {
		if (cell == null || ownBoard() == null || !cell.canHarvest()) {
			return false;
		}
		Item item = cell.getItem();
		queueCellEvent(new ChangeEvent.HarvestCell(), cell);
		// Clearing the flag lets the table be helped again.
		cell.flags &= ~Cell.FLAG_WATERED;
		// income is truncated to an int.
		InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int) item.income, cell);
		InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.harvestExperience, cell);
		cell.refreshView();
		return true;
	}

	/** On a neighbour's board: their dining table not helped yet, and helps left today. */
	public boolean canWaterCell(Cell cell) {
		GameContext context = GameContext.instance();
		return cell != null && context.isCurrentBoardForeign() && cell.canWater() && context.foreignProfileInfo != null
				&& context.foreignProfileInfo.water > 0;
	}

	/** Helps (tips) a neighbour's table; the player gets the appConstants water bonuses. */
	public boolean waterCell(Cell cell) {
		if (!canWaterCell(cell)) {
			return false;
		}
		GameContext context = GameContext.instance();
		UserInfo userInfo = context.userInfo;
		cell.flags |= Cell.FLAG_WATERED;
		// Uses one of the neighbour's helps left, which canWaterCell required to be above 0.
		context.foreignProfileInfo.water--;
		userInfo.cash += context.appConstants.waterActionCashBonus;
		userInfo.setExperience(userInfo.experience + context.appConstants.waterActionExpBonus);
		userInfo.karmaAmount += context.appConstants.waterActionKarmaBonus;
		userInfo.totalWaterings++;
		ChangeEvent.WaterCell event = new ChangeEvent.WaterCell();
		event.profileId = context.foreignProfileInfo.profileId;
		queueCellEvent(event, cell);
		QuestManager.instance().taskProgressed(QuestTaskType.WaterNeighbor, cell.getItem(), 1);
		UserAchievement.increaseRankIfNeeded(50, true, true);
		cell.refreshView();
		return true;
	}

	/** Mastery points for placing an item or starting (and preparing) a dish, with the rank-up dialog. */
	protected void gainMasteryForPlacing(Item item) {
		GameContext context = GameContext.instance();
		if (item.hasItemMastery()) {
			showItemMasteryRankedUpDialog(context.userInfo.gainMastery(item.id, context.appConstants.masteryPointsForPlantingItem));
		}
	}

	/** Shows the mastery rank-up dialog when the UserInfo.GainMasteryResult says a rank was reached. */
	public static void showItemMasteryRankedUpDialog(Object result) {
		if (result instanceof UserInfo.GainMasteryResult) {
			UserInfo.GainMasteryResult gain = (UserInfo.GainMasteryResult) result;
			if (gain.rankedUp && gain.userItemMastery != null && gain.itemMastery != null && CallCenter.getGameActivity() != null) {
				new ItemMasteryDialogView(CallCenter.getGameActivity(), gain.userItemMastery, gain.itemMastery).show();
			}
		}
	}

	// ---- constructables ----

	/** Parts of constructable itemId not in storage: partId -> {quantity}. */
	public StormHashMap missingParts(int itemId) {
		StormHashMap missing = new StormHashMap();
		Item item = Item.loadById(itemId);
		if (item != null) {
			StormHashMap parts = item.parts();
			for (String partId : parts.keySet()) {
				StormHashMap part = parts.getDictionary(partId);
				// Stored parts count against the need, e.g. 3 needed and 1 stored leaves 2
				// missing; a part entry with no data needs 0.
				int needed = (part == null ? 0 : part.getInt("quantity")) - numberOfItemsInStorage(Integer.parseInt(partId));
				if (needed > 0) {
					StormHashMap entry = new StormHashMap();
					entry.put("quantity", needed);
					missing.put(partId, entry);
				}
			}
		}
		return missing;
	}

	/** Builds the constructable on the cell (or the upgrade of its item) from the parts in storage. */
	public boolean buildConstructable(Cell cell) {
		if (cell == null || ownBoard() == null) {
			return false;
		}
		boolean building = (cell.flags & Cell.FLAG_UNDER_CONSTRUCTION) != 0;
		Item target = building ? cell.getItem() : cell.getItem().upgradedItem();
		// All parts must be in storage before any are taken, so each takeFromStorage below finds
		// enough.
		if (target == null || !target.isConstructable() || !missingParts(target.id).isEmpty()) {
			return false;
		}
		StormHashMap parts = target.parts();
		for (String partId : parts.keySet()) {
			takeFromStorage(Integer.parseInt(partId), parts.getDictionary(partId).getInt("quantity"));
		}
		if (!building) {
			// The upgrade keeps the old item's rotation (ids 100 apart per rotation), else falls
			// back to the unrotated upgrade.
			Item turned = Item.loadById(target.id + cell.getItem().getRotation() * 100);
			cell.itemId = turned != null ? turned.id : target.id;
		}
		cell.flags &= ~Cell.FLAG_UNDER_CONSTRUCTION;
		cell.associatedViewDirty = true;
		queueCellEvent(new ChangeEvent.BuildConstructable(), cell);
		InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, target.experience, cell);
		QuestManager.instance().taskProgressed(building ? QuestTaskType.ItemPlace : QuestTaskType.ItemUpgrade, target, 1);
		layoutChanged(ownBoard());
		return true;
	}

	// ---- expansions ----

	/** Buys expansion expansionId with cash (or its favorCost when useFavorPoints); null when it can't be. */
	public UserExpansion addExpansion(int expansionId, boolean useFavorPoints) {
		Board board = ownBoard();
		GameContext context = GameContext.instance();
		Object value = context.expansions == null ? null : context.expansions.get(String.valueOf(expansionId));
		// An expansion can be bought only once.
		if (board == null || !(value instanceof Expansion) || board.userExpansion(expansionId) != null) {
			return null;
		}
		Expansion expansion = (Expansion) value;
		// Exactly one currency is charged.
		int cash = useFavorPoints ? 0 : expansion.cost;
		int favor = useFavorPoints ? expansion.favorCost : 0;
		if (context.userInfo.getLevel() < expansion.minLevel || context.userInfo.groupSize < expansion.groupSize
				|| !canAfford(cash, favor)) {
			return null;
		}
		spend(cash, favor, null);
		UserExpansion userExpansion = UserExpansion.userExpansion(expansionId,
				expansion.maturity > 0 ? context.now() + expansion.maturity : 0);
		board.userExpansions.add(userExpansion);
		ChangeEvent.AddExpansion event = new ChangeEvent.AddExpansion();
		event.time = context.now();
		event.expansionId = expansionId;
		context.addChangeEvent(event);
		QuestManager.instance().taskProgressed(QuestTaskType.ExpandBlock, null, 1);
		// Grows to the expansion's far corner; growBoard never shrinks the board.
		growBoard(board, expansion.x + expansion.width, expansion.z + expansion.height);
		return userExpansion;
	}

	/** The board grows to width x height (world units), its walls with it. */
	public void growBoard(Board board, int width, int height) {
		if (board == null) {
			return;
		}
		board.width = Math.max(board.width, width);
		board.height = Math.max(board.height, height);
		WallFeature walls = (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if (walls != null && walls.wallx() != null && walls.wallz() != null) {
			// Walls are sized in tiles, e.g. width 1080 gives 9.
			extendWall(walls.wallx(), board.width / 120);
			extendWall(walls.wallz(), board.height / 120);
			walls.refreshView();
		}
		layoutChanged(board);
		board.getLand().associatedViewDirty = true;
	}

	/** The wall grows to width tiles, the new ones papered like its last one. */
	private static void extendWall(Wall wall, int width) {
		int old = wall.getWidth();
		wall.addExpandedWalls(width);
		// old > 0: an empty wall has no last tile to copy. Example: 8 tiles grown to 9 gives tile
		// 8 the item of tile 7.
		for (int i = old; old > 0 && i < wall.getWidth(); i++) {
			wall.setItem(wall.getItemId(old - 1), 0, i);
		}
	}

	/** Finishes a bought expansion at once for its fertilizeCost gems. */
	public boolean fertilizeExpansion(int expansionId) {
		Board board = ownBoard();
		UserExpansion userExpansion = board == null ? null : board.userExpansion(expansionId);
		Expansion expansion = userExpansion == null ? null : userExpansion.expansion();
		// Checked in this order so userExpansion is not null when isComplete is called.
		if (expansion == null || userExpansion.isComplete() || !canAfford(0, expansion.fertilizeCost)) {
			return false;
		}
		spend(0, expansion.fertilizeCost, null);
		userExpansion.fertilize();
		ChangeEvent.FertilizeExpansion event = new ChangeEvent.FertilizeExpansion();
		event.time = GameContext.instance().now();
		event.expansionId = expansionId;
		GameContext.instance().addChangeEvent(event);
		return true;
	}

	/** The board and all its bought expansions, world units. */
	public Rect expansionBoundingBox() {
		Board board = Board.currentBoard();
		Rect box = board == null ? new Rect() : board.boundingBox();
		if (board != null) {
			for (UserExpansion userExpansion : board.userExpansions) {
				Expansion expansion = userExpansion.expansion();
				if (expansion != null) {
					// Union of the rectangles; Rect's y holds the z axis.
					float right = Math.max(box.x + box.width, expansion.x + expansion.width);
					float bottom = Math.max(box.y + box.height, expansion.z + expansion.height);
					box.x = Math.min(box.x, expansion.x);
					box.y = Math.min(box.y, expansion.z);
					box.width = right - box.x;
					box.height = bottom - box.y;
				}
			}
		}
		return box;
	}

	// ---- walls ----

	/** Wall decorations turned 0 hang on the x wall (Wall.WALL_TYPE_X), turned 1 on the z wall. */
	public int wallTypeForItemRotation(int rotation) {
		// Any rotation but 0 maps to the z wall.
		return rotation == 0 ? Wall.WALL_TYPE_X : Wall.WALL_TYPE_Z;
	}

	public int getItemRotationForWallType(int wallType) {
		// Any wall type but WALL_TYPE_X gives rotation 1.
		return wallType == Wall.WALL_TYPE_X ? 0 : 1;
	}
}
