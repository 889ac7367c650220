package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;
import com.belratix.base.util.StoreManager;

public class SaleNotice extends DisplayNotice
{
  public int discount;
  public int expiredTime;
  public String displayPts;
  public int dialogStyle;

  /**
   * The store's transaction readiness is checked first. The base readiness rules only count once
   * purchases are possible.
   */
  @Override
  public boolean readyToShow() {
    // don't ready a sale to be shown if we're not ready to purchase
    // This prevents 'unpurchasable' sale notices from showing
    if(!StoreManager.instance().readyForTransaction()) return false;

    return super.readyToShow();
  }

}
