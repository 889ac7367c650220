/*
 * Market item view for offers that inflates the offer layout and ignores taps on its item button.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;

public class MarketOfferItemView extends MarketItemViewBase {

	public MarketOfferItemView(Context context) {
		super(context);
	}

	protected int getLayout() {
		return R.layout.market_offer_item_view;
	}	
	
	public void itemButtonPressed(View sender) {
	}

}
