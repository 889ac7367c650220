/*
 * Lists the player's stored items in a market-style paged grid of 140 by 120 StorageItemView
 * cells, two rows per page. populateCurrentItemList reads GameContext's stored items, drops
 * collection and virtual items, and orders the rest by lastStoredTime. refresh reloads from the
 * server when the "storedItems" key has outlived appConstants.storedItemTimeout, and dirtyStorage
 * forces that reload on the next refresh by removing the key's timestamp. Selecting an item either
 * explains constructable parts or puts the game into storage mode with that item and closes this
 * screen.
 */
package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.StorageItemView;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class StorageActivityBase extends MarketActivity {
	@Override
	public float getItemWidth() {
		return 140;
	}

	@Override
	public float getItemHeight() {
		return 120;
	}

	@Override
	public Class<? extends View> getItemViewClass(Object itemData) {
		return this.getDefaultItemViewClass();
	}

	@Override
	protected Class<? extends View> getDefaultItemViewClass() {
		return StorageItemView.class;
	}

	@Override
	public int getLayout() {
		return R.layout.storage_activity;
	}

	@Override
	public void dismissed(View button) {
		AppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
	}

	@Override
	public void setTitleImage(S8ImageView titleImageView, CategorySlot category) {
		if (titleImageView != null) {
			titleImageView.setImageResource(R.drawable.header_storage);
		}
	}

	protected boolean shouldShowUserItem(Item item) {
		return !item.isCollection() && !item.isVirtual(); 
	}

	
	@Override
	public void populateCurrentItemList(int categoryId, int subcategoryId) {
		Collection<UserItem> items = GameContext.instance().storedItems().values();
		for (UserItem userItem : items) {
			// Each stored entry is resolved to its catalog Item, which must exist for
			// shouldShowUserItem to be called.
			Item item = Item.loadById(userItem.itemId);
		   if (shouldShowUserItem(item)) {
		      currentItemList.add(userItem);
		   }
		}
		
		// Ascending by lastStoredTime, so an item stored at 100 sorts before one stored at 250
		// (100 - 250 = -150). Entries that are not UserItem compare as equal.
		Collections.sort(currentItemList, new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {
				if (object1 instanceof UserItem && object2 instanceof UserItem)
					return ((UserItem)object1).lastStoredTime - ((UserItem)object2).lastStoredTime;
				else
					return 0;
			}
		});
	}

	@Override
	public void refreshForCategory(int categoryId, int subcategoryId) {
		refreshForCategoryHelper(categoryId, subcategoryId);
	}
	
	@Override
	public int rowsPerPage() {
		return 2;
	}
	
	public int spacePerIndex() {
		return 0;
	}
	
	public int leftMargin() {
		return 9;
	}
	
	@Override
	public void itemSelected(int itemId, boolean itemDropped) {
		AppBase.instance().playTapSound(); //play tap sound
		
		GameActivity game = CallCenter.getGameActivity();

		Item item = Item.loadById(itemId);

		if (item.isConstructablePart()) {
			MessageDialogView.getViewWithSuccessMessage(this, getResources().getString(R.string.constructable_part_info)).show();
		} else {
			// On a foreign board the game first returns to the player's own farm, so the stored
			// item is used there.
			if (GameContext.instance().isCurrentBoardForeign()){
				game.gotoMyFarm(null);
			}
			game.setCurrentItemId(itemId);
			game.setMode(GameMode.GameModeStorage);
			game.showStorageMode();
			this.dismissed(null);
		}
	}
	
	void hardRefresh() {
		// Dropping the cached items and switching on the processing indicator happen before the
		// request; refreshFromServerCallResult switches the indicator off.
		GameContext.instance().setStoredItems(null);
		ViewUtil.setProcessing(true);
		StormApi.instance().storedItems(new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap callResult) {
				refreshFromServerCallResult(callResult);
			}
		});
	}
	
	@Override
	public void refresh() {
		// When stale, hardRefresh only starts the load, and super.refresh still runs at once,
		// before the server answers; the callback then runs super.refresh again.
		if (!GameContext.instance().isKeyValid("storedItems", GameContext.instance().appConstants.storedItemTimeout)) {
			hardRefresh();
		}
		super.refresh();
	}

	void refreshFromServerCallResult(StormHashMap callResult) {
		super.refresh();  // bypasses the stored items timeout check in refresh()
		ViewUtil.setProcessing(false);
	}

	void dirtyStorage() {
		GameContext.instance().removeTimestampForKey("storedItems");
	}
}
