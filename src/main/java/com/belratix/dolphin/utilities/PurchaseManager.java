/*
 * Asks BoardManager whether the player can afford a cost in one currency and, if not, shows a
 * dialog before returning false. A coin shortfall gets the item-specific cash dialog, while a gem
 * shortfall gets the named "dialogInsufficientFP" dialog; the caller still decides what to do.
 */
package com.belratix.dolphin.utilities;

import android.content.Context;

import com.belratix.app.model.BoardManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;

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
		boolean cash = currency == CurrencyType.CASH;
		// Only the chosen currency carries the cost and the other slot gets zero: CASH with cost
		// 50 passes (50, 0), FAVORPOINTS passes (0, 50).
		boolean canAfford = BoardManager.instance().canAfford(cash ? cost : 0, cash ? 0 : cost);
		if (!canAfford) {
			Context context = AppBase.instance().currentActivity();
			// With no current activity, the game activity hosts the dialog instead.
			if (context == null) {
				context = CallCenter.getGameActivity();
			}
			if (cash) {
				DialogManager.instance().showInsufficientCashDialog(context, itemId);
			} else {
				DialogManager.instance().showDialog(context, "dialogInsufficientFP");
			}
		}
		return canAfford;
	}
}
