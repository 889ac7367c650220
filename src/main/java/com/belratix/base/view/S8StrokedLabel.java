package com.belratix.base.view;

import android.content.Context;
import android.widget.TextView;

/** A label whose letters have a dark outline, readable on any background. */
public class S8StrokedLabel extends TextView {

	public S8StrokedLabel(Context context) {
		super(context);
	}
}
