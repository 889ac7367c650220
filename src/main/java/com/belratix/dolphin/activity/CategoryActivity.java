/*
 * Builds a screen of category buttons from the game context's category slots, sorted numerically
 * by key and placed in columns of two across a horizontal scroll view. The tutorial parser decides
 * which buttons are enabled. When block expansion is configured, the expansion category button is
 * hidden or dimmed depending on the board's expansion state. During the tutorial, an overlay and a
 * flashing arrow highlight category 1 or 2, and scrolling is turned off. Tapping a category either
 * drives the on-board expansion directly or hands the category to the market screen through
 * CallCenter. Closing returns to the game screen.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class CategoryActivity extends S8Activity 
{
	protected TextView titleLabel;
	protected HorizontalScrollView scrollView;
	protected ImageView nextPageImageView;
	protected ImageView prevPageImageView;
	protected View tutorialResidenceOverlay;
	protected View tutorialBusinessOverlay;	
	protected View tutorialOverlayView;
	protected ImageView residenceArrow;
	protected ImageView businessArrow;
	public int currentCategory;
	
	@Override
	protected void onCreate() 
	{
		super.onCreate();
		setContentView(R.layout.category_activity);

		this.scrollView = (HorizontalScrollView) findViewById(R.id.items_scrollview);
		this.nextPageImageView = (ImageView) findViewById(R.id.page_next_button);
		this.prevPageImageView = (ImageView) findViewById(R.id.page_prev_button);
		// Both paging arrows start hidden, and refresh never changes them.
		this.nextPageImageView.setVisibility(View.INVISIBLE);
		this.prevPageImageView.setVisibility(View.INVISIBLE);
		this.tutorialResidenceOverlay = findViewById(R.id.tutorial_residence_overlay);
		this.tutorialBusinessOverlay = findViewById(R.id.tutorial_business_overlay);
		this.residenceArrow = (ImageView) findViewById(R.id.residence_arrow);
		this.businessArrow = (ImageView) findViewById(R.id.business_arrow);
		// Runs after every view lookup above, because refreshCategories uses scrollView, the
		// overlays and the arrows.
		refresh();
	}

	@Override
	public void onBackPressed()
	{
		// The screen closes through dismissed only when ViewUtil has not already consumed the back
		// press.
		if(!ViewUtil.handleBackPressed())
			dismissed(null);
	}
	
	@Override
	public void refresh()
	{
		refreshCategories();
	}
	
	void refreshCategories()
	{
		// Sizes below are in dp and are converted with the display density; at density 2.0 an item
		// is 298 x 248 px and the first margin is 20 px.
		float scale = this.getResources().getDisplayMetrics().density;
		
		HashMap<String, CategorySlot> categoriesDictionary = GameContext.instance().categorySlots;
		
		int itemW = (int) (149*scale);
		int itemH = (int) (124*scale);
		int margin = (int) (10*scale);

        ViewGroup scrollViewContent = (ViewGroup) findViewById(R.id.items_layout);
        // Clearing the container first keeps repeated refreshes from stacking duplicate buttons.
        scrollViewContent.removeAllViews();
        
        String [] categoryKeys = new String[categoriesDictionary.size()];
        categoriesDictionary.keySet().toArray(categoryKeys);
        
        // Keys are numeric strings, so they are compared as integers: "10" then sorts after "9"
        // instead of after "1". A non-numeric key makes parseInt throw here.
        Arrays.sort(categoryKeys, new Comparator<String>() {
			@Override
			public int compare(String obj1, String obj2) {
				int int1 = Integer.parseInt(obj1);
				int int2 = Integer.parseInt(obj2);
				return (int1==int2 ? 0 : (int1<int2 ? -1 : 1));
			}
        });
        
        // Counting starts at 1, so the first button is odd and goes in the top row.
        int index = 1;
        for(String key : categoryKeys)
        {
        	CategorySlot categorySlot = categoriesDictionary.get(key);
            S8ImageButton itemButton = new S8ImageButton(this);
            // The tag carries the category id, which categoryButtonPressed reads back.
            itemButton.setTag(new Integer(categorySlot.id));
            itemButton.setEnabled(TutorialParser.instance().categoryAllowed(categorySlot.id));
            itemButton.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(categorySlot.iconImagePath));
            itemButton.setBackgroundResource(0);
            itemButton.setScaleType( ImageView.ScaleType.FIT_XY );
            
            // Odd positions go in the top row, even positions in the bottom row
            Boolean leftSide = index % 2 == 1;
            
            // The top row sits 5 dp down and the bottom row 133 dp down; with a 124 dp height, the
            // top button ends at 129 dp, 4 dp above the bottom one.
            int top = (int) ((leftSide == true ? 5 : 133) * scale);
			// Both buttons of a column share this left margin, because margin only moves after the
			// bottom-row button.
			int left = margin;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemW, itemH);
            lp.setMargins(left,top,(int) (0*scale),0);
            itemButton.setLayoutParams(lp);
            itemButton.setPadding(7*1, 0*1, 0, 0);
            
            if(leftSide == false)
            {
                // Columns therefore start at 10, 155, 300 dp and so on, one column for each pair
                // of buttons.
                margin += (int) (145*scale);
            }
            
            // The expansion category id is read from Item by reflection; if that lookup fails, the
            // exception is swallowed and the button keeps its default visibility.
            if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION"))
            {
            	try
            	{
                	if (categorySlot.id == Item.class.getField("ITEM_CATEGORY_EXPANSION").getInt(null))
                	{
                		Expansion nextExpansion = GameContext.instance().board.nextExpansion();
                		     		
                		// The button is hidden when no expansion is in progress and none remains.
                		if (GameContext.instance().board.incompleteUserExpansion() == null && nextExpansion == null)
                		{
                			itemButton.setVisibility(View.INVISIBLE);
                		}
                		else
                		{	
                			// The image is dimmed to alpha 127 when a next expansion exists, none
                			// is in progress and the user is below its level; for example, level 4
                			// against minLevel 6 is dimmed.
                			if (nextExpansion != null && GameContext.instance().board.incompleteUserExpansion() == null)
                			{
                				if (GameContext.instance().userInfo.getLevel() < nextExpansion.minLevel)
                        			itemButton.setAlpha(127);
                			}
                			itemButton.setVisibility(View.VISIBLE);
                		}
                	}
            	}
            	catch(Exception e)
            	{}
            }
            
            // The clicked button is passed on as sender so its tag can supply the category id.
            itemButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					categoryButtonPressed(view);
				}
			});
              
            scrollViewContent.addView(itemButton);
                        
            index++;
        }
        
        // Both overlays are hidden first so that at most one is shown below.
        if (tutorialResidenceOverlay != null)
        	tutorialResidenceOverlay.setVisibility(View.INVISIBLE);
        if (tutorialBusinessOverlay != null)
        	tutorialBusinessOverlay.setVisibility(View.INVISIBLE);
        		
        if (TutorialParser.instance().isUserInTutorial())
        {
        	// Category 1 is checked before 2, so if both are allowed only the residence overlay
        	// and arrow appear.
        	if (TutorialParser.instance().categoryAllowed(1))
        	{
            	if (tutorialResidenceOverlay != null)
            		tutorialResidenceOverlay.setVisibility(View.VISIBLE);
            	if (residenceArrow != null)
            		TutorialParser.flashArrow(residenceArrow, 10);
        	}
        	else if (TutorialParser.instance().categoryAllowed(2))
        	{
            	if (tutorialBusinessOverlay != null)
            		tutorialBusinessOverlay.setVisibility(View.VISIBLE);
            	if (businessArrow != null)
            		TutorialParser.flashArrow(businessArrow, 10);
        	}
        
        	// Scrolling is locked during the tutorial so the highlighted button stays where the
        	// overlay points.
        	scrollView.setEnabled(false);
        }      
        else
        {
        	scrollView.setEnabled(true);        	
        }
	}
	
	/**
	 * Does nothing while the market is in single-item mode. Otherwise it tells the tutorial the
	 * market closed without a choice, returns to the game screen and, on the home board, puts the
	 * game back into no mode and the home display state.
	 */
	public void dismissed(View sender)
	{
		if (!TutorialParser.instance().isMarketInSingleItemMode())
		{
			if (TutorialParser.instance().isUserInTutorial())
				TutorialParser.instance().marketClosedNoSelection();
						
			AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
			if (GameContext.instance().isCurrentBoardHome())
			{
				GameActivity gameActivity = CallCenter.getGameActivity();
				
				// The mode is only reset when it differs, so an unchanged mode is never set again.
				if(gameActivity.mode != GameMode.GameModeNone)
					gameActivity.setMode(GameMode.GameModeNone);
				
				gameActivity.setDisplayState(GameActivityBase.GameDisplayState.Home);
			}
		}
	}
	
	void offerButtonPressed()
	{
		
	}
	
	/**
	 * Tells the tutorial the market opened. In animal-story mode, the expansion category skips the
	 * market: the game screen returns and the pending expansion is either completed or started.
	 * Every other category stores its market parameters in CallCenter and flips to MarketActivity.
	 */
	void categoryButtonPressed(View sender)
	{
		if (TutorialParser.instance().isUserInTutorial())
			TutorialParser.instance().marketOpenedFromPlow();
		
		if (AppBase.ANIMAL_STORY())
		{
			int category = ((Integer)sender.getTag()).intValue();
			
			try
			{
				if (category == Item.class.getField("ITEM_CATEGORY_EXPANSION").getInt(null))
				{
					AppBase.jumpToPage("GameActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
					
					OnBoardExpansion expansion = OnBoardExpansion.instance();
					if (expansion.shouldShowConstruction())
						expansion.complete();
					else
						expansion.expand();
					// Returning here keeps the market from opening for the expansion category.
					return;		
				}
				
			}
			catch(Exception e)
			{
				// If the expansion id cannot be read by reflection, the tap is dropped and no
				// market opens.
				return;
			}
			
		}

		
		AppBase.instance().playTapSound();
		
		Integer category = (Integer)sender.getTag();
		
		// Subcategory and page are reset to 0 so the market opens at the start of the chosen
		// category; the back page and animations bring the user back to this screen with a flip.
		CallCenter.set("MarketActivity", "currentCategory", category);
		CallCenter.set("MarketActivity", "currentSubcategory", 0);
		CallCenter.set("MarketActivity", "currentPage", 0);
		CallCenter.set("MarketActivity", "onBackEnterAnimation", R.anim.flip_show);
		CallCenter.set("MarketActivity", "onBackExitAnimation", R.anim.flip_hide);		
		CallCenter.set("MarketActivity", "onBackPageName", "CategoryActivity");
			
		Intent intent = CallCenter.getActivityIntent(this, "MarketActivity");
		transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}
}
