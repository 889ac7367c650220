/*
 * Production picker for the factory cell in factoryCell, built on ProductionActivityBase with
 * fixed item size and spacing. refresh pins the category to 10, rebuilds the screen, restores the
 * page, and locks scrolling during the tutorial. setupCategories builds four subcategory buttons
 * from GameContext.contractCategories and the cell's item. populateCurrentItemList drops items
 * whose requirement does not match the cell's subcategory. Both methods highlight the button whose
 * tag equals currentSubcategory. Each item is drawn as a locked, mastery or default view.
 */
package com.belratix.app.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProductionActivityBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.FactoryMasteryItemView;
import com.belratix.dolphin.view.MarketLockedItemView;

import java.util.ArrayList;
import java.util.Iterator;

public class ProductionActivity extends ProductionActivityBase {

    @Override
	public float getItemWidth() {
		return 133;
	}

	@Override
	public float getContentPaddingTop() {
		return 2;
	}

    @Override
	public float getContentPaddingLeft() {
		return 3;
	}
    
    
	@Override
	public float getHorizontalSpacing() {
		return 4;
	}

	@Override
	public float getContentPaddingRight() {
		return 0;
	}

	/**
	 * The locked test comes first, so an item with minLevel 12 seen at user level 8 that is not
	 * unlocked gets the locked view even if it has mastery. The mastery view needs both the user
	 * level threshold from appConstants and item.hasItemMastery().
	 */
	@Override
	public Class<? extends View> getItemViewClass(Object obj) 
	{
		Item item = (Item)obj;
		UserInfo user = GameContext.instance().userInfo;
		if(item.minLevel > user.getLevel() && !item.isUnlocked()){
			return MarketLockedItemView.class;
		}
		
		if ( user.getLevel() >= GameContext.instance().appConstants.minimumLevelForItemMastery &&
				item.hasItemMastery() )
		{
			return FactoryMasteryItemView.class;
		}
		
		return getDefaultItemViewClass();
	}

	/**
	 * Empty on purpose in effect, so this screen sets no title image.
	 */
	@Override
	public void setTitleImage(S8ImageView titleImageView, CategorySlot category){
		;
	}

	/**
	 * Clears the board's selected cell before the base dismissal runs.
	 */
	public void dismissed()
	{
		GameController.instance().setSelectedCell(null);
		super.dismissed(null);
	}

	@Override
	public void refresh()
	{
		// The category is forced to 10 whatever the caller stored. The page index is read before
		// super.refresh, so it can be restored after the rebuild. A negative subcategory restarts
		// at subcategory 0 and page 0.
		currentCategory = 10;
		int currentPageIndex = pageControl.getCurrentPage();
		if(currentSubcategory < 0)
		{
			currentSubcategory = 0;
			currentPageIndex  = 0;
		}
		
		super.refresh();
		
		tutorialView = this.findViewById(R.id.tutorial_cookbook_overlay);
		if (tutorialView != null)
		{
			if (TutorialParser.instance().shouldShowMarketOverlayForCategoryId(currentCategory))
			{
				tutorialView.setVisibility(View.VISIBLE);
			}
			else
			{
				tutorialView.setVisibility(View.INVISIBLE);
			}
		}
		
		// The page is restored without animation. While the user is in the tutorial, swiping and
		// both arrows are disabled.
		this.scrollView.scrollToPage(currentPageIndex, false);
		scrollView.setEnabled( !TutorialParser.instance().isUserInTutorial() );
		this.leftScrollArrow.setEnabled( !TutorialParser.instance().isUserInTutorial() );
		this.rightScrollArrow.setEnabled( !TutorialParser.instance().isUserInTutorial() );
	}


