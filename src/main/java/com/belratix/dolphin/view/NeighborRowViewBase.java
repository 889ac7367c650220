/*
 * Inflates one neighbour row and binds it to a server entry in setUp. It keeps the profile id for
 * visiting and removing, and the account id for gifts. The visit and remove buttons hand off to
 * the hosting SocialActivity, and the gift button hands off to the gift page through CallCenter.
 * setEditing decides which of the three buttons is shown.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** A neighbour in the neighbour list: visit them or send them a gift; in edit mode, remove them. */
public class NeighborRowViewBase extends FrameLayout {
    /**
     * Passed to SocialActivity for both visiting and removing.
     */
    protected String profileId;
    /**
     * Used only as the gift recipient.
     */
    protected int accountId;
    protected S8ImageView avatarImageView;
    protected TextView nameLabel;
    protected TextView levelLabel;
    protected TextView karmaLabel;
    protected View visitButton;
    protected View giftButton;
    protected View removeButton;
    /**
     * Read in setUp but only applied in setEditing, so setEditing must run after setUp for the
     * gift button to reflect it.
     */
    protected boolean canSendGift;

    public NeighborRowViewBase(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.neighbor_row_view, this, true);
        avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
        nameLabel = (TextView) findViewById(R.id.name_label);
        levelLabel = (TextView) findViewById(R.id.level_label);
        karmaLabel = (TextView) findViewById(R.id.karma_label);
        visitButton = findViewById(R.id.visit_button);
        giftButton = findViewById(R.id.gift_button);
        removeButton = findViewById(R.id.remove_button);
        visitButton.setOnClickListener(new OnClickListener() {
            // The cast requires the row to be created with a SocialActivity as its context; with
            // any other context, a tap throws ClassCastException.
            public void onClick(View v) {
                ((SocialActivity) getContext()).visit(profileId);
            }
        });
        giftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendGift();
            }
        });
        removeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((SocialActivity) getContext()).removeGroupMember(profileId);
            }
        });
    }

    public void setUp(StormHashMap neighborItem) {
        profileId = neighborItem.getString("profileId");
        accountId = neighborItem.getInt("accountId");
        canSendGift = neighborItem.getBoolean("canSendGift");
        nameLabel.setText(neighborItem.getName("name"));
        // The "Level " prefix is fixed in code rather than taken from resources.
        levelLabel.setText("Level " + neighborItem.getInt("level"));
        // Shows the karma level that KarmaHelper derives from the raw karmaAmount, not the amount
        // itself.
        karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(neighborItem.getInt("karmaAmount"))));
        avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(neighborItem.getString("avatar")));
    }

    public void setEditing(boolean editing) {
        // While editing, only the remove button shows. Otherwise visit always shows, and gift
        // shows only when the server allowed it.
        removeButton.setVisibility(editing ? VISIBLE : GONE);
        visitButton.setVisibility(editing ? GONE : VISIBLE);
        giftButton.setVisibility(editing || !canSendGift ? GONE : VISIBLE);
    }

    /** Opens the gift catalogue for this neighbour; closing it comes back to the neighbour list. */
    protected void sendGift() {
        // Both values are set under the "GiftActivity" key before jumpToPage opens that page.
        CallCenter.set("GiftActivity", "recipientAccountId", accountId);
        CallCenter.set("GiftActivity", "onClosePageName", "SocialActivity");
        AppBase.jumpToPage("GiftActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }
}
