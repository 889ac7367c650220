/*
 * Shows a time-limited offer dialog for one item. The constructor fills in the item name,
 * thumbnail, optional notice and countdown from a GiftSaleNotice. It then binds up to three buy
 * slots to store products whose point amounts match the notice's comma-separated list. A buy
 * button hands its product id to buyGems, which either starts a StoreManager purchase with this
 * view as delegate or falls back to the general BuyGemsView. The delegate callbacks toggle the
 * shared processing indicator and report the outcome, and dismiss stops the countdown before
 * closing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class GiftSaleDialogView extends DialogView implements StoreManager.Delegate {
	protected S8ImageView itemImageView;
	protected TextView itemLabel;
	protected GiftSaleNotice giftSaleNotice;
	protected TextView[] pointsTexts;
	protected TextView[] normalPriceTexts;
	protected TextView[] priceTexts;
	protected TextView noticeLabel;
	protected TimerView timerView;
	protected ImageButton[] buyButtons;
	
	public GiftSaleDialogView(Context context, GiftSaleNotice giftSaleNotice) {
		super(context);
		Resources res = getResources();
		String pkgName = context.getPackageName();
		this.giftSaleNotice = giftSaleNotice;
		// Inflate the View
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.gift_sale_dialog_view, this, true);
        
        itemImageView = (S8ImageView) this.findViewById(R.id.itemImageView);
        itemLabel = (TextView) this.findViewById(R.id.itemLabel);
        noticeLabel = (TextView) this.findViewById(R.id.noticeLabel);
        timerView = (TimerView) this.findViewById(R.id.timerView);
        View closeButton = this.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GiftSaleDialogView.this.dismiss();
			}
		});
        
        // The loaded item is used without a null check, so the notice's itemId must name an item
        // that Item.loadById can load.
        Item item = Item.loadById(giftSaleNotice.itemId);
        itemLabel.setText(item.name);
        
        // Shrink the font until the item name fits the label width (down to size 4)
        float density = getResources().getDisplayMetrics().density;
        Paint p = new Paint();
        float maxTextWidth = 120;
        int maxFontSize = 13;
        int idx = maxFontSize;
        // Steps the font size down from 13, one point at a time, while the measured width scaled
        // by screen density exceeds 120. Size 4 is the floor even if the text still overflows; for
        // example, with density 2 every size whose raw measure exceeds 60 is rejected.
        while (true) {
	        p.setTextSize(idx);
	        float width = p.measureText(item.name) * density;
	        
	        if (width > maxTextWidth && idx > 4) {
	        	idx -= 1;
	        } else {
	        	break;
	        }
        }
        itemLabel.setTextSize(idx);
        
        itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        // A null notice hides the label with INVISIBLE, so the label keeps its space in the
        // layout.
        if (giftSaleNotice.notice != null) {
        	noticeLabel.setVisibility(View.VISIBLE);
        	noticeLabel.setText(giftSaleNotice.notice);
        } else {
        	noticeLabel.setVisibility(View.INVISIBLE);
        }
        timerView.setExpiredTime(giftSaleNotice.expiredTime);
        
        View buyView = this.findViewById(R.id.buy_view);
        pointsTexts = new TextView[3];
        normalPriceTexts = new TextView[3];
        priceTexts = new TextView[3];
        buyButtons = new ImageButton[3];
        int viewIndex = 0;
        String displayPts[] = giftSaleNotice.displayPts.split(",");
        ArrayList<ProductInfo> productInfos = GameContext.instance().androidMarketProductInfos;
        String fpName = getResources().getString(R.string.favor_points);
        // Each entry is matched to the first product with equal points. viewIndex advances only on
        // a match, so unmatched entries leave no gap and slots fill as 1, 2, 3. A non-numeric
        // entry makes parseInt throw NumberFormatException out of the constructor.
        for (String ptString : displayPts) {
        	if (viewIndex >= 3) {
				break;
			}
			int pt = Integer.parseInt(ptString);
			
			ProductInfo productInfo = null;
			for (ProductInfo pi : productInfos) {
				if (pi.points == pt) {
					productInfo = pi;
					break;
				}
			}
			if (productInfo != null) {
				viewIndex += 1;
				// Slot views are found by ids built at runtime, such as "points_text_2"; a name
				// missing from the layout gives a null view, and that view is skipped.
				TextView txtView = (TextView) buyView.findViewById(res.getIdentifier("points_text_" + viewIndex, "id", pkgName));
				if (txtView != null) {
					txtView.setText(ptString + " " + fpName);
				}
				
				txtView = (TextView) buyView.findViewById(res.getIdentifier("normal_price_text_" + viewIndex, "id", pkgName));
				if (txtView != null) {
					txtView.setText("$" + String.valueOf(productInfo.normalPrice));
				}
				
				txtView = (TextView) buyView.findViewById(res.getIdentifier("price_text_" + viewIndex, "id", pkgName));
				if (txtView != null) {
					txtView.setText("$" + String.valueOf(productInfo.price));
				}
				
				ImageButton btn = (ImageButton) buyView.findViewById(res.getIdentifier("buy_button_" + viewIndex, "id", pkgName));
				if (btn != null) {
					// The tag carries the product id that buyGems reads back when the button is
					// pressed.
					btn.setTag(productInfo.id);
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							buyGems(v);
						}
					});
				}
			}
		}
	}
	
	
	public void buyGems(View v) {
		String productId = v.getTag().toString();
		// An empty product id, or a store without in-app purchase support, dismisses this dialog
		// and opens the general BuyGemsView instead.
		if (productId.length() != 0 && StoreManager.instance().isIAPSupported() == true) {
			// When buyItem returns false, the processing indicator is cleared here.
			if (StoreManager.instance().buyItem(productId, 1, this) == false) {
				ViewUtil.setProcessing(false);
			}
		}
		else {
			this.dismiss();
			BuyGemsView buyGemsView = new BuyGemsView(AppBase.instance().currentActivity());
			buyGemsView.show();
		}
	}


	@Override
	public void processTransaction() { 
		ViewUtil.setProcessing(true);
	}

	@Override
	public void processTransactionResponse(StormHashMap response) { 
		ViewUtil.setProcessing(false);		
		DialogManager.instance().showDialog(this.getContext(), response);
		
		if (AppBase.instance().currentActivity() instanceof MarketActivity) {
			((MarketActivity)AppBase.instance().currentActivity()).refresh();
		}
	}

	@Override
	public void transactionCanceled(boolean userCanceled) { 
		ViewUtil.setProcessing(false);
		
		// A cancel by the user closes quietly; any other cancel shows a failure message.
		if (!userCanceled) {
			MessageDialogView.getView(getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
		}
	}

	@Override
	public void dismiss() {
		// The countdown view is cleaned up before the dialog itself is dismissed.
		timerView.cleanup();
		super.dismiss();
	}
}
