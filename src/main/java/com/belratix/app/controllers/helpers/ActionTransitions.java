/*
 * Decides which action a tap at a board point maps to and whether it can run. actionAtPoint builds
 * an ActionWrapper from the mode and the current item, sets a rotation for wall decorations, then
 * passes it to isValidAction, which checks placement rules by item kind and otherwise defers to
 * per-cell validation; an invalid wrapper yields GameActionNone.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;

public class ActionTransitions extends ActionTransitionsBase
{	
	/*
	 ********************************************************************************
	 **  ActionTransitionsBase overrides
	 ********************************************************************************
	 */
	public static boolean isValidAction(ActionWrapper wrapper)
	{
		boolean isValidAction = false;
		Cell c = getTargetCellForWrapper(wrapper);
		// Placement is checked here only when the target is empty or the item is a ground tile,
		// wall tile or wall decoration; other placements onto an occupied cell fall through to the
		// cell check at the end.
		if(wrapper.action == GameMode.GameActionClear || wrapper.action == GameMode.GameActionPutInWorld)
		{
			Item item = Item.loadById(wrapper.itemId);
			if(c == null || (item != null && (item.isGroundTile() || item.isWallTile() || item.isWallDecoration())))
			{
				Board b = Board.currentBoard();
				Vertex point = wrapper.getTargetPoint();
				if(item != null && item.isGroundTile())
				{
					isValidAction = b.isOnBoard(point, item);
				}
				else if(item != null && (item.isWallTile() || item.isWallDecoration()))
				{
				    // The wrapper's rotation picks which wall the item would face, and the point
				    // must lie on the board's wall feature as well as accept that item on that
				    // wall.
				    int wallType = BoardManager.instance().wallTypeForItemRotation(wrapper.itemRotation);
					WallFeature wallFeature = (WallFeature)(b.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE));
					isValidAction = wallFeature.isValidWallPoint(point) && WallFeatureManager.instance().canPlaceOnWall(point, wrapper.itemId, wallType);
				}
				else
				{
					isValidAction = BoardManager.instance().canAddCell(wrapper.getTargetPoint(), wrapper.itemId);
				}
				return isValidAction;
			}
		}
		else if(wrapper.action == GameMode.GameActionStorage)
		{
			// Unstoring needs an empty target; with a cell there the result stays false and
			// returns without the cell check.
			if(c == null)
			{
				isValidAction = BoardManager.instance().canUnstore(wrapper.getTargetPoint(), wrapper.itemId);
			}
			return isValidAction;
		}
		
		if(c != null)
		{
			isValidAction = isActionValidOnCell(wrapper.action, c);
		}
		return isValidAction;
	}
	
	static public int actionAtPoint(Vertex point, int mode)
	{
		int action = getActionForMode(mode);
		ActionWrapper wrapper = ActionWrapper.wrapperWithAction(action, point, CallCenter.getGameActivity().getCurrentItemId());
		Item item = Item.loadById(CallCenter.getGameActivity().getCurrentItemId());	
		if(item != null && item.isWallDecoration())
		{
            // At the corner point (0,0) the wall is chosen from the screen touch currently being
            // processed; on the z=0 edge rotation becomes 0, on the x=0 edge 1, and elsewhere it
            // is left as the wrapper set it.
            if(point.x == 0 && point.z == 0)
            {
                GameInputHandler fih = GameInputHandler.instance();
                CGPoint screenPoint = fih.currentlyProcessingScreenTouchPoint;
                wrapper.itemRotation = BoardManager.instance().getItemRotationForWallType(WallFeatureManager.instance().wallTypeForWallIntersection(screenPoint));
            }
            else
            {
                if(point.z == 0)
                    wrapper.itemRotation = 0;
                else if(point.x == 0)
                    wrapper.itemRotation = 1;
            }
		}
		if(!isValidAction(wrapper))
		{
			action = GameMode.GameActionNone;
		}
		return action;
	}
}
