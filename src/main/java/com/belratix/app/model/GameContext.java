/*
 * Lazily creates the single game context on first call, starting it on the Home board type.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GameContextBase;

public class GameContext extends GameContextBase {
	private static GameContext instance;
	
    public static GameContext instance() {
    	if (instance == null) {
    		instance = new GameContext();
    		instance.setBoardType(CurrentBoardType.Home);
    	}
        return instance;
    }
}
