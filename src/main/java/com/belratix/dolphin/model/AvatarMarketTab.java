package com.belratix.dolphin.model;

/** A tab of the avatar (clothing) market (GameContext.avatarMarketTabs). */
public class AvatarMarketTab extends MarketTab {
    public AvatarMarketTab() {
    }
}
