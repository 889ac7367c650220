package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;

/** A button showing an image, which may come from the server (setImageUrl). */
public class S8ImageButton extends S8ImageView {

	public S8ImageButton(Context context) {
		super(context);
		setClickable(true);
		setFocusable(true);
	}

	public S8ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}
}
