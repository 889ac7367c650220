package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

/** Sent with the login: today's daily bonus and the daily gift suggestion. */
public class LoginInfo extends ModelObject {
    public int baseBonusCash;
    public int bonusCash;
    /** Consecutive login days, counted from 1. */
    public int dailyBonusCount;
    /** {dailyGiftSuggestionAccountIds:[int], dailyGiftSuggestionItemIds:[int]} */
    public StormHashMap dailyGiftSuggestion;

    /**
     * Left empty; the fields are filled from the login reply.
     */
    public LoginInfo() {
    }
}
