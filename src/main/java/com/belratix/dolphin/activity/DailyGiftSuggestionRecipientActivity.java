package com.belratix.dolphin.activity;

import android.content.Intent;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DailyGiftSuggestionRecipientActivity
 * 
 * This activity extends the GiftRecipientActivity, limiting the
 * recipients to the suggested neighbors and preselecting them.
 * 
 * It uses a separate sendGifts server method, which means it needs
 * to override performSend()
 * 
 */

public class DailyGiftSuggestionRecipientActivity extends GiftRecipientActivity
{
    /**
     * Calls super first so giftableNeighbors holds every giftable group member, then keeps only
     * the suggested accounts and preselects each one kept.
     */
    protected void setPotentialRecipients()
    {
        // Get the current list
        super.setPotentialRecipients();
        // Keep and select the neighbors whose accountIds are in the
        // dailyGiftSuggestionAccountIds list
        Set<Integer> potentialAccountIds = new HashSet<Integer>(GameContext.instance().loginInfo.dailyGiftSuggestion.getArray("dailyGiftSuggestionAccountIds"));
        // The kept neighbors stay in their original order, and the filtered list replaces the full
        // one only after the loop.
        List<Object> eligibleNeighbors = new ArrayList<Object>();
        for (Object object : giftableNeighbors) {
            StormHashMap neighbor = (StormHashMap) object;
            if (potentialAccountIds.contains(neighbor.getInt("accountId"))) {
                eligibleNeighbors.add(object);
                selectRecipient(neighbor.getString("profileId"));
            }
        }
        // set the new list to be the actual list
        giftableNeighbors = eligibleNeighbors;
    }
    
    protected void performSend()
    {
        // Uses sendSuggestedGifts instead of the base sendGifts, but the response goes through the
        // same handler, so counts, achievements and closing behave alike.
        StormApi.instance().sendSuggestedGifts(itemId, allSelectedRecipientProfileIds.keySet(), new StormApiRequestDelegate(){
            public void apiCalledWithResult(StormHashMap response)
            {
                didReceiveSendGiftsResponse(response);
            }
        });        
    }
    
    protected void goBack() {
        // Back always returns to DailyGiftSuggestionActivity, not to onBackPageName.
        Intent intent = CallCenter.getActivityIntent(this, "DailyGiftSuggestionActivity");
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }
}
