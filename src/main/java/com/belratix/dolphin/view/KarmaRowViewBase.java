/*
 * Inflates a row showing one user's avatar, name, level and karma stars, plus a visit button.
 * setWithKarmaItem fills the row from a StormHashMap record and keeps the profile id, which the
 * visit button later passes to the hosting SocialActivity. The three accessor methods hand the
 * visit, background and avatar views to callers through the SocialModelRowProtocol interface.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.view.PromotionAdSocialRowViewBase;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

//------------------------------------------------------------------------------------------------------------------------------------------
// karma row view, user(name, id, level)
//------------------------------------------------------------------------------------------------------------------------------------------
public class KarmaRowViewBase extends LinearLayout implements PromotionAdSocialRowViewBase.SocialModelRowProtocol {
	/**
	 * Set by setWithKarmaItem and read by visit, so a row must be filled before its button is
	 * pressed.
	 */
	String profileId;

	protected S8ImageView avatarImageView;
	TextView nameLabel;
	TextView levelLabel;

	ImageView karmaStarsView;

	View goToFarmButton;
	
	private ImageView backgroundImageView;

	public KarmaRowViewBase(Context context) {
		super(context);
		init();
	}

	public KarmaRowViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.karma_row_view, this, true);

		// construct views
		avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
		nameLabel = (TextView) findViewById(R.id.name_label);
		levelLabel = (TextView) findViewById(R.id.level_label);

		karmaStarsView = (ImageView) findViewById(R.id.karma_stars_view);

		goToFarmButton = findViewById(R.id.go_to_farm_button);
		goToFarmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				visit(view);
			}
		});
		
		backgroundImageView = (ImageView)findViewById(R.id.background_image_view);
	}

	//---------------------------------------------------------------------------------------------------------------------------
	// set the view's karma item, which is the data of the row
	//----------------------------------------------------------------------------------------------------------------------------
	public void setWithKarmaItem(StormHashMap attr) {
		// The record must supply the keys profileId, name, level, karma and avatar.
		profileId = attr.getString("profileId");

		String name = attr.getString("name");
		int level = attr.getInt("level");
		int karma = attr.getInt("karma");
		String avatar = attr.getString("avatar");

		// The avatar and stars views are null-checked, so a layout without them still gets its
		// text labels filled.
		if (avatarImageView != null) {
			avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
		}

		nameLabel.setText(name);
		levelLabel.setText("Level " + level);

		float dipScale = getResources().getDisplayMetrics().density;
		if (karmaStarsView != null) {
			// The cast requires the stars view to sit inside a RelativeLayout in the inflated
			// layout.
			RelativeLayout.LayoutParams karmaLayoutParams = (RelativeLayout.LayoutParams) karmaStarsView.getLayoutParams();
			// The stars width is 105 dp times karma level over max level, with float casts so the
			// ratio is not integer-divided; example: density 2 and level 3 of 5 give 105 * 2 * 0.6
			// = 126 px.
			karmaLayoutParams.width = (int) (105 * dipScale * ((float) KarmaHelper.getKarmaLevel(karma) / (float) KarmaHelper
					.getKarmaMaxLevel()));
			karmaStarsView.setLayoutParams(karmaLayoutParams);
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------------
	// callback when visit button is clicked
	//---------------------------------------------------------------------------------------------------------------------------------------
	public void visit(View view) {
		// The cast requires the row to have been created with a SocialActivity as its context.
		SocialActivity activity = (SocialActivity) getContext();
		activity.visit(profileId);
	}

	//----------------------------------------------------------------------------
	// PromotionAdSocialRowViewBase.SocialModelRowProtocol
	//----------------------------------------------------------------------------
	public View visitButton() {
		return goToFarmButton;
	}

	public ImageView backgroundImage() {
		return backgroundImageView;
	}

	public S8ImageView avatarImageView() {
		return avatarImageView;
	}
}
