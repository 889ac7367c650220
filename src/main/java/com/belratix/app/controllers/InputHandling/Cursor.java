package com.belratix.app.controllers.InputHandling;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.CursorBase;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.GroundAndWallDriveStar;

/**
 * Cursor for the app's board. It holds the cell being dragged and decides whether that cell may be
 * dropped at its current point.
 */
public class Cursor extends CursorBase
{
	/*
	 ********************************************************************************
	 **  Singleton 
	 ********************************************************************************
	 */
	private static Cursor instance = null;	// the singleton instance
	
	/**
	 * Creates the single instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static Cursor instance()
	{
		if (instance == null)
			instance = new Cursor();
		return instance;
	}
	
	/*
	 ********************************************************************************
	 **  CursorBase overrides
	 ********************************************************************************
	 */
	
	@Override
	public boolean cursorValidAtCurrentPoint()
	{
		// With no attached cell there is nothing to place, so the cursor is never valid.
		if (attachedCell != null)
		{
			// Wall items are valid where they fit on the wall, or anywhere while wall items aren't being placed
			if (attachedCell.getItem().isWallTile() || attachedCell.getItem().isWallDecoration())
			{
                int wallType = BoardManager.instance().wallTypeForItemRotation(((GroundAndWallDriveStar)attachedCell.associatedView()).getItemOrientation());
				if (BoardManager.instance().canPlaceOnWall(attachedCell.getPoint(), attachedCell.itemId, wallType))
					return true;
				else if (!CallCenter.getGameActivity().isPlacingWallItems())
					return true;
			}
			
			// Wall items that don't fit also reach these ground checks. A point passes if the cell
			// can occupy it, can update the cell already there, or lies on the board while a
			// ground tile is being placed.
			if(BoardManager.instance().canOccupyCell(attachedCell.getPoint(), attachedCell.itemId, attachedCell))
				return true;
			else if(BoardManager.instance().canUpdateCell(Board.currentBoard().getExactCell(attachedCell.getPoint()), attachedCell.itemId))
				return true;
			else if(CallCenter.getGameActivity().isPlacingGroundTile() && Board.currentBoard().isOnBoard(attachedCell.getPoint(), attachedCell.getItem()))
				return true;
		}
		return false;
	}

	// Called when the user 'let's go' of the attached cell
	@Override
	public void doneMovingCell()
	{
		if (attachedCell != null)
		{	
			this.doneMovingCellAt(attachedCell.getPoint());
		}
	}

	// does the actual move processing. 
	@Override
	public void doneMovingCellAt(Vertex point)
	{
		if (attachedCell != null)
		{	
			// Although we still have a position up until this point, mark our moving as done.  We need to now refresh
			// the view that was being manipulated to snap it back to its correct position on the Board.
			currentlyMoving = false;
			
			// Restore the attachedCell to it's original location on the Board.
			attachedCell.setPoint(originalCellPosition);
			
			// moveCell gets the cell back at its original board position. If the move fails, the
			// refresh below redraws the cell there.
			if(BoardManager.instance().moveCell(attachedCell, point, 0))
			{	
				if(AppBase.RESTAURANT_STORY() || AppBase.BAKERY_STORY())
					CallCenter.getGameActivity().rotateChair(attachedCell);
				
				// Move was successful
				// Get the real cell at the new location.
				Cell newCell = Board.currentBoard().getCell(point);
				
				// Refresh the original cell as well if it is not the cell now at the new location.
				if(attachedCell != newCell)
				{
					// After a successful move, the cell found at the target may be a different
					// object from the dragged one. Both views are refreshed so neither keeps a
					// stale position.
					attachedCell.refreshView();
				}
				newCell.refreshView();
			}
			else
			{
				attachedCell.refreshView();
			}
			
			// The cell is detached even when the move fails, so the next drag starts from nothing.
			this.setAttachedCell(null);
			this.refreshView();
		}
	}
	
    @Override
    public void moveCursorTo(CGPoint screenPoint)
    {
		// The cursor stays still only while a wall decoration is attached and wall items aren't
		// being placed.
		if (attachedCell  == null || attachedCell.getItem() == null || 
		        (!attachedCell.getItem().isWallDecoration() || CallCenter.getGameActivity().isPlacingWallItems()))
        super.moveCursorTo(screenPoint);
    }
}
