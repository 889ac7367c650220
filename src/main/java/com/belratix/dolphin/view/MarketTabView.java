/*
 * Builds a row of nine tab buttons in code, next to the layout's Done button, above a horizontal
 * strip of item tiles for the selected tab. refresh reads GameContext.marketTabs and the tutorial
 * rules to label, enable or hide the tab buttons, then rebuilds the strip. updateItemViews and
 * updateFactoryOverlay only restyle what populateItems built. currentItems and itemStrip's
 * children stay index-aligned, which goToPageForItemId and updateItemViews depend on. The item
 * area starts hidden, and minimize and showAll toggle it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.model.MarketTab;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The market tab bar of the design mode: a tab per GameContext.marketTabs entry (an item category) over the
 * items of the selected tab, and the Done button. Choosing an item lets the player place it on the floor.
 */
public class MarketTabView extends LinearLayout implements ItemUnlockedProtocol {
	/**
	 * Only MAX_TABS buttons are created, so tabs past the ninth entry of marketTabs get no button.
	 */
	public static final int MAX_TABS = 9;
	/**
	 * Equals MAX_TABS, so the Done button takes the slot right after the tab buttons in the
	 * buttons array.
	 */
	public static final int DONE_BUTTON = 9;
	/**
	 * Tile size in density-independent pixels; makeItemView multiplies it by the screen density.
	 */
	private static final int ITEM_BUTTON_DIP = 56;

	/** The tab buttons (0..8, hidden when there are fewer tabs) and the Done button (9). */
	public View[] buttons = new View[MAX_TABS + 1];

	protected View itemArea;
	protected HorizontalScrollView itemScroll;
	protected ViewGroup itemStrip;
	protected TextView factoryLimitLabel;
	/**
	 * An index into tabs(), not a category; refresh resets it to 0 when the list shrinks below it.
	 */
	protected int selectedTab = 0;
	protected boolean minimized = true;
	/**
	 * In the same order as itemStrip's children: the item at index i is drawn by child i.
	 */
	protected final List<Item> currentItems = new ArrayList<Item>();

