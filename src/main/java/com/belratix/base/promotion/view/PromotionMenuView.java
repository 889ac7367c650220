package com.belratix.base.promotion.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.ViewUtil;

/** The list of other games promoted to the player, each with a play or install button. */
public class PromotionMenuView extends FrameLayout {

	public PromotionMenuView(Context context) {
		super(context);
	}

	public void closeButtonPressed() {
		RootAppBase.instance().playTapSound();
		ViewUtil.hideOverlay(this);
	}
}
