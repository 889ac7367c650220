/*
 * Static rules that link game modes to actions and decide whether an ActionWrapper may run. Mode
 * and action constants use different numbers, so two switches translate between them.
 * isValidAction checks placements against the board and managers, and leaves the remaining
 * per-cell checks, sounds and execution to the selection manager's delegate. ActionQueueBase
 * reaches isValidAction, playActionSound and performAction through ActionTransitions, and
 * suggestedModeAtPoint consults that queue first.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;

public class ActionTransitionsBase {
	
	// Action transitions
	public static int getActionForMode(int mode) {
		// Modes with no action, such as Move, Rob or SearchTreasure, give GameActionNone. For
		// example, GameModeStartContract (16) gives GameActionStartContract (5).
		int result = GameMode.GameActionNone;
		switch(mode) {
			case GameMode.GameModeShowMarket: 
				result = GameMode.GameActionShowMarket;
				break;
			case GameMode.GameModeMarket:
				result = GameMode.GameActionMarket;
				break;
			case GameMode.GameModeHarvest:
				result = GameMode.GameActionHarvest;
				break;
			case GameMode.GameModePrepare:
				result = GameMode.GameActionPrepare;
				break;
			case GameMode.GameModePutInWorld:
				result = GameMode.GameActionPutInWorld;
				break;
			case GameMode.GameModePutInWorldForFree:
				result = GameMode.GameActionPutInWorldForFree;
				break;
			case GameMode.GameModeClear:
				result = GameMode.GameActionClear;
				break;
			case GameMode.GameModeSell:
				result = GameMode.GameActionSell;
				break;
			case GameMode.GameModeStorage:
				result = GameMode.GameActionStorage;
				break;
			case GameMode.GameModeFertilize:
				result = GameMode.GameActionFertilize;
				break;
			case GameMode.GameModeWater:
				result = GameMode.GameActionWater;
				break;
			case GameMode.GameModeStartContract:
				result = GameMode.GameActionStartContract;
				break;
			case GameMode.GameModeFeed:
				result = GameMode.GameActionFeed;
				break;
			case GameMode.GameModeDoMission:
				result = GameMode.GameActionDoMission;
				break;
			case GameMode.GameModeFight:
				result = GameMode.GameActionFight;
				break;
			case GameMode.GameModeUseService:
				result = GameMode.GameActionUseService;
				break;
		}
		return result;
	}
	
	public static int getModeForAction(int action) {
		// Prepare, Sell and actions with no mode give GameModeNone, so this is not a full inverse
		// of getActionForMode. For example, GameActionPrepare (6) gives GameModeNone, even though
		// GameModePrepare (5) maps to it.
		int result = GameMode.GameModeNone;
		switch(action) {
			case GameMode.GameActionShowMarket: 
				result = GameMode.GameModeShowMarket;
				break;
			case GameMode.GameActionMarket:
				result = GameMode.GameModeMarket;
				break;
			case GameMode.GameActionHarvest:
				result = GameMode.GameModeHarvest;
				break;
			case GameMode.GameActionStartContract:
				result = GameMode.GameModeStartContract;
				break;
			case GameMode.GameActionFeed:
				result = GameMode.GameModeFeed;
				break;
			case GameMode.GameActionDoMission:
				result = GameMode.GameModeDoMission;
				break;
			case GameMode.GameActionFight:
				result = GameMode.GameModeFight;
				break;
			case GameMode.GameActionUseService:
				result = GameMode.GameModeUseService;
				break;
			case GameMode.GameActionPutInWorld:
				result = GameMode.GameModePutInWorld;
				break;
			case GameMode.GameActionPutInWorldForFree:
				result = GameMode.GameModePutInWorldForFree;
				break;
			case GameMode.GameActionClear:
				result = GameMode.GameModeClear;
				break;
			case GameMode.GameActionStorage:
				result = GameMode.GameModeStorage;
				break;
			case GameMode.GameActionFertilize:
				result = GameMode.GameModeFertilize;
				break;
			case GameMode.GameActionWater:
				result = GameMode.GameModeWater;
				break;
		}
		return result;
	}
	
	/**
	 * With no selection handler, every action counts as invalid on the cell.
	 */
	public static boolean isActionValidOnCell(int action, Cell cell) {
		SelectionHandlerDelegate delegate = (SelectionHelper.instance().managerDelegate).selectionHandler();
		return ((delegate == null) ? false : delegate.isActionValidOnCell(action, cell));
	}
	
	/**
	 * When the point already holds a queued action, no mode is suggested unless the queue's head
	 * is a Prepare action; that head is not necessarily the wrapper at this point. Otherwise the
	 * handler decides, and the result is None when there is no handler.
	 */
	public static int suggestedModeAtPoint(Vertex targetPoint, int mode) {	
		ActionQueueBase actionQueue = ActionQueue.instance();
		if (actionQueue.isQueued(targetPoint)){
			if (actionQueue.getCurrentWrapper().action != GameMode.GameActionPrepare) return GameMode.GameModeNone;
		}

		SelectionHandlerDelegate delegate = (SelectionHelper.instance().managerDelegate).selectionHandler();
		return (delegate == null) ? GameMode.GameModeNone : delegate.suggestedModeAtPoint(targetPoint, mode);
	}
	

	
	/**
	 * Builds a trial wrapper with the activity's selected item. An invalid action yields None,
	 * except in the zoo and animal stories, where the mode's action is returned even when it is
	 * invalid.
	 */
	public static int actionAtPoint(Vertex targetPoint, int gameMode) {
		int action = getActionForMode(gameMode);
		ActionWrapper wrapper = ActionWrapper.wrapperWithAction(action, targetPoint, CallCenter.getGameActivity().getCurrentItemId());

        if(!ActionTransitions.isValidAction(wrapper)){
            if(!AppBase.ZOO_STORY() && !AppBase.ANIMAL_STORY()) {
				return GameMode.GameActionNone;
			}
        }
		
		return action;
	}
	
	/**
	 * A null result means the board has no cell for this point and item.
	 */
	public static Cell getTargetCellForWrapper(ActionWrapper wrapper) {
		return Board.currentBoard().targetCellAtPoint(wrapper.targetPoint, wrapper.itemId);
	}
	
	public static boolean isValidAction(ActionWrapper wrapper) {

		Cell targetCell = getTargetCellForWrapper(wrapper);
		
		// Placement rules apply to Clear and PutInWorld on an empty point, and to tile or
		// wall-decoration items even on an occupied point. Any other item on an existing cell
		// falls through to the generic check.
		if(wrapper.action == GameMode.GameActionClear || wrapper.action == GameMode.GameActionPutInWorld) {
			Item item = Item.loadById(wrapper.itemId);
			if (targetCell == null || 
                (item != null && (item.isGroundTile() || item.isWallTile() || item.isWallDecoration()))) {
				// check that target point is on board
				Board board = Board.currentBoard();
				Vertex targetPoint = wrapper.targetPoint;
				// Ground tiles only need to fit on the board. Wall items need a wall feature that
				// accepts the point, then a WallFeatureManager check for the wall type derived
				// from the rotation. Anything else goes to canAddCell.
				if (item != null && item.isGroundTile()) {
					return board.isOnBoard(targetPoint, item);
				} else if (item != null && (item.isWallTile() || item.isWallDecoration())) {
					int wallType = BoardManager.instance().wallTypeForItemRotation(wrapper.itemRotation);
                    WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
                    if (wallFeature != null && wallFeature.isValidWallPoint(targetPoint)) {
                        return WallFeatureManager.instance().canPlaceOnWall(targetPoint, wrapper.itemId, wallType);
                    }
                    return false;
				} else {
					return BoardManager.instance().canAddCell(wrapper.targetPoint, wrapper.itemId);
				}
			}
		} 
        else if (wrapper.action == GameMode.GameActionPutInWorldForFree) {
			// A free placement on an empty point needs canOccupyCell, called with a null third
			// argument; on an existing cell it falls through to the generic check.
			if (targetCell == null) {
				return BoardManager.instance().canOccupyCell(wrapper.targetPoint, wrapper.itemId, null);
			}
		} 
        else if(wrapper.action == GameMode.GameActionStorage){
			// Unstoring only works onto an empty point; an occupied point is always invalid.
			if (targetCell == null) {
				return BoardManager.instance().canUnstore(wrapper.targetPoint, wrapper.itemId);
			}
			return false;
		}
	

			 
		// Generic 'targetCell != null' check
		if (targetCell != null) {
			return isActionValidOnCell(wrapper.action, targetCell);
		}
		return false;
	}
	
	public static void playActionSound(ActionWrapper wrapper) {
		(SelectionHelper.instance().managerDelegate).playActionSound(wrapper);
	}
	
	/**
	 * Execution is left entirely to the manager delegate; ActionQueueBase still unmarks and
	 * dequeues the wrapper afterwards.
	 */
	public static void performAction(ActionWrapper wrapper) {
		(SelectionHelper.instance().managerDelegate).performAction(wrapper);
	}
	

}
