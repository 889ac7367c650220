/*
 * Dialog that inflates the welcome back layout into itself, wires its okay button to dismiss the
 * dialog, and shows the coins earned, formatted by StringUtil.stringWithAmount, through init.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;

public class WelcomeBackView extends DialogView {
	public TextView coinsEarnedLabel;
	
	public WelcomeBackView(Context context, long coinsEarned, int daysAway) {
		super(context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this view lets the findViewById calls below locate the label and
		// button.
		inflater.inflate(R.layout.welcome_back_view, this, true);

		this.coinsEarnedLabel = (TextView)this.findViewById(R.id.coins_earned_label);
		
		this.findViewById(R.id.okay_button).setOnClickListener(new android.view.View.OnClickListener() {
           	public void onClick(View button) {
          		WelcomeBackView.this.dismiss();
           	}
        });
		
		// init runs last because it writes into coinsEarnedLabel, which is looked up above.
		this.init(coinsEarned, daysAway);
	}

	protected void init(long coinsEarned, int daysAway) {
		this.coinsEarnedLabel.setText(StringUtil.stringWithAmount(coinsEarned));
	}
}
