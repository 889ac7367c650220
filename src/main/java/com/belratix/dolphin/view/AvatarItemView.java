/*
 * A market cell for one avatar item, or for the remove-item slot when the item is null. Its image
 * buttons try the item on or take it off through avatarMarketTabView, or open an unlock dialog
 * when the item is locked but unlockable. The purchase button buys one unit: it deducts coins and
 * favor points, records a change event and updates quests. refresh chooses the status icon and
 * cost display from the item's unlocked, owned and worn state. avatarMarketTabView must be set
 * before setup is called with an item, because refresh then asks it whether the item is worn.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class AvatarItemView extends RelativeLayout implements Setupable, Refreshable, ItemUnlockedProtocol {

	public static final float ITEM_WIDTH = 100;
	public static final float ITEM_HEIGHT = 100;

	public Item item;
	public AvatarMarketTabView avatarMarketTabView;
	private S8ImageButton itemButton;
	private S8ImageButton selectedItemButton;
	private TextView costLabel;
	private ImageView costImage;
	private View costView;
	private ImageView itemStatusImageView;

	public int getLayout() {
		return ResourceHelper.getLayout("avatar_item_view");
	}

	public AvatarItemView(Context context) {
		super(context);

		// The layout is inflated into this view itself, so the findViewById calls below find its
		// children.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the layout that represents this item view
		inflater.inflate(getLayout(), this, true);

		itemButton = (S8ImageButton) this.findViewById(R.id.item_button);
		selectedItemButton = (S8ImageButton) this.findViewById(ResourceHelper.getId("selected_item_button"));
		costLabel = (TextView) this.findViewById(ResourceHelper.getId("cost_label"));
		costImage =  (ImageView) this.findViewById(ResourceHelper.getId("cost_image"));

		ImageButton purchaseButton = ((ImageButton)findViewById(ResourceHelper.getId("purchase_button")));
		purchaseButton. setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View sender) {
				buyItem(sender);
			}
		});
		costView = this.findViewById(R.id.cost_view);

		itemStatusImageView = (ImageView) findViewById(ResourceHelper.getId("item_status_image_view"));

		OnClickListener tryItemButtonListener = new OnClickListener() {

			@Override
			public void onClick(View sender) {
				tryOnItem(sender);

			}
		};
		
		// The normal and the selected button share one listener, so either one toggles the item.
		itemButton.setOnClickListener(tryItemButtonListener);
		selectedItemButton.setOnClickListener(tryItemButtonListener);
	}

	@Override
	public void setup(Object item) {

		this.item = (Item) item;
		if (item != null) {
			itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));
			selectedItemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));

		}
		// No item: show the remove item button
		else {
			itemButton.setImageResource(R.drawable.avatar_button_remove_item);
		}


		this.refresh();
	}

	private boolean isUnlocked() {
		GameContext gcontext = GameContext.instance();
		// The null remove slot always counts as unlocked; an item is unlocked once the user's
		// level reaches minLevel or item.isUnlocked() holds.
		return item == null || item.minLevel <= gcontext.userInfo.getLevel() || item.isUnlocked();
	}

	private boolean isUnlockable() {
		// Unlockable means unlockFp() is above 0.
		return item != null && item.unlockFp() > 0;
	}

	@Override
	public boolean isEnabled() {
		// The item id is passed to the tutorial as the category, and 0 is used for the null slot.
		int category_id = item != null ? item.id : 0;
		return TutorialParser.instance().categoryAllowed(category_id)
				&& (isUnlocked() || isUnlockable());
	}

	@Override
	public void refresh() {

		// Free items and the null slot count as owned.
		boolean isFree = item == null || (item.cost == 0 && item.favorCost == 0);

		boolean isOwned = isFree || item.getNumInStorage() > 0;

		boolean isWearingItem =  item != null ? this.avatarMarketTabView.isItemSelected(item) :false;

		this.itemStatusImageView.setVisibility(VISIBLE);


		//Set item status (check, padlock or top cost) or leave blank
		if (!this.isUnlocked()) {
			this.itemStatusImageView.setImageResource(R.drawable.thumbnail_lock);
		}
		else if (!isOwned && item != null && item.cost > 0) {
			this.itemStatusImageView.setImageResource(R.drawable.factory_item_coins);
			costLabel.setText(StringUtil.stringWithAmount(item.cost));
			costImage.setImageResource(R.drawable.coins_xsmall);

		}
		else if (!isOwned && item != null && item.favorCost > 0) {

			this.itemStatusImageView.setImageResource(R.drawable.factory_item_gems);
			costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
			costImage.setImageResource(R.drawable.gem_xsmall);

		}
		else {
			if (isWearingItem) {
				this.itemStatusImageView.setImageResource(R.drawable.thumbnail_checkmark);
			}
			else {
				this.itemStatusImageView.setVisibility(INVISIBLE);
			}
		}


		//Set cost view
		costView.setVisibility(isWearingItem && !isOwned ? VISIBLE : INVISIBLE);


	}

	public void buyItem(View sender) {
		// Nothing changes when the purchase check fails.
		if(MarketActivity.checkIfUserCanBuyItem(item, 1, true, this.getContext()) == false) {
			return;
		}
		
		GameContext gc = GameContext.instance();
		
		// Flush pending quantity storage changes if the cached cash may not cover the cost
		if (item.cost > gc.userInfo.cash - BoardManager.instance().cachedCashDelta()) {
			BoardManager.instance().flushCachedQuantityChanges();
		}
		
		// Add the buy item event
		ChangeEvent.BuyItem buyEvent = new ChangeEvent.BuyItem();
		buyEvent.time = gc.now();
		buyEvent.itemId = this.item.id;
		buyEvent.quantity = 1;
		gc.addChangeEvent(buyEvent);

		// Subtract the cost from the users cash and favor points
		UserInfo userInfo = gc.userInfo;
		// Both currencies are deducted unconditionally, so an item with only a coin cost subtracts
		// 0 favor points.
		userInfo.favorAmount -= this.item.favorCost;
		userInfo.totalSpentFavorPoints += this.item.favorCost;
		userInfo.cash -= this.item.cost;
		userInfo.totalSpentCash += this.item.cost;
		BoardManager.instance().storeItem(this.item.id);
		QuestManager.instance().gainItem(this.item, 1);
		QuestManager.instance().spendCash(this.item.cost, this.item);
		SoundEffect.play("cash");

		// Update this view
		this.refresh();

		// After the cell's own refresh, the avatar preview and the parent's currency display are
		// updated.
		this.avatarMarketTabView.avatarDisplayView.refresh();
		// Update the coins and fp
		this.avatarMarketTabView.parentView.updateCoinsAndFavorPoints();
	}

	public void dealloc() {
		avatarMarketTabView = null;
	}

	public void tryOnItem(View sender) {

		// Play tap sound
		this.playTapSound();


		// The null item is the remove slot, so tapping it removes the current item. A locked item
		// that cannot be unlocked only plays the tap sound.
		if(this.item != null) {
			if (this.isUnlocked()) {
				if (this.avatarMarketTabView.isItemSelected(item)) {
					this.avatarMarketTabView.deselectItem(item);
				}
				else {
					this.avatarMarketTabView.selectItem(item);
				}
			}
			else if (this.isUnlockable()) {
				final Context context = AppBase.instance().currentActivity();
				// The cell itself is handed to the dialog as its ItemUnlockedProtocol.
				UnlockDialogView view = UnlockDialogView.viewWithItem(context, item, this);
				view.show();
			}
		}
		else {
			this.avatarMarketTabView.removeCurrentItem();
		}
	}

	private void playTapSound() {
		AppBase.instance().playTapSound();
	}

	public void adaptButtonEnabledState() {
		boolean enabled = this.isEnabled();
		itemButton.setEnabled(enabled);
		// Alpha 127 instead of 255 dims a disabled button.
		itemButton.setAlpha(enabled ? 255 : 127);
	}

	@Override
	public void itemWasUnlocked(Item item) {

		this.refresh();
		this.adaptButtonEnabledState();
		this.avatarMarketTabView.parentView.updateCoinsAndFavorPoints();

	}

}
