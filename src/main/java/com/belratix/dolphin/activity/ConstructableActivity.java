/*
 * Shows the parts needed to build or upgrade the item on a cell, with a stored-versus-required
 * count for each part, per-part buy and ask-friends buttons, and a build button that is enabled
 * only when every listed part is in storage. constructingItem picks the target item, and refresh
 * fills up to six part rows from it while totalling the favor cost of the shortfall onto the
 * buy-all button. Each purchase path records a change event, stores the parts, deducts favor,
 * reports to the quest manager and then refreshes the rows. The cell must be set before onCreate
 * runs refresh; otherwise nothing is filled in.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.ConstructableItemView;

import java.util.ArrayList;

public class ConstructableActivity extends S8Activity 
{
	/**
	 * With no cell, constructingItem returns null and refresh leaves every row untouched.
	 */
	public Cell cell;
	public ImageButton closeButton;
	public TextView descriptionLabel;
	public View buildButton;
	public Button buyAllButton;
	/**
	 * Only six rows exist, so refresh displays and totals at most the first six parts of the item.
	 */
	public ConstructableItemView[] partViews;
	
	/**
	 * All three close settings are passed on to PartRequestActivity; forceClose uses only
	 * onCloseExitAnimation.
	 */
	public String onClosePageName;
	public int onCloseEnterAnimation;
	public int onCloseExitAnimation;
	
	@Override
    protected void onCreate() 
	{
    	super.onCreate();
        setContentView(R.layout.constructable_activity);
       
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				forceClose(view);
			}
		});
        
    	descriptionLabel = (TextView) findViewById(R.id.description_label);
    	
    	partViews = new ConstructableItemView[6];
		partViews[0] = (ConstructableItemView) findViewById(R.id.part_view_1);
		partViews[1] = (ConstructableItemView) findViewById(R.id.part_view_2);
		partViews[2] = (ConstructableItemView) findViewById(R.id.part_view_3);
		partViews[3] = (ConstructableItemView) findViewById(R.id.part_view_4);
		partViews[4] = (ConstructableItemView) findViewById(R.id.part_view_5);
		partViews[5] = (ConstructableItemView) findViewById(R.id.part_view_6);
    	
		buyAllButton = (Button) findViewById(R.id.buy_all_button);
		buyAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				confirmBuyAllParts(v);
			}
		});
    	
		buildButton = findViewById(R.id.build_button);
		
		// The button background's alpha changes in refresh; mutating a Button background gives it
		// its own drawable state, so the alpha change does not reach other views sharing that
		// drawable.
		if( buildButton instanceof S8ImageButton )
		{
			((S8ImageButton)buildButton).setUsePrivateDrawable(true);
		}
		else if( buildButton instanceof Button )
		{
			((Button)buildButton).getBackground().mutate();
		}
		
		buildButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				build(v);
			}
		});
		
		refresh();
	}

    /**
     * For a cell under construction the target is its own item; otherwise it is the item that the
     * cell's item upgrades to. Returns null when there is no cell or no item.
     */
    protected Item constructingItem()
    {
    	Item item = null;
    	
    	if (cell != null)
    	{
    		if (cell.isUnderConstruction())
    		{
    			item = cell.getItem();
    		}
    		else if (cell.getItem() != null)
    		{
    			item = cell.getItem().upgradedItem();
    		}
    	}
    	
    	return item;
    }
    
	@Override
	public void refresh() 
	{
		Item item = constructingItem();
		
		if(item != null)
		{
			if (descriptionLabel != null)
				descriptionLabel.setText(getResources().getString(R.string.constructable_description, item.name));

			// Part ids are the string keys of the parts map, listed in that map's iteration order.
			ArrayList<String> parts = new ArrayList<String>(item.parts().keySet());
	    	
	    	int gcFavorAmount = 0;
	    	boolean missingParts = false;
	    	
	    	for(int i = 0; i < 6; i++)
	    	{
	    		if (i < parts.size())
	    		{
	    			String	partId = parts.get(i);
	    			Item part = Item.loadById(Integer.valueOf(partId));
	    			
	    	    	partViews[i].partLabel.setText(part.name);
	    			partViews[i].partImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(part.imagePath));
	    			
	    			int quantityRequired = item.parts().getDictionary(partId).getInt("quantity");
	    			int quantityInStorage = BoardManager.instance().numberOfItemsInStorage(Integer.valueOf(partId));
	    			
	    			// The shown count is capped at the requirement, so 5 stored against 3 required
	    			// reads "3 / 3" and the row shows as complete.
	    			if(quantityInStorage >= quantityRequired)
	    			{
	    				quantityInStorage = quantityRequired;
	    				partViews[i].buyOneButton.setVisibility(View.GONE);
	    				partViews[i].askFriendsButton.setVisibility(View.GONE);
	    				partViews[i].completedImageView.setVisibility(View.VISIBLE);
	    			}
	    			else
	    			{
	    				// The shortfall is priced at the part's favor cost; for example, needing 4
	    				// with 1 stored at cost 2 adds 6.
	    				gcFavorAmount += (quantityRequired - quantityInStorage) * part.favorCost;
	    				
	    				missingParts = true;
	    				partViews[i].askFriendsButton.setVisibility(View.VISIBLE);
	    				// The part travels in the button tag so requestPart and buyParts know
	    				// which item was tapped.
	    				partViews[i].askFriendsButton.setTag(part);
	    				partViews[i].askFriendsButton.setOnClickListener(new View.OnClickListener() {
	    					public void onClick(View v) {
	    						requestPart(v);
	    					}
	    				});
	    				
	    				partViews[i].buyOneButton.setVisibility(View.VISIBLE);
	    				// The buy-one button shows the price of a single unit, matching buyParts,
	    				// which buys one at a time.
	    				partViews[i].buyOneButton.setText(String.valueOf(part.favorCost));
	    				
	    				partViews[i].buyOneButton.setTag(part);
	    				partViews[i].buyOneButton.setOnClickListener(new View.OnClickListener() {
	    					public void onClick(View v) {
	    						buyParts(v);
	    					}
	    				});	    				
	    				
	    				partViews[i].completedImageView.setVisibility(View.GONE);
	    			}
	    			
	    			partViews[i].quantityLabel.setText(new StringBuilder().append(quantityInStorage).append(" / ").append(quantityRequired).toString());
	    			partViews[i].setVisibility(View.VISIBLE);
	    		}
	    		else
	    		{
	    			partViews[i].setVisibility(View.GONE);
	    		}
	    	}
	    	
	    	// While any part is short, build is disabled and its background is drawn at 128 of 255
	    	// alpha, and buy-all shows the total from the loop above.
	    	if (missingParts)
	    	{
	    		buildButton.getBackground().setAlpha(128);
	    		buildButton.setEnabled(false);
	    		buyAllButton.setText(String.valueOf(gcFavorAmount));
	    		buyAllButton.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		buildButton.getBackground().setAlpha(255);
	    		buildButton.setEnabled(true);	
	    		buyAllButton.setVisibility(View.GONE);
	    	}	    	
		}
	}

	/**
	 * Reads the total back from the buy-all button text and shows the insufficient-favor dialog if
	 * the user cannot afford it. Passing null selects the View overload, since an int cannot be
	 * null, and that overload buys by the constructing item's id.
	 */
	public void confirmBuyAllParts(View sender)
	{
		int itemFavor = Integer.valueOf((String) buyAllButton.getText());
    	if(itemFavor > GameContext.instance().userInfo.favorAmount)
    	{
    		DialogManager.instance().showDialog(this, "dialogInsufficientFP");
    	}
    	else
    	{
    		buyAllParts(null);
    	}
	}
	
	/**
	 * Static, so it can run without this screen. It prices the BoardManager's missing parts for
	 * the item; if favor covers the total, it records one change event for the whole purchase and
	 * then, for each part, stores the items, deducts favor and reports to quests. Otherwise it
	 * shows the insufficient-favor dialog on the current activity.
	 */
	public static void buyAllParts(int itemId)
	{
    	StormHashMap missingParts = BoardManager.instance().missingParts(itemId);

    	// For example, 3 of a part costing 2 plus 1 of a part costing 5 totals 11 favor.
    	int missingFavor = 0;
    	
    	for(String partId : missingParts.keySet())
    	{
    		Item item = Item.loadById(Integer.valueOf(partId));
    		int quantity = missingParts.getDictionary(partId).getInt("quantity");
    		missingFavor += item.favorCost * quantity;
    	}
    	
    	S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();

    	if (GameContext.instance().userInfo.favorAmount >= missingFavor)
    	{
    		ChangeEvent.BuyAllConstructableParts changeEvent = new ChangeEvent.BuyAllConstructableParts();
    		changeEvent.time = GameContext.instance().now();
    		changeEvent.itemId = itemId;
    		// A single event covers the whole purchase; the per-part loop below only updates local
    		// state.
    		GameContext.instance().addChangeEvent(changeEvent);

	    	for(String partId : missingParts.keySet())
	    	{
	    		Item item = Item.loadById(Integer.valueOf(partId));
	    		int quantity = missingParts.getDictionary(partId).getInt("quantity");
	    		
	    		BoardManager.instance().storeItem(item.id, quantity);
	    		int favorCost = item.favorCost * quantity;
	    		GameContext.instance().userInfo.favorAmount -= favorCost;
				// Quests get the gained items and a cash amount of item.cost times quantity, while
				// the favor deducted above uses favorCost.
				QuestManager.instance().gainItem(item, quantity);
	    		QuestManager.instance().spendCash(item.cost * quantity, item);	    		    		
	    	}
 
	    	// Rows are redrawn only when this screen is the current activity.
	    	if (currentActivity instanceof ConstructableActivity)
	    	{
	    		ConstructableActivity constructableActivity = (ConstructableActivity) currentActivity;
	    		constructableActivity.refresh();
	    	}
    	}
    	else
    	{
    		DialogManager.instance().showDialog(currentActivity, "dialogInsufficientFP");
    	}
	}
    	
	/**
	 * Buys the missing parts of whatever constructingItem currently returns.
	 */
	public void buyAllParts(View sender)
	{
		buyAllParts(constructingItem().id);
	}
	
	/**
	 * Buys one unit of the part in the tapped button's tag when favor is at least its cost; the
	 * event records quantity 1 and the id of the item being built. The closing refresh updates
	 * counts, buttons and the buy-all total.
	 */
	public void buyParts(View sender)
	{
		Item item = (Item) sender.getTag();
		
		if (item != null)
    	{
			int favorAmount = GameContext.instance().userInfo.favorAmount;
			int favorCost = item.favorCost;
    		
    		if(favorAmount  < favorCost)
	    	{
	    		DialogManager.instance().showDialog(this, "dialogInsufficientFP");
	    	}
	    	else
	    	{
	    		ChangeEvent.BuyPart changeEvent = new ChangeEvent.BuyPart();
	    		changeEvent.time = GameContext.instance().now();
	    		changeEvent.itemId = item.id;
	    		changeEvent.quantity = 1;
	    		changeEvent.constructableId = constructingItem().id;
	    		GameContext.instance().addChangeEvent(changeEvent);
	    		
				QuestManager.instance().gainItem(item, 1);
		    	QuestManager.instance().spendCash(item.cost, item);
				
	    		BoardManager.instance().storeItem(item);
	    		GameContext.instance().userInfo.favorAmount -= favorCost;
	    		refresh();
	    	}
    	}
	}
		
	public void requestPart(View sender)
	{
    	ArrayList<StormHashMap> groupMembers = GameContext.instance().groupMembers;
  
    	// With no group members, there is no one to ask, so the user is sent to the invite section
    	// of the social screen instead.
    	if ((groupMembers == null || groupMembers.isEmpty()))
    	{
    		CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
    		
    		AppBase.jumpToPage("SocialActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);
    	}
    	else
    	{
	    	Item item = (Item)sender.getTag();
	    	int itemId = item.id;
	    	
	    	// An item id of 0 opens nothing.
	    	if (itemId != 0)
	    	{	    	
		    	CallCenter.set("PartRequestActivity", "itemId", itemId);
		    	
		    	// Back from the part request returns here, while closing it uses the same close
		    	// page and animations this screen was given.
		    	CallCenter.set("PartRequestActivity", "onBackPageName", "ConstructableActivity");
				
		        CallCenter.set("PartRequestActivity", "onClosePageName", onClosePageName);
		    	CallCenter.set("PartRequestActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
		    	CallCenter.set("PartRequestActivity", "onCloseExitAnimation", onCloseExitAnimation);
		    	
		    	AppBase.jumpToPage("PartRequestActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideOutSound);
	    	}
    	}
	}
	
	public void forceClose(View sender)
	{
    	// Always returns to the game screen with no enter animation, whatever onClosePageName
    	// holds.
    	AppBase.jumpToPage("GameActivity", 0, this.onCloseExitAnimation, AppBase.menuSlideInSound);
	}
	
	/**
	 * Nothing happens unless BoardManager builds the constructable. On success, the selection,
	 * cursor and confirm attachments are cleared so nothing still points at the old cell, the
	 * screen closes, and the cell's view is dropped and redrawn with the built item.
	 */
	public void build(View sender)
    {
    	if(BoardManager.instance().buildConstructable(cell))
    	{
    		GameController.instance().setSelectedCell(null);
    		Cursor.instance().setAttachedCell(null);
			ConfirmModel.instance().setAttachedCell(null);
			AppBase.instance().playSound("level_up");
			
	    	forceClose(sender);
	    	
	    	cell.clearAssociatedView();
	    	cell.refreshView();    	    				
    	}
    }

}
