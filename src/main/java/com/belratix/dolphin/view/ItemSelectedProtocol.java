/*
 * Declares callbacks for an affordability check and an item selection notice.
 */
package com.belratix.dolphin.view;

public interface ItemSelectedProtocol {
	public boolean checkIfUserCanBuyItem(Object item, int quantity, boolean purchaseWithCash);
	public void itemSelected(int itemId, boolean isSell);
}
