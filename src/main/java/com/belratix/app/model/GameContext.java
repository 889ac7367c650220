package com.belratix.app.model;

import com.belratix.base.RootGameContext;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GameContextBase;

public class GameContext extends GameContextBase {
	private static GameContext instance;
	
    public static GameContext instance() {
        return GameContext.instance_2();
    }

    
    public static GameContext instance_2() {
    	GameContext ret;
    	
    	if (instance != null) {
    		ret = instance;
    	}
    	else {
    		instance = new GameContext();
    		instance.setBoardType(CurrentBoardType.Home);
    		ret = instance;
    	}

        return ret;
    }
}
