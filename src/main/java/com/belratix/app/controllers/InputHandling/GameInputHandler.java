/*
 * Supplies the app's one shared input handler: instance() creates a GameInputHandler on first call
 * and returns that same object afterwards, with all behavior inherited from GameInputHandlerBase.
 */
package com.belratix.app.controllers.InputHandling;

import com.belratix.dolphin.controllers.InputHandling.GameInputHandlerBase;

public class GameInputHandler extends GameInputHandlerBase
{	
	/*
	 ********************************************************************************
	 **  Singleton 
	 ********************************************************************************
	 */
	private static GameInputHandler instance = null;	// the singleton instance
	
	public static GameInputHandler instance()
	{
		if (instance == null)
			instance = new GameInputHandler();
		return instance;
	}	
}
