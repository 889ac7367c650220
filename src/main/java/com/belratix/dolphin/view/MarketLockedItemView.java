/*
 * Renders a market item the player cannot use yet. Its button is dimmed. The view shows either
 * nothing, or the unlock price plus either the item's maturity time or its coin or gem cost.
 * Tapping it can open an unlock dialog. The constructor looks up the optional child views once.
 * setup runs the base setup, then fills those views from the item field. Every child view is
 * null-checked, so layouts that lack some of them still work.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

public class MarketLockedItemView extends MarketItemViewBase {
	protected TextView unlockLevelLabel;
	
	protected View costView;
	protected ImageView costImage;
	protected TextView costLabel;
	
	protected View unlockView;
	protected TextView unlockCost;
	
	protected View maturityView;
	protected TextView maturityValueLabel;
	protected TextView maturityPeriodLabel;

	public MarketLockedItemView(Context context) {
		super(context);
		
		unlockLevelLabel = (TextView)findViewById(R.id.unlock_level_label);
		
		costView = findViewById(R.id.cost_view);
		costImage = (ImageView)findViewById(R.id.cost_image);		
		costLabel = (TextView)findViewById(R.id.cost_label);
		
		unlockView = findViewById(R.id.unlock_view);
		unlockCost = (TextView)findViewById(R.id.unlock_cost);
		
		maturityView = findViewById(R.id.maturity_view);
		maturityValueLabel = (TextView)findViewById(R.id.maturity_value_label);	
		maturityPeriodLabel = (TextView)findViewById(R.id.maturity_period_label);	
		
		itemButton.setUsePrivateDrawable(true);
	}
	
	protected int getLayout() {
		return R.layout.market_locked_item_view;
	}

	/**
	 * Layouts without an unlock view can still show the item, but itemButtonPressed will then
	 * never open the unlock dialog.
	 */
	protected boolean unlockSupported() {
		return unlockView != null;
	}
	
	@Override
	public void setup(Object object) {		
		super.setup(object);
		
		if (item != null) {
			// 0x7f is 127, roughly half opacity, and marks the item as locked; the cost icon below
			// is faded with the same value.
			itemButton.setAlpha(0x7f);
			
			if (unlockLevelLabel != null) {
				
				// A minLevel of exactly 1000 is labelled "Goal" instead of a level; any other
				// value, for example 12, prints "Level 12".
				if (item.minLevel == 1000)
				{
					unlockLevelLabel.setText("Goal");

				}
				else
				{
					unlockLevelLabel.setText("Level " + Integer.toString(item.minLevel));

				}
			}
			
			// With no unlock price all three info panels are hidden, leaving only the level label
			// and the thumbnail.
			if (item.unlockFp() == 0) {
				if (unlockView != null) {
					unlockView.setVisibility(View.INVISIBLE);
				}				
				if (costView != null) {
					costView.setVisibility(View.INVISIBLE);
				}				
				if (maturityView != null) {
					maturityView.setVisibility(View.INVISIBLE);
				}				
			} else {
				if (unlockView != null) {
					unlockView.setVisibility(View.VISIBLE);
				}				
				if (costView != null) {
					costView.setVisibility(View.INVISIBLE);
				}				
				if (maturityView != null) {
					maturityView.setVisibility(View.INVISIBLE);
				}				
				
				if (unlockCost != null) {
					unlockCost.setText(StringUtil.stringWithAmount(item.unlockFp()));
				}
					
				// The maturity panel replaces the cost panel only for contracts, crops and trees
				// whose maturity is positive; every other item, or one with maturity 0, shows the
				// cost panel instead.
				if (item.maturity > 0 && (item.isContract() || item.isCrop() || item.isTree())) {
					
					if (maturityView != null) {
						maturityView.setVisibility(View.VISIBLE);
					}			
					
					// Index 0 fills the value label and index 1 the period label, so the list
					// needs at least two entries or get throws.
					List<String> maturityStrings = item.maturityStrings();
					
					if (maturityValueLabel != null) {
						maturityValueLabel.setText(maturityStrings.get(0));
					}
						
					if (maturityPeriodLabel != null) {
						maturityPeriodLabel.setText(maturityStrings.get(1));
					}
				} else {
					if (costView != null) {
						costView.setVisibility(View.VISIBLE);
					}
						
					if(costImage != null)
					{
						// Mutating gives this view its own drawable state, so the alpha change
						// below does not spread to other views that share the same resource
						// drawable.
						costImage.getDrawable().mutate();
						
					}
					if (costImage != null) {
						costImage.getDrawable().setAlpha(0x7f);
					}
					
					// A positive favorCost takes precedence and shows the gem icon with that
					// amount; otherwise the coin icon shows cost, even when cost is zero.
					if (item.favorCost > 0) {
						if (costImage != null) {
							costImage.setImageResource(R.drawable.gem_xsmall);
						}							
						if (costLabel != null) {
							costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
						}
					} else {
						if (costImage != null) {
							costImage.setImageResource(R.drawable.coins_xsmall);
						}							
						if (costLabel != null) {
							costLabel.setText(StringUtil.stringWithAmount(item.cost));
						}
					}
				}
			}
			
			itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

			if(AppBase.PETSHOP_STORY())
			{
				// Passing resource id 0 clears the button background when PETSHOP_STORY is on.
				itemButton.setBackgroundResource(0);

			}
		}
	}
	
	@Override
	public void itemButtonPressed(View sender) {
		// Only an item with an unlock price in a layout with an unlock view reacts. The current
		// activity is cast to S8Activity, so it must be one, and it must also implement
		// ItemUnlockedProtocol to be handed to the dialog.
		if (item.unlockFp() > 0 && unlockSupported()) {
			S8Activity currentVC = (S8Activity)AppBase.instance().currentActivity();
			
			if (currentVC instanceof ItemUnlockedProtocol) {
				(new UnlockDialogView(getContext(), item, (ItemUnlockedProtocol)currentVC)).show();
			}
		}
	}
}
