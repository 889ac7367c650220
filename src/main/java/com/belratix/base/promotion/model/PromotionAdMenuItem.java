/*
 * Menu placement ad holding a title, description, icon, badge count, and install and play button
 * labels.
 */
package com.belratix.base.promotion.model;

public class PromotionAdMenuItem extends ExecutablePromotionAd {
    public String  title;
    public String  description;
    public int  notificationBubble;
    public String  iconImageUrl;
    public String  installButtonText;
    public String  playButtonText;
}
