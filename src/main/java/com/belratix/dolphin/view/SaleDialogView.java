/*
 * Builds a limited-time sale dialog from a SaleNotice and starts in-app purchases from it. The
 * notice's discount picks the sale-tag image, and its expiry time drives the TimerView. Up to
 * three offer slots are filled from its comma-separated point amounts, each matched against the
 * store's product list. Each slot's buy button carries its product id as a tag; buyGems reads that
 * tag, either opens BuyGemsView or starts a StoreManager purchase with this dialog as the
 * delegate, and the delegate callbacks turn the shared processing indicator on and off.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;

public class SaleDialogView extends DialogView implements StoreManager.Delegate {
    protected View buyStyleAView;
    protected View buyStyleBView;
    /**
     * Read only in the constructor, which uses its discount, expiredTime and displayPts.
     */
    protected SaleNotice saleNotice;
    
    protected ImageView saleTagImage;
    
    protected TextView[] pointsTexts;		
    protected TextView[] normalPriceTexts;
    protected TextView[] priceTexts;
    protected ImageButton[] buyButtons;
    
    protected ImageButton buyButton;
    private TimerView timerView;
    
    
	public SaleDialogView(Context context, SaleNotice notice) {
		super(context);
        
        this.saleNotice = notice;
        
        // Captured so the close button's anonymous listener can dismiss this dialog, which also
        // runs the timer cleanup in dismiss.
        final SaleDialogView self = this;
		
		Resources r = this.getResources();
		String packageName = context.getPackageName();
						
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.sale_dialog_view, this, true);
	    
	    View btn = findViewById(R.id.close_button);
	    btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				self.dismiss();
			}
		});
	    
	    this.saleTagImage = (ImageView) findViewById(R.id.sale_tag_image);
	    // The drawable is looked up by name from the discount, so a notice with discount 30 uses
	    // the drawable named dialog_sale_tag_30.
	    int imageId = r.getIdentifier("dialog_sale_tag_" + notice.discount, "drawable", packageName); 
	    
	    this.saleTagImage.setImageResource(imageId);
	    
	    this.timerView = (TimerView) findViewById(R.id.timer_view);
	    // The timer registered here is released only by dismiss, which calls its cleanup before
	    // closing.
	    timerView.setExpiredTime(notice.expiredTime);
	    
	    View buyView = findViewById(R.id.buy_view);
		
		// Counts matched products only, so it is also the 1-based slot number. With displayPts
		// "100,500,1200" and products only for 100 and 1200 points, 100 fills slot 1, 500 is
		// skipped, and 1200 fills slot 2; slot 3 is left as the layout defines it.
		int count = 0;
		
		this.pointsTexts = new TextView[3];		
	    this.normalPriceTexts = new TextView[3];
	    this.priceTexts = new TextView[3];
	    this.buyButtons = new ImageButton[3];
        
        // Each entry goes to Integer.parseInt, so an entry that is not a plain integer, including
        // one with spaces after a comma, throws NumberFormatException out of the constructor.
        String[] points = notice.displayPts.split(",");
        ArrayList<ProductInfo> productInfos = GameContext.instance().androidMarketProductInfos;
        
        String pointsName = getResources().getString(R.string.favor_points);
		
		for (String p : points) {
			
			// Stops after three matched products; any further point amounts are ignored.
			if (count >= 3)
				break;
			
			int productionId = Integer.parseInt(p);
			ProductInfo productInfo = null;
			
			// Linear search by point amount; if two products share an amount, the first one in the
			// list wins.
			for (ProductInfo p1 : productInfos)
			{
				if (p1.points == productionId)
				{
					productInfo = p1;
					break;
				}
			}
			
			// An amount with no matching product does not use up a slot, so a later match moves up
			// into it.
			if (productInfo == null)
			{
				continue;
			}
			
			count++;
			
			int idx = count;
			// Slot views are looked up by name with the slot number appended; any view missing
			// from the layout is skipped by the null checks that follow.
			TextView pointsText = (TextView) buyView.findViewById(r.getIdentifier("points_text_" + idx , "id", packageName));
			if (pointsText != null) {
				pointsText.setText(p + " " + pointsName);
			}
			
			TextView normalPrice = (TextView) buyView.findViewById(r.getIdentifier("normal_price_text_" + idx, "id", packageName));
			if (normalPrice != null) {
				String normalPriceString = productInfo.getRegularPrice();
				normalPrice.setText(normalPriceString);
				// The width limit is 66 multiplied by the screen density, so it scales with the
				// display; the sale price below uses 94 in the same way.
				ScreenMetrics.adjustTextSizeToFitString(normalPrice, 66 * ScreenMetrics.density, normalPriceString, 14);
			}
			
			TextView priceText = (TextView) buyView.findViewById(r.getIdentifier("price_text_" + idx, "id", packageName));
			if (priceText != null) {
				String priceString = productInfo.getSalePrice();
				priceText.setText(priceString);
				ScreenMetrics.adjustTextSizeToFitString(priceText, 94 * ScreenMetrics.density, priceString, 24);
			}
			
			View buyButton = buyView.findViewById(r.getIdentifier("buy_button_"+ idx, "id", packageName));
			if (buyButton != null) {
				// The product id stored here is what buyGems reads back to decide which item to
				// buy.
				buyButton.setTag(productInfo.id);
				buyButton.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						buyGems(view);
					}
				});
			}	
		}
        // This general buy button gets an empty tag, so tapping it always takes the fallback path
        // in buyGems.
        this.buyButton = (ImageButton) buyView.findViewById(R.id.buy_button);
		if (buyButton != null) {
			buyButton.setTag("");
			buyButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					buyGems(view);
				}
			});
		}	
	}
	
	public void buyGems(View view) {
		String itemId = view.getTag().toString();
		// An empty tag, or a store without in-app purchase support, closes this dialog and opens
		// the general gems view on the current activity.
		if (itemId.length() == 0 || !StoreManager.instance().isIAPSupported()) { // no in-app purchase for this item, fall back to the gems view
			dismiss();
			
			BuyGemsView buyGemsView = new BuyGemsView(AppBase.instance().currentActivity());
			buyGemsView.show();
		} else {
			// Starts the purchase with this dialog as the delegate; the result arrives later
			// through processTransactionResponse or transactionCanceled.
			boolean bStartSuccess = StoreManager.instance().buyItem(itemId, 1, this);

			if (!bStartSuccess) {
				// Turns the indicator off here because no delegate callback will follow a purchase
				// that never started.
				ViewUtil.setProcessing(false);
			}
		}
	}
	
	// StoreManagerDelegate
	public void processTransaction() {
		ViewUtil.setProcessing(true);
	}

	/**
	 * Hides the indicator, shows the result dialog, and refreshes the market screen if it is the
	 * current activity so that it shows the new state.
	 */
	public void processTransactionResponse(StormHashMap result) {
		ViewUtil.setProcessing(false);
		DialogManager.instance().showDialog(this.getContext(), result);	
		if(AppBase.instance().currentActivity() instanceof MarketActivity){
			MarketActivity activity = (MarketActivity) AppBase.instance().currentActivity();
			activity.refresh();
		}
	}

	public void transactionCanceled(boolean userCancelled) {	
		ViewUtil.setProcessing(false);
		// A cancellation by the user shows nothing; any other cancellation shows a failure
		// message.
		if (!userCancelled)
		{
			MessageDialogView.getView(this.getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
		}
	}
	
	@Override
	public void dismiss()
	{
		// Runs before super.dismiss so the timer is released whether the dialog was closed by the
		// close button or by buyGems.
		this.timerView.cleanup();
		super.dismiss();
	}
}
