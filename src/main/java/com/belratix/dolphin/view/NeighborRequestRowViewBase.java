/*
 * Row for one pending neighbor request. It fills its labels from a request map and forwards accept
 * and decline taps, with the stored profileId, to SocialActivity. When the view's context is a
 * SocialActivity, that instance is called; otherwise the static methods are called with null. init
 * inflates the layout and wires both buttons, and setWithRequestItem must run before a button
 * press, or a null profileId is sent.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class NeighborRequestRowViewBase extends FrameLayout {
    /**
     * Set by setWithRequestItem and null before it has run.
     */
    protected String profileId;
    protected TextView nameLabel;
    protected TextView levelLabel;
    protected Button acceptButton;
    protected Button declineButton;
    protected S8ImageView avatarImageView;
    protected TextView karmaLabel;
    protected View karmaView;

    // Constructors.
    public NeighborRequestRowViewBase(Context context) {
        super(context);
        init();
    }

    // Internal methods.
    void acceptInvite(View v) {
        Context context = getContext();
        if (context instanceof SocialActivity) {
            SocialActivity socialActivity = (SocialActivity) context;
            socialActivity.acceptInvite(profileId);
        } else {
            SocialActivity.acceptInvite(null, profileId);
        }
    }

    void rejectInvite(View v) {
        Context context = getContext();
        if (context instanceof SocialActivity) {
            SocialActivity socialActivity = (SocialActivity) context;
            socialActivity.rejectInvite(profileId);
        } else {
            SocialActivity.rejectInvite(null, profileId);
        }
    }

    // Public methods.
    public void setWithRequestItem(StormHashMap requestItem) {
        profileId = requestItem.getString("profileId");
        String name = requestItem.getName("name");
        int level = requestItem.getInt("level");

        nameLabel.setText(name);
        // The level label is built as "Level " followed by the number, for example "Level 12".
        levelLabel.setText("Level " + level);

        int karmaAmount = requestItem.getInt("karmaAmount");
        String avatar = requestItem.getString("avatar");

        // findViewById returns null when the layout has no such id. These checks therefore make
        // the avatar and karma views optional, while the name and level labels are required.
        if (avatarImageView != null) {
            avatarImageView.setImageResource(ImageUtilExtensions
                    .avatarThumbnailImageWithAvatar(avatar));
        }
        if (karmaLabel != null) {
            // The label shows the karma level that KarmaHelper computes from karmaAmount, not the
            // raw amount.
            karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaAmount)));
        }
    }

    // Protected methods.
    protected void init() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.neighbor_request_row_view, this, true);

        nameLabel = (TextView) findViewById(R.id.name_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        acceptButton = (Button) findViewById(R.id.accept_button);
        declineButton = (Button) findViewById(R.id.decline_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                acceptInvite(v);
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rejectInvite(v);
            }
        });

        avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
        karmaLabel = (TextView) findViewById(R.id.karma_label);
    }
}
