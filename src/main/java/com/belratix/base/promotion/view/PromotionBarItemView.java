/*
 * One icon in the promotion bar: an image loaded from a URL and a badge button showing a count.
 * The view is inflated in the constructor and filled by setup.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.view.S8ImageView;

public class PromotionBarItemView extends FrameLayout {
    
    protected S8ImageView gameAppImageView;        
    protected Button notificationButton;

    public PromotionBarItemView(Context context){
        super(context);
        this.init();
    }

    protected void init(){
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_bar_item_view, this, true);
        this.gameAppImageView = (S8ImageView)this.findViewById(R.id.game_app_image_view);
        this.notificationButton = (Button)this.findViewById(R.id.notification_button);
    }
    
    public void setup(String imageUrl, int notificationBubble){
        this.gameAppImageView.setImageUrl(imageUrl);
        // A count of 3 shows "3"; zero or less hides the badge with INVISIBLE, so it still keeps
        // its space.
        if (notificationBubble > 0) {
            this.notificationButton.setText( String.valueOf(notificationBubble) );
            this.notificationButton.setVisibility(VISIBLE);
        } else {
            this.notificationButton.setVisibility(INVISIBLE);
        }
    }
    
}
