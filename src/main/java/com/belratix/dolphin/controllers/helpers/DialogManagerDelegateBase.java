/*
 * Singleton DialogManager delegate that carries out the action strings dialogs send. showTabMarket
 * opens the market tab on a page and can jump to an item or a reward type, and buyItemDirect buys
 * one item. Both first send the player back to their own farm when a foreign board is shown, and
 * unknown strings are logged and return false.
 */
package com.belratix.dolphin.controllers.helpers;

import android.util.Log;
import android.util.Pair;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.MarketTabView;

import java.util.ArrayList;
import java.util.List;

public class DialogManagerDelegateBase implements DialogManager.Delegate {
	private static DialogManagerDelegateBase instance = null;
	
	private DialogManagerDelegateBase() {
	}
	
	public static DialogManagerDelegateBase instance() {
		if (instance == null) {
			instance = new DialogManagerDelegateBase();
		}
		return instance;
	}
	
	@Override
	public boolean handleAction(String actionUrl) {
		if (actionUrl.startsWith("showTabMarket:")) {
			
			GameContext context = GameContext.instance();
			
			if ( context.isCurrentBoardForeign()) {
				
				CallCenter.getGameActivity().gotoMyFarm(null);
				
			}
			
			AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, 0);
			
			// Both prefixes are 14 characters long, so this removes exactly the matched prefix.
			// For example, "showTabMarket:2,i,305" leaves "2,i,305", which gives page 2, type "i"
			// and item 305.
			String argumentsString = actionUrl.substring("showMarketTab:".length());		// => 'showTabMarket:'
			String []arguments = argumentsString.split(",");
			
			int pageNum = 0;
			// A missing or empty first argument keeps page 0; a non-numeric one makes
			// Integer.valueOf throw NumberFormatException.
			if (arguments.length > 0 && arguments[0].length() > 0) {
				pageNum = Integer.valueOf(arguments[0]);
			}
			
			CallCenter.getGameActivity().setMarketTabMode();
			
			MarketTabView marketTabView = CallCenter.getGameActivity().marketTabView;				
			if (marketTabView != null) {
				marketTabView.selectTab(pageNum);			
			}
			
			// The type and value are read only when all three arguments are present. Type "r"
			// stores a method name with its int argument under MarketActivity's onCreateCallback
			// key. Type "i" pages the tab view at once and needs that view to exist.
			if (arguments.length > 2) {
				String typeString = arguments[1];

				List<Object> callback = new ArrayList<Object>();
				
				if (typeString.equals("r")) {
					int rewardType = Integer.valueOf(arguments[2]);
					callback.add("goToPageForItemRewardType");
					Pair<Class, Object> pair = new Pair<Class, Object>(int.class, rewardType);
					callback.add(pair);
					
					CallCenter.set("MarketActivity", "onCreateCallback", callback);
					
				} else if (typeString.equals("i") && marketTabView != null) {
					int itemId = Integer.valueOf(arguments[2]);
					marketTabView.goToPageForItemId(itemId);
				}
			}
			
			return true;
		} else if (actionUrl.startsWith("buyItemDirect:")) {
			
			GameContext context = GameContext.instance();
			
			if ( context.isCurrentBoardForeign()) {
				
				CallCenter.getGameActivity().gotoMyFarm(null);
				
				
			}
			String itemIdString = actionUrl.substring("buyItemDirect:".length());
			// The whole remainder must be a decimal item id; otherwise Integer.valueOf throws.
			int itemId = Integer.valueOf(itemIdString);
			
			MarketActivity.buyItem(itemId);
			return true;	
		}
		Log.d("Storm8", "Unrecognized dialog action: " + actionUrl);
		return false;
	}
}
