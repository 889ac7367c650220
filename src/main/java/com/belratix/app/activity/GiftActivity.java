package com.belratix.app.activity;

import android.view.View;

import com.belratix.dolphin.activity.GiftActivityBase;
import com.belratix.dolphin.view.FoodGiftItemView;

/** The restaurant's gift catalogue: dishes (by the plate) and construction parts (by the piece). */
public class GiftActivity extends GiftActivityBase {

	@Override
	public Class<? extends View> getItemViewClass(Object item) {
		return FoodGiftItemView.class;
	}
}
