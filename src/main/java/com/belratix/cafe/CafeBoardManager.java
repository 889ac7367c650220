/*
 * Adds counter handling to the board manager: a counter cell holds a serving item in
 * secondaryItemId and an amount in its state. updateCounter records amount changes in a map keyed
 * by "x,z,itemId,secondaryItemId" instead of emitting events, and flushCachedQuantityChanges later
 * turns each entry into one ModifyStateCell event. updateCell, moveCell, clearCounter,
 * collapseCounters and startContractCell flush first when their change could otherwise fall out of
 * step with the cache. serveItem and freeCounterForItemId pick or merge counters, canOccupyCell
 * rejects wall and ground tiles, and canPlaceOnWall admits wall tiles and wall decorations on the
 * two wall axes.
 */
package com.belratix.cafe;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CafeBoardManager extends BoardManagerBase {

	// use to cache multiple updates and update counters only after a while
	private Map<String,Integer> cachedQuantityChanges = new HashMap<String,Integer>(100);

	@Override
	public void reset() {
		cachedQuantityChanges.clear();
	}

	@Override
	public int cachedCashDelta() {
		int result = 0;
		for (Map.Entry<String, Integer> entry : cachedQuantityChanges.entrySet()) {
			int quantity = entry.getValue().intValue();
			String key = entry.getKey();
			String comp[] = key.split(",");
			if(comp.length >= 4) {
				int itemId = Integer.parseInt(comp[3]);
				Item item = Item.loadById(itemId);
				if(item != null) {
					result -= quantity * item.getIncomePerUnit();
				}
			}
		}
		return result;
	}

	@Override
	public void flushCachedQuantityChanges() {
		// turn each cached counter change into a change event
		for (Map.Entry<String, Integer> entry : cachedQuantityChanges.entrySet()) {
			int quantity = entry.getValue().intValue();
			String key = entry.getKey();
			String comp[] = key.split(",");
			// Only the first three key parts go into the event; the serving item is not sent. The
			// map is emptied afterwards, so each change is emitted once.
			if(comp.length >= 3) {
				int x = Integer.parseInt(comp[0]);
				int z = Integer.parseInt(comp[1]);
				int itemId = Integer.parseInt(comp[2]);
				
				ChangeEvent.ModifyStateCell changeEvent = new ChangeEvent.ModifyStateCell();
				changeEvent.time = GameContext.instance().now();
				changeEvent.x = x;
				changeEvent.z = z;
				changeEvent.itemId = itemId;
				changeEvent.delta = quantity;
				GameContext.instance().addChangeEvent(changeEvent);
			}
		}
		cachedQuantityChanges.clear();
	}

	@Override
	public int allowedWidth() {
		int limit = 0;
		int w = 0;
		if(Board.currentBoard() != null) {
			w = Board.currentBoard().width;
		}
		if( limit > 0 && w > limit) {
			w = limit;
		}
		return w;
	}

	@Override
	public int allowedHeight() {
		int limit = 0;
		int w = 0;
		if(Board.currentBoard() != null) {
			w = Board.currentBoard().height;
		}
		if( limit > 0 && w > limit) {
			w = limit;
		}
		return w;
	}

	@Override
	public boolean canOccupyCell(Vertex point, int itemId, Cell ignoreCell) {
		// itemId 2 is never placeable here; CafeBoard also leaves cells with that id out of its
		// cell map.
		if( itemId == 2 ) {
			return false;
		}
			Item item = Item.loadById(itemId);
			if (item == null || item.isWallTile() || item.isGroundTile() || item.isWallDecoration()) {
				return false;
			}
		return super.canOccupyCell(point, itemId, ignoreCell);
	}

	@Override
	public boolean updateCell(Cell cell, int newItemId) {
		// flush counter changes before changes to counters
		if(cell.getItem().isCounter()) {
			// The cache keys embed the cell's position and item, so pending entries are emitted
			// while they still match the cell.
			this.flushCachedQuantityChanges();
		}
		return super.updateCell(cell, newItemId);
	}

	@Override
	public boolean moveCell(Cell cell, Vertex newPoint, int newitemId) {
		// flush counter changes before changes to counters
		if(cell.getItem().isCounter()) {
			this.flushCachedQuantityChanges();
		}
		return super.moveCell(cell, newPoint, newitemId);
	}
	// MARK: count specific methods
	public List<Cell> counters() {
	    return getCells(8, 1); 
	}
	public List<Cell> nonEmptyCounters() {
		List<Cell> counters = counters();
        List<Cell> nonEmptyCounters = new ArrayList<Cell>();
        for (Cell cell : counters) {
			// Counters with a serving item assigned, whatever their amount.
			if(cell.secondaryItemId > 0) {
				nonEmptyCounters.add(cell);
			}
		}
		return nonEmptyCounters;
	}
	public boolean serveItemFromInventory(int itemId) {
		boolean result = false;
		GameContext context = GameContext.instance();
		UserItem ui = context.storedItems().get(String.valueOf(itemId));
		// The whole stored count of the item is served at once, or 0 if none is stored; on success
		// the stored entry is removed and a ServeItemFromInventory event records the counter's
		// position.
		Cell cell = serveItem(itemId, ui == null ? 0 : ui.count);
        if( cell != null ) {
			ChangeEvent.ServeItemFromInventory changeEvent = new ChangeEvent.ServeItemFromInventory();
			changeEvent.time = context.now();
			changeEvent.x = cell.x;
			changeEvent.z = cell.z;
			changeEvent.itemId = itemId;
			context.addChangeEvent(changeEvent);
			context.storedItems().remove(new Integer(itemId).toString());
            
            return true;
        }
        return result;
    }

	public Cell freeCounterForItemId(int itemId) {
            Cell theCounter = null;

            for (Cell counter : counters()) {
            	// An empty counter is returned as soon as it is found, even if a counter already
            	// serving itemId came earlier; otherwise the last matching counter wins.
            	if(counter.secondaryItemId<=0){
            		return counter;
            	}else if(counter.secondaryItemId == itemId){
            		theCounter = counter;
            	}
			}


	        // Counters are merged only when neither an empty nor a matching counter exists, which
	        // may free one; if none is freed the result is null.
	        if( theCounter == null ) {
				// no counter available: merge counters and look for a freed one
				collapseCounters();
				for (Cell treasure : counters()) {
					if(treasure.secondaryItemId <=0){
						return treasure;
					}
				}
			}



	        return theCounter;
	}
	public Cell serveItem(int itemId, int deltaAmount) {
        Cell theCounter = freeCounterForItemId(itemId);
        if(theCounter == null) {
			return null;
		}
        
        // An empty counter takes the item; the state then grows by deltaAmount either way.
        if(theCounter.secondaryItemId <= 0) {
        	theCounter.secondaryItemId = itemId;
        }
		theCounter.setState(theCounter.getState() + deltaAmount);
		theCounter.refreshView();
        
        return theCounter;
	}
	public boolean updateCounter(Cell cell, int amount) {
		boolean result = true;
    	if( cell.getItem().isCounter() == false || cell.getSecondaryItem().id<=0){
            result = false;
    	} else if (amount < 0) {
    		result = false;
    	} else {
	    	// cache the change per cell and serving item
	    	String key = new StringBuilder(String.valueOf(cell.x)).append(",").append(cell.z).append(",").append(cell.itemId).append(",").append(cell.secondaryItemId).toString();
			int totalCachedQuantity = 0;
	    	if(cachedQuantityChanges.containsKey(key)) {
	    		totalCachedQuantity = cachedQuantityChanges.get(key);
	    	}
			// Setting a counter to 0 folds its pending change and current state into one event and
			// clears the cell; for example, cached -3 and state 7 give an event delta of -10, and
			// the key is removed.
			if(amount <= 0 ) {
				totalCachedQuantity -= cell.getState();
				cell.setState(0);

				// State is cleared if 0
				cell.secondaryItemId = 0;
				cell.flags = 0;
				cell.setStartTime(0);

				// update only for current user board
				if(GameContext.instance().isCurrentBoardForeign() == false) {

					ChangeEvent.ModifyStateCell changeEvent = new ChangeEvent.ModifyStateCell();
					changeEvent.time = GameContext.instance().now();
					changeEvent.x = cell.x;
					changeEvent.z = cell.z;
					changeEvent.itemId = cell.itemId;
					changeEvent.delta = totalCachedQuantity;
					GameContext.instance().addChangeEvent(changeEvent);
					cachedQuantityChanges.remove(key);
				}

			} else {
				// update only for current user board
				if(GameContext.instance().isCurrentBoardForeign() == false) {
					// Stores the running difference from the state last seen: state 10 set to 7
					// with nothing cached stores -3. On a foreign board nothing is cached, but the
					// state still changes.
					cachedQuantityChanges.put(key, totalCachedQuantity + amount - cell.getState());
				}
				cell.setState(amount);
			}
	        cell.refreshView();

		}
		return result;
	}
	
	public boolean clearCounter(Cell cell) {
		boolean result = false;
    	// Returns false without changes unless the cell is a counter with a serving item and a
    	// non-zero state.
    	if( cell.getItem().isCounter() == false || cell.getSecondaryItem().id == 0 || cell.getState() == 0 ) {
            return result; 
    	}

		// A special case of setCount where we set count to 0, the state must be cleared last.
		// we can do this only after flusing any cached counts.
		flushCachedQuantityChanges();

		// set null serving item id only after flushing queue if any
		cell.secondaryItemId = 0;
		cell.setState(0);
		cell.setStartTime(0);
		cell.flags = 0;
		cell.refreshView();
			
		ChangeEvent.ClearCounterCell changeEvent = new ChangeEvent.ClearCounterCell();
		changeEvent.time = GameContext.instance().now();
		changeEvent.x = cell.x;
		changeEvent.z = cell.z;
		changeEvent.itemId = cell.itemId;
		GameContext.instance().addChangeEvent(changeEvent);
		
		result = true;
        return result; 
    }
	
	// MARK: overriden methods
	@Override
	public boolean startContractCell(Cell cell, int itemId) {
		
		Item item = Item.loadById(itemId);
		// If the item costs more than cash minus cachedCashDelta, pending counter changes are
		// emitted before the contract starts.
		if( item!= null && item.cost > GameContext.instance().userInfo.cash - cachedCashDelta() ) {
			// Issue the changes to counters immediately
			flushCachedQuantityChanges();
		}

		return super.startContractCell(cell, itemId);
	}

	/*
	 Collapse the counters - merge counters having the same serving ItemId. 
	 */
	public void collapseCounters() {
		boolean counterMerged = false;
		StormHashMap servings = new StormHashMap();
		Cell prevCell;

        // Walks the counters of the manager singleton. The first counter seen for each serving
        // item keeps the merged total, and every later one with the same item is set to 0, which
        // on the user's own board emits its clearing event.
        for (Cell cell : BoardManager.instance().nonEmptyCounters()) {
	        prevCell = (Cell) servings.get(new Integer(cell.secondaryItemId).toString());
	        if(prevCell != null) {
		        counterMerged = true;
                //update Counter instantly
	        	updateCounter(prevCell, prevCell.getState() + cell.getState());

		        // Reset the counter.
		        updateCounter(cell, 0);

		        String msg = String.format(AppBase.instance().getBaseContext().getResources().getString(R.string.counters_merged), prevCell.getSecondaryItem().name);

		        CallCenter.getGameActivity().showInfoMessage(msg, 1, 3);
	        } else {
		        servings.put(new Integer(cell.secondaryItemId).toString(), cell);
	        }
        }
        
        // make sure we update to server immediately as counters have been merged and the user must know about this
		if(counterMerged) {
			this.flushCachedQuantityChanges();
		}
	}

	/**
	 * Returns value and drawable id pairs in display order: cash, then XP, then mastery progress
	 * only when the level reaches the configured minimum and the item has mastery.
	 */
	public static List<Long> setupHarvestAnimationData(int itemId, long cost, long xp, int level, int masteryProgress) {
        Item item = Item.loadById(itemId);
        
        List<Long> texts = new LinkedList<Long>();
		// Show Cash earned
        texts.add(new Long(cost));
        texts.add(new Long(R.drawable.dollarSign));
		// Show XP earned
        texts.add(new Long(xp));
        texts.add(new Long(R.drawable.exp));
		// Show mastery animation only if enabled.
		if(level >= GameContext.instance().appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
			// Show mastery progress earned
            texts.add(new Long(masteryProgress));
            texts.add(new Long(R.drawable.mastery));
		}

        return texts;
    }
	
	// MARK: query methods
	@Override
	public boolean canPlaceOnWall(Vertex point, int itemId, int direction) {
		boolean result = false;

        Board board = Board.currentBoard();

		if(canUnstoreOrBuyItemId(itemId)){
			Item item = Item.loadById(itemId);
			WallFeature wallFeature = (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

			// A wall decoration qualifies only where none already sits at that point and
			// direction, or when there is no wall feature.
			if( item != null && (item.isWallTile() || (item.isWallDecoration() && (wallFeature == null || !wallFeature.isWallDecorationAtPoint(point,direction)) ) ) ) {
				// The point must also lie on one of the two wall axes: (0, 0, 3) passes because x
				// is 0 and z is not negative, while (2, 0, 3) fails.
				if( wallFeature != null && wallFeature.isValidWallPoint(point) &&
					((point.x == 0 && point.z >= 0) ||
					 (point.z == 0 && point.x >= 0) ) 
				) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public boolean canAddCellCheckStorage(int itemId) {
		return numberOfItemsInStorage(itemId) > 0;
	}	
}
