package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.model.AvatarMarketTab;
import com.belratix.dolphin.model.ProfileAvatar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One tab of the avatar market (clothing of one kind, GameContext.avatarMarketTabs): the items of its category
 * to try on or buy (AvatarItemView), first the button that takes the current one off. The avatar being dressed
 * keeps the tab's item under one avatar key (ProfileAvatar.AVATAR_JSON_*).
 */
public class AvatarMarketTabView extends HorizontalScrollView {
	/** The view holding the tabs, showing the player's coins and gems. */
	public interface ParentView {
		void updateCoinsAndFavorPoints();
	}

	public ParentView parentView;
	/** Shows the avatar as it is being dressed. */
	public Refreshable avatarDisplayView;
	public ProfileAvatar avatar;
	public AvatarMarketTab tab;
	public String avatarJsonKey;

	protected LinearLayout itemStrip;
	protected final List<AvatarItemView> itemViews = new ArrayList<AvatarItemView>();

	public AvatarMarketTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemStrip = new LinearLayout(context);
		itemStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemStrip);
	}

	public AvatarMarketTabView(Context context, AvatarMarketTab tab, String avatarJsonKey, ProfileAvatar avatar,
			ParentView parentView, Refreshable avatarDisplayView) {
		this(context, (AttributeSet) null);
		this.tab = tab;
		this.avatarJsonKey = avatarJsonKey;
		this.avatar = avatar;
		this.parentView = parentView;
		this.avatarDisplayView = avatarDisplayView;
		refresh();
	}

	/**
	 * Rebuilds everything. The old item views are dealloc'd before they are dropped.
	 */
	public void refresh() {
		for (AvatarItemView view : itemViews) {
			view.dealloc();
		}
		itemViews.clear();
		itemStrip.removeAllViews();
		// With no tab the strip stays empty.
		if (tab == null) {
			return;
		}
		List<Item> items = new ArrayList<Item>();
		if (GameContext.instance().items != null) {
			for (Item item : GameContext.instance().items.values()) {
				if (item.category == tab.category) {
					items.add(item);
				}
			}
		}
		Collections.sort(items, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				// Order is lowest minLevel first, with ties broken by id so the order is the same
				// on each refresh.
				return a.minLevel != b.minLevel ? a.minLevel - b.minLevel : a.id - b.id;
			}
		});
		List<String> mandatory = GameContext.instance().appConstants != null
				? GameContext.instance().appConstants.mandatoryAvatarItemLocations : null;
		// With no constants or no mandatory list, every location gets the take-off button.
		if (mandatory == null || !mandatory.contains(avatarJsonKey)) {
			// a location that may stay empty starts with the take-off button
			items.add(0, null);
		}
		for (Item item : items) {
			AvatarItemView view = new AvatarItemView(getContext());
			view.avatarMarketTabView = this;
			view.setup(item);
			view.adaptButtonEnabledState();
			itemViews.add(view);
			itemStrip.addView(view);
		}
	}

	public boolean isItemSelected(Item item) {
		// False when no avatar is being dressed.
		return avatar != null && avatar.isWearingItem(item);
	}

	/** Puts the item on the avatar in place of the one it wore there. */
	public void selectItem(Item item) {
		// Views update only when setItem reports that the avatar changed.
		if (avatar != null && avatar.setItem(avatarJsonKey, item)) {
			avatarChanged();
		}
	}

	public void deselectItem(Item item) {
		if (isItemSelected(item)) {
			removeCurrentItem();
		}
	}

	/** Takes the tab's item off the avatar (not where the avatar must wear something). */
	public void removeCurrentItem() {
		if (avatar != null && avatar.setItem(avatarJsonKey, null)) {
			avatarChanged();
		}
	}

	/**
	 * Every item view refreshes because the selection moved. After that come the avatar display
	 * and the parent's currency counters.
	 */
	protected void avatarChanged() {
		for (AvatarItemView view : itemViews) {
			view.refresh();
		}
		if (avatarDisplayView != null) {
			avatarDisplayView.refresh();
		}
		if (parentView != null) {
			parentView.updateCoinsAndFavorPoints();
		}
	}
}
