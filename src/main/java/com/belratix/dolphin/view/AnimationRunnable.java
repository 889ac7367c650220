/*
 * Adapts a MarketItemViewAnimated step to Runnable: run calls the view's animation method with the
 * Timer this runnable was built with.
 */
package com.belratix.dolphin.view;

import java.util.Timer;

class AnimationRunnable implements Runnable {
    private Timer ownerTimer;
    private MarketItemViewAnimated itemView;
    
    public AnimationRunnable(Timer owner, MarketItemViewAnimated itemView) {
        this.ownerTimer = owner;
        this.itemView = itemView;
    }

    public void run() {
        this.itemView.animation(this.ownerTimer);
    }

    
}
