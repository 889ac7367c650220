/*
 * Data for one billboard promotion ad: its placement offsets, size, two texture names and the
 * dialog shown on tap.
 */
package com.belratix.dolphin.promotion.model;

import android.content.Context;

import com.belratix.base.promotion.model.ExecutablePromotionAd;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;

public class PromotionAdBillboard extends ExecutablePromotionAd {
	public float offsetX;
	public float offsetZ;
	public int width;
	public int height;
	public String billboardFrameTexture; 
	public String billboardAdTexture;
	public PromotionAdDialog adDialog;
	
	/**
	 * Drops only the dialog reference; the other fields are left as they are.
	 */
	public void dealloc() {
		this.adDialog = null;
	}
	
	
	/**
	 * Builds a new dialog view on each call from the stored dialog, so call this before dealloc
	 * clears it.
	 */
	public PromotionAdDialogView adDialogView(Context context) {
		return new PromotionAdDialogView(context, adDialog);
	}
	
}
