/*
 * Applies a request to put a ground-tile item on one board cell. replaceGround first checks the
 * current board's ground feature, the item, its placement and its availability. It then takes the
 * item from storage or buys it, queues a change event, may award experience, and swaps the tile,
 * returning the old tile's item to storage. Finally it refreshes the ground view; quests are
 * updated only when the returned charge flag is set.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Ground;
import com.belratix.app.model.GroundFeatureManager;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

public class GroundFeatureManagerBase {

	/**
	 * Created on the first instance() call and then shared by all callers.
	 */
	private static GroundFeatureManager instance;
	
	public static GroundFeatureManager instance () {
		if (instance == null) {
			instance = new GroundFeatureManager();
		}
		return instance;
	}
	
	public boolean replaceGround(int itemId, Vertex pivot) {
		
		boolean result = false;
		
		Board board = Board.currentBoard();
		GroundFeature groundFeature = (GroundFeature)board.boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
		if (groundFeature == null) {
			return result;
		}
		
		Ground ground = groundFeature.ground();
		
		if (ground != null) {
			// The cast truncates pivot coordinates, so 3.7 addresses cell 3. Placing the id that
			// is already there returns true without charging or recording anything.
			int oldItemId = ground.itemId((int)pivot.x, (int)pivot.z);
			if (oldItemId == itemId) {
				result = true;
				return result;
			}
		}
		Item item = Item.loadById(itemId);	
		
		if (item != null && board.isOnBoard(pivot, item)) {	
			
			int x = (int)pivot.x;
			int z = (int)pivot.z;	
			
			// must be Ground Tile
			if (!item.isGroundTile()) {
				result = false;
				return result;
			}   		
			
			// check if the item can be taken from storage or bought
			if (!BoardManager.instance().canUnstoreOrBuyItemId(itemId)) {
				result = false;
				return result;
			}
			
			// The returned flag gates the experience popup and the quest updates, and it becomes
			// the event's charged field.
			boolean prizeVoted = BoardManager.instance().unstoreOrBuyItemId(itemId);
			
			// send a change event
			ChangeEvent.ReplaceGround replaceGroundChangeEvent = new ChangeEvent.ReplaceGround();
			replaceGroundChangeEvent.time = GameContext.instance().now();
			replaceGroundChangeEvent.x = x;
			replaceGroundChangeEvent.z = z;
			replaceGroundChangeEvent.itemId = item.id;
			replaceGroundChangeEvent.charged = prizeVoted;
			GameContext.instance().addChangeEvent(replaceGroundChangeEvent);
			
			// pop EXP up
			if(prizeVoted){
				Rect itemRect = new Rect();
				itemRect.x = x;
				itemRect.y = z;
					if (item != null) {
						// Item size is divided by 120, so an item 240 wide gives a reward rect 2.0
						// wide.
						itemRect.width = item.width/120f;
						itemRect.height = item.height/120f;
					}
					else {
						itemRect.width = 1;
						itemRect.height = 1;
					}
				InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.experience, itemRect);		
			}
			
			// update model
			if (ground != null) {
				
				int existingGroundItemId = ground.itemId(x, z);
				if(existingGroundItemId > 0){
					// Before the tile is written over, one unit of the replaced tile's item goes
					// back to storage; ids of 0 or below are not stored.
					BoardManager.instance().storeItem(existingGroundItemId, 1);
				}
				
				ground.setItemId(itemId, x, z);
				
				// update view
				ground.clearAssociatedView();
				ground.refreshView();
			}	
			
			if(prizeVoted){
				// Update Quest
				QuestManager.instance().gainItem(item, 1);
				QuestManager.instance().spendCash(item.cost, item);
				QuestManager.instance().placeItem(item);
			}
			result = true;
		}
		
		return result;
	}
}