	/**
	 * The parameter level becomes the first number in each button image name. Slots 1 to 4 take
	 * their subcategory from contractCategories[i-1], and a missing entry gives 0.
	 */
	@Override
	public void setupCategories(int level){
		ArrayList<Object> contractCategories = GameContext.instance().contractCategories;

		for (int i=1; i <= 4; i++)
		{
			int subcat = 0;
			if(i-1<contractCategories.size()){
				subcat = Integer.parseInt(contractCategories.get(i-1).toString());
			}
			String drawableName = "";
			Item factoryCellItem = factoryCell.getItem();
			if ( factoryCellItem.isFactory())
			{
				// For a factory cell the second number combines both values. For example, level
				// 10, cell subcategory 2 and subcat 3 give "category10-23_button.png". A
				// non-factory cell gives "category10-3_button.png".
				drawableName = String.format("category%d-%d_button.png", level, factoryCellItem.subcategory*10+subcat);
			}
			else
			{
				drawableName = String.format("category%d-%d_button.png", level, subcat);
			}

			
			S8ImageButton button = null;
			if (i == 1) {
				button = subcategory1Button;
			} else if (i == 2) {
				button = subcategory2Button;
			} else if (i == 3) {
				button = subcategory3Button;
			} else if (i == 4) {
				button = subcategory4Button;
			}

			if(subcat!=0){
				button.setTag(new Integer(subcat));
				button.setEnabled(true);
				ImageUtilExtensions.setImageButtonToFileName(button,drawableName);

				// mutate gives the button its own drawable state, so the alpha set below does not
				// reach other users of the same image.
				if (button.getDrawable() != null){
					button.getDrawable().mutate();
				}
				else
				{
					button.setEnabled(false);

					// When no image loads for the selected subcategory, the selection falls back
					// to 0 and the list is refilled.
					if ( subcat == currentSubcategory )
					{
						currentSubcategory = 0;
						populateCurrentItemList(currentCategory, currentSubcategory);
					}
				}
			}
			else{
				// A zero subcategory leaves the slot disabled and blank.
				button.setEnabled(false);
				button.setImageDrawable(null);
			}
		}
		
		// Index 0 is the All button and indexes 1 to 4 are the slots. Each button's tag is
		// compared with currentSubcategory.
		ImageButton[] buttons = new ImageButton[] {
				subcategoryAllButton,
				subcategory1Button,
				subcategory2Button,
				subcategory3Button,
				subcategory4Button
			};
		
		// The selected button gets a full-alpha background, either (255,186,176) under
		// BAKERY_STORY or white otherwise. The other buttons get a transparent background and
		// alpha 128.
		if ( AppBase.BAKERY_STORY() )
		{
			for( int i=0; i<5; i++ )
			{
				if(Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory)
				{
					int alpha = 255;
					int red = 255;
					int green = 186;
					int blue = 176;
					buttons[i].setBackgroundColor(Color.argb(alpha, red,green,blue));
					buttons[i].setAlpha(255);
				}
				else
				{
					buttons[i].setBackgroundColor(Color.TRANSPARENT);
					buttons[i].setAlpha(128);
					
				}
				
				// In the tutorial, only buttons with an Integer tag that categoryAllowed accepts
				// stay clickable. Buttons with any other tag are left unchanged.
				if( TutorialParser.instance().isUserInTutorial() )
				{
					if( buttons[i].getTag() != null && buttons[i].getTag() instanceof Integer )
					{
						if( TutorialParser.instance().categoryAllowed( (Integer) buttons[i].getTag() ) )
						{
							buttons[i].setClickable(true);
						}
						else
						{
							buttons[i].setClickable(false);
						}
					}
				}
			}
		}
		else
		{
			for( int i=0; i<5; i++ )
			{
				if(Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory)
				{
					int alpha = 255;
					int red = 255;
					int green = 255;
					int blue = 255;
					buttons[i].setBackgroundColor(Color.argb(alpha, red,green,blue));
					buttons[i].setAlpha(255);
				}
				else
				{
					buttons[i].setBackgroundColor(Color.TRANSPARENT);
					buttons[i].setAlpha(128);
					
				}
			}
		}
	}

	
	/**
	 * The base fills the list, then items are removed whose requirementItemId is non-zero and
	 * differs from the cell item's subcategory. For example, with subcategory 4, requirement 0 or
	 * 4 is kept and 6 is removed. Iterator.remove avoids a ConcurrentModificationException.
	 */
	public void populateCurrentItemList(int category, int currentScenePosition)
	{
		super.populateCurrentItemList(category, currentScenePosition);
		Item factoryCellItem = factoryCell.getItem();
		for(Iterator<Object> it = currentItemList.iterator(); it.hasNext();)
		{
			Item item = (Item)it.next();
			if ( item.requirementItemId != 0 && item.requirementItemId != factoryCellItem.subcategory )
				it.remove();
		}
		
		
		ImageButton[] buttons = new ImageButton[] {
				subcategoryAllButton,
				subcategory1Button,
				subcategory2Button,
				subcategory3Button,
				subcategory4Button
			};
		
		// This repeats the highlighting from setupCategories, so a refill after the fallback to
		// subcategory 0 also updates the buttons. It leaves out the tutorial clickability step.
		if ( AppBase.BAKERY_STORY() )
		{
			for( int i=0; i<5; i++ )
			{
				if(Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory)
				{
					int alpha = 255;
					int red = 255;
					int green = 186;
					int blue = 176;
					buttons[i].setBackgroundColor(Color.argb(alpha, red,green,blue));
					buttons[i].setAlpha(255);
				}
				else
				{
					buttons[i].setBackgroundColor(Color.TRANSPARENT);
					buttons[i].setAlpha(128);
					
				}
			}
		}
		else
		{
			for( int i=0; i<5; i++ )
			{
				if(Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory)
				{
					int alpha = 255;
					int red = 255;
					int green = 255;
					int blue = 255;
					buttons[i].setBackgroundColor(Color.argb(alpha, red,green,blue));
					buttons[i].setAlpha(255);
				}
				else
				{
					buttons[i].setBackgroundColor(Color.TRANSPARENT);
					buttons[i].setAlpha(128);
					
				}
			}
		}
	}
    public void goToCashStore(View view)
    { 
    		// The cash store opens only at level 3 or above, outside the tutorial, and when
    		// cashStoreCategory is non-zero. Otherwise the tap does nothing.
    		if (GameContext.instance().userInfo.getLevel() >= 3 && !TutorialParser.instance().isUserInTutorial() ) 
    		{
        		AppConstants appConstants = GameContext.instance().appConstants;
    			if (appConstants.cashStoreCategory != 0) 
    			{
    				CashStoreView csv = new CashStoreView(this);
    				csv.refresh();
    				csv.show();
    			}
    		}
    }
	
    @Override
    public void onBackPressed()
    {
    	// If ViewUtil handles the back press, the screen stays open. Otherwise
    	// this.dismissed(null) calls the one-argument overload, not the no-argument dismissed
    	// above, so the selected cell is not cleared on this path.
    	if (!ViewUtil.handleBackPressed())
    	{
        	this.dismissed(null);
    	}
    }	
}
