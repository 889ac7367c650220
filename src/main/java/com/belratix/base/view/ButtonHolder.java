/*
 * Holder for an ImageView button that adds an int state field.
 */
package com.belratix.base.view;

import android.widget.ImageView;

class ButtonHolder extends ViewHolder
{
	int state;
	
	public ButtonHolder(ImageView v)
	{
		super(v);
	}
}
