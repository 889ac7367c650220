/*
 * Customizes the shared market screen with fixed content padding, a category refresh that slides
 * in a direction chosen from the old and new subcategory, a factory-limit overlay, and purchase
 * checks for a chosen item. refresh hides tutorial views, updates the cash and favor labels, then
 * redraws from the stored currentCategory and currentSubcategory. itemSelected checks the item
 * against the user's group size, cash and favor points in that order. It shows the first failing
 * dialog and leaves the market open. Otherwise it hands the item to the game activity, picks a
 * placement mode from fromActionMenu and closes the market.
 */
package com.belratix.app.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;

public class MarketActivity extends MarketActivityBase {

	public MarketActivity() {
		super();
	}

	@Override
	public float getContentPaddingLeft() {
		return 2;
	}

	@Override
	public float getContentPaddingTop() {
		return 1;
	}

	/**
	 * The direction is decided by comparing the new index with the still-stored old one. For
	 * example, going from subcategory 1 to 3 picks slide_up, 3 to 1 picks slide_down_in, and an
	 * equal index passes 0.
	 */
	@Override
	public void refreshForCategoryHelper(int category, int currentSceneIndex) {
		int scrollAnimationID = 0;
		
		// No animation by default; slide up or down depending on
		// whether the new subcategory is after or before the current one
		if (currentSceneIndex > currentSubcategory)
		{
			scrollAnimationID = R.anim.slide_up;
		}
		else if (currentSceneIndex < currentSubcategory)
		{
			scrollAnimationID =	R.anim.slide_down_in;
		}
		
		// These assignments must follow the comparison above; after them both values are equal, so
		// no animation could be chosen.
		currentCategory = category;
		currentSubcategory = currentSceneIndex;

		CategorySlot currentSlot = CategorySlot.loadById(category);

		setTitleImage(titleImageView, currentSlot);
		// Clearing before populateCurrentItemList keeps the previous category's items out of the
		// new list.
		currentItemList.clear();

		populateCurrentItemList(category, currentSceneIndex);

		setupCategories(category);		
		
		// The overlay is hidden first. Because of the short-circuit below, factoryLimitExceeded
		// only runs for category 7, and it is what shows the overlay again. For any other category
		// the adapter is always set.
		if(limitExceededOverlay != null)
			this.limitExceededOverlay.setVisibility(View.INVISIBLE);
		
		// don't fill the item list if the selected category
		// exceeds the factory limit
		if(category != 7 || !factoryLimitExceeded()){
		if (scrollView != null) {
			scrollView.setAdapter(this,	currentPage, scrollAnimationID);			
			}
		}
	}

	@Override
	public void setToCropCategory() {
		// Only the stored indexes change; nothing is redrawn until refresh or refreshForCategory
		// runs.
		currentCategory = 3;
		currentSubcategory = 0;
	}

	public void refresh()
	{
		// Calls made before viewIsReady is set do nothing at all and are not replayed later.
		if (this.viewIsReady)
		{
			if(tutorialSlot1Unlocked != null)
				tutorialSlot1Unlocked.setVisibility(View.INVISIBLE);

			if(tutorialSlot3Unlocked != null)
				tutorialSlot3Unlocked.setVisibility(View.INVISIBLE);
			
			if(tutorialSlotContractUnlocked != null)
				tutorialSlotContractUnlocked.setVisibility(View.INVISIBLE);

			if (tutorialOverlay != null)
				tutorialOverlay.setVisibility(View.INVISIBLE);

			if (tutorialTopLevelView != null)
				tutorialTopLevelView.setVisibility(View.INVISIBLE);

			UserInfo user = GameContext.instance().userInfo;

			if(cashLabel != null)
				cashLabel.setText(StringUtil.stringWithAmount(user.cash));
			if(favorCashLabel != null)
				favorCashLabel.setText(StringUtil.stringWithAmount(user.favorAmount));	

			// Only outside both the tutorial and single-item mode are the arrow and tutorial view
			// hidden and scrolling re-enabled. Inside them, these views keep their current state.
			if ( !TutorialParser.instance().isMarketInSingleItemMode() && !TutorialParser.instance().isUserInTutorial())
			{
				if(tutorialArrow != null)
					this.tutorialArrow.setVisibility(View.INVISIBLE);
				if(tutorialView != null)
					this.tutorialView.setVisibility(View.INVISIBLE);
				if(scrollView != null)
					scrollView.setEnabled(true);
			}

			refreshForCategory(currentCategory, currentSubcategory);
		}
	}

	/**
	 * Returns true whenever BoardManager reports the maximum number of factories, even when there
	 * is no overlay to show. The overlay is shown or hidden as a side effect.
	 */
	protected boolean factoryLimitExceeded()
	{
		boolean limitExceeded = false;

		if(!BoardManager.instance().hasMaxFactories())
		{
			if(limitExceededOverlay != null)
				limitExceededOverlay.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(limitExceededOverlay != null)
			{
				int nextIncreaseLevel = GameContext.instance().userInfo.nextFactoryIncreaseLevel();
				String fmt = null;
				
				// A next level of 999999 selects the no-more-slots text, and any other level
				// selects the unlocks-at-level text. Either way, nextIncreaseLevel is the single
				// format argument.
				if ( nextIncreaseLevel == 999999 )
				{
					fmt = getResources().getString(R.string.factory_limit_no_more_slots);
				}
				else
				{
					fmt = getResources().getString(R.string.factory_limit_unlocks_at_level);
				}
				
				limitExceededLabel.setText(String.format(fmt, nextIncreaseLevel));
				limitExceededOverlay.setVisibility(View.VISIBLE);
			}

			limitExceeded = true;
		}

		return limitExceeded;
	}

	/**
	 * Only the first failing check shows a dialog. For example, an item costing 500 with 300 cash
	 * shows the cash dialog even if favor points are also short, and the market stays open.
	 */
	public void itemSelected(int itemId, boolean fromCustomize)
	{
		Item item = Item.loadById(itemId);

		final UserInfo user = GameContext.instance().userInfo;

		if (item.minGroupSize > user.groupSize)
		{
			DialogManager.instance().showDialog(this,"dialogInsufficientNeighbors");
		}
		else
		if (item.cost > user.cash)
		{
			DialogManager.instance().showInsufficientCashDialog(this, itemId);
		}
		else
		if ( item.favorCost > user.favorAmount )
		{
			DialogManager.instance().showDialog(this, "dialogInsufficientFP");
		}
		else
		{
			CallCenter.getGameActivity().setCurrentItemId(itemId);			
			if (item.category == 10 )
			{
				String guideMessage = this.getResources().getString(R.string.contract_tap_idle_factory);
			}
			
			// Coming from the action menu switches to market mode and shows the placement hint
			// outside the tutorial. Otherwise plant mode is used.
			if (fromActionMenu)
			{
				CallCenter.getGameActivity().setMarketMode();
				if (!TutorialParser.instance().isUserInTutorial())
				{
				CallCenter.getGameActivity().showInfoMessage("Tap on empty land to place", 0, 3);
				}
			}
			else
			{
				CallCenter.getGameActivity().setPlantMode();
			}
			
			if (TutorialParser.instance().isUserInTutorial()) 
			{
				TutorialParser.instance().marketSelectedItem(itemId);
			}
			
			// The game activity is told the market closed before forceClose. fromActionMenu is
			// then reset to true, so the next selection uses market mode unless the caller clears
			// it.
			CallCenter.getGameActivity().marketViewDidClose();
			forceClose();
			fromActionMenu = true;
		}
	}


}
