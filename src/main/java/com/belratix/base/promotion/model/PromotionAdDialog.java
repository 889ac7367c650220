/*
 * Pop-up dialog ad: background and close-button images, a text block with RGBA colour, and the
 * positions and sizes of the text, action button and close button, which the dialog view scales by
 * screen density.
 */
package com.belratix.base.promotion.model;

public class PromotionAdDialog extends ExecutablePromotionAd {
    public int width;
    public String backgroundImageUrl;
    public String closeButtonImageUrl;

    public float  closeDelay;
    public boolean isScreenTappable;
    public int  height;
    public String text;
    public int    textX;
    public int    textY;
    public int    textW;
    public int    textH;
    public int    textR;
    public int    textG;
    public int    textB;
    public int    textA;

    public int  buttonX;
    public int  buttonY;
    public int  buttonW;
    public int  buttonH;
    public int  closeX;
    public int  closeY;
    public int  closeW;
    public int  closeH;
    
    public boolean isReady(){
        return true;
    }
}
