/*
 * Passes the context straight to its base karma row, adding no behaviour.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.KarmaRowViewBase;

public class KarmaRowView extends KarmaRowViewBase
{
	public KarmaRowView(Context context)
	{
		super(context);
	}	
}
