/*
 * Dialog that lists point packages and starts purchases, acting as the StoreManager delegate for
 * the transaction callbacks. Packages come from the market product infos. When IAP is disabled or
 * none are loaded, they are built from androidPointPackages in USD and sorted by points. If the
 * layout has no column views, item views are placed at computed margins in two columns of three;
 * otherwise they go into the two column views, and a TimerView is appended to the second. Tapping
 * an item, or calling buyGems with a point count, starts the store purchase.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class BuyGemsView extends DialogView implements StoreManager.Delegate {
	/**
	 * The first three packages fill the first column; the rest go in the second.
	 */
	private final static int ITEMS_PER_COLUMN = 3;
    private BuyGemsItemView [] buyGemsViews;
    private RelativeLayout webViewHolder;
	private LinearLayout column1;
	private LinearLayout column2;
	private TimerView timerView;
	private RelativeLayout buyGemsLayout;
	
	public BuyGemsView(Context context) 
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.buy_gems_view, this, true);
		buyGemsLayout = (RelativeLayout)findViewById(R.id.buy_gems_layout);
		timerView = (TimerView)findViewById(R.id.timer_view);
		column1 = (LinearLayout)findViewById(ResourceHelper.getId("column01"));
		column2 = (LinearLayout)findViewById(ResourceHelper.getId("column02"));
        if (webViewHolder != null)
        	webViewHolder.setVisibility(View.GONE);
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
        initGemViews();
	}

	public void initGemViews()
	{
		ArrayList<ProductInfo> productInfos = GameContext.instance().androidMarketProductInfos;
		if (AppConfig.ENABLE_IAP == false || productInfos == null || productInfos.isEmpty())	
		{
			productInfos = new ArrayList<ProductInfo>();	
			StormHashMap packages = GameContext.instance().androidPointPackages;
			// With no fallback packages, the method returns before building any item views.
			if (packages == null || packages.keySet() == null)
				return;
			Object[] pack = packages.keySet().toArray();

			// The keys are point amounts stored as strings and are sorted numerically, so "100"
			// comes after "25".
			Arrays.sort(pack, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
				}
			});

			for (int i = 0; i < pack.length; i++) { 
				ProductInfo info = new ProductInfo();
				info.points = Integer.parseInt(pack[i].toString());
				info.price = packages.getFloat(pack[i].toString());
				info.localPrice = info.price; // the item views show the local price; these packages are priced in dollars
				info.code = "USD";
				productInfos.add(info);
			}
		}
		buyGemsViews = new BuyGemsItemView[productInfos.size()];
		int count = 0;
		float density = getResources().getDisplayMetrics().density;
		boolean sale = false;
		if(column1 == null && column2 == null)
		{
			for (ProductInfo info : productInfos) 
			{
				
				BuyGemsItemView buyGemsItemView = new BuyGemsItemView(getContext());
				buyGemsViews[count] = buyGemsItemView; 
				// The width is 218 dp, converted to pixels with the display density.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(218 * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// Worked example: count 4 gives column 1 and item 1, so leftMargin is 250 dp and
				// topMargin is 137 dp.
				int column = (count >= ITEMS_PER_COLUMN ? 1 : 0);	
				int item = count % ITEMS_PER_COLUMN;

				params.leftMargin = (int)((column * 240 + 10) * density);
				params.topMargin  = (int)((item * 72 + 65) * density);
				
				buyGemsLayout.addView(buyGemsItemView, params);
				buyGemsItemView.setup(info);
				buyGemsItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buyGems((BuyGemsItemView)v);
					}
				});
				++count;
			}
			if (timerView != null)
			{
				// The countdown shows only while the sale end time is still ahead and fewer than
				// six packages are listed.
				if(GameContext.instance().appConstants.saleEndTime > GameContext.instance().now() && 
						buyGemsViews.length < 6)
				{
					timerView.setVisibility(View.VISIBLE);
					timerView.setExpiredTime(GameContext.instance().appConstants.saleEndTime);
				}
				else
				{
					timerView.setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			for (ProductInfo info : productInfos) 
			{
				BuyGemsItemView buyGemsItemView = new BuyGemsItemView(getContext());
				buyGemsViews[count] = buyGemsItemView; 
	
				if(count < ITEMS_PER_COLUMN)
					column1.addView(buyGemsItemView);
				else
					column2.addView(buyGemsItemView);
				buyGemsItemView.setup(info);
				buyGemsItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buyGems((BuyGemsItemView)v);
					}
				});
				++count;
				// Records whether any package is discounted; the countdown in this layout needs
				// one.
				if (info.discount > 0)
					sale = true;
			}
			
			timerView = new TimerView(getContext());
			if (timerView != null)
			{
				if(sale && buyGemsViews.length < 6 && GameContext.instance().appConstants.saleEndTime > GameContext.instance().now())
				{
					timerView.setVisibility(View.VISIBLE);
					timerView.setExpiredTime(GameContext.instance().appConstants.saleEndTime);
					if(AppBase.BAKERY_STORY() || AppBase.RESTAURANT_STORY())
						timerView.setPadding(19, 3, 0, 0);
				}
				else
				{
					timerView.setVisibility(View.INVISIBLE);
				}
			}
			column2.addView(timerView);
		}
	}
	
	/**
	 * Buys the first package whose point count equals gems; when none matches, nothing happens.
	 */
	public void buyGems(int gems)
	{
		for (int i = 0; i < buyGemsViews.length; i++) 
		{
			BuyGemsItemView itemView = buyGemsViews[i];
			if(gems == itemView.getProductInfo().points)
			{
				buyGems(itemView);
				break;
			}
		}
	}

	public void buyGems(BuyGemsItemView itemView) 
	{
		// A store purchase needs loaded market product infos and IAP support from StoreManager;
		// otherwise a failure dialog is shown.
		if (GameContext.instance().androidMarketProductInfos != null && !GameContext.instance().androidMarketProductInfos.isEmpty() && StoreManager.instance().isIAPSupported())
		{
			//process iap		
			String productId = itemView.getProductInfo().id;
			
			// When buyItem returns false, the processing indicator is cleared here; otherwise the
			// delegate callbacks below manage it.
			if (!StoreManager.instance().buyItem(productId, 1, this))
				ViewUtil.setProcessing(false);

		}						
		else
		{
			MessageDialogView.getViewWithFailureMessage(getContext(), "Your device does not support in-app purchases.").show();
		}		
	}
	
	public void processTransaction()
	{
		ViewUtil.setProcessing(true);
	}
	
	/**
	 * After a completed transaction, the result dialog is built from the returned parameters, and
	 * the market screen is refreshed if it is the current activity.
	 */
	public void processTransactionResponse(StormHashMap parameters)
	{
		ViewUtil.setProcessing(false);
		DialogManager.instance().showDialog(getContext(), parameters);
		if(AppBase.instance().currentActivity() instanceof MarketActivity)
		{
			MarketActivity activity = (MarketActivity)AppBase.instance().currentActivity();
			activity.refresh();
		}
	}
	public void transactionCanceled(boolean userCanceled)
	{
		ViewUtil.setProcessing(false);
		
		// A failure message is shown only when the cancellation did not come from the user.
		if(!userCanceled)
			MessageDialogView.getView(getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
	}
	
	@Override
	public void dismiss() {
		if (timerView != null)
			timerView.cleanup();
		super.dismiss();
	}

	public void goBack(View view) {
		dismiss();
	}
}
