/*
 * A profile panel that inflates a layout, looks up its labels, name panels and avatar, and fills
 * them from the current user's game data when refreshed. Only the profile id "me" is rendered; any
 * other id leaves the inflated views untouched. The name buttons open a rename dialog that has
 * this view as its delegate, so closing that dialog re-runs refresh. The avatar button opens an
 * avatar dialog without a delegate. dealloc releases the image views and drops the view
 * references.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.Deallocable;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

public class ProfileDetailsViewBase extends RelativeLayout implements Refreshable, DialogView.Delegate,Deallocable {
   
    protected String profileId;
    protected View noNameView;
    protected View hasNameView;
    protected TextView farmerNameLabel;
    protected TextView levelLabel;
    protected TextView experienceLabel;
    protected TextView neighborLabel;
    protected TextView karmaStarLabel;
    protected S8ImageView avatarImageView;
    protected ImageView karmaStarsView;
    
    protected TextView coinLabel;
    protected TextView gemLabel;
    protected View scrollView;
    protected Button happinessInfoButton;

    /**
     * Every lookup except the two name-panel buttons tolerates a layout that lacks the view:
     * missing views stay null and are skipped by the null checks below. If a name panel exists,
     * its button must exist too, or setting the listener throws.
     */
    public ProfileDetailsViewBase(Context context, String objId)    {
        super(context);

        profileId = objId;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        

        // getLayout is called while the base constructor runs, so an override executes before any
        // subclass field initializers and must not depend on them.
        li.inflate(getLayout(), this, true);
        
        noNameView = findViewById(R.id.has_no_name);
        hasNameView = findViewById(R.id.has_a_name);
        farmerNameLabel = (TextView) findViewById(R.id.farmer_name_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        experienceLabel = (TextView) findViewById(R.id.experience_label);
        neighborLabel = (TextView) findViewById(R.id.neighbor_label);
        karmaStarLabel = (TextView) findViewById(R.id.karma_star_label);
        avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
        karmaStarsView = (ImageView) findViewById(R.id.karma_stars_view);

        if (noNameView != null) {
            // Both the no-name panel's "choose" button and the named panel's "change" button lead
            // to the same rename dialog.
            View v = noNameView.findViewById(R.id.choose_name_button);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseNameButtonPressed();
                }
            });
        }
        if (hasNameView != null) {
            View v = hasNameView.findViewById(R.id.change_name_button);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseNameButtonPressed();
                }
            });
        }
        View v = findViewById(R.id.avatar_button);
        if (v != null) {
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseAvatarButtonPressed();
                }
            });
        }
    }

    /**
     * Subclasses may override this to supply a different layout, as long as it keeps the ids
     * looked up in the constructor.
     */
    protected int getLayout(){
        return R.layout.profile_details_view;
    }

    @Override
    public void refresh() {
        // The level schedule is indexed by level minus one, so level 1 reads entry 0; a level
        // outside the schedule's range throws here.
        if("me".equals(profileId)) {
            UserInfo userInfo = GameContext.instance().userInfo;
            List<Object> levelSchedule = GameContext.instance().levelSchedule;
            int experienceRequired = Integer.parseInt(levelSchedule.get(userInfo.getLevel()-1).toString());

            farmerNameLabel.setText(userInfo.name);
            
            // Only a non-null, non-empty name shows the named panel; otherwise the panel with the
            // choose-name button is shown.
            if( (null!=userInfo.name)&&(0<userInfo.name.length()) ){            	
                noNameView.setVisibility(INVISIBLE);
                hasNameView.setVisibility(VISIBLE);
            }else{
                noNameView.setVisibility(VISIBLE);
                hasNameView.setVisibility(INVISIBLE);
            }
            if( avatarImageView!=null ){
            	avatarImageView.setImageResource( ImageUtilExtensions.avatarProfileImageWithAvatar( userInfo.avatar ) );
            }

            levelLabel.setText(String.valueOf(userInfo.getLevel()));

            if( experienceLabel!=null ){
                // Shows the experience still needed, not the total: with a schedule entry of 500
                // and 420 experience, the amount is 80, formatted by StringUtil and followed by "
                // XP".
                experienceLabel.setText(StringUtil.stringWithAmount(experienceRequired - userInfo.experience)  + " XP");
            }

            // One is subtracted from the group size before it is shown as the neighbour count.
            neighborLabel.setText(String.valueOf(userInfo.groupSize - 1) + " Neighbors");

            if( karmaStarsView!=null ){
                ViewGroup.LayoutParams lp = karmaStarsView.getLayoutParams();
                // The star image's full width is 105 density-independent pixels converted to
                // pixels, e.g. 210 px at density 2.
                int fullStarsViewWidth = (int)(105.0f * getResources().getDisplayMetrics().density);

                // The width is scaled by karma level over max level: level 3 of 5 at density 2
                // gives 3 * 210 / 5 = 126 px, cropping the star strip.
                lp.width = (int)((float)(KarmaHelper.getKarmaLevel(userInfo.karmaAmount) * fullStarsViewWidth) / KarmaHelper.getKarmaMaxLevel() );
            }
            
            if( karmaStarLabel!=null ){
            	karmaStarLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(userInfo.karmaAmount)));
            }
        }
    }

    public void chooseNameButtonPressed(){
        ChangeUserNameDialogView changeUserNameDialogView = new ChangeUserNameDialogView(this.getContext());
        changeUserNameDialogView.show(this);
    }
    public void chooseAvatarButtonPressed(){
        ChangeAvatarDialogView changeAvatarDialogView = new ChangeAvatarDialogView(this.getContext());
        changeAvatarDialogView.show();
    }
    /**
     * Called when the rename dialog closes, so a new name appears without an outside refresh.
     */
    @Override
    public void dialogDidClose(View sender) {
        refresh();
    }
    
    /**
     * The avatar and star images are released through ImageUtil before their references are
     * cleared.
     */
    public void dealloc(){
    	scrollView = null;
    	ImageUtil.deallocImageView( avatarImageView );
        avatarImageView = null;
        ImageUtil.deallocImageView( karmaStarsView );
        karmaStarsView = null;
    	
    	noNameView = null;
        hasNameView = null;
    	happinessInfoButton = null;
    }
}
