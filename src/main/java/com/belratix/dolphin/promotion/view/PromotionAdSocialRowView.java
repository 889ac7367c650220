/*
 * Promotion row for the social list whose model row is a karma row view, created lazily from the
 * stored context.
 */
package com.belratix.dolphin.promotion.view;

import android.content.Context;

import com.belratix.app.view.KarmaRowView;
import com.belratix.base.promotion.view.PromotionAdSocialRowViewBase;

public class PromotionAdSocialRowView extends PromotionAdSocialRowViewBase {

	Context context;
	
	public PromotionAdSocialRowView(Context context) {
		super(context);
		this.context = context;
	}

	private SocialModelRowProtocol modelRow = null;
	
	/**
	 * Builds the karma row view on the first call and returns that same instance afterwards.
	 */
	public SocialModelRowProtocol modelRow() {
		if (modelRow == null) {
			modelRow = new KarmaRowView(this.context);
		}
		return modelRow;
	}
	
	
	
	
}
