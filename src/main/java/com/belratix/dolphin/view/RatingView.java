/*
 * Renders an integer rating as that many star images in one horizontal row.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belratix.app.R;

/** A restaurant rating shown as a row of stars. */
public class RatingView extends LinearLayout {

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Old stars are removed first, so each call replaces the row. A rating of zero or less leaves
	 * the row empty.
	 */
	public void setRating(int rating) {
		removeAllViews();
		for (int i = 0; i < rating; i++) {
			ImageView star = new ImageView(getContext());
			star.setImageResource(R.drawable.karma_small);
			addView(star);
		}
	}
}
