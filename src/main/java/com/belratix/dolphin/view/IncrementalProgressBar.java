/*
 * Draws a row of bubble images over a bar image to show progress through a number of steps. The
 * constructor inflates the layout once and keeps the bubble container and the bar image. Each
 * setBarProgress call removes every bubble and builds the row again. Completed steps get filled
 * bubbles, the next step also gets a glow image, and the bar image is resized to reach the right
 * bubble.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;

public class IncrementalProgressBar extends RelativeLayout {
	
    protected RelativeLayout bubblesView;
    protected ImageView progressBar;
    

	public IncrementalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.init(context);
	}
    
	protected void init(Context context) {
	    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(ResourceHelper.getLayout("incremental_progress_bar"), this, true);
	    
	    bubblesView = (RelativeLayout)findViewById(R.id.dynamic_bubbles);
	    
	    progressBar = (ImageView)findViewById(ResourceHelper.getId("progress_image_view"));
	}
	
	/**
	 * Same as the three-argument form with showAnimation set to false.
	 */
	public void setBarProgress(int numberOfParts, int completedParts) {
	    setBarProgress(numberOfParts, completedParts, false);
	}
		
	public void setBarProgress( int numberOfParts, int completedParts, boolean showAnimation ) {
        
        final float density = AppBase.instance().getResources().getDisplayMetrics().density;
        
        int bubbleEmpty = ResourceHelper.getDrawable("progress_bubble_empty");
        int bubbleFill = ResourceHelper.getDrawable("progress_bubble_fill");
        int bubbleGlow = ResourceHelper.getDrawable("progress_bubble_glow");
        
		// The bar is 248 density-independent units converted to pixels. For example, density 2
		// gives 496 px. With 5 parts, the gap between bubbles is 496 / 4 = 124 px.
		float barLength = 248f * density;
        float distForEach = barLength / (numberOfParts - 1);
        
        
        // Remove all the bubbles/icons and fill it with new ones
        while(bubblesView.getChildCount() > 0) {
            View v = bubblesView.getChildAt(0);
            bubblesView.removeView(v);
        }
        
        for(int i = 0;i < numberOfParts; i++) {
        	
            // Create a new imageView
            ImageView iv = new ImageView(CallCenter.getGameActivity());
            
            // Set up the image
            if(i < completedParts) { 
            	iv.setImageResource(bubbleFill);
            } else {
            	iv.setImageResource(bubbleEmpty);
            }
            
            // Set the position of the image
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Bubble i starts at i gaps from the left, less 8 raw pixels that are not scaled by
            // density. For example, i = 2 with a 124 px gap gives a margin of 240.
            rl.setMargins((int)(i * distForEach - 8f), 0, 0, 0);
            iv.setLayoutParams(rl);
            
            // Add the icon.
            bubblesView.addView(iv);
            
            // Make the next bubble to complete glow
            if(i == completedParts) {
            	ImageView glow = new ImageView(CallCenter.getGameActivity());
            	glow.setImageResource(bubbleGlow);
            	// The glow reuses the bubble's LayoutParams object, so it sits at the same spot.
            	// It is added after the bubble, so it draws on top. No glow is added when
            	// completedParts is not below numberOfParts.
            	rl.setMargins((int)(i * distForEach - 8f), 0, 0, 0);
            	glow.setLayoutParams(rl);
            	bubblesView.addView(glow);
            }
        }
                
        // The bar spans one gap per completed part, so it reaches the glowing next bubble. When
        // completedParts equals numberOfParts, one gap is dropped so the bar stops at the last
        // bubble. For example, 5 of 5 gives 4 gaps, which is 496 px at density 2.
        int numberSegments = completedParts < numberOfParts ? completedParts : (completedParts - 1);
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
        l.width = (int)(numberSegments * distForEach);
        
        progressBar.setLayoutParams(l);
	}
}
