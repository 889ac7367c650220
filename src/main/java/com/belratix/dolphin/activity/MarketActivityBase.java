package com.belratix.dolphin.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ApiCall;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.PurchaseManager;
import com.belratix.dolphin.view.CrateItemView;
import com.belratix.dolphin.view.ItemUnlockedProtocol;
import com.belratix.dolphin.view.MarketItemView;
import com.belratix.dolphin.view.MarketItemViewAnimated;
import com.belratix.dolphin.view.MarketLockedItemView;
import com.belratix.dolphin.view.MarketMasteryItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * A page listing items in pages of a scroll view (the market of a category, and the storage, gift and cook-book
 * pages built on it), with subcategory buttons, the player's coins and gems, and the tutorial's hints. Also the
 * purchases made outside the item list: buyItem (coins for gems, expansions, items into storage) and buyCrate.
 */
public abstract class MarketActivityBase extends S8Activity
		implements S8ScrollView.Adapter, S8ScrollView.PageChangeListener, ItemUnlockedProtocol {
	/** Buying an item of this reward type grows the floor to rewardValue x rewardValue2 (OnBoardExpansion). */
	public static final int REWARD_TYPE_EXPANSION = 1;
	/** Items of this reward type are crates: the server opens them and tells what was inside (buyCrate). */
	public static final int REWARD_TYPE_CRATE = 3;

	// Set by the page that opens this one (CallCenter)
	public int currentCategory;
	public int currentSubcategory;
	public int currentPage;
	public boolean fromActionMenu = true;
	public String onBackPageName;
	public int onBackEnterAnimation = R.anim.flip_show;
	public int onBackExitAnimation = R.anim.flip_hide;
	public String onClosePageName;
	public int onCloseEnterAnimation;
	public int onCloseExitAnimation = R.anim.slide_down;
	/** A method of this page to call once it is shown: its name, then Pair(argument class, argument) for each argument. */
	public List<Object> onCreateCallback;

	protected final ArrayList<Object> currentItemList = new ArrayList<Object>();
	protected boolean viewIsReady;

	protected S8ScrollView scrollView;
	protected S8PageControl pageControl;
	protected View leftScrollArrow;
	protected View rightScrollArrow;
	protected S8ImageView titleImageView;
	protected View backButton;
	protected TextView cashLabel;
	protected TextView favorCashLabel;
	protected S8ImageButton subcategory1Button;
	protected S8ImageButton subcategory2Button;
	protected S8ImageButton subcategory3Button;
	protected S8ImageButton subcategory4Button;
	protected View limitExceededOverlay;
	protected TextView limitExceededLabel;
	protected View tutorialArrow;
	protected View tutorialOverlay;
	protected View tutorialSlot1Unlocked;
	protected View tutorialSlot3Unlocked;
	protected View tutorialSlotContractUnlocked;
	protected View tutorialTopLevelView;
	protected View tutorialView;

	public int getLayout() {
		return R.layout.market_activity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(getLayout());
		bindViews();
		// Fields the opener leaves at 0 mean no category was chosen, so the default is picked
		// before the first refresh.
		if (currentCategory <= 0) {
			setToCropCategory();
		}
		// The views are bound and the category is set before the first refresh. The stored
		// callback runs last, so it finds the page already refreshed.
		viewIsReady = true;
		refresh();
		runOnCreateCallback();
	}

	/** Finds the page's views (those its layout has) and wires the buttons. */
	protected void bindViews() {
		// A page's layout may lack any of these views, so every use below checks for null.
		scrollView = (S8ScrollView) findViewById(R.id.items_scroll_view);
		pageControl = (S8PageControl) findViewById(R.id.page_control);
		leftScrollArrow = findViewById(R.id.left_scroll_arrow);
		rightScrollArrow = findViewById(R.id.right_scroll_arrow);
		titleImageView = (S8ImageView) findViewById(R.id.title_image_view);
		backButton = findViewById(R.id.back_button);
		cashLabel = (TextView) findViewById(R.id.cash_label);
		favorCashLabel = (TextView) findViewById(R.id.favor_cash_label);
		subcategory1Button = bindSubcategoryButton(R.id.subcategory1_button);
		subcategory2Button = bindSubcategoryButton(R.id.subcategory2_button);
		subcategory3Button = bindSubcategoryButton(R.id.subcategory3_button);
		subcategory4Button = bindSubcategoryButton(R.id.subcategory4_button);
		limitExceededOverlay = findViewById(R.id.limit_exceeded_overlay);
		limitExceededLabel = (TextView) findViewById(R.id.limit_exceeded_label);
		tutorialArrow = findViewById(R.id.tutorial_arrow);
		tutorialOverlay = findViewById(R.id.tutorial_overlay);
		tutorialSlot1Unlocked = findViewById(R.id.tutorial_slot1_unlocked);
		tutorialSlot3Unlocked = findViewById(R.id.tutorial_slot3_unlocked);
		tutorialSlotContractUnlocked = findViewById(R.id.tutorial_slot_contract_unlocked);
		tutorialTopLevelView = findViewById(R.id.tutorial_top_level_view);
		tutorialView = findViewById(R.id.tutorial_view);

		if (scrollView != null) {
			scrollView.setPageChangeListener(this);
		}
		if (leftScrollArrow != null) {
			leftScrollArrow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					scrollView.scrollToPrevPage(true);
				}
			});
		}
		if (rightScrollArrow != null) {
			rightScrollArrow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					scrollView.scrollToNextPage(true);
				}
			});
		}
	}

	/** A subcategory button: its tag is the subcategory it shows (a negative one shows nothing). */
	protected S8ImageButton bindSubcategoryButton(int id) {
		S8ImageButton button = (S8ImageButton) findViewById(id);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					subcategorySelected(v);
				}
			});
		}
		return button;
	}

	protected void subcategorySelected(View button) {
		Object tag = button.getTag();
		// A missing tag reads as -1. A tag that isn't a whole number makes parseInt throw
		// NumberFormatException.
		int subcategory = tag == null ? -1 : Integer.parseInt(tag.toString());
		// Negative tags mark hidden buttons. A tap on a category the tutorial doesn't allow is
		// ignored without a sound.
		if (subcategory >= 0 && TutorialParser.instance().categoryAllowed(currentCategory)) {
			AppBase.instance().playTapSound();
			// The new list can have fewer pages, so it starts again at the first page.
			currentPage = 0;
			refreshForCategory(currentCategory, subcategory);
		}
	}

	// ---- The list ----

	/** Shows the category's items (subcategory 0: all of them). */
	public void refreshForCategory(int category, int subcategory) {
		refreshForCategoryHelper(category, subcategory);
		refreshTutorialViews();
	}

	public abstract void refreshForCategoryHelper(int category, int subcategory);

	/** The category shown when the opener chose none. */
	public void setToCropCategory() {
		currentCategory = Item.ITEM_CATEGORY_TABLE;
		currentSubcategory = 0;
	}

	/** Fills currentItemList with the category's items that can be bought, by level, then price. */
	public void populateCurrentItemList(int category, int subcategory) {
		List<Item> items = new ArrayList<Item>();
		if (GameContext.instance().items != null) {
			for (Item item : GameContext.instance().items.values()) {
				// Subcategory 0 keeps every subcategory. Virtual items are dropped unless they are
				// crates.
				if (item.category == category && item.rotation == 0 && (subcategory == 0 || item.subcategory == subcategory)
						&& (!item.isVirtual() || item.rewardType == REWARD_TYPE_CRATE)) {
					items.add(item);
				}
			}
		}
		Collections.sort(items, MARKET_ORDER);
		// This appends without clearing. A caller that wants only this category's items empties
		// currentItemList first.
		currentItemList.addAll(items);
	}

	/** The market's order: by level, then price, then id. */
	public static final Comparator<Item> MARKET_ORDER = new Comparator<Item>() {
		public int compare(Item a, Item b) {
			if (a.minLevel != b.minLevel) {
				return a.minLevel < b.minLevel ? -1 : 1;
			}
			if (a.cost != b.cost) {
				return a.cost < b.cost ? -1 : 1;
			}
			// Equal level and price fall back to id, so the order doesn't depend on the map's
			// iteration order.
			return a.id - b.id;
		}
	};

	/** Subcategory buttons for the subcategories the category's items have (none when they all share one). */
	public void setupCategories(int category) {
		TreeSet<Integer> subcategories = new TreeSet<Integer>();
		if (GameContext.instance().items != null) {
			for (Item item : GameContext.instance().items.values()) {
				// Subcategory 0 means all items, so it never gets a button.
				if (item.category == category && item.subcategory > 0) {
					subcategories.add(item.subcategory);
				}
			}
		}
		S8ImageButton[] buttons = { subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button };
		// A TreeSet yields ascending order. The buttons show the smallest subcategories first, and
		// any past the fourth get no button.
		Integer[] shown = subcategories.toArray(new Integer[subcategories.size()]);
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null) {
				continue;
			}
			// With one subcategory or none, every button is hidden.
			if (shown.length > 1 && i < shown.length) {
				buttons[i].setTag(shown[i]);
				buttons[i].setEnabled(true);
				buttons[i].setVisibility(View.VISIBLE);
				// shown[i] is unboxed to compare with the int, so values are compared, not
				// references.
				buttons[i].setSelected(shown[i] == currentSubcategory);
				// For example, category 2, subcategory 3 gives "category2-3_button.png".
				ImageUtilExtensions.setImageButtonToFileName(buttons[i], String.format("category%d-%d_button.png", category, shown[i]));
			} else {
				// A -1 tag makes subcategorySelected ignore any tap on a hidden button.
				buttons[i].setTag(-1);
				buttons[i].setEnabled(false);
				buttons[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setTitleImage(S8ImageView titleImageView, CategorySlot category) {
		if (titleImageView != null && category != null && category.iconImagePath != null) {
			titleImageView.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(category.iconImagePath));
		}
	}

	public Class<? extends View> getItemViewClass(Object itemData) {
		if (itemData instanceof Item) {
			Item item = (Item) itemData;
			GameContext context = GameContext.instance();
			// The order of these checks matters. A locked crate or sale item shows as locked, a
			// crate never shows as mastery or sale, and mastery wins over a sale.
			if (!item.isUnlocked()) {
				return MarketLockedItemView.class;
			}
			if (item.rewardType == REWARD_TYPE_CRATE) {
				return CrateItemView.class;
			}
			// Mastery views appear only from appConstants.minimumLevelForItemMastery on.
			if (context.userInfo.getLevel() >= context.appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
				return MarketMasteryItemView.class;
			}
			if (context.saleItems().contains(item.id)) {
				return MarketItemViewAnimated.class;
			}
		}
		// Plain items, and any object that isn't an Item, get the page's default view.
		return getDefaultItemViewClass();
	}

	protected Class<? extends View> getDefaultItemViewClass() {
		return MarketItemView.class;
	}

	/** Shows the tutorial's pointers: a single item to pick, or the category it wants. */
	protected void refreshTutorialViews() {
		TutorialParser tutorial = TutorialParser.instance();
		if (tutorialOverlay != null && tutorial.shouldShowMarketOverlayForCategoryId(currentCategory)) {
			tutorialOverlay.setVisibility(View.VISIBLE);
		}
		if (tutorial.isMarketInSingleItemMode()) {
			if (tutorialView != null) {
				tutorialView.setVisibility(View.VISIBLE);
			}
			if (tutorialArrow != null) {
				tutorialArrow.setVisibility(View.VISIBLE);
				if (tutorialArrow instanceof ImageView) {
					TutorialParser.flashArrow((ImageView) tutorialArrow, 10);
				}
			}
			if (scrollView != null) {
				// In single-item mode the list can't be scrolled, so the player can't page away
				// from the item the tutorial points at.
				scrollView.setEnabled(false);
			}
		}
	}

	// ---- S8ScrollView.Adapter ----

	public float getItemWidth() {
		// Sizes are in density-independent units, since itemsPerRow divides the view's pixel width
		// by the density.
		return 120;
	}

	public float getItemHeight() {
		return 140;
	}

	public float getContentPaddingLeft() {
		return 0;
	}

	public float getContentPaddingRight() {
		return 0;
	}

	public float getContentPaddingTop() {
		return 0;
	}

	public float getContentPaddingBottom() {
		return 0;
	}

	public float getHorizontalSpacing() {
		return 4;
	}

	public float getVerticalSpacing() {
		return 4;
	}

	public int rowsPerPage() {
		return 1;
	}

	/** As many items as fit across the scroll view. */
	public int itemsPerRow() {
		// Before layout the width is 0, and 4 per row is used.
		int width = scrollView == null ? 0 : scrollView.getWidth();
		if (width <= 0) {
			return 4;
		}
		float density = getResources().getDisplayMetrics().density;
		// One spacing is added back because n items have only n-1 gaps. For example, 1080 px at
		// density 3 is 360; (360 + 4) / (120 + 4) = 2.9, so 2 per row.
		float room = width / density - getContentPaddingLeft() - getContentPaddingRight() + getHorizontalSpacing();
		// At least one per row, even when the view is narrower than an item.
		return Math.max(1, (int) (room / (getItemWidth() + getHorizontalSpacing())));
	}

	public int getNumberOfItems() {
		return currentItemList.size();
	}

	public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
		return S8ScrollView.FillingOrder.ColumnFirst;
	}

	public Class<? extends View> getItemViewClass(int position) {
		return getItemViewClass(currentItemList.get(position));
	}

	public void setupView(int position, View view) {
		if (view instanceof Setupable) {
			((Setupable) view).setup(currentItemList.get(position));
		}
	}

	// ---- S8ScrollView.PageChangeListener ----

	public void onCurrentPageChanged(int newPage) {
		onCurrentPageChanged(newPage, false);
	}

	public void onCurrentPageChanged(int newPage, boolean user) {
		currentPage = Math.max(newPage, 0);
		if (pageControl != null) {
			pageControl.setCurrentPage(newPage);
		}
	}

	public void onNumberOfPageChanged(int newNumberOfPages) {
		if (pageControl != null) {
			pageControl.setNumberOfPages(newNumberOfPages);
		}
	}

	// ---- Picking and leaving ----

	public void itemSelected(int itemId) {
		itemSelected(itemId, false);
	}

	public abstract void itemSelected(int itemId, boolean fromCustomize);

	public void itemWasUnlocked(Item item) {
		refresh();
		GameActivity game = CallCenter.getGameActivity();
		if (game != null) {
			game.refreshHeader();
		}
	}

	/** Closes the page without choosing an item. */
	public void dismissed(View button) {
		TutorialParser tutorial = TutorialParser.instance();
		// In the tutorial's single-item mode the page can't be closed; the player has to pick the
		// item.
		if (tutorial.isMarketInSingleItemMode()) {
			return;
		}
		if (tutorial.isUserInTutorial()) {
			tutorial.marketClosedNoSelection();
		}
		SelectionHelper.instance().cancelMarketReplay();
		finish(onCloseExitAnimation, AppBase.menuSlideInSound);
	}

	/** Back to the page this one was opened from (if any), else closes it. */
	public void goBack(View button) {
		// An empty page name counts as none.
		if (onBackPageName != null && onBackPageName.length() > 0) {
			AppBase.jumpToPage(onBackPageName, onBackEnterAnimation, onBackExitAnimation, AppBase.menuFlipOverSound);
		} else {
			dismissed(button);
		}
	}

	public void finish(int exitAnimation, int sound) {
		AppBase.instance().playSound(sound);
		finish();
		// Called right after finish: the page below gets no enter animation, and this page leaves
		// with exitAnimation.
		overridePendingTransition(0, exitAnimation);
	}

	@Override
	public void onBackPressed() {
		// Only a back press that ViewUtil didn't consume closes the page.
		if (!ViewUtil.handleBackPressed()) {
			dismissed(null);
		}
	}

	protected void runOnCreateCallback() {
		if (onCreateCallback == null || onCreateCallback.isEmpty()) {
			return;
		}
		// Cleared here and in CallCenter before the call, so the callback runs once and the next
		// opening of this page doesn't repeat it, even when the call fails.
		List<Object> callback = onCreateCallback;
		onCreateCallback = null;
		CallCenter.set(getClass().getSimpleName(), "onCreateCallback", null);
		// Element 0 is the method name and each later element is one Pair, so there are size() - 1
		// arguments.
		Class<?>[] types = new Class<?>[callback.size() - 1];
		Object[] arguments = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Pair<?, ?> argument = (Pair<?, ?>) callback.get(i + 1);
			types[i] = (Class<?>) argument.first;
			arguments[i] = argument.second;
		}
		try {
			// getMethod finds only public methods whose parameter types match exactly. An int
			// parameter needs int.class in its Pair, not Integer.class.
			getClass().getMethod(String.valueOf(callback.get(0)), types).invoke(this, arguments);
		} catch (Exception e) {
			// A missing method, wrong arguments, or an exception thrown inside the method (wrapped
			// by invoke) is only logged.
			Log.d("Storm8", "Can't call " + callback.get(0) + " of " + getClass().getSimpleName(), e);
		}
	}

	/** Scrolls to the page of the first listed item of the reward type. */
	public void goToPageForItemRewardType(int rewardType) {
		for (int i = 0; i < currentItemList.size(); i++) {
			Object object = currentItemList.get(i);
			if (object instanceof Item && ((Item) object).rewardType == rewardType && scrollView != null) {
				// The page is the index divided by items per page. For example, index 9 with 1 row
				// of 4 is page 2. Before layout, itemsPerRow gives 4.
				currentPage = i / Math.max(1, rowsPerPage() * itemsPerRow());
				scrollView.scrollToPage(currentPage, false);
				return;
			}
		}
	}

	// ---- Purchases ----

	/** Whether the player may buy quantity of the item: level, neighbours, coins and gems (telling why not if showDialog). */
	public static boolean checkIfUserCanBuyItem(Item item, int quantity, boolean showDialog, Context context) {
		if (item == null) {
			return false;
		}
		UserInfo user = GameContext.instance().userInfo;
		// The checks stop at the first failure, so at most one reason is shown.
		if (!item.isUnlocked()) {
			// The level message falls back to the current activity when no context is given.
			Context page = context != null ? context : AppBase.instance().currentActivity();
			if (showDialog && page != null) {
				MessageDialogView.getViewWithFailureMessage(page, page.getString(R.string.market_item_needs_level, item.minLevel)).show();
			}
			return false;
		}
		if (item.minGroupSize > user.groupSize) {
			if (showDialog) {
				DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
			}
			return false;
		}
		// This is the price for the whole quantity. For example, 3 of an item costing 50 coins and
		// 2 gems need 150 coins and 6 gems.
		int cash = item.cost * quantity;
		int favor = item.favorCost * quantity;
		if (!showDialog) {
			return BoardManager.instance().canAfford(cash, favor);
		}
		PurchaseManager purchaseManager = PurchaseManager.instance();
		// && stops at a coin shortfall, so gems are then neither checked nor reported.
		return purchaseManager.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_ITEM, cash, PurchaseManager.CurrencyType.CASH, item.id)
				&& purchaseManager.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_ITEM, favor, PurchaseManager.CurrencyType.FAVORPOINTS, item.id);
	}

	/**
	 * Buys an item outside the board: a cash store item turns gems into coins, an expansion grows the restaurant,
	 * anything else goes to storage.
	 */
	public static void buyItem(int itemId) {
		Item item = Item.loadById(itemId);
		Activity page = AppBase.instance().currentActivity();
		if (item != null && checkIfUserCanBuyItem(item, 1, true, page)) {
			GameContext context = GameContext.instance();
			UserInfo user = context.userInfo;
			BoardManager boardManager = BoardManager.instance();
			// coins still owed by the counters are sent first, so the server sees them
			if (item.cost > user.cash - boardManager.cachedCashDelta()) {
				boardManager.flushCachedQuantityChanges();
			}
			// Quantity 1 matches the quantity checked above. The event is recorded before the
			// local spend.
			ChangeEvent.BuyItem event = new ChangeEvent.BuyItem();
			event.time = context.now();
			event.itemId = item.id;
			event.quantity = 1;
			context.addChangeEvent(event);
			boardManager.spend(item.cost, item.favorCost, item);

			if (isCashStoreItem(item)) {
				// Coins are added only locally; the server gets just the BuyItem event.
				user.cash += cashStoreCoins(item);
				SoundEffect.play("cash");
			} else if (item.rewardType == REWARD_TYPE_EXPANSION) {
				boardManager.growBoard(context.board, item.rewardValue, item.rewardValue2);
				SoundEffect.play("level_up");
			} else {
				boardManager.storeItem(item.id);
				QuestManager.instance().gainItem(item, 1);
				SoundEffect.play("cash");
			}
			purchaseDone();
		}
		// Runs whether or not the purchase went through, ending the processing state.
		ViewUtil.setProcessing(false);
	}

	private static boolean isCashStoreItem(Item item) {
		int cashStoreCategory = GameContext.instance().appConstants.cashStoreCategory;
		// 0 means there is no cash store category, so category-0 items never count as cash store
		// items.
		return cashStoreCategory != 0 && item.category == cashStoreCategory;
	}

	/** Coins a cash store item gives: its gems at the level's rate (as CashStoreItemView shows), else its reward. */
	private static int cashStoreCoins(Item item) {
		GameContext context = GameContext.instance();
		if (context.cashRedemptionSchedule != null) {
			// For example, 10 gems at a basis of 50 give 500 coins.
			return item.favorCost * context.userInfo.cashRedemptionBasisAtCurrentLevel();
		}
		return item.rewardValue;
	}

	/** Coins and gems changed: the header and an open market page show it. */
	private static void purchaseDone() {
		GameActivity game = CallCenter.getGameActivity();
		if (game != null) {
			game.refreshHeader();
		}
		Activity current = AppBase.instance().currentActivity();
		// Only an open market page is refreshed.
		if (current instanceof MarketActivityBase) {
			((MarketActivityBase) current).refresh();
		}
	}

	/** Buys and opens a crate: the server picks what is inside and its dialog (CrateResultView) shows it. */
	public static void buyCrate(int crateId) {
		Item crate = Item.loadById(crateId);
		if (crate == null || !checkIfUserCanBuyItem(crate, 1, true, AppBase.instance().currentActivity())) {
			return;
		}
		// Cached counter changes and pending change events reach the server before buyCrate, so
		// the crate is charged against the current balance.
		BoardManager.instance().flushCachedQuantityChanges();
		StormApi api = StormApi.instance();
		if (GameContext.instance().hasChangeEvents()) {
			api.applyChanges(null);
		}
		// The processing state is cleared only in the reply's delegate.
		ViewUtil.setProcessing(true);
		StormHashMap parameters = new StormHashMap();
		parameters.put("crateId", crateId);
		api.send(new ApiCall("buyCrate", parameters, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				ViewUtil.setProcessing(false);
				DialogManager.instance().showDialog(AppBase.instance().currentActivity(), result);
				purchaseDone();
			}
		}));
	}

	/** Finishes every spoiled crop or dish on the board for gems (the revive dialog showed the price). */
	public static void fertilizeAll() {
		Board board = Board.currentBoard();
		// Only the player's own board is fertilized.
		if (board == null || !GameContext.instance().isCurrentBoardHome()) {
			return;
		}
		boolean fertilized = false;
		// A copy is iterated, so fertilizeCell may change the board's cells without breaking the
		// loop.
		for (Cell cell : new ArrayList<Cell>(board.getCells())) {
			if (cell.isDead() && BoardManager.instance().fertilizeCell(cell)) {
				fertilized = true;
			}
		}
		// One sound and one refresh cover the whole board, and none happen when no cell was
		// fertilized.
		if (fertilized) {
			SoundEffect.play("fertilize_all");
			purchaseDone();
		}
	}

	/** Gems were spent outside the market (recovering a dish): the header shows the new amount. */
	public static void fertilizerSelected(int cost) {
		// A free recovery changes no currency, so nothing is refreshed.
		if (cost > 0) {
			purchaseDone();
		}
	}
}
