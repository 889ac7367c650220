/*
 * Row view for a social ad whose layout is copied from template views supplied by a subclass. The
 * constructor inflates the row and wires the action button, and setupWithObject stores the ad and
 * calls refresh. refresh copies layout parameters and the background drawable from the template
 * returned by modelRow, then fills in the button text, description and icon from the ad. The base
 * modelRow returns null, so the base class alone never fills the row.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.base.view.S8ImageView;

/** Base row class here so that app-specific views can still override the same impl */
public class PromotionAdSocialRowViewBase extends FrameLayout
{
    /**
     * Supplies template views whose layout parameters the row copies; visitButton and
     * avatarImageView must be non-null, while backgroundImage may be null.
     */
    public interface SocialModelRowProtocol {
        public View visitButton();
        public S8ImageView avatarImageView();
        public ImageView backgroundImage();
    }
    
    
    public Button actionButton;
    public TextView description;
    public S8ImageView iconImageView;
    public ImageView backgroundImageView;
    public ImageView separatorImageView;
    private PromotionAdSocialRow promotionRow;
    
    public PromotionAdSocialRowViewBase(Context context)
    {
        super(context);
        this.init(context);
        // No ad is set yet, so this refresh leaves the row as inflated.
        this.refresh();
    }
    
    
    protected void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_ad_social_row_view, this, true);
        
        this.iconImageView = (S8ImageView)this.findViewById(R.id.icon_image_view);
        this.description   = (TextView)this.findViewById(R.id.description);
        this.actionButton  = (Button)this.findViewById(R.id.action_button);
        this.backgroundImageView = (ImageView)this.findViewById(R.id.background_image_view);
        this.separatorImageView = (ImageView)this.findViewById(R.id.separator_image_view);
        
        this.actionButton.setOnClickListener(new OnClickListener(){
            public void onClick(View sender)
            {
                actionButtonPressed();
            }
        });
        
    }

    public void setupWithObject(PromotionAdSocialRow row)
    {
        this.promotionRow = row;
        this.refresh();
    }

    // base has no model object; use modelRow in app-specific subclass to get the model objects
    public SocialModelRowProtocol modelRow() { return null; }
    
    public void refresh()
    {
        if (this.promotionRow != null){
            SocialModelRowProtocol row = this.modelRow();
            if (row != null){
                // Only the template's layout params and drawable are taken, so the row gets the
                // template's size, position and picture while keeping its own views.
                ImageView backgroundImage = row.backgroundImage();
                if (backgroundImage != null){
                    this.backgroundImageView.setLayoutParams(backgroundImage.getLayoutParams());
                    this.backgroundImageView.setImageDrawable(backgroundImage.getDrawable());
                }
                this.actionButton.setLayoutParams(row.visitButton().getLayoutParams());
                this.iconImageView.setLayoutParams(row.avatarImageView().getLayoutParams());
                
                // The label depends on launchable, which queries the package manager on every
                // refresh.
                this.actionButton.setText(promotionRow.actionButtonText());
                if (this.description != null)
                {
                    // A null description leaves whatever text the label already had.
                    if (promotionRow.description != null)
                    {
                        this.description.setText(promotionRow.description);
                    }
                }
                
                this.iconImageView.setImageUrl(promotionRow.iconImageUrl);
                
                if (this.separatorImageView != null)
                {
                    // The separator is hidden unless the app flag checked below is set.
                    this.separatorImageView.setVisibility(View.INVISIBLE);
                    if( RootAppBase.FARM_STORY() )
                    {
                        this.separatorImageView.setVisibility(View.VISIBLE);
                    }
                }
                
            }
        }
        
    }
    
    /**
     * Requires setupWithObject to have been called first; the ad's touch action launches or
     * installs the promoted app.
     */
    public void actionButtonPressed(){
        this.promotionRow.executeTouchAction();
    }
}
