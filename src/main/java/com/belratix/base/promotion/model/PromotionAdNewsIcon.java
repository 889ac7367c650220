/*
 * News icon image plus an associated dialog ad; it has no touch action of its own.
 */
package com.belratix.base.promotion.model;

public class PromotionAdNewsIcon {
    public String            imageUrl;
    public PromotionAdDialog dialogAd;
}
