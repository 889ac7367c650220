package com.belratix.dolphin.utilities;

import android.content.Context;

import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;

// Checks the player's cash or gems (favor points) before a purchase and explains a shortfall.
public class PurchaseManager {
	public static enum PurchaseType {
		COMPLETE_CONTRACT,
		BUY_ITEM
	}

	public static enum CurrencyType {
		CASH,
		FAVORPOINTS
	}

	private static PurchaseManager instance = null;

	public static PurchaseManager instance() {
		if (instance == null) {
			instance = new PurchaseManager();
		}
		return instance;
	}

	public boolean checkIfUserCanAfford(PurchaseType purchaseType, int cost, CurrencyType currency, int itemId) {
		UserInfo userInfo = GameContext.instance_2().userInfo;
		boolean canAfford = (currency == CurrencyType.CASH) ? userInfo.cash >= cost : userInfo.favorAmount >= cost;
		if (!canAfford) {
			Context context = AppBase.instance_2().currentActivity();
			if (context == null) {
				context = CallCenter.getGameActivity();
			}
			if (currency == CurrencyType.CASH) {
				DialogManager.instance().showInsufficientCashDialog(context, itemId);
			} else {
				DialogManager.instance().showDialog(context, "dialogInsufficientFP");
			}
		}
		return canAfford;
	}
}
