/*
 * Bar placement ad: an icon image, its width, a badge count, and an optional dialog ad.
 */
package com.belratix.base.promotion.model;

public class PromotionAdBarItem extends ExecutablePromotionAd {
    public String            imageUrl;
    public int               width;
    public int               notificationBubble;
    public PromotionAdDialog dialogAd;
}
