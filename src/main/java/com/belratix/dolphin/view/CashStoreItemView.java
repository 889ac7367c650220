/*
 * Shows one store item that is bought with favor points. init inflates the layout and wires the
 * buy button, setItem stores the item and calls refresh to fill the labels, and a tap checks the
 * balance before buying through MarketActivity. setItem must be called before refresh or any tap,
 * since both read item.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

public class CashStoreItemView extends RelativeLayout {
	protected TextView pointsLabel;
	protected TextView priceLabel;
	protected Item item;

	public CashStoreItemView(Context context) {
        super(context);
        init();
    }

    public CashStoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
	protected void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cash_store_item_view, this, true);

        pointsLabel = (TextView)findViewById(R.id.points_label);
        priceLabel = (TextView)findViewById(R.id.price_label);

        View buyButton = findViewById(R.id.buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
             	buttonClicked();
             }
        });
	}
	
	public void setItem(Item item) {
		this.item = item;
		
		refresh();
	}

   
	public void refresh() {
		if (GameContext.instance().cashRedemptionSchedule != null)
		{
			// Amount = favorCost × the redemption basis at the current level; for example, a cost
			// of 5 with a basis of 100 gives 500, formatted by stringWithAmount and followed by
			// the "s_cash" string.
			String cashTitle = StringUtil.stringWithAmount(item.favorCost * GameContext.instance().userInfo.cashRedemptionBasisAtCurrentLevel()) + " " + getResources().getString(ResourceHelper.getString("s_cash"));
			pointsLabel.setText(cashTitle);
		} else {
			// Without a cash redemption schedule, the label shows the item's name instead.
			pointsLabel.setText(item.name);
		}
		priceLabel.setText(String.valueOf(item.favorCost));
	}

	public void playTapSound() {
		AppBase.instance().playTapSound();
	}
	
	protected void buttonClicked() {
		playTapSound();
		// Only a cost strictly above the balance is refused, so a cost equal to the balance goes
		// through.
		if (item.favorCost > GameContext.instance().userInfo.favorAmount) {
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
		} else {
			MarketActivity.buyItem(item.id);
			// In market tab mode, the game activity refreshes the tab after a purchase.
			if (CallCenter.getGameActivity().isMarketTabMode())
			{
				CallCenter.getGameActivity().refreshMarketTabMode();
			}
		}
	}
}
