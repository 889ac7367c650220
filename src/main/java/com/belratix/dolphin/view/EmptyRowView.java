/*
 * A clickable row that inflates one layout and shows a single label. The setMessage overloads take
 * either a string resource id or plain text, and the two-argument forms set the text color before
 * the text.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;

public class EmptyRowView extends RelativeLayout {
	TextView label;
	
	public EmptyRowView(Context context) {
		super(context);
		init();
		this.setClickable(true);
	}

	void init() {
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.empty_row_view, this, true);
		label = (TextView)findViewById(R.id.label);
	}
	
	public void setMessage(int message) {
		// The int is resolved as a string resource id by TextView.setText(int).
		label.setText(message);
	}
	
	public void setMessage(String message) {
		label.setText(message);
	}
	
	public void setMessage(String message, int color) {
		label.setTextColor(color);
		setMessage(message);
	}

	public void setMessage(int message, int color) {
		label.setTextColor(color);
		setMessage(message);
	}
	
}
