/*
 * A display notice for a gift sale that is held back while the store cannot take a transaction,
 * and otherwise defers to the base notice's own readiness check.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;
import com.belratix.base.util.StoreManager;

public class GiftSaleNotice extends DisplayNotice {
	
	public String displayPts;
	public String notice;
	public int expiredTime;
	public int itemId;
	
	@Override
	public boolean readyToShow() {
    	if (!StoreManager.instance().readyForTransaction()) {
    		return false;
    	}
    	return super.readyToShow();
	}

}