	public MarketTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.market_tab_view, this, true);
		itemArea = findViewById(R.id.market_item_area);
		itemScroll = (HorizontalScrollView) findViewById(R.id.market_item_scroll);
		itemStrip = (ViewGroup) findViewById(R.id.market_item_strip);
		factoryLimitLabel = (TextView) findViewById(R.id.factory_limit_label);

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.market_tab_buttons);
		for (int i = 0; i < MAX_TABS; i++) {
			final int tab = i;
			Button button = new Button(context);
			button.setVisibility(GONE);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AppBase.instance().playTapSound();
					selectTab(tab);
				}
			});
			// Width 0 with weight 1 shares the bar equally among the visible buttons; GONE buttons
			// take no share.
			tabBar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			buttons[i] = button;
		}
		buttons[DONE_BUTTON] = findViewById(R.id.market_done_button);
		buttons[DONE_BUTTON].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AppBase.instance().playTapSound();
				CallCenter.getGameActivity().setDisplayState(GameActivityBase.GameDisplayState.Home);
			}
		});
		// Starts hidden, which matches minimized = true.
		itemArea.setVisibility(GONE);
	}

	protected List<MarketTab> tabs() {
		List<MarketTab> tabs = GameContext.instance().marketTabs;
		// A null tab list counts as empty, so callers can use size() without a null check.
		return tabs != null ? tabs : new ArrayList<MarketTab>();
	}

	protected MarketTab selectedMarketTab() {
		List<MarketTab> tabs = tabs();
		return selectedTab < tabs.size() ? tabs.get(selectedTab) : null;
	}

	/** Rebuilds the tabs and the selected tab's items from the game data. */
	public void refresh() {
		List<MarketTab> tabs = tabs();
		// Keeps selectedTab in range: 3 with two tabs becomes 0. With no tabs it stays 0 and
		// selectedMarketTab returns null.
		if (selectedTab >= tabs.size()) {
			selectedTab = 0;
		}
		for (int i = 0; i < MAX_TABS; i++) {
			Button button = (Button) buttons[i];
			if (i < tabs.size()) {
				MarketTab tab = tabs.get(i);
				button.setText(tab.name != null ? tab.name : String.valueOf(tab.category));
				// A tab the tutorial blocks stays visible but disabled.
				button.setEnabled(TutorialParser.instance().categoryAllowed(tab.category));
				button.setSelected(i == selectedTab);
				button.setVisibility(VISIBLE);
			} else {
				button.setVisibility(GONE);
			}
		}
		buttons[DONE_BUTTON].setEnabled(TutorialParser.instance().doneButtonAllowed());
		populateItems();
	}

	/** Shows the items of a tab (an index in GameContext.marketTabs), opening the design mode if needed. */
	public void selectTab(int index) {
		// Indexes out of range are ignored, with no mode change.
		if (index < 0 || index >= tabs().size()) {
			return;
		}
		GameActivity game = CallCenter.getGameActivity();
		if (game != null && !game.isMarketTabMode()) {
			game.setMarketTabMode();
		}
		selectedTab = index;
		refresh();
		showAll();
	}

	public void goToPageForItemId(int itemId) {
		Item item = Item.loadById(itemId);
		if (item == null) {
			return;
		}
		List<MarketTab> tabs = tabs();
		for (int i = 0; i < tabs.size(); i++) {
			// Picks the first tab with a matching category. If none matches, the selected tab
			// stays as it was and the current items are still searched.
			if (tabs.get(i).category == item.category) {
				selectTab(i);
				break;
			}
		}
		for (int i = 0; i < currentItems.size(); i++) {
			// The unrotated id is compared because populateItems keeps only rotation 0 items, so a
			// rotated variant finds its base item's tile.
			if (currentItems.get(i).id == item.getUnrotatedItemId()) {
				final View itemView = itemStrip.getChildAt(i);
				// Posted rather than run at once, since the tiles were just rebuilt and their left
				// edge may not be set until layout.
				itemScroll.post(new Runnable() {
					public void run() {
						itemScroll.smoothScrollTo(itemView.getLeft(), 0);
					}
				});
				break;
			}
		}
	}

	protected void populateItems() {
		currentItems.clear();
		itemStrip.removeAllViews();
		MarketTab tab = selectedMarketTab();
		// Without a tab or an item table, the strip is left empty.
		if (tab != null && GameContext.instance().items != null) {
			for (Item item : GameContext.instance().items.values()) {
				// turned versions are the same item
				if (item.category == tab.category && item.rotation == 0) {
					currentItems.add(item);
				}
			}
			Collections.sort(currentItems, MarketActivity.MARKET_ORDER);
		}
		for (Item item : currentItems) {
			itemStrip.addView(makeItemView(item));
		}
		// Prices and the factory overlay need the new views, so they are applied after the strip
		// is filled.
		updateItemViews();
		updateFactoryOverlay();
	}

	protected View makeItemView(final Item item) {
		Context context = getContext();
		float density = getResources().getDisplayMetrics().density;
		LinearLayout itemView = new LinearLayout(context);
		itemView.setOrientation(VERTICAL);
		int padding = (int) (4 * density);
		itemView.setPadding(padding, padding, padding, padding);
		S8ImageButton itemButton = new S8ImageButton(context);
		itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		itemButton.setContentDescription(item.name);
		itemButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemSelected(item);
			}
		});
		int size = (int) (ITEM_BUTTON_DIP * density);
		// Child 0 is the picture button and child 1 the price label; updateItemViews finds them by
		// these positions.
		itemView.addView(itemButton, new LinearLayout.LayoutParams(size, size));
		TextView priceLabel = new TextView(context);
		priceLabel.setTextSize(11);
		// The price label starts empty; updateItemViews fills it.
		itemView.addView(priceLabel, new LinearLayout.LayoutParams(size, LayoutParams.WRAP_CONTENT));
		return itemView;
	}

	/** Prices, storage counts and locks of the items shown. */
	public void updateItemViews() {
		UserInfo userInfo = GameContext.instance().userInfo;
		// Without user info, the tiles keep the price text and alpha they already had.
		if (userInfo == null) {
			return;
		}
		// Bounded by both counts in case the list and the strip differ in length.
		for (int i = 0; i < currentItems.size() && i < itemStrip.getChildCount(); i++) {
			Item item = currentItems.get(i);
			ViewGroup itemView = (ViewGroup) itemStrip.getChildAt(i);
			TextView priceLabel = (TextView) itemView.getChildAt(1);
			int inStorage = item.getNumInStorage();
			boolean available;
			// Checks run in order: locked, then stored copies, then gem price, then coin price. An
			// unlocked item with 2 in storage shows the storage count and is available even if the
			// player can't afford it.
			if (!item.isUnlocked()) {
				priceLabel.setText(getResources().getString(R.string.market_item_level, item.minLevel));
				available = false;
			} else if (inStorage > 0) {
				priceLabel.setText(getResources().getString(R.string.market_item_in_storage, inStorage));
				available = true;
			} else if (item.favorCost > 0) {
				priceLabel.setText(getResources().getString(R.string.market_item_gems, StringUtil.stringWithAmount(item.favorCost)));
				// The item is available when the price does not exceed the balance, so 10 gems
				// with 10 in hand counts.
				available = item.favorCost <= userInfo.favorAmount;
			} else {
				priceLabel.setText(StringUtil.stringWithAmount(item.cost));
				available = item.cost <= userInfo.cash;
			}
			// Unavailable items are drawn at half opacity but stay tappable; itemSelected decides
			// what a tap does.
			itemView.getChildAt(0).setAlpha(available ? 1.0f : 0.5f);
		}
	}

	/** The stove tab shows why no more stoves can be placed instead of its items. */
	public void updateFactoryOverlay() {
		MarketTab tab = selectedMarketTab();
		UserInfo userInfo = GameContext.instance().userInfo;
		// Limited only on the factory-category tab once the board has the most factories allowed;
		// a missing tab or missing user info means not limited.
		boolean limited = tab != null && userInfo != null && tab.category == Item.ITEM_CATEGORY_FACTORY
				&& BoardManager.instance().hasMaxFactories();
		if (limited) {
			int nextIncreaseLevel = userInfo.nextFactoryIncreaseLevel();
			// A next level of exactly 999999 picks the no-more-slots text; the other text has the
			// level formatted in.
			int format = nextIncreaseLevel == 999999 ? R.string.factory_limit_no_more_slots : R.string.factory_limit_unlocks_at_level;
			factoryLimitLabel.setText(String.format(getResources().getString(format), nextIncreaseLevel));
		}
		factoryLimitLabel.setVisibility(limited ? VISIBLE : GONE);
		// INVISIBLE rather than GONE, so the scroll view keeps its space in the layout.
		itemScroll.setVisibility(limited ? INVISIBLE : VISIBLE);
	}

	/** The player picked an item: it is placed by tapping the floor (paid for when placed, free from storage). */
	protected void itemSelected(Item item) {
		AppBase.instance().playTapSound();
		GameActivity game = CallCenter.getGameActivity();
		// A locked item is never placed. One with an unlock price opens the unlock dialog, with
		// this view as its ItemUnlockedProtocol; any other shows the level needed.
		if (!item.isUnlocked()) {
			if (item.unlockFp() > 0) {
				UnlockDialogView.viewWithItem(getContext(), item, this).show();
			} else {
				game.showInfoMessage(getResources().getString(R.string.market_item_locked, item.minLevel), 1, 2);
			}
			return;
		}
		if (item.rewardType == MarketActivity.REWARD_TYPE_CRATE) {
			// a crate is opened, not placed: its info dialog offers to buy it
			StormHashMap info = new StormHashMap();
			info.put("crateId", item.id);
			CrateInfoView.getView(getContext(), info).show();
			return;
		}
		// Copies in storage skip the affordability check. Otherwise checkIfUserCanBuyItem for one
		// item decides, and a false result stops here.
		if (item.getNumInStorage() == 0 && !MarketActivity.checkIfUserCanBuyItem(item, 1, true, getContext())) {
			return;
		}
		game.setCurrentItemId(item.id);
		game.setMarketMode();
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().marketSelectedItem(item.id);
		}
		// The tutorial can keep the strip open; otherwise it is minimized so the floor can be
		// seen.
		if (TutorialParser.instance().canMinimizeMarket()) {
			minimize();
		}
		game.showInfoMessage(getResources().getString(R.string.tap_to_place_item), 0, 3);
	}

	public void itemWasUnlocked(Item item) {
		// Only restyles the tiles, so the unlocked item keeps its tile and its place in the strip.
		updateItemViews();
		CallCenter.getGameActivity().refreshHeader();
	}

	public boolean isMinimized() {
		return minimized;
	}

	/** Only the tabs stay, so the floor can be seen. */
	public void minimize() {
		minimized = true;
		itemArea.setVisibility(GONE);
	}

	/** The selected tab's items show again, up to date. */
	public void showAll() {
		minimized = false;
		itemArea.setVisibility(VISIBLE);
		// Restyles without rebuilding, so prices and balances that changed while minimized are
		// shown.
		updateItemViews();
		updateFactoryOverlay();
	}
}
