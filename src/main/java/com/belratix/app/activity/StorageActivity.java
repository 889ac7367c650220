/*
 * Storage screen that lists stored contracts and constructable parts, newest-stored order coming
 * from UserItem.sortByLastStoredTime. Choosing an entry serves a contract, rejects a part with a
 * message, or enters storage placement mode for any other item. hideBackButton is read only in
 * onCreate. goBack jumps to onBackPageName, and dismissed slides the screen away.
 */
package com.belratix.app.activity;

import android.content.res.Resources;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.StorageActivityBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.UserItem;

public class StorageActivity extends StorageActivityBase {
	
	/**
	 * Must be set before onCreate to take effect. dismissed resets it to false.
	 */
	public boolean hideBackButton = false;
	
	public StorageActivity()
	{
		super();
		// goBack falls back to the same page if this is later set to null.
		onBackPageName = "MainMenuActivity";		
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		if (hideBackButton)
		{
			backButton.setVisibility(View.INVISIBLE);
		}
	}
	

	@Override
	public float getItemWidth() {
		return 134;
	}

	@Override
	public float getItemHeight() {
		return 105;
	}
	
	@Override
	public int spacePerIndex()
	{
		return 2;
	}

	@Override
	public int leftMargin()
	{
		return 2;
	}

	@Override
	public float getHorizontalSpacing() {
		return 3;
	}
	
	@Override
	public float getVerticalSpacing() {
		return 0;
	}

	
	@Override
	public float getContentPaddingLeft() {
		return 2;
	}
	
	@Override
	public float getContentPaddingRight() {
		return 0;
	}

	@Override
	public float getContentPaddingTop() {
		return 0;
	}
	
	@Override
	public float getContentPaddingBottom() {
		return 0;
	}


	/**
	 * The category arguments are ignored. UserItem objects, not Item objects, are appended, and
	 * stored ids with no Item are skipped. When storedItems is null the method returns early and
	 * the list is left unchanged and unsorted.
	 */
	@Override
	public void populateCurrentItemList(int category, int currentScenePosition)
	{
		if (GameContext.instance().storedItems != null)
		{
			for (final UserItem userItem : GameContext.instance().storedItems.values())
			{			
				Item item = Item.loadById(userItem.itemId);
				if (item != null)
				{
					if (item.isContract() || item.isConstructablePart())
					{
						currentItemList.add(userItem);
					}
				}
			}
		}
		else
		{
			return;
		}
		
		// Sorting after collecting means the map's iteration order is never relied on.
		UserItem.sortByLastStoredTime(currentItemList);
	}

	public void itemSelected(int itemId, boolean fromCustomize)
	{
		// On a foreign board the game first returns to the user's own farm, then handles the
		// selection normally.
		if (GameContext.instance().isCurrentBoardForeign())
		{
			CallCenter.getGameActivity().gotoMyFarm(null);
		}
		Item item = Item.loadById(itemId);
		if (item.isContract())
		{
			// On success the screen closes. When serving fails, the no-counter error is shown and
			// storage stays open.
			if (BoardManager.instance().serveItemFromInventory(itemId))
			{
				finish(R.anim.slide_in_to_right, AppBase.menuSlideInSound);
			}
			else
			{
				Resources r = getResources();
				MessageDialogView dlg = MessageDialogView.getView(this, "header_failure.png", r.getString(R.string.error_no_counter), null, null, null);
				dlg.show();
			}
		}
		else if (item.isConstructablePart())
		{
			// Constructable parts cannot be served. The message includes the item's name, and the
			// screen stays open.
			Resources r = getResources();
			String message = r.getString(R.string.error_constructable_parts_cannot_be_served, item.name);
			MessageDialogView dlg = MessageDialogView.getViewWithFailureMessage(this, message);
			ViewUtil.showOverlay(dlg);
		}
		else
		{
			// Any other item is handed to the game activity in storage mode for placement, and the
			// screen slides down and closes.
			GameActivity gameActivity = CallCenter.getGameActivity();
			gameActivity.setCurrentItemId(itemId);
			gameActivity.setMode(GameMode.GameModeStorage);
			gameActivity.showStorageMode();
			finish(R.anim.slide_down, AppBase.menuSlideInSound);
		}
	}

	public void goBack(View view) 
	{
		if ( onBackPageName == null )
		{
			onBackPageName = "MainMenuActivity";
		}
		AppBase.jumpToPage( onBackPageName, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound );
	}


	public void dismissed(View view) 
	{
    	hideBackButton = false;
		finish(R.anim.slide_left, AppBase.menuSlideInSound);
	}
}
