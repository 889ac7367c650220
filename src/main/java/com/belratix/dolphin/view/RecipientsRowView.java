/*
 * Shows one neighbour with name, level, avatar and a checkbox, and keeps a local selected flag in
 * step with the hosting GiftRecipientActivity. setUp fills the row and takes the flag from the
 * caller. A tap tells the activity to select or deselect this profile id, then flips the flag and
 * the check image.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** A neighbour to send a gift to (or ask for a part); tapping it selects or deselects them. */
public class RecipientsRowView extends LinearLayout {
	protected String profileId;
	protected boolean selected;
	protected S8ImageView avatarImageView;
	protected TextView nameLabel;
	protected TextView levelLabel;
	protected ImageView checkImageView;

	public RecipientsRowView(Context context) {
		super(context);
		// Zero width with weight 1 makes the rows share a horizontal LinearLayout's width equally;
		// two rows side by side each take half.
		setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		LayoutInflater.from(context).inflate(R.layout.recipients_row_view, this, true);
		avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
		nameLabel = (TextView) findViewById(R.id.name_label);
		levelLabel = (TextView) findViewById(R.id.level_label);
		checkImageView = (ImageView) findViewById(R.id.check_image_view);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setUp(String profileId, int level, String name, String avatar, boolean selected) {
		this.profileId = profileId;
		nameLabel.setText(name);
		levelLabel.setText("Level " + level);
		avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
		showSelected(selected);
	}

	protected void showSelected(boolean selected) {
		this.selected = selected;
		checkImageView.setImageResource(selected ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
	}

	void toggle() {
		AppBase.instance().playTapSound();
		GiftRecipientActivity activity = (GiftRecipientActivity) getContext();
		// The activity is told first, based on the old flag, and only then is the flag flipped.
		// The flag must match the activity's selection; setUp sets it again whenever the row is
		// rebound.
		if (selected) {
			activity.deselectRecipient(profileId);
		} else {
			activity.selectRecipient(profileId);
		}
		showSelected(!selected);
	}
}
