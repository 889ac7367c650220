/*
 * Singleton manager that wraps the base placing, selling and storing operations with restaurant
 * rules: chair ids are aligned before placement, the last remaining host table cannot be sold or
 * stored, counters flush cached quantity changes before they leave the board, and the market tab
 * view is refreshed afterwards. Harvesting a contract cell serves the contract's item from a
 * counter, records a change event, resets the cell and hands out experience, mastery, quest,
 * tutorial and achievement progress. It also picks a random free chair and table for a door from
 * the board's per-door list, and adds wall decorations to the per-category item counts.
 */
package com.belratix.app.model;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.MarketTab;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.view.GroundAndWallDriveStar;
import com.belratix.dolphin.view.MarketTabView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BoardManager extends CafeBoardManager {

	private static BoardManager instance = null;
	public static BoardManager instance() { if (instance == null) { instance = new BoardManager(); } return instance; }

	public BoardManager() {
		super();
	}

	public Cell addCell(Vertex point, int itemId)
	{
		// The chair id is aligned first so that both the storage attempt and the purchase below
		// use the same adjusted id.
		itemId = alignChairWithTable(point, itemId);
		// Placing from storage is tried first; a null result means nothing was taken from storage,
		// and the item is bought through the base class instead.
		Cell returnValue = unstore(point, itemId);

		if (returnValue != null) {
			Item item = Item.loadById(itemId);

			// The whole market tab view is refreshed only when flag bit value 4 is set, while item
			// views are updated after every successful unstore.
			if ((item.flags & 4) != 0)
				CallCenter.getGameActivity().marketTabView.refresh();

			CallCenter.getGameActivity().marketTabView.updateItemViews();
		}
		else {
			Item item = Item.loadById(itemId);

			// Available cash is the user's cash minus the pending cached delta; for example cost
			// 50, cash 100 and cached delta 60 leave 40, so the cached changes are flushed before
			// the base class checks the purchase.
			if ((item.cost > (GameContext.instance().userInfo.cash - cachedCashDelta())) ) {
				// if can't afford, flush cached changes and see
				flushCachedQuantityChanges();
			}

			returnValue = super.addCell(point, itemId);
		}

		if (Item.loadById(itemId).isAppliance()) {
			CallCenter.getGameActivity().marketTabView.updateFactoryOverlay();
		}

		return returnValue;
	}

	public boolean sellCell(Cell cell) {
		boolean done = false;
		// Cells whose item id is 0 are ignored and the method returns false; it returns true only
		// when a sale went through.
		if (cell.getItem().id != 0) {
			// Special handling for wall deco
			if (cell.getItem().isWallDecoration()) {
				GroundAndWallDriveStar groundAndWallDriveStar = (GroundAndWallDriveStar)cell.associatedView();
				int itemRotation = groundAndWallDriveStar.getItemOrientation();
				// Wall decorations are sold by their slot along the wall picked from the view's
				// orientation: wall type 1 uses x / 120, any other type uses z / 120.
				int wallType = wallTypeForItemRotation(itemRotation);
				if (wallType == 1) {
					done = WallFeatureManager.instance().sellWallDecoration(cell.x / 120, 1);
				} else {
					done = WallFeatureManager.instance().sellWallDecoration(cell.z / 120, 2);
				}
			} else {
				// A host table can be sold only while the board holds more or fewer than exactly
				// one, so the sole remaining host table stays.
				if (!cell.getItem().isHostTable() || GameContext.instance().board.hostTableCount() != 1) {
					if (cell.getItem().isCounter()) {
						// Cached quantity changes are flushed before a counter is removed, so they
						// are written out while it is still on the board.
						flushCachedQuantityChanges();
					}

					if (super.sellCell(cell)) {
						if (cell.getItem().isAppliance()) {
							CallCenter.getGameActivity().marketTabView.updateFactoryOverlay();
						}

						done = true;
					}
				}
			}
		}
		return done;
	}

	public boolean storeCell(Cell cell) {
		boolean done = false;

		if (cell.getItem().id != 0) {
			GameContext gameContext = GameContext.instance();
			// Same guard as in sellCell: the single remaining host table cannot be stored.
			if (!cell.getItem().isHostTable() || gameContext.board.hostTableCount() != 1) {
				if (cell.getItem().isCounter()) {
					flushCachedQuantityChanges();
				}

				if (super.storeCell(cell)) {

					if (cell.getItem().isAppliance()) {
						CallCenter.getGameActivity().marketTabView.updateFactoryOverlay();
					}

					// Setup msg
					List<Long> array = new ArrayList<Long>();
					// The animated label receives a list holding the amount 1 followed by the cash
					// icon resource id, shown at the cell's point.
					array.add(new Long(1));
					array.add(new Long(R.drawable.cash_icon));
					CallCenter.getGameActivity().showAnimatedLabel(array, cell.getPoint());

					done = true;
				}
			}
		}

		return done;
	}

	public boolean harvestContractCell(Cell cell) {
		boolean done = false;
		if (canHarvestContractCell(cell)) {
			// A null counter means no counter could serve the contract's item in the required
			// quantity.
			Cell theCounter = serveItem(cell.secondaryItemId, cell.getSecondaryItem().quantity);

			if (theCounter == null) {
				// No counter left with the required item
				StormHashMap dict = new StormHashMap();
				dict.put("headerImage", "header_failure.png");
				dict.put("description", CallCenter.getGameActivity().getResources().getString(R.string.error_no_counter));
				MessageDialogView messageDialog = MessageDialogView.getView(CallCenter.getGameActivity(), dict);
				messageDialog.show();

				// Scroll to the counter tab
				int counterTab = -1;

				for (int i = 0; i < GameContext.instance().marketTabs.size(); ++i) {
					MarketTab mt = GameContext.instance().marketTabs.get(i);
					if (mt.category == 8) {
						counterTab = i;
						break;
					}
				}
				if (counterTab >= 0) {
					MarketTabView marketTabView = CallCenter.getGameActivity().marketTabView;
					marketTabView.selectTab(counterTab);
				}

				return done;
			}

			// The event stores the contract cell's position and item id plus the serving counter's
			// position, stamped with the current time.
			ChangeEvent.HarvestRestaurantContractCell event = new ChangeEvent.HarvestRestaurantContractCell();
			event.time = GameContext.instance().now();
			event.x = cell.x;
			event.z = cell.z;
			event.itemId = cell.itemId;
			event.counterX = theCounter.x;
			event.counterZ = theCounter.z;

			GameContext.instance().addChangeEvent(event);

			// The contract item is read now because it is looked up through secondaryItemId, which
			// is cleared on the next line.
			Item secondaryItem = cell.getSecondaryItem();

			cell.secondaryItemId = 0;
			cell.setState(0);
			cell.setStartTime(0);
			cell.flags = 0;
			cell.refreshView();

			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, secondaryItem.harvestExperience, cell);

			// Check if there was a mastery rank up
			UserInfo userInfo = GameContext.instance().userInfo;

			// Mastery goes to the counter's secondary item, while the experience reward above
			// comes from the contract item's harvestExperience.
			UserInfo.GainMasteryResult result = userInfo.gainMastery(theCounter.secondaryItemId, GameContext.instance().appConstants.masteryPointsForHarvestingItem);
			BoardManagerBase.showItemMasteryRankedUpDialog((Object)result);

			com.belratix.dolphin.model.QuestManager.instance().harvestContract(theCounter.getSecondaryItem());

			TutorialParser.instance().harvestContract(secondaryItem.id);

			userInfo.totalHarvestings++;

			UserAchievement.increaseRankIfNeeded(10, true, true);

			done = true;
		}
		return done;
	}


	public List<Cell> hostTables() {
		List<Cell> hostTables = new ArrayList<Cell>();
		for (Cell cell : Board.currentBoard().getCells()) {
			if (cell.getItem().isHostTable() && !cell.isUnderConstruction()) {
				hostTables.add(cell);
			}
		}
		return hostTables;
	}

	// Return a free chair and its table given the door
	public Cell[] findFreeTable(Wall.RestaurantDoor door) {
		// Uses the board's per-door map keyed by wallType * 10000 + indexOnWall, so wall type 2,
		// index 5 gives "20005".
		List<Cell[]> tablesWithChairs = Board.currentBoard().tablesWithChairs(door);
		List<Cell[]> freeTables = new ArrayList<Cell[]>();
		Cell[] tableAndChair;

		for (Cell[] trial : tablesWithChairs) {
			// Test table and chair
			if (trial[0].getAvatar() != null || trial[1].isTableReserved()) {
				continue;
			}
			freeTables.add(trial);
		}

		if (freeTables.size() == 0) {
			return (Cell[])null;
		} else {
			// Math.random() lies in [0, 1), so the product floors to an index from 0 to size - 1;
			// with 3 free pairs and 0.7 the index is 2.
			int table = (int)(Math.random() * freeTables.size());
			tableAndChair = freeTables.get(table);
			return tableAndChair;
		}
	}

	public HashMap<Integer,HashMap<Integer,Integer>> itemCountByCategory() {
		HashMap<Integer,HashMap<Integer,Integer>> countBySubcategoryByCategory = super.itemCountByCategory();

		// also add wall deco to the itemCount
		WallFeature wallFeature = (WallFeature)GameContext.instance().board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		// Decoration slots on both walls are counted; a slot whose id loads no item is skipped.
		List<Wall> walls = Arrays.asList(wallFeature.wallx(), wallFeature.wallz());
		for (Wall wall : walls) {
			for (int i = 0; i < wall.getWidth(); ++i) {
				int itemId = wall.getDecorationItemId(i);
				Item item = Item.loadById(itemId);
				if (item != null) {
					Integer category = item.category;
					Integer subcategory = item.subcategory;

					HashMap<Integer,Integer> countBySubcategory = countBySubcategoryByCategory.get(category);
					// Categories and subcategories absent from the base counts get a new inner map
					// and start at 1.
					if (countBySubcategory == null) {
						countBySubcategory = new HashMap<Integer,Integer>();
						countBySubcategoryByCategory.put(category, countBySubcategory);
					}

					Integer count = countBySubcategory.get(subcategory);

					if (count == null) {
						Integer count1 = new Integer(1);
						countBySubcategory.put(subcategory, count1);
					} else {
						count = count.intValue() + 1;
						countBySubcategory.put(subcategory, count);
					}
				}
			}
		}

		return countBySubcategoryByCategory;
	}
}
