/*
 * Connects the Amazon in-app purchasing SDK to the app's StoreManager purchase flow. setContext
 * registers one observer with PurchasingManager, and buyItem starts a purchase request. The SDK
 * then calls onPurchaseResponse, which checks the response and sends user id, token and sku to the
 * game server through StormApiBase, or queues them in recoveredPurchases until ping if RootAppBase
 * has not loaded. The server's reply comes back to the same observer in apiCalledWithResult and
 * goes to processTransactionResponse, and every local failure sends a synthesized success=false
 * map down that same path. The sdkAvailable flag, set only by onSdkAvailable, gates isIAPSupported
 * and buyItem.
 */
package com.belratix.base.util;

import android.app.Activity;
import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.belratix.app.AppConfig;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class AmazonStoreManager extends StoreManager 
{
    /**
     * Created once in setContext and used both as the SDK observer and as the server request
     * delegate; while it is null, buyItem refuses to start a purchase.
     */
    private AmazonPurchasingObserver observer;
    /**
     * Stays false until the SDK reports availability, so isIAPSupported reports no support before
     * that callback.
     */
    private boolean sdkAvailable = false;
    /**
     * Purchases that arrived before RootAppBase finished loading, kept in arrival order for ping
     * to send later.
     */
    private Vector<RecoveredPurchase> recoveredPurchases = new Vector<RecoveredPurchase>();
    
    /**
     * Keeps exactly the three arguments the server call needs, so an early purchase can be
     * replayed just as processPurchaseResponse would have sent it.
     */
    private class RecoveredPurchase 
    {
        private String amazonUserId;
        private String purchaseToken;
        private String sku;

        public RecoveredPurchase(String amazonUserId, String purchaseToken, String sku)
        {
            this.amazonUserId = amazonUserId;
            this.purchaseToken = purchaseToken;
            this.sku = sku;
        }

        public void processPurchase()
        {
            // The outer observer is the delegate, so a replayed purchase's reply reaches
            // apiCalledWithResult like a live one.
            StormApiBase.instance().processAmazonMarketTransaction(amazonUserId, purchaseToken, sku, observer);
        }
    }
    
    private class AmazonPurchasingObserver extends BasePurchasingObserver implements StormApiRequestDelegate
    {
        
        AmazonPurchasingObserver(Context context)
        {
            super(context);
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) 
        {
            debugLog("onPurchaseResponse called");
            
            // Each check below ends in showFailureResponse and return, so processPurchaseResponse
            // is only reached with a SUCCESSFUL status, a receipt and four non-null strings.
            if (purchaseResponse == null)
            {
                debugLog("onPurchaseResponse - Failure: purchaseResponse == null");
                showFailureResponse();
                return;
            }
            
            PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
            if (status == null || status != PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL )
            {
                if (status == null)
                {
                    debugLog("onPurchaseResponse - Failure: purchase request status == null");
                }
                else
                {
                    // The status is logged by ordinal, not name.
                    debugLog("onPurchaseResponse - Failure: purchage request status != SUCCESSFUL.  Status=" + status.ordinal());
                }
                showFailureResponse();
                return;
            }
            
            Receipt receipt = purchaseResponse.getReceipt();
            if (receipt == null)
            {
                debugLog("onPurchaseResponse - Failure: receipt == null");
                showFailureResponse();
                return;
            }
            
            String amazonUserId = purchaseResponse.getUserId();
            String purchaseToken = receipt.getPurchaseToken();
            String sku = receipt.getSku();
            String requestId = purchaseResponse.getRequestId();
            
            // All four values are checked and each null one is logged before failing once, so one
            // log run shows every missing field.
            if (amazonUserId == null || purchaseToken == null || sku == null || requestId == null)
            {
                if (amazonUserId == null)
                {
                    debugLog("onPurchaseResponse - Failure: amazonUserId == null");
                }
                if (purchaseToken == null)
                {
                    debugLog("onPurchaseResponse - Failure: purchaseToken == null");
                }
                if (sku == null)
                {
                    debugLog("onPurchaseResponse - Failure: sku == null");
                }
                if (requestId == null)
                {
                    debugLog("onPurchaseResponse - Failure: requestId == null");
                }
                    
                showFailureResponse();
                return;
            }   
            
            // Past the checks above, the status passed here is always the ordinal of SUCCESSFUL;
            // processPurchaseResponse only logs it.
            processPurchaseResponse(
                amazonUserId, 
                requestId, 
                purchaseToken, 
                sku, 
                status.ordinal());
        }
        
        @Override
        public void onSdkAvailable(boolean isSandboxMode)
        {
            debugLog("Amazon IAP SDK available, isSandbox=" + isSandboxMode);
            
            // Purchasing is enabled only for a non-sandbox SDK with AppConfig.ENABLE_IAP set; for
            // example ENABLE_IAP true with isSandboxMode true gives false.
            sdkAvailable = AppConfig.ENABLE_IAP && !isSandboxMode;
        }
        
        @Override
        public void apiCalledWithResult(StormHashMap callResult)
        {
            // A null server result is handled exactly like a failed purchase.
            if (callResult == null)
            {
                debugLog("Received callResult == null from Storm8 Server");
                showFailureResponse();
            }
            else
            {
                debugLog("Received response from Storm8 Server - success = " + callResult.getString("success"));
                processTransactionResponse(callResult);
            }
        }
    }
    
    @Override
    public void setContext(Activity context)
    {
        debugLog("setContext(" + context.toString() + " " + context.hashCode() + ")");
        
        // The null check makes registration happen once; later calls with another activity keep
        // the observer built with the first context.
        if (observer == null)
        {
            observer = new AmazonPurchasingObserver(context);
            debugLog("PurchasingManager.registerObserver(" + observer.hashCode() + ")");
            PurchasingManager.registerObserver(observer);
        }
    }
    
    @Override
    public void resetIAPSupported()
    {
    }
    
    @Override
    public boolean isIAPSupported()
    {
        return sdkAvailable;
    }
    
    @Override
    protected boolean buyItem(String itemIdentifier, int quantity)
    {
        boolean success = false;
        
        debugLog("buyItem(" + itemIdentifier + ", " + quantity + ")");
        
        // Only a quantity of 1 is supported; any other quantity returns false without contacting
        // the SDK.
        if (quantity == 1)
        {
            if (observer != null && sdkAvailable)
            {
                // True means the request was started, not completed; the outcome arrives later
                // through onPurchaseResponse, and the returned request id is only logged.
                success = true;
                debugLog("PurchasingManager.initiatePurchaseRequest(" + itemIdentifier + ")");
                String requestId = PurchasingManager.initiatePurchaseRequest(itemIdentifier);
                debugLog("RequestID = " + requestId);
            }
        }
        
        return success;
    }
    
    private void debugLog(String msg)
    {
    }
    
    /**
     * Builds a reply shaped like the server's with success=false, so local failures reach the same
     * processTransactionResponse handling as server replies.
     */
    private void showFailureResponse()
    {
        debugLog("Amazon IAP Failed");
        
        StormHashMap callResult = new StormHashMap();
        callResult.put("success", false);
        processTransactionResponse(callResult);
    }
    
    private void processPurchaseResponse(
        String amazonUserId, 
        String requestId, 
        String purchaseToken, 
        String sku, 
        int status)
    {
        debugLog(
            String.format("processPurchaseResponse(amazonUserId=%s, requestId=%s, purchaseToken=%s, sku=%s, status=%d)",
                amazonUserId, requestId, purchaseToken, sku, status));
        
        // With this debug flag set, the purchase is only logged: it is neither sent nor queued.
        if (StoreManager.IAP_DEBUG_BLOCKING_OUR_SERVER)
        {
            DateFormat df = DateFormat.getDateTimeInstance();
            String dateTime = df.format(new Date());
            
            debugLog("Amazon iap debug:blocked request to our server " + dateTime);
        }
        else if (RootAppBase.hasLoaded == false)
        {
            RecoveredPurchase purchase = new RecoveredPurchase(
                    amazonUserId, 
                    purchaseToken, 
                    sku);
            recoveredPurchases.add(purchase);
            
            debugLog("Storm8 API not ready yet.  Enqueueing recovered purchase for later.");
        }
        else
        {
            debugLog("Dispatching purchase information to server.");
            
            StormApiBase.instance().processAmazonMarketTransaction(amazonUserId, purchaseToken, sku, observer);
        }
    }
    
    @Override
    // @warning: MUST BE CALLED AFTER ROOTAPPBASE HAS LOADED.
    public void ping(Context context)
    {
        // A Java assert, which checks nothing unless assertions are enabled at runtime.
        assert(RootAppBase.hasLoaded == true);
        
        Vector<RecoveredPurchase> purchases = recoveredPurchases;
        
        // Sends each queued purchase in the order it was received, with the observer as the
        // delegate for each reply.
        for (RecoveredPurchase purchase : purchases)
        {
            debugLog(String.format("Processing recovered purchase (amazonUserId=%s, purchaseToken=%s, sku=%s)", 
                    purchase.amazonUserId, 
                    purchase.purchaseToken, 
                    purchase.sku));
            purchase.processPurchase();
        }
    }
}
