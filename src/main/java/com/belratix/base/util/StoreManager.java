/*
 * Base class for in-app purchases, with one lazily created singleton whose subclass depends on the
 * market source. Callers start a purchase through buyItem with a Delegate. The store subclass
 * reports progress through the package-private processTransaction, processTransactionResponse and
 * transactionCanceled methods, which forward to that delegate. Products are held in a map keyed by
 * id, and readyForTransaction depends on that map being non-empty.
 */
package com.belratix.base.util;

import android.app.Activity;
import android.content.Context;

import com.belratix.app.AppConfig;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;

import java.util.HashMap;
import java.util.List;

public abstract class StoreManager {
    private static StoreManager instance;

    static public boolean IAP_DEBUG_BLOCKING_OUR_SERVER = false;
    static public boolean IAP_DEBUG_BLOCKING_CONFIRMATION = false;
    static public boolean IAP_DEBUG_BLOCKING_ONSTART_PING = false;

    /**
     * Not synchronized; the first call fixes the subclass for the rest of the process, and any
     * MARKET_SOURCE not starting with "amazon" gets the Google one.
     */
    public static StoreManager instance() {
        if (instance == null) {
            if (AppConfig.MARKET_SOURCE.startsWith("amazon"))
                instance = new AmazonStoreManager();
            else
                instance = new GoogleStoreManager();
        }

        return instance;
    }

    // Delegate Protocols
    //================================================
    public interface Delegate
    {
        void processTransaction();
        void processTransactionResponse(StormHashMap transInfo);
        void transactionCanceled(boolean userCanceled);
    };

    protected Delegate delegate;

    public Delegate delegate() {
        return delegate;
    }

    public void setDelegate(Delegate delegate_) {
        delegate = delegate_;
    }

    /**
     * Installs a delegate only when none is set, so a caller's delegate is never replaced. Its
     * response and transaction hooks do nothing; a cancel calls ViewUtil.setProcessing(false) and,
     * unless the user canceled, shows a failure dialog.
     */
    private void setDefaultDelegate()
    {
        if (delegate == null) {
            // setup default delegate
            setDelegate(new Delegate() {

                @Override
                public void processTransactionResponse(StormHashMap transInfo) {

                }

                @Override
                public void transactionCanceled(boolean userCanceled) {
                    ViewUtil.setProcessing(false);
                    if (!userCanceled) {
                        MessageDialogView dialog = MessageDialogView.getView(CallCenter.getGameActivity(),
                                "header_failure.png",
                                "Purchase failed. Please try again.",
                                null,
                                null, null);
                        dialog.show();
                    }
                }

                @Override
                public void processTransaction() {

                }
            });
        }
    }

    // Forward to the current delegate, installing the default one if none is set
    void processTransaction() {
        setDefaultDelegate();
        // After setDefaultDelegate this check always passes; the delegate is kept here so the
        // later response or cancel reaches the same one.
        if (delegate != null) {
            delegate.processTransaction();
        }
    }
    void processTransactionResponse(StormHashMap transInfo) {
        setDefaultDelegate();
        if (delegate != null) {
            delegate.processTransactionResponse(transInfo);
            // Clearing ends the purchase, so a later callback with no buyItem in between reaches a
            // fresh default delegate instead.
            delegate = null;
        }
    }
    void transactionCanceled(boolean userCanceled) {
        setDefaultDelegate();
        if (delegate != null) {
            delegate.transactionCanceled(userCanceled);
            delegate = null;
        }
    }

    public boolean buyItem(String productID, int quantity,
            Delegate delegate) {
        // Set before the subclass call so callbacks fired during it reach this delegate; passing
        // null makes callbacks fall back to the default.
        this.delegate = delegate;
        return buyItem(productID, quantity);
    }
    protected abstract boolean buyItem(String productID, int quantity);

    // Product
    // ======================================

    protected boolean hasProductsOnSale = false;
    protected HashMap<?, ?> products;
    public void setHasProductsOnSale(boolean b) {
        hasProductsOnSale = b;
    }
    public boolean hasProductsOnSale() {
        return hasProductsOnSale;
    }

    // The products the store sells: the server's product infos (login's androidMarketProductInfos), by product id
    public void setProducts(List<ProductInfo> productInfos) {
        // Duplicate ids keep the last entry, and a null list yields an empty map, so
        // readyForTransaction then returns false.
        HashMap<String, ProductInfo> byId = new HashMap<String, ProductInfo>();
        if (productInfos != null) {
            for (ProductInfo info : productInfos) {
                byId.put(info.id, info);
            }
        }
        products = byId;
    }

    /**
     * False while products is unset or empty, true as soon as it holds any entry.
     */
    public boolean readyForTransaction() {
        if (this.products == null)
            return false;
        return (this.products.size() > 0);
    }

    // LifeCycle
    // ===================================
    public abstract boolean isIAPSupported();

    public abstract void setContext(Activity activity);

    public abstract void ping(Context context);

    public void close() {
    }

    // Resets the IAP-supported flag.
    public abstract void resetIAPSupported();
}
