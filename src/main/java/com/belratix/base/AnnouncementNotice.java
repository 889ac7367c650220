package com.belratix.base;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.StoreManager;

import java.util.ArrayList;

public class AnnouncementNotice extends AnnouncementNoticeBase {

    /**
     * Hidden when a listed item costs more favor than the user has and the store can't take a
     * transaction, or when a buyPack action names a product missing from the market list.
     * Otherwise the DisplayNotice checks decide.
     */
    @Override
    public boolean readyToShow() {
        // Check if items are set in notice and if they are --- get require favor amounts ---
        // then check if user has that much favor. If not, hide notice unless the store is ready for a transaction.
        boolean isFavorNeeded = false;
        // Each entry must be a decimal item id string. Ids that load no item, and items with a
        // favorCost of 0 or less, never require favor.
        for (String itemId : items) {
            Item item = Item.loadById(Integer.valueOf(itemId));
            if (item != null) {
                if (item.favorCost > 0) {
                    if (GameContext.instance().userInfo.favorAmount < item.favorCost) {
                        // The user does not have sufficient favor to buy
                        isFavorNeeded = true;
                        // One unaffordable item is enough to need favor.
                        break; // Break out the loop
                    }
                }
            }
        }
        
        // With enough favor, store readiness isn't checked at this point.
        if (isFavorNeeded) {
            // Without enough favor, only show this when the store can take a transaction
            if (!StoreManager.instance().readyForTransaction()) {
                return false;
            }
        }

        // If action is buyPack:<item-id> check if storeManager has product for it
        if (action != null && action.startsWith("StormApi:buyPack:")) {
            // For example, "StormApi:buyPack:42" gives item id 42. The suffix must parse as an
            // int, or Integer.valueOf throws NumberFormatException.
            final String prefix = "StormApi:buyPack:";
            final String itemIdString = action.substring(prefix.length());
            final int itemId = Integer.valueOf(itemIdString);
            // An id of 0, an unknown item or a null productId skips the product check, so the
            // notice can still show.
            if (itemId != 0) {
                Item i = Item.loadById(itemId);
                String productId = null;
                if (i != null) {
                    productId = i.productId();
                }
                if (productId != null) {
                    ArrayList<ProductInfo> marketProductInfos = GameContext.instance().androidMarketProductInfos;
                    // See if this productId is in marketProductInfos
                    ProductInfo productInfo = null;
                    // Ids must match exactly, and the first match wins.
                    for (ProductInfo pi : marketProductInfos)
                    {
                        if (pi.id.equals(productId)) {
                            productInfo = pi;
                            break;
                        }
                    }
                    
                    if (productInfo == null) {
                        // So we don't have a product that this notice is trying to buy.
                        return false;
                    }
                }
            }
        }

        // The view and mode checks run only after the favor and product checks pass.
        return super.readyToShow();
    }

    /**
     * Returns text unchanged unless it is exactly "$localizedPrice" and the buyPack product is
     * found. In that case it returns the product's regular price. If the product isn't found, the
     * placeholder itself is returned.
     */
    public String text() {
        String ret = text;
        // Expects text to be non-null, and action to be non-null when the placeholder matches.
        if (this.text.equals("$localizedPrice"))
        {
            // If action is buyPack:<item-id> check if storeManager has product for it
            if (action.startsWith("StormApi:buyPack:")) {
                final String prefix = "StormApi:buyPack:";
                final String itemIdString = action.substring(prefix.length());
                final int itemId = Integer.valueOf(itemIdString);
                if (itemId != 0) {
                    Item i = Item.loadById(itemId);
                    String productId = null;
                    if (i != null) {
                        productId = i.productId();
                    }
                    if (productId != null) {
                        ArrayList<ProductInfo> marketProductInfos = GameContext.instance().androidMarketProductInfos;
                        // See if this productId is in marketProductInfos
                        ProductInfo productInfo = null;
                        for (ProductInfo pi : marketProductInfos)
                        {
                            if (pi.id.equals(productId)) {
                                productInfo = pi;
                                break;
                            }
                        }
                        
                        if (productInfo != null) {
                            ret = productInfo.getRegularPrice();
                        }
                    }
                }
            }
        }
        return ret;
    }
}
