/*
 * Horizontal strip of promoted-app icons built from the "bar" ads in the shared game context. Each
 * refresh clears the container, reads the ad list and adds one item view per ad, tagged with its
 * index. A tap looks the ad up by that index and runs its touch action. Taps within one second of
 * a refresh are ignored.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.promotion.model.PromotionAdBarItem;
import com.belratix.base.view.Refreshable;

import java.util.List;

public class PromotionBarView extends FrameLayout implements Refreshable {   
    
    public List<PromotionAdBarItem> ads;
    public String location;
    protected long lastRefresh;
    protected LinearLayout containerView;
    
    public PromotionBarView(Context context){
        super(context);
        this.init();
    }
    
    public PromotionBarView(Context context, AttributeSet attrs){
        super(context,attrs);
        this.init();        
    }

    protected void init(){
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_bar_view, this, true);
        this.containerView = (LinearLayout)this.findViewById(R.id.container_view);    
    }

    public void refresh(){
        this.lastRefresh = System.currentTimeMillis();
        this.containerView.removeAllViews();
        
        // a tag of "1" hides the bar contents
        if (this.getTag() != null && "1".equals(this.getTag().toString())){
            return;
        }
        
        RootGameContext context = (RootGameContext)ConfigManager.instance().getValue("GameContext");
        // If the context has no bar entry, ads keeps the list from the previous refresh.
        if (context.ads != null && context.ads.getDictionary("bar") != null)
        {
            this.ads = (List<PromotionAdBarItem>)context.ads.getDictionary("bar").getArray("ads");
        }
        
        OnClickListener listener = new OnClickListener(){
            public void onClick(View v){
                PromotionBarView.this.actionButtonPressed(v);
            }
        };
        
        if (this.ads != null){
            LinearLayout.LayoutParams lastLayoutParams = null;
            // count doubles as the index stored in each item's tag, matching the ad's position in
            // ads.
            int count = 0;
            for(PromotionAdBarItem ad : ads){
                
                PromotionBarItemView itemView = new PromotionBarItemView(this.getContext());
                itemView.setup(ad.imageUrl, ad.notificationBubble);
                itemView.setTag(Integer.valueOf(count));
                itemView.setOnClickListener(listener);
                
                // The first item's layout params get a 5 px right margin and are reused for every
                // later item, so all icons share the same spacing.
                if (count == 0){
                    this.containerView.addView(itemView);
                    lastLayoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
                    lastLayoutParams.setMargins(0, 0, 5, 0);
                } else {
                    this.containerView.addView(itemView, lastLayoutParams);
                }
                
                count++;
                
            }
            
        }
    }
        
    public void actionButtonPressed(View sender){

        // Clicks within 1000 ms of the last refresh are dropped; otherwise the tag gives the index
        // into ads, so tag 2 runs the third ad.
        if (System.currentTimeMillis() - lastRefresh > 1000) {
            int idx = Integer.valueOf(sender.getTag().toString());
            PromotionAdBarItem ad = ads.get(idx);
            ad.executeTouchAction();
        }
    }
}
