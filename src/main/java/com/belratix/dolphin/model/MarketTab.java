package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A tab of the market bar on the board screen (GameContext.marketTabs, in display order). */
public class MarketTab extends ModelObject {
    public int category;
    public String name;

    /**
     * Left empty, so the fields can be filled when the tabs are read.
     */
    public MarketTab() {
    }
}
