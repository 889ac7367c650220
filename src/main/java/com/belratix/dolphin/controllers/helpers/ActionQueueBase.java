/*
 * Keeps a first-in, first-out list of ActionWrapper requests queued on board points and performs
 * them one at a time, each after its own wait. enqueueWrapper marks the target cell, or a phantom
 * cell when the point is empty, as queued and appends the wrapper. handleFrame runs once per
 * frame: it performs the head once its wait has passed, unmarks it, drops actions that can no
 * longer be afforded, and starts the wait for the next head. startTime records when the current
 * head's wait began and is shared by handleFrame, enqueueWrapper, removeActions and
 * currentProgress. Actions run through ActionTransitions, which forwards to the selection
 * manager's delegate.
 */
package com.belratix.dolphin.controllers.helpers;

import android.util.Log;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ProgressDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActionQueueBase extends DriveModel {
	
	/**
	 * ConcurrentLinkedQueue lets updateQueue and isQueued iterate while entries are removed,
	 * either through the iterator or through queue.remove.
	 */
	private Queue<ActionWrapper> queue;
	
	/**
	 * Epoch milliseconds at which the head action's wait started; it stays 0 until the first
	 * enqueue.
	 */
	private long startTime;
	
	/**
	 * Single shared queue, created by instance() on first use and typed as the ActionQueue
	 * subclass.
	 */
	private static ActionQueue instance = null;
	
	/**
	 * Scratch list that removeActions reuses to collect matches before a single removeAll; it is
	 * cleared after each call.
	 */
	private static ArrayList<ActionWrapper> wrappersToDelete;
	
	public ActionQueueBase() {
		initialize();
	}
	
	private void initialize() {
		queue = new ConcurrentLinkedQueue<ActionWrapper>();
		startTime = 0;
	}
	
	public static ActionQueue instance() {
		if (instance == null) instance = new ActionQueue();
		return instance;
	}
	
	
	/**
	 * Chooses the item id a queued action at the point refers to. A non-factory cell holding an
	 * item other than 2 keeps its own id when it cannot be updated to item 2. An empty point, or a
	 * cell holding item 2 or a factory, uses the activity's selected item. Every other case
	 * returns 2.
	 */
	public int getQueuedItemId(Vertex targetPoint) {
		Cell targetCell = Board.currentBoard().getCell(targetPoint);

		int itemId = 2;
		if (targetCell != null) {
			if (targetCell.itemId != 2 && !targetCell.getItem().isFactory()) {
				if (!BoardManager.instance().canUpdateCell(targetCell, 2)) {
					itemId = targetCell.itemId;
				}
			} else {
				itemId = CallCenter.getGameActivity().getCurrentItemId();
			}
		} else {
			itemId = CallCenter.getGameActivity().getCurrentItemId();
		}

		return itemId;
	}
	
	/**
	 * Gives the item an action will place on an empty point, or -1 when nothing is placed. Clear
	 * on a point with no cell gives 2, and the put and storage actions give the wrapper's itemId.
	 * Clear on an existing cell, and every other action, gives -1.
	 */
	public int getPotentialItemId(ActionWrapper wrapper) {
		int itemId = -1;
		
		if (wrapper.action == GameMode.GameActionClear) {
			Cell targetCell = Board.currentBoard().getCell(wrapper.targetPoint);
			if (targetCell == null) {
				// item not there yet (not on board)
				itemId = 2;
			}
		} else if (wrapper.action == GameMode.GameActionPutInWorld || wrapper.action == GameMode.GameActionPutInWorldForFree ||
                   wrapper.action == GameMode.GameActionStorage){
			// item not there yet (not on board)
			itemId = wrapper.itemId;
		}
		
		return itemId;
	}

	
	/**
	 * When marking, this uses the board cell found for the point and item if there is one.
	 * Otherwise it builds a phantom Cell that lives only in wrapper.cell. When unmarking, a
	 * phantom's view is deallocated at once, and wrapper.cell is cleared unless it is the same
	 * cell the board still returns.
	 */
	protected void setQueued(boolean isQueued, ActionWrapper wrapper) {
		
		Cell targetCell = (Board.currentBoard()).targetCellAtPoint(wrapper.targetPoint, wrapper.itemId);
		if (isQueued) {
			if (targetCell != null) {
				targetCell.setQueued(true);
				wrapper.cell = targetCell;				
			} else {
				// No cell on the board yet: queue a phantom cell for the item the action will place
				
				int potentialItemId = getPotentialItemId(wrapper);
				// Both 2 and -1 produce a phantom of item 2; any other id produces a phantom of
				// that item.
				if (potentialItemId == 2) {
					wrapper.cell = new Cell(wrapper.targetPoint, 2);
				} else if (potentialItemId != -1){
					wrapper.cell = new Cell(wrapper.targetPoint, potentialItemId);					
				} else {
					wrapper.cell = new Cell(wrapper.targetPoint, 2);										
				}
				wrapper.cell.phantom = true;
                wrapper.cell.setQueued(true);				
			}
		} else {
			wrapper.cell.setQueued(false);
			if (wrapper.cell.phantom) {
				// Get rid of phantoms right away
				DriveStar view = wrapper.cell.associatedView();
				if (view != null) view.dealloc();               
			}
			if (wrapper.cell != null && targetCell != wrapper.cell){
               // we dont have another cell
               wrapper.cell = null;
            }
		
		}
	}
	

    
    /**
     * Ignores None actions and points that already hold a queued action, so each snapped point has
     * at most one entry. The tutorial is told first, and the cell is marked before the wrapper
     * joins the queue.
     */
    public void enqueueWrapper(ActionWrapper wrapper){
        if (!isQueued(wrapper.targetPoint) && wrapper.action != GameMode.GameActionNone) {
            
            //check if user is in tuterial state
            if(TutorialParser.instance().isUserInTutorial()){
                TutorialParser.instance().wrapperEnqueued(wrapper);
            }
            
            setQueued(true, wrapper);            
            queue.add(wrapper);
            // The new wrapper becomes the head only when the queue was empty, so only then do its
            // sound and wait start; otherwise the running head keeps its timer.
            if (queue.size() == 1) {
                ActionTransitions.playActionSound(wrapper);
                startTime = System.currentTimeMillis();	// start time of the very NEXT action
            }
        }
    }    
    
    // seconds to wait before the action is performed
	public float timeForWrapperCore(ActionWrapper wrapper) {
		// The default wait is 0.8 s for any action not listed below, such as Water or Clear.
		// Harvest of qualifying items waits 1.5 s, and Storage and most placements wait 0 s.
		float time = 0.8f;
		switch(wrapper.action) {
			case GameMode.GameActionHarvest:
				Item item = Item.loadById(wrapper.itemId);

				// For Harvest, the farm story waits longer for trees and animals, the city-type
				// stories for category 10 items, and the zoo and animal stories for crops. Other
				// items, and the treasure story, keep 0.8 s.
				if(AppBase.FARM_STORY()) {
					if (item.isTree() || item.isAnimal()) {
						time = 1.5f;
					}
				} else if (AppBase.CITY_STORY() || AppBase.RESTAURANT_STORY() || AppBase.NIGHTCLUB_STORY() ||
                           AppBase.FARM_STORY() || AppBase.RPG_STORY()) {
					if (item.category == 10) {
						time = 1.5f;
					}
				} else if (AppBase.ZOO_STORY() || AppBase.ANIMAL_STORY()) {
					if (item.isCrop()) time = 1.5f;
				} else if (AppBase.TREASURE_STORY()) {
				}
				break;
			case GameMode.GameActionStorage:
				time = 0f;
				break;
			case GameMode.GameActionSearchTreasure:
				time = 1.5f;
				break;
			case GameMode.GameActionBuyAnimal:
				time = 1.5f;
				break;
			case GameMode.GameActionPutInWorld:
			case GameMode.GameActionPutInWorldForFree:
				Item item2 = Item.loadById(wrapper.itemId);
				// Constructable items are placed with no wait, and items with preparation stages
				// keep 0.8 s. In the city story, an item that shows construction waits 2.5 s;
				// every other placement is instant.
				if (item2 != null && item2.isConstructable()) {
					time = 0f;
				}
				else if (item2 != null && item2.preparationStages != null && item2.preparationStages.size() > 0) {
					// do wait for items with preparation stages
				} else if(AppBase.FARM_STORY()) {
					time = 0f;
				} else if(AppBase.CITY_STORY()) {
					if (item2.showsConstruction()) {
						time = 2.5f;
					} else {
						time = 0f;	
					}
				} else {
					time = 0f;
				}
				break;
		}
		return time;
	}
	
	/**
	 * A positive time set on the wrapper overrides the per-action default. Wrappers built without
	 * an explicit time carry 0 and so use the default.
	 */
	public float timeForWrapper(ActionWrapper wrapper) {
		return wrapper.time > 0 ? wrapper.time : timeForWrapperCore(wrapper);			
	}
	
	/**
	 * Worked example: a head with a 1.5 s wait that was enqueued 1000 ms ago gives an interval of
	 * 1.0 s, so nothing happens this frame; from 1500 ms onward it is performed.
	 */
	public void handleFrame() {

        try{
            ActionWrapper wrapper = queue.peek();
            
            double timeInterval = ((double)(System.currentTimeMillis() - startTime)) / 1000.0;
            
            if (wrapper != null && timeInterval >= timeForWrapper(wrapper)) {
                ActionTransitions.performAction(wrapper);
                // The head is unmarked only after its action runs. It is then removed only if
                // performAction left it at the front, so the same wrapper is not performed again
                // on later frames.
                setQueued(false, wrapper);
                // Assume the wrapper was removed from the queue (probably by performAction). If this is not the case, 
                // still want to remove it, or we could get stuck in an infinite loop (will come back to the same wrapper)
               
                if (queue.peek() == wrapper) queue.remove();                
                
                // Pruning runs before the next head is chosen, so a wrapper that can no longer be
                // afforded does not get its wait started.
                updateQueue();
                
                wrapper = queue.peek();	// get the next wrapper
                if (wrapper != null) {
                    ActionTransitions.playActionSound(wrapper);
                    startTime = System.currentTimeMillis();	// start time of the very NEXT action
                }
            
            }
            
            (associatedView()).refresh();

        }catch(Exception e){
            // Exceptions are logged and swallowed, so one failing frame does not stop later frames
            // from running.
            Log.e("Storm8", "Got an exception in handleFrame: "+e.toString(), e);
        }
	}
	
	
	/**
	 * Drains the queue without waiting, in order. Each wrapper is polled first, so even an invalid
	 * one that is skipped leaves the queue; startTime is not touched.
	 */
	public void instantlyCompleteQueue() {
		while(!queue.isEmpty()) {
			ActionWrapper wrapper = queue.poll();		// remove from the queue
			if (!ActionTransitions.isValidAction(wrapper)) continue;
				
			ActionTransitions.performAction(wrapper);
			setQueued(false, wrapper);
		}
	}	
	
	
	/**
	 * Linear scan over every queued wrapper. snapToGrid is called on each wrapper's own stored
	 * point, not on a new vertex, while the argument is compared as given.
	 */
	public boolean isQueued(Vertex targetPoint) {
		for(ActionWrapper	rectWrapper : queue) {
			Vertex roundedTargetPoint = rectWrapper.targetPoint;
			roundedTargetPoint.snapToGrid();
			if (roundedTargetPoint.equals(targetPoint)) return true;
		}
		return false;
	}
	
	/**
	 * Drops queued actions that current resources no longer cover, unmarking each one. Water needs
	 * the visited profile with water above 0. Other actions with a loadable item stay if that item
	 * has stock in storage; otherwise they go when cash or favor falls below the action's cost.
	 * For example, cash 40 against a cost of 50 removes the wrapper.
	 */
	protected void updateQueue() {
		UserInfo userInfo = GameContext.instance().userInfo;
		ProfileInfo friendProfileInfo = GameContext.instance().foreignProfileInfo;

		Iterator<ActionWrapper> iter = queue.iterator();
		while (iter.hasNext()) {
			ActionWrapper wrapper = iter.next();
			if (wrapper.action == GameMode.GameActionWater) {
				if (friendProfileInfo == null || friendProfileInfo.water <= 0) {
					iter.remove();
					setQueued(false, wrapper);
				}
				// Water actions depend only on the friend's water and skip the item checks below.
				continue;
			}
			Item item = Item.loadById(wrapper.itemId);
			if (item == null) continue;
			
			int count = BoardManager.instance().numberOfItemsInStorage(item.id);
			if (count > 0) continue;
			
			if (userInfo.cash < item.getCostForAction(wrapper.action) ||
				userInfo.favorAmount < item.getFavorCostForAction(wrapper.action)) {
			
				// The action can no longer be afforded
				iter.remove();
				setQueued(false, wrapper);
			}
		}		
	}

	/**
	 * Returns the fraction of the head's wait that has elapsed, capped at 1. It returns -1 when
	 * the queue is empty or the head waits 0 s. For example, 0.4 s into a 0.8 s wait gives 0.5.
	 */
	public float currentProgress() {
		ActionWrapper wrapper = queue.peek();
		if (wrapper == null) return -1;
		
		float actionTime = timeForWrapper(wrapper);
        if(actionTime > 0){
            double interval = ((double)(System.currentTimeMillis() - startTime))/(1000.0f);
            double frac = interval/actionTime;
            return frac > 1 ? 1 : (float)frac;
        }else{
            return -1;
        }
	}
	
	
	public ActionWrapper getCurrentWrapper() {
		return queue.peek();
	}

	/**
	 * The view for this model is a ProgressDriveStar bound to this queue; handleFrame refreshes it
	 * every frame.
	 */
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		ProgressDriveStar actionView= new ProgressDriveStar(this);
		return actionView;
	}
    
    /**
     * Removes every queued wrapper of the given action type and unmarks each. The timer restarts
     * only when the head itself matches, because first is cleared after the first element whatever
     * its type. No sound is played for the new head.
     */
    public synchronized void removeActions(int actionType){
        if(wrappersToDelete == null){
            wrappersToDelete = new ArrayList<ActionWrapper>();
        }
        boolean first = true;
        for (ActionWrapper wrapper: queue){
            if(wrapper.action == actionType){
                setQueued(false, wrapper);
                wrappersToDelete.add(wrapper);
                if(first){
                    startTime = System.currentTimeMillis();
                }
            }
            first = false;
        }
        // Matches are collected during the loop and removed together afterwards.
        queue.removeAll(wrappersToDelete);
        wrappersToDelete.clear();
    }


	
}
