/*
 * Lazily created singleton that records user-setting changes: it queues a timestamped change event
 * and updates the local user info.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.ChangeEvent;

public class ClientApi {
	static ClientApi instance = null;
	static public ClientApi instance() {
		if (instance == null) {
			instance = new ClientApi();
			
		}
		return instance;
	}
	
	/**
	 * The event stores the boolean as "1" or "0", while userInfo receives the raw boolean. The
	 * event is added before the local value changes.
	 */
	public void setUserInfo(boolean value, String setting) {
		ChangeEvent.UserInfo uEvent = new ChangeEvent.UserInfo();
		uEvent.time = GameContext.instance().now();
		uEvent.setting = setting;
		uEvent.value = value ? "1" : "0";
		GameContext.instance().addChangeEvent(uEvent);		
		GameContext.instance().userInfo.setValue(setting, value);
	}

	public void setTutorialState(int tutorialState) {
		
		GameContext gcontext = GameContext.instance();
		// An event is queued only when the state actually changes. For example, setting 3 twice
		// queues a single "3" event.
		if(gcontext.userInfo.tutorialState != tutorialState) {
			ChangeEvent.UserInfo uEvent = new ChangeEvent.UserInfo();
			uEvent.time = gcontext.now();
			uEvent.setting = "tutorialState";
			uEvent.value = new Integer(tutorialState).toString();
			gcontext.addChangeEvent(uEvent);		
			gcontext.userInfo.tutorialState =tutorialState;
			
		}
	}

	
}
