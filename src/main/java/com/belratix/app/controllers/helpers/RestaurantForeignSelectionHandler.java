/*
 * Handles taps on a visited player's board, where watering is the only action this handler
 * accepts. tappedCell maps the tap to an action through ActionTransitions and queues it, or, if
 * none applies, records a watering suggestion and the tapped cell in ConfirmModel; a later
 * confirmTappedCell consumes that suggestion, queueing the water action and switching the game
 * mode. Watering is offered only while the visited profile has water greater than zero.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;

public class RestaurantForeignSelectionHandler extends SelectionHandlerBase
{
	/*
	 ********************************************************************************
	 **  Singleton
	 ********************************************************************************
	 */
	private static RestaurantForeignSelectionHandler instance = null;	// the
																		// singleton
																		// instance

	public static RestaurantForeignSelectionHandler instance()
	{
	    if (instance == null)
            instance = new RestaurantForeignSelectionHandler();
	    
		return instance;
	}

	/*
	 ********************************************************************************
	 **  SelectionHandlerBase overrides
	 ********************************************************************************
	 */
	@Override
	public boolean confirmTappedCell(Cell cell, Vertex point, Vertex gridPoint)
	{
		GameActivity gvc = CallCenter.getGameActivity();

		// a suggested water action is queued if the visited player has water left
		if (ConfirmModel.instance().suggestedMode == GameMode.GameModeWater)
        {
            // The water action is queued only if the cell can be watered and the visited profile
            // still has water; the mode switch below happens either way.
            if(cell.canWater())
            {
                GameContext gcontext = GameContext.instance();
                if(gcontext.foreignProfileInfo != null && gcontext.foreignProfileInfo.water > 0)
                {
                    SelectionHelper.instance().addToQueueAction(GameMode.GameActionWater, point, gvc.getCurrentItemId());
                }
            }
            if (gvc.mode != ConfirmModel.instance().suggestedMode)
                gvc.setMode(ConfirmModel.instance().getSuggestedMode());
        }

        // The suggestion is cleared on every confirm, whatever mode it held, so a second confirm
        // does nothing; false is returned on all paths.
        ConfirmModel.instance().removeSuggestion();

        return false;
	}

	@Override
	public void tappedCell(Cell cell, Vertex point, Vertex gridPoint, boolean confirmingTap)
	{
		GameActivity gvc = CallCenter.getGameActivity();
		GameContext gcontext = GameContext.instance();
		
		int action = ActionTransitions.actionAtPoint(point, gvc.mode);
		if (action == GameMode.GameActionNone) // no direct action: suggest a mode or explain why watering isn't possible
		{
			int suggest = ActionTransitions.suggestedModeAtPoint(point, gvc.mode);
			if(suggest == GameMode.GameModeWater)
			{
                // Without water left, no suggestion is stored and the tap is silently ignored.
                if(gcontext.foreignProfileInfo != null && gcontext.foreignProfileInfo.water > 0)
                {
                	ConfirmModel.instance().setSuggestedMode(suggest);
					ConfirmModel.instance().setAttachedCell(cell);
                }
			}
			else if(gcontext.userInfo.getLevel() < 10 && gcontext.foreignProfileInfo != null && gcontext.foreignProfileInfo.water > 0 && cell != null)
			{
				// These explanations appear only for players below level 10 on a cell that exists;
				// a cell reporting isWaterable gets the already-watered text, an item that can be
				// watered gets the withered text, and any other cell gets no message.
				if (cell.isWaterable())
				{
					String alreadyWateredStringFormat = AppBase.instance().getResources().getString(R.string.error_already_watered);
					CallCenter.getGameActivity().showInfoMessage(String.format(alreadyWateredStringFormat, cell.getItem().name),
					                                             1,
					                                             2);
				}
				else if(cell.getItem().canWater())
				{
					String cannotBeWateredFormat = AppBase.instance().getResources().getString(R.string.error_withered_item_cannot_be_watered);
					CallCenter.getGameActivity().showInfoMessage(String.format(cannotBeWateredFormat, cell.getItem().name),
					                                             1,
					                                             2);
				}
			}
		}
		else
		{
			// A valid action is queued with the current item id at the tapped point.
			SelectionHelper.instance().addToQueueAction(action, point, gvc.getCurrentItemId());
		}
	}

	@Override
	public boolean isActionValidOnCell(int action, Cell cell)
	{
		// Every action other than watering is rejected on any cell.
		if(action == GameMode.GameActionWater)
			return BoardManager.instance().canWaterCell(cell);
		return false;
	}

	@Override
	public int suggestedModeAtPoint(Vertex point, int mode)
	{
		// Watering is suggested only for an existing cell at the point that reports canWater; the
		// current mode is not consulted.
		Cell cell = Board.currentBoard().getCell(point);
		if(cell != null && cell.canWater())
		{
			return GameMode.GameModeWater;
		}
		return GameMode.GameModeNone;
	}
}
