package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/**
 * Supplies the current selection handler. A null handler makes SelectionHelper ignore taps.
 */
public interface SelectionManagerDelegate {
	//Get the selection handler
	abstract public SelectionHandlerDelegate selectionHandler();
	
	abstract public void playActionSound(ActionWrapper wrapper);
	
	//Perform a queued up action
	public abstract void performAction(ActionWrapper poppedAction);
}
