/*
 * Profile details screen that adds a happiness rating label and an info button to the shared base
 * view. The constructor looks up both views and wires the button to open a message dialog with the
 * happiness instructions. refresh acts only for the "me" profile, where it runs the base refresh
 * and then overwrites the neighbor count and rating from GameContext's user info.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.ProfileDetailsViewBase;

public class ProfileDetailsView extends ProfileDetailsViewBase {
    protected TextView ratingLabel;

    public ProfileDetailsView(Context context, String profileId_) {
        super(context, profileId_);
        this.ratingLabel = (TextView) this.findViewById(R.id.rating_label);
        this.findViewById(R.id.happiness_info_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ProfileDetailsView.this.happinessInfoButtonPressed();
            }
        });
    }

    public void refresh() {
        if (this.profileId.equals("me")) { // Only for the player's own profile.
            super.refresh();
            
            UserInfo userInfo = GameContext.instance().userInfo;
            // Shows one less than the group size: a group size of 5 displays 4.
            this.neighborLabel.setText(String.valueOf(userInfo.groupSize - 1));
            this.ratingLabel.setText(String.valueOf(userInfo.happiness));
        }
   }
    
    public void happinessInfoButtonPressed() {
    	MessageDialogView.getView(this.getContext(), "header_success.png",  
            this.getResources().getString(R.string.happiness_instruction), null, null, null).show();
    }
}
