/*
 * Keeps the list of group members who can be sent a gift, built from the shared context's
 * groupMembers. isPotentialGiftRecipient rebuilds that list, with the given account first, before
 * searching it, so each check reflects the current members.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.List;

public class GiftSender {
    
    private static GiftSender handler = null;
    
    public static GiftSender instance() {
        if (handler == null) {
            handler = new GiftSender();
        }
        
        return handler;
    }
    
    private GiftSender() {
    }

    /**
     * Stays null until groupMembers is first non-null. A later rebuild while groupMembers is null
     * keeps the previous list.
     */
    private List<StormHashMap> giftableNeighbors = null;

    public void setPotentialRecipients(int firstRecipientAccountId) {
        List<StormHashMap> members = GameContext.instance().groupMembers;
        if (members != null)
        {
            giftableNeighbors = new ArrayList<StormHashMap>(members.size());
            for (StormHashMap m : members) {
                // Members without canSendGift are left out, and the one matching the given account
                // id goes to index 0. For example, members 4, 9 and 2 with a first id of 9 give 9,
                // 4, 2.
                if (m.getBoolean("canSendGift")) {
                	// put the accountId at the beginning of the list
                    if (firstRecipientAccountId == m.getInt("accountId")) {
                    	giftableNeighbors.add(0, m);
                    } else {
                        giftableNeighbors.add(m);
                    }
                }
            }
        }
    }
    
    public boolean isPotentialGiftRecipient(int accountId) {
        setPotentialRecipients(accountId);
        if (giftableNeighbors != null) {
            for(StormHashMap member : giftableNeighbors)
            {
                if (member.getInt("accountId") == accountId) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
}
