package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

/**
 * Implemented by the active selection handler. SelectionHelper calls it after its tutorial checks
 * and point snapping.
 */
public interface SelectionHandlerDelegate {
	//Return the mode suggested for action inAction at the given point
	abstract public int suggestedModeAtPoint(Vertex point, int inAction);

	//Handle a tap on a cell (or on empty land when inCell is null)
	abstract public void tappedCell(Cell inCell, Vertex point, Vertex exactPoint, boolean isConfirmingTap);
	
	//Called when the currently attached cell is tapped again
	//Return whether the tap should go on to be handled as a confirming tap
	abstract public boolean confirmTappedCell(Cell inCell, Vertex point, Vertex exactPoint);
	
	//Is the action inAction actually applicable to cell inCell?
	abstract public boolean isActionValidOnCell(int inAction, Cell inCell);
	
	/**
	 * Receives only the avatar. SelectionHelper stores the tap's world point as the last exact
	 * point before calling this.
	 */
	public abstract void tappedAvatar(AvatarBase inAvatar);
	
}
