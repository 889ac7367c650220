/*
 * Plain data holder for an avatar promotion ad: which avatar it concerns, an icon image URL and
 * the dialog it opens.
 */
package com.belratix.dolphin.promotion.model;

import com.belratix.base.promotion.model.ExecutablePromotionAd;
import com.belratix.base.promotion.model.PromotionAdDialog;

public class PromotionAdAvatar extends ExecutablePromotionAd {
	public int avatarId;
	public String iconImageUrl;
	public PromotionAdDialog dialog;
}
