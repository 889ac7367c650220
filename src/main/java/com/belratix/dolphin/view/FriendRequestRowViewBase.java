/*
 * Row for one suggested invite, bound from a StormHashMap through setup. init inflates the layout
 * and wires the invite and visit buttons. setup fills the name, avatar, pending state and karma
 * level, and stores the account name and profile id. The two buttons later pass those stored
 * values to the hosting SocialActivity, so setup must run before they are pressed.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class FriendRequestRowViewBase extends RelativeLayout {
    
    protected Button inviteButton;
    protected Button visitButton;
    protected S8ImageView avatarImageView;
    protected TextView nameLabel;
    protected TextView karmaLabel;
    protected TextView pendingLabel;
    /**
     * Set by setup and read by invite and visit respectively.
     */
    String accountName, profileId;
    
    public FriendRequestRowViewBase(Context context){
        super(context);
        init();
    }    
    
    protected void init()
    {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        li.inflate(R.layout.friend_request_row_view, this, true);
        
        avatarImageView = (S8ImageView)findViewById(R.id.avatar_image_view);
        inviteButton = (Button)findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(new OnClickListener(){
            public void onClick(View view) {
                invite();
            }});
        visitButton = (Button)findViewById(R.id.visit_button);
        visitButton.setOnClickListener(new OnClickListener(){
            public void onClick(View view) {
                visit();
            }});
        karmaLabel = (TextView)findViewById(R.id.karma_label);
        nameLabel = (TextView)findViewById(R.id.name_label);
        pendingLabel = (TextView)findViewById(R.id.pending_label);
    }
    
    public void setup(StormHashMap requestItem)
    {
        boolean isPending = requestItem.getBoolean("isPending");
        long fbuid = requestItem.getLong("fbuid");
        int karmaAmount = requestItem.getInt("karmaAmount");
        String avatar = requestItem.getString("avatar");
        
        // A missing or empty avatar falls back to the default avatar from the app constants.
        if (avatar == null || avatar.length() == 0)
            avatar = GameContext.instance().appConstants.defaultAvatar;
        
        accountName = requestItem.getString("accountName");
        profileId = requestItem.getString("profileId");

        // The user name wins over the account name; if both are empty, the label keeps whatever
        // text it had.
        String userName=requestItem.getName("userName");
        if( userName.length()>0){
        	nameLabel.setText( userName);
        } else if( accountName.length()>0){
        	nameLabel.setText( accountName);
        }
        
        // Pending requests hide the invite button and show the pending label instead; INVISIBLE
        // keeps the button's space, so the row layout stays fixed.
        if (isPending)
        {
            inviteButton.setVisibility(View.INVISIBLE);
            pendingLabel.setVisibility(View.VISIBLE);  
        }
        else
        {
            inviteButton.setVisibility(View.VISIBLE);
            pendingLabel.setVisibility(View.INVISIBLE);  
        }

        // A positive fbuid selects the Facebook Graph profile picture, built from the numeric id.
        // Zero or a negative value uses a bundled thumbnail resource looked up from the avatar
        // name.
        if(fbuid > 0)
        {
            avatarImageView.setImageUrl(String.format("http://graph.facebook.com/%d/picture", fbuid));
        }
        else
        {
            ImageView skill =avatarImageView;
            int skillIconId = ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar); 
            skill.setImageResource(skillIconId);
        }
        // The karma label may be absent from the layout; when present, it shows the level
        // KarmaHelper derives from the raw karma amount, not the amount itself.
        if (karmaLabel != null)
            karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaAmount)));
    }
       
    
    /**
     * Does nothing when the context is not a SocialActivity; visit follows the same rule.
     */
    protected void invite()
    {
        if(getContext() instanceof SocialActivity)
            ((SocialActivity)getContext()).invite(accountName);
    }
    
    protected void visit()
    {
        if(getContext() instanceof SocialActivity)
            ((SocialActivity)getContext()).visit(profileId);
    }

}
