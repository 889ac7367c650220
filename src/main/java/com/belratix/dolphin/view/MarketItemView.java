/*
 * Extends the base market tile with cost, income and experience labels, filled after the base
 * setup has stored the item. Each label is looked up once in the constructor and checked for null
 * in setup, so a layout without one of them still works.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;

/** A market item with its price (coins or gems), the coins it earns and the experience it gives. */
public class MarketItemView extends MarketItemViewBase {
	protected ImageView costImage;
	protected TextView costLabel;
	protected TextView incomeLabel;
	protected TextView experienceLabel;

	public MarketItemView(Context context) {
		super(context);
		costImage = (ImageView) findViewById(R.id.cost_image);
		costLabel = (TextView) findViewById(R.id.cost_label);
		incomeLabel = (TextView) findViewById(R.id.income_label);
		experienceLabel = (TextView) findViewById(R.id.experience_label);
	}

	@Override
	public void setup(Object object) {
		super.setup(object);
		if (item == null) {
			return;
		}
		// Any positive favorCost turns the whole price into gems: an item with cost 500 and
		// favorCost 3 shows the gem icon and 3.
		boolean gems = item.favorCost > 0;
		if (costImage != null) {
			costImage.setImageResource(gems ? R.drawable.gem_xsmall : R.drawable.coins_xsmall);
		}
		if (costLabel != null) {
			costLabel.setText(StringUtil.stringWithAmount(gems ? item.favorCost : item.cost));
		}
		if (incomeLabel != null) {
			// A value of zero or less hides the label but keeps its space, since INVISIBLE keeps
			// it in the layout, and its text is set either way.
			incomeLabel.setVisibility(item.income > 0 ? View.VISIBLE : View.INVISIBLE);
			incomeLabel.setText("+" + StringUtil.stringWithAmount(item.income));
		}
		if (experienceLabel != null) {
			experienceLabel.setVisibility(item.experience > 0 ? View.VISIBLE : View.INVISIBLE);
			experienceLabel.setText("+" + StringUtil.stringWithAmount(item.experience) + " XP");
		}
	}
}
