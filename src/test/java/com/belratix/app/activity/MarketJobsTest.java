/*
 * Robolectric tests that drive the game screen as a player would and then check the model, the
 * on-screen labels and what the server object received. The actions are opening market tabs,
 * tapping floor tiles through the GL view, opening the pages the game starts and pressing dialog
 * buttons. The game activity, its controller, the server, waitFor and drawFrame come from
 * GameTestSupport. Each test starts with every overlay hidden and ends by destroying the pages it
 * opened and resuming the game. Helpers find views by their shown text or content description, not
 * by position, and poll with waitFor wherever the game answers asynchronously.
 */
package com.belratix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.GameTestSupport;
import com.belratix.app.R;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemMasteryDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.CrateInfoView;
import com.belratix.dolphin.view.CrateResultView;
import com.belratix.dolphin.view.FactoryMasteryItemView;
import com.belratix.dolphin.view.MarketLockedItemView;
import com.belratix.dolphin.view.MarketTabView;
import com.belratix.dolphin.view.OnBoardExpansionDialogView;
import com.belratix.dolphin.view.UnlockDialogView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest extends GameTestSupport {
	/**
	 * Controllers of the pages built by open, in opening order; backToGame destroys them and
	 * clears the list.
	 */
	private final List<ActivityController<?>> pages = new ArrayList<ActivityController<?>>();

	/**
	 * Overlays are read through static ViewUtil calls, so a dialog left over from an earlier test
	 * could otherwise be found by shown or dialog.
	 */
	@Before
	public void noDialogs() {
		ViewUtil.hideAllOverlays();
	}

	/**
	 * Runs after every test, so no page opened by open stays alive and the game controller is
	 * resumed.
	 */
	@After
	public void closePages() {
		backToGame();
	}

	// ---- jobs ----

	@Test
	public void marketItemsShowTheirPicturesFromTheServer() throws Exception {
		final ImageView wooden = (ImageView) marketItem(0, "Wooden Table");
		final ImageView host = (ImageView) marketItem(0, "Host Table");
		waitFor(new Callable<Boolean>() { // each picture is loaded on its own call to the server
			public Boolean call() {
				// Passes once both views hold bitmaps, meaning each loaded picture has replaced
				// whatever drawable the view showed before.
				return wooden.getDrawable() instanceof BitmapDrawable
						&& host.getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	@Test
	public void boughtItemIsPlacedOnTheFloorUpToTheStoveLimit() throws Exception {
		int cash = user().cash;
		// Tab 2 lists stoves; the click only enters placement mode, and nothing is bought until a
		// tile is tapped.
		marketItem(2, "Basic Stove").performClick();
		assertEquals(GameMode.GameModePutInWorld, game.mode);
		tapTile(8, 8);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tap is handled asynchronously, so the test polls until the cell exists.
				return cellAt(8, 8) != null;
			}
		});
		assertEquals(304, cellAt(8, 8).itemId);
		assertEquals(cash - 200, user().cash);
		final String coins = String.valueOf(cash - 200);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The label groups thousands with commas, so they are removed before comparing
				// with the plain number.
				return text(game, R.id.coins_label).replace(",", "").equals(coins);
			}
		});
		// World coordinates are tiles times 120, so tile (8, 8) becomes 960,960, followed by item
		// 304.
		assertServerGot("AddCell,", ",960,960,304");
		ImageView icon = (ImageView) game.findViewById(R.id.item_icon1); // the amounts floating up from the new item
		assertEquals(R.drawable.coins_small, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// the level's stoves are all placed: the stove tab shows the limit and a tap places none
		game.marketTabView.buttons[2].performClick();
		assertEquals(View.VISIBLE, game.marketTabView.findViewById(R.id.factory_limit_label).getVisibility());
		assertEquals(View.INVISIBLE, game.marketTabView.findViewById(R.id.market_item_scroll).getVisibility());
		tapTile(6, 8);
		// The 300 ms delay plus an idle action queue (progress -1) gives the second tap time to
		// place something, so the null check that follows means something.
		final long until = System.currentTimeMillis() + 300;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until && ActionQueue.instance().currentProgress() == -1;
			}
		});
		assertNull(cellAt(6, 8));
		assertEquals(cash - 200, user().cash);
	}

	@Test
	public void dishChosenForATappedStoveCooks() throws Exception {
		// The starting board is expected to hold a stove on tile (2, 8), sent to the server as
		// 240,960.
		final Cell stove = cellAt(2, 8);
		int cash = user().cash;
		ProductionActivity book = openCookBook(stove);
		click(listItem(book, "Salad"), R.id.item_button);
		// Choosing a dish finishes the cook book; backToGame then resumes the game so the cooking
		// can start.
		assertTrue(book.isFinishing());
		backToGame();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stove.secondaryItemId == 902;
			}
		});
		assertEquals(cash - 5, user().cash);
		// Cooking has begun but is not done: a start time is set and less than the whole is
		// completed.
		assertTrue(stove.startTime > 0 && stove.percentCompleted() < 1 && !stove.readyToServe());
		assertServerGot("StartContractCell,", ",240,960,304,902");
	}

	@Test
	public void storedDishGoesOntoItsCounter() throws Exception {
		// Tile (4, 8) is expected to hold a free counter, which the server sees at 480,960.
		Cell counter = cellAt(4, 8);
		game.findViewById(R.id.menu_button).performClick();
		MainMenuActivity menu = open(game, MainMenuActivity.class);
		clickButton(menu, "Storage");
		StorageActivity storage = open(menu, StorageActivity.class);
		click(listItem(storage, "Burger"), R.id.item_button);
		assertTrue(storage.isFinishing());
		assertEquals(901, counter.secondaryItemId);
		assertEquals(25, counter.state);
		assertNull(GameContext.instance().storedItems().get("901"));
		assertServerGot("ServeItemFromInventory,", ",480,960,901");
		// The server's copy of the board stores this counter as cell index 8 and must show the
		// same state 25.
		assertEquals(25, server.world().at("/gameData/board/cells/8/state").asInt());
		assertTrue(server.world().at("/gameData/storedItems/901").isMissingNode());
	}

	@Test
	public void gemsBuyCoinsInTheCashStore() throws Exception {
		// With 100 coins the 200-coin stove cannot be bought; the refusal message's main button
		// leads to the cash store.
		user().cash = 100;
		marketItem(2, "Basic Stove").performClick();
		dialog(MessageDialogView.class).findViewById(R.id.main_button).performClick();
		CashStoreView store = dialog(CashStoreView.class);
		click(pack(store, "Bag of Coins"), R.id.buy_button);
		// The pack adds 1000 coins (100 becomes 1100) and costs 5 gems, taking favorAmount from 25
		// to 20.
		assertEquals(1100, user().cash);
		assertEquals(20, user().favorAmount);
		assertEquals("1,100", text(game, R.id.coins_label));
		assertServerGot("BuyItem,", ",801,1");
		// Coins bought this way are credited directly and not kept as a stored item.
		assertTrue(server.world().at("/gameData/storedItems/801").isMissingNode());
	}

	@Test
	public void cookBookShowsEachDishMasteryAndItsRankUp() throws Exception {
		user().setExperience(50);
		ProductionActivity book = openCookBook(cellAt(2, 8));
		View salad = listItem(book, "Salad");
		assertTrue(salad instanceof FactoryMasteryItemView);
		assertEquals("1", text(salad, R.id.mastery_level_label));
		assertEquals(View.VISIBLE, salad.findViewById(R.id.item_mastery_view).getVisibility());
		ImageView firstStar = (ImageView) salad.findViewById(R.id.level1_mastery_image);
		assertEquals(R.drawable.leaf_mastery_inactive, shadowOf(firstStar.getDrawable()).getCreatedFromResId());
		assertTrue(listItem(book, "Burger") instanceof FactoryMasteryItemView);
		// Spaghetti shows as locked (see the refusal test), so it has no mastery view.
		assertFalse(listItem(book, "Spaghetti") instanceof FactoryMasteryItemView);
		// Cooking the salad raises its mastery, and the rank-up dialog appears once the game is
		// back in front.
		click(salad, R.id.item_button);
		backToGame();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(ItemMasteryDialogView.class) != null;
			}
		});
		ItemMasteryDialogView rankUp = shown(ItemMasteryDialogView.class);
		assertEquals("Salad", text(rankUp, R.id.item_name_label));
		assertEquals("Rank 1 of 4", text(rankUp, R.id.first_message_label));
		assertTrue(text(rankUp, R.id.second_message_label).contains("10"));
		assertEquals(1, GameContext.instance().userItemMastery().get("902").masteryLevel);
	}

	@Test
	public void lockedItemIsUnlockedWithGems() throws Exception {
		// The Grill is locked, so the click brings up the unlock dialog instead of placement mode.
		marketItem(2, "Grill").performClick();
		dialog(UnlockDialogView.class).findViewById(R.id.main_button).performClick();
		// Unlocking costs 10 gems, 25 down to 15; the gem test shows 3 gems are refused.
		assertEquals(15, user().favorAmount);
		assertTrue(Item.loadById(308).isUnlocked());
		// Once the Grill is unlocked, the same click enters placement mode with item 308.
		marketItem(2, "Grill").performClick();
		assertEquals(308, game.getCurrentItemId());
		assertEquals(GameMode.GameModePutInWorld, game.mode);
		assertServerGot("UnlockItem,", ",308");
		assertTrue(server.world().at("/gameData/items/308/unlocked").asBoolean());
	}

	@Test
	public void restaurantExpandsWithItsWalls() throws Exception {
		int cash = user().cash;
		// Buying with coins costs 1000 and widens the floor from 1200 to 1440, that is 12 tiles of
		// 120, matching the 12 wall slots on each side.
		expansionDialog().findViewById(R.id.buy_button).performClick();
		Board board = Board.currentBoard();
		assertEquals(1440, board.width);
		assertEquals(1440, board.height);
		WallFeature walls = (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		assertEquals(12, walls.wallx().getWidth());
		assertEquals(12, walls.wallz().getWidth());
		// The new last slot, index 11, is given wall item 1.
		assertEquals(1, walls.wallx().getItemId(11));
		assertEquals(1, walls.wallz().getItemId(11));
		// Renders a frame with the enlarged board in place.
		drawFrame();
		assertEquals(cash - 1000, user().cash);
		assertServerGot("BuyItem,", ",700,1");
		assertEquals(1440, server.world().at("/gameData/board/width").asInt());
		assertEquals(12, server.world().at("/gameData/board/serializedWallz").asText().split(";").length);
	}

	@Test
	public void openedCrateShowsWhatWasInside() throws Exception {
		// Tab 4 holds crates; the info dialog's main button opens one for 5 gems (25 to 20).
		marketItem(4, "Mystery Crate").performClick();
		dialog(CrateInfoView.class).findViewById(R.id.main_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(CrateResultView.class) != null;
			}
		});
		CrateResultView result = shown(CrateResultView.class);
		assertEquals("Floor Lamp", text(result, R.id.name_label));
		assertEquals(20, user().favorAmount);
		assertEquals("20", text(game, R.id.gems_label));
		assertEquals(2, GameContext.instance().storedItems().get("311").count);
		// The result dialog's buy button opens another crate for 5 more gems, and the same Floor
		// Lamp raises the stored count from 2 to 3.
		click(result, R.id.buy_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(CrateResultView.class) != null;
			}
		});
		assertEquals(15, user().favorAmount);
		assertEquals(3, GameContext.instance().storedItems().get("311").count);
	}

	// ---- refusals ----

	@Test
	public void marketRefusesItemsAboveTheLevelOrBeyondTheCash() throws Exception {
		int cash = user().cash;
		// Round Table is above the player's level; it must neither start placement nor offer an
		// unlock.
		marketItem(0, "Round Table").performClick();
		int mode = game.mode;
		assertTrue(mode != GameMode.GameModePutInWorld && game.getCurrentItemId() != 306);
		assertNull(shown(UnlockDialogView.class));
		// 40 coins are too few for the Wooden Table, so a refusal message shows and the mode stays
		// as it was.
		user().cash = 40;
		marketItem(0, "Wooden Table").performClick();
		assertRefused();
		assertTrue(game.mode == mode && game.getCurrentItemId() != 302);
		user().cash = cash;
		// Leaves market mode before the tile tap that opens the cook book.
		game.marketTabView.buttons[MarketTabView.DONE_BUTTON].performClick();

		ProductionActivity book = openCookBook(cellAt(2, 8));
		View spaghetti = listItem(book, "Spaghetti");
		assertTrue(spaghetti instanceof MarketLockedItemView);
		click(spaghetti, R.id.item_button);
		// Salad costs 5 coins, so 3 is refused while the cook book stays open.
		user().cash = 3;
		click(listItem(book, "Salad"), R.id.item_button);
		assertRefused();
		assertFalse(book.isFinishing());
		// Nothing was queued for the refused dish.
		assertEquals(-1f, ActionQueue.instance().currentProgress(), 0);
	}

	@Test
	public void storageServesOnlyWhereACounterIsFree() throws Exception {
		game.findViewById(R.id.menu_button).performClick();
		MainMenuActivity menu = open(game, MainMenuActivity.class);
		clickButton(menu, "Storage");
		StorageActivity storage = open(menu, StorageActivity.class);
		click(listItem(storage, "Salad"), R.id.item_button);
		// The refusal names the missing counter, the page stays open and all 3 stored salads
		// remain.
		assertEquals(storage.getString(R.string.error_no_counter), text(dialog(MessageDialogView.class), R.id.description_label));
		assertFalse(storage.isFinishing());
		assertEquals(3, GameContext.instance().storedItems().get("902").count);
	}

	@Test
	public void gemPurchasesNeedEnoughGems() throws Exception {
		// The gem price of an expansion is above the starting 25 gems, so the floor stays 1200
		// wide.
		expansionDialog().findViewById(R.id.buy_with_gems_button).performClick();
		assertRefused();
		assertEquals(1200, Board.currentBoard().width);
		user().cash = 100;
		marketItem(2, "Basic Stove").performClick();
		dialog(MessageDialogView.class).findViewById(R.id.main_button).performClick();
		click(pack(dialog(CashStoreView.class), "Chest of Coins"), R.id.buy_button);
		assertRefused();
		// The refused Chest of Coins leaves both gems and coins unchanged.
		assertEquals(25, user().favorAmount);
		assertEquals(100, user().cash);

		// 3 gems are below both the 10-gem unlock and the 5-gem crate, so both are refused and the
		// 3 gems remain.
		user().favorAmount = 3;
		marketItem(2, "Grill").performClick();
		dialog(UnlockDialogView.class).findViewById(R.id.main_button).performClick();
		assertRefused();
		assertFalse(Item.loadById(308).isUnlocked());
		marketItem(4, "Mystery Crate").performClick();
		dialog(CrateInfoView.class).findViewById(R.id.main_button).performClick();
		assertRefused();
		assertEquals(3, user().favorAmount);
	}

	// ---- helpers ----

	private static UserInfo user() {
		return GameContext.instance().userInfo;
	}

	/**
	 * Takes tile coordinates and looks them up as a vertex at height 0; the result is null when no
	 * cell sits exactly there.
	 */
	private static Cell cellAt(int x, int z) {
		return Board.currentBoard().getExactCell(Vertex.make(x, 0, z));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** The item button of the market tab bar's tab (index) showing the named item. */
	private View marketItem(int tab, String name) {
		// Opens the market only when it is closed, so repeated calls within one test do not toggle
		// it shut.
		if (!game.isMarketTabMode()) {
			game.findViewById(R.id.market_button).performClick();
		}
		game.marketTabView.buttons[tab].performClick();
		ArrayList<View> found = new ArrayList<View>();
		game.marketTabView.findViewById(R.id.market_item_strip).findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Exactly one item on the tab must match; the name is the assertion message when it fails.
		assertEquals(name, 1, found.size());
		return found.get(0);
	}

	/** A tap on the middle of tile (x, z), as the player's finger does it. */
	private void tapTile(int x, int z) throws Exception {
		// A frame is drawn first so the scene's projection from tile to screen point is current.
		drawFrame();
		// Adding 0.5 to each tile coordinate aims at the centre of the tile instead of its corner.
		tap(DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(x + 0.5f, 0, z + 0.5f)));
	}

	private void tap(CGPoint point) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point and time make a tap with no movement, which the view
		// should not treat as a drag.
		game.glview.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		game.glview.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
	}

	/** The player taps the arrow beyond the floor's edge that offers the next expansion. */
	private OnBoardExpansionDialogView expansionDialog() throws Exception {
		drawFrame();
		BillboardPrimitive arrow = null;
		// Keeps the last billboard that is not hidden; if all are hidden, arrow stays null and the
		// next assertion fails.
		for (BillboardPrimitive billboard : OnBoardExpansion.instance().associatedView().billboardList()) {
			arrow = billboard.isHidden() ? arrow : billboard;
		}
		assertNotNull("an expansion arrow shows", arrow);
		tap(DriveEngine.currentScene.screenCoordinatesForVertex(arrow.billboardCenter()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(OnBoardExpansionDialogView.class) != null;
			}
		});
		return shown(OnBoardExpansionDialogView.class);
	}

	private ProductionActivity openCookBook(Cell stove) throws Exception {
		// Cell positions are in world units of 120 per tile, so a stove at x 240 is tapped on tile
		// 2.
		tapTile(stove.x / 120, stove.z / 120);
		ProductionActivity book = open(game, ProductionActivity.class);
		assertSame(stove, book.factoryCell);
		return book;
	}

	/** Builds the page the activity started, as Android would, the game screen going to the background. */
	private <T extends Activity> T open(final Activity from, Class<T> page) throws Exception {
		// The game starts the page asynchronously; peek only looks, and getNextStartedActivity
		// then takes the intent so the next call sees the page after it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// The game is paused only when the first page opens, matching backToGame, which resumes it
		// only when some page was opened.
		if (pages.isEmpty()) {
			controller.pause();
		}
		ActivityController<T> pageController = Robolectric.buildActivity(page, intent).setup();
		pages.add(pageController);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		return pageController.get();
	}

	private void backToGame() {
		// Each page runs through pause, stop and destroy, as Android does when it closes the page.
		for (ActivityController<?> page : pages) {
			page.pause().stop().destroy();
		}
		if (!pages.isEmpty()) {
			controller.resume();
		}
		pages.clear();
	}

	/** The item view of a page's list that shows the named item (once the list has laid it out). */
	private View listItem(Activity page, final String name) throws Exception {
		// The list lays out its item views asynchronously, so the lookup is retried until the
		// named item exists.
		final S8ScrollView list = (S8ScrollView) page.findViewById(R.id.items_scroll_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return itemView(list, name) != null;
			}
		});
		return itemView(list, name);
	}

	private static View itemView(S8ScrollView list, String name) {
		for (View view : list.getItemViews()) {
			if (showsText(view, name)) {
				return view;
			}
		}
		return null;
	}

	private static boolean showsText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches visible text or a content description, so both labelled rows and icon-only rows
		// are found.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return !found.isEmpty();
	}

	/** The cash store's pack of that name. */
	private static View pack(CashStoreView store, String name) {
		ViewGroup packs = (ViewGroup) store.findViewById(R.id.cash_store_items);
		for (int i = 0; i < packs.getChildCount(); i++) {
			// The pack's name is read from its points_label; the first child whose label matches
			// is returned.
			if (text(packs.getChildAt(i), R.id.points_label).equals(name)) {
				return packs.getChildAt(i);
			}
		}
		// Fails the test when no pack has that name.
		throw new AssertionError("no pack " + name);
	}

	private static void clickButton(Activity page, String text) {
		ArrayList<View> found = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	private static <T extends View> T shown(Class<T> type) {
		List<View> overlays = ViewUtil.getShowingOverlays();
		// Walks from the newest overlay back, so the topmost dialog of that type is returned; null
		// when none is shown.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (type.isInstance(overlays.get(i))) {
				return type.cast(overlays.get(i));
			}
		}
		return null;
	}

	/** The player is told why not (and closes the message). */
	private static void assertRefused() {
		assertNotNull(dialog(MessageDialogView.class));
		// Hides the message so later lookups by type do not pick up this dialog.
		ViewUtil.hideAllOverlays();
	}

	private static <T extends View> T dialog(Class<T> type) {
		T view = shown(type);
		assertNotNull(type.getSimpleName() + " shown", view);
		return view;
	}

	/** Sends the queued change events; the server gets one starting and ending so (before its collection item id). */
	private void assertServerGot(final String start, final String end) throws Exception {
		// Sends the queued changes now instead of waiting for the game to flush them.
		StormApi.instance().applyChanges(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String event : server.receivedChangeEvents()) {
					// One trailing ",digits" is removed before matching, so an event ending
					// ",960,960,304,17" still ends with ",960,960,304".
					if (event.startsWith(start) && event.replaceAll(",\\d+$", "").endsWith(end)) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
