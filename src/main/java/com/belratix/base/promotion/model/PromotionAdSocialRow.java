/*
 * Social-row ad with a description, text colour, icon and two button labels.
 */
package com.belratix.base.promotion.model;

public class PromotionAdSocialRow extends ExecutablePromotionAd {
    public  String  description;
    public int  textR;
    public int  textG;
    public int  textB;
    public int  textA;
    
    public  String  iconImageUrl;
    public String  installButtonText;
    public String  playButtonText;
    
    /**
     * Shows the play label when the app can be launched, otherwise the install label.
     */
    public  String  actionButtonText() {
        return this.launchable() ? this.playButtonText : this.installButtonText;
    }
}
