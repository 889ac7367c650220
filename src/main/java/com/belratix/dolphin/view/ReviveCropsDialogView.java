/*
 * Asks the player whether to revive crops, showing an amount. The revive button calls
 * MarketActivityBase.fertilizeAll and then closes the dialog. The wither button only closes it.
 * The constructor inflates the layout, wires both buttons and then fills the label through init.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.activity.MarketActivityBase;

public class ReviveCropsDialogView extends DialogView {
	TextView					amountLabel;
	
	public ReviveCropsDialogView(Context context, int amount) {
		super(context);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(ResourceHelper.getLayout("revive_crops_dialog_view"), this, true);
		
		amountLabel = (TextView) findViewById(ResourceHelper.getId("amount_label"));
		findViewById(ResourceHelper.getId("revive_button")).setOnClickListener(new View.OnClickListener() { public void onClick(View button) { reviveButtonPressed(); }});
		findViewById(ResourceHelper.getId("wither_button")).setOnClickListener(new View.OnClickListener() { public void onClick(View button) { dismiss(); }});

		init(amount);
	}
	
	/**
	 * Needs amountLabel, so it only works after the constructor's lookup. It can be called again
	 * to change the displayed amount.
	 */
	public void init(int amount) {
		amountLabel.setText(StringUtil.stringWithAmount(amount));
	}

	/**
	 * The fertilize call takes no argument, so it does not depend on the amount shown.
	 */
	void reviveButtonPressed() {
		MarketActivityBase.fertilizeAll();
		dismiss();
	}
	
}
