/*
 * Handles the player's answer to a gift listed in the receivedGifts array of the news data. Both
 * methods find the first entry with a matching giftId, stop there, and act only when that gift has
 * not been accepted yet. Accepting stores the item on the board, removes the entry unless
 * GiftSender still lists the sender as a potential recipient, and records an AcceptGift change
 * event. Ignoring removes the entry and records an IgnoreGift change event. The singleton keeps no
 * state of its own.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;

import java.util.List;

public class GiftReceiver {
    
    private static GiftReceiver handler = null;
    
    /**
     * Created on the first call and reused after that.
     */
    public static GiftReceiver instance() {
        if (handler == null) {
            handler = new GiftReceiver();
        }
        
        return handler;
    }
    
    private GiftReceiver() {
    }

    public void acceptGift(String giftId) {
        if (GameContext.instance().news != null)
        {
            List<?> receivedGifts = GameContext.instance().news.getArray("receivedGifts");
            if (receivedGifts != null)
            {
                int count = receivedGifts.size();
                for (int i = 0; i < count; ++i)
                {
                    // Entries are cast to ReceivedGiftItem, so any other object in the array
                    // throws ClassCastException.
                    ReceivedGiftItem giftItem = (ReceivedGiftItem) receivedGifts.get(i);
                    if (giftItem != null &&
                    		giftItem.giftId != null && giftItem.giftId.equals(giftId))
                    {
                        // A gift that was already accepted is left untouched, so a repeated accept
                        // only returns.
                        if (!giftItem.hasAcceptedGift)
                        {
                            // Marked as accepted before storing, so even when storeItem reports
                            // failure the gift cannot be accepted a second time.
                            giftItem.hasAcceptedGift = true;
                            
                            // A missing sender name is passed to storeItem as an empty string.
                            String senderName = "";
                            if (giftItem.senderName != null)
                            {
                                senderName = giftItem.senderName;
                            }
                            
                            if (BoardManager.instance().storeItem(giftItem.itemId, giftItem.itemQuantity, senderName))
                            {
                                // This check also rebuilds GiftSender's recipient list with this
                                // sender placed first. While the sender is listed, the entry stays
                                // in the array, marked as accepted.
                                if (!GiftSender.instance().isPotentialGiftRecipient(giftItem.senderAccountId))
                                {
                                    // Removing by index does not upset the loop because the method
                                    // returns right after.
                                    receivedGifts.remove(i);
                                }
                                
                                // create changEvent for the accepting gift action
                                ChangeEvent.AcceptGift event = new ChangeEvent.AcceptGift();
                                // The event is stamped with server time from now(); its version is
                                // assigned by addChangeEvent.
                                event.time = GameContext.instance().now();
                                event.giftId = giftId;
                                GameContext.instance().addChangeEvent(event);
                            }
                        }
                        // Returns at the first matching id even when nothing was done.
                        return;
                    }
                }
            }
        }
    }

    public void ignoreGift(String giftId) {
        if (GameContext.instance().news != null)
        {
            List<?> receivedGifts = GameContext.instance().news.getArray("receivedGifts");
            if (receivedGifts != null)
            {
                int count = receivedGifts.size();
                for (int i = 0; i < count; ++i)
                {
                    ReceivedGiftItem giftItem = (ReceivedGiftItem) receivedGifts.get(i);
                    if (giftItem != null &&
                        giftItem.giftId != null && giftItem.giftId.equals(giftId))
                    {
                        // Only unaccepted gifts are removed; an accepted entry that was kept in
                        // the array stays.
                        if (!giftItem.hasAcceptedGift)
                        {
                            receivedGifts.remove(i);
                            
                            // create changEvent for the ignoring gift action
                            ChangeEvent.IgnoreGift event = new ChangeEvent.IgnoreGift();
                            event.time = GameContext.instance().now();
                            event.giftId = giftId;
                            GameContext.instance().addChangeEvent(event);
                        }
                        return;
                    }
                }
            }
        }
    }

}
