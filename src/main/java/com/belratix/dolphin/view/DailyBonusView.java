/*
 * Shows the daily login bonus in a dialog. The constructor inflates the layout, binds the bonus
 * label and, when the four-day bonus is enabled, the four day images, makes the okay button
 * dismiss the dialog, and then calls init to fill the views from a LoginInfo. init is public and
 * can be called again to show new values.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8StrokedLabel;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.LoginInfo;

public class DailyBonusView extends DialogView {

	S8StrokedLabel baseBonusLabel = null;
	TextView bonusLabel;
	RatingView ratingBarImageView = null;
	ImageView day1ImageView;
	ImageView day2ImageView;
	ImageView day3ImageView;
	ImageView day4ImageView;

	
	public DailyBonusView(Context context, LoginInfo loginInfo) {
		super(context);
		
		// Inflate custom view
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this view lets the findViewById calls below find its
		// children.
		layoutInflater.inflate(R.layout.daily_bonus_view, this, true);
		
		bonusLabel = (TextView)findViewById(R.id.bonus_label);
		
		if (AppBase.HAS_4DAY_DAILY_BONUS()) {
			day1ImageView = (ImageView)findViewById(R.id.day1_image_view);
			day2ImageView = (ImageView)findViewById(R.id.day2_image_view);
			day3ImageView = (ImageView)findViewById(R.id.day3_image_view);
			day4ImageView = (ImageView)findViewById(R.id.day4_image_view);
		}

		// Get references to the buttons
		View okayButton = findViewById(R.id.okay_button);
		
		okayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		// Runs last because init reads the label and day images bound above.
		init(loginInfo);
	}
	
	public void init(LoginInfo loginInfo)
	{
		if(baseBonusLabel != null) {
			baseBonusLabel.setText(String.valueOf(loginInfo.baseBonusCash));
		}
		
		bonusLabel.setText(String.valueOf(loginInfo.bonusCash));
		
		/* loginInfo.dailyBonusCount counts days from 1, while i counts from 0,
		 * so loginInfo.dailyBonusCount - 1 is the index of the current day.
		 */
		ImageView dayImageViewArray[] = { 
				day1ImageView, 
				day2ImageView, 
				day3ImageView, 
				day4ImageView 
			};
		
		// With dailyBonusCount 3, indices 0 and 1 get the previous-day image, 2 the current-day
		// image and 3 the next-day image; a count of 0 marks all four as next days.
		for( int i=0; i < dayImageViewArray.length; i++ ) {
			if( i < loginInfo.dailyBonusCount - 1 ) {
				dayImageViewArray[i].setImageResource(R.drawable.bonus_prev_day_backgr);
			}
			else if( i == loginInfo.dailyBonusCount - 1 ) {
				dayImageViewArray[i].setImageResource(R.drawable.bonus_curr_day_backgr);
			}
			else if( i > loginInfo.dailyBonusCount - 1 ) {
				dayImageViewArray[i].setImageResource(R.drawable.bonus_next_day_backgr);				
			}
		}
		
		if(ratingBarImageView != null) {
			int happiness = GameContext.instance().userInfo.happiness;
			float rating = happiness;
			// Happiness is divided by 100 and truncated by the int cast, so 250 gives a rating of
			// 2 and any value below 100 gives 0.
			rating /= 100.f;
			ratingBarImageView.setRating((int)rating);

			float scale = getResources().getDisplayMetrics().density;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ratingBarImageView.getLayoutParams();

			ratingBarImageView.setLayoutParams(params);
		}
	}
}
