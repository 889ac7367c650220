/*
 * Opens the overlays and pages that taps on board cells bring up, and drives their buttons: a
 * counter's keep or clear, a stove's cancel and cook book, a constructable's build page, and the
 * quest dialogs. Cells are found by item id, and taps go through the board view's touch events.
 * Started activities are caught through Robolectric's record of started intents and built from
 * those intents. Overlays are read from ViewUtil's list of showing overlays. Server-side checks
 * follow sendChanges, which waits until the server has received new change events.
 */
package com.belratix.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.GameTestSupport;
import com.belratix.app.R;
import com.belratix.app.activity.ProductionActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.CounterActionsView;
import com.belratix.dolphin.view.FactoryActionsView;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The views a tap on a busy cell shows, the building page of a constructable and the quest news over the board. */
@RunWith(RobolectricTestRunner.class)
public class ActionViewsJobsTest extends GameTestSupport {
	/**
	 * Item ids of the board's stove, counter and oven and of the two dishes. The burger id is what
	 * the counter holds.
	 */
	private static final int STOVE = 304, COUNTER = 305, OVEN = 330, BURGER = 901, SALAD = 902;

	@Before
	public void closeTheStartsDialogs() throws Exception {
		closeStartDialogs(null);
		drawFrame();
	}

	@Test
	public void counterFoodIsKeptOrThrownAway() throws Exception {
		Cell counter = cell(COUNTER);
		tap(counter);
		overlay(CounterActionsView.class).findViewById(R.id.keep_item_button).performClick();
		assertNull(overlay(CounterActionsView.class));
		assertEquals(BURGER, counter.secondaryItemId);

		tap(counter);
		overlay(CounterActionsView.class).findViewById(R.id.clear_counter_button).performClick();
		assertEquals(0, counter.secondaryItemId);
		// Clearing also resets the counter's state to 0, and the server copy must agree after
		// sending.
		assertEquals(0, counter.getState());
		sendChanges();
		assertTrue(server.receivedChangeEvents().toString().contains("ClearCounterCell,"));
		assertEquals(0, serverCell(counter).path("secondaryItemId").asInt());
	}

	@Test
	public void cookingDishIsCancelledForAnotherOne() throws Exception {
		Cell stove = cell(STOVE);
		cook(stove, "Salad");
		passTime(5);
		tap(stove);
		overlay(FactoryActionsView.class).findViewById(R.id.cancel_dish_button).performClick();
		assertNull(overlay(FactoryActionsView.class));
		// Cancelling closes the actions overlay and starts the cook book again, so a new dish can
		// be picked without another tap.
		cookBook(stove, "Burger"); // the cook book opens again for this stove
		assertEquals(BURGER, stove.secondaryItemId);
	}

	@Test
	public void constructableIsBuiltOnceItsPartsAreBought() throws Exception {
		Cell oven = cell(OVEN);
		UserInfo user = GameContext.instance().userInfo;
		int gems = user.favorAmount;
		tap(oven);
		ConstructableActivity page = page(ConstructableActivity.class);
		assertSame(oven, page.cell);
		page.buildButton.performClick(); // the bricks are missing
		// Building is refused while parts are missing, and the oven stays under construction.
		assertTrue(oven.isUnderConstruction());

		assertEquals("6", text(page.buyAllButton));
		page.buyAllButton.performClick();
		// The buy-all button shows its price, and buying takes exactly that many favor points, 6.
		assertEquals(gems - 6, user.favorAmount);
		page.buildButton.performClick();
		assertFalse(oven.isUnderConstruction());
		// Building closes the page, so the next started activity is the game screen.
		assertEquals("the page closes", "com.belratix.app.activity.GameActivity", nextPage().getComponent().getClassName());
		sendChanges();
		String events = server.receivedChangeEvents().toString();
		assertTrue(events, events.contains("BuyAllConstructableParts,") && events.contains("BuildConstructable,"));
	}

	@Test
	public void finishedQuestIsCelebratedAndTheNextOneIntroduced() throws Exception {
		Quest first = Quest.loadById(1), next = Quest.loadById(2);
		BoardManager.instance().startContractCell(cell(STOVE), SALAD); // the quest's tasks: cook a dish, place a table
		BoardManager.instance().addCell(Vertex.make(6, 0, 7), 302);
		assertTrue(first.isCompleted());
		QuestCompleteDialogView done = waitForOverlay(QuestCompleteDialogView.class);
		assertEquals(first.title, text(done.findViewById(R.id.quest_header_label)));
		// The completion dialog is shown alone, and the next quest's notice waits.
		assertNull("one notice at a time", overlay(QuestAlertDialogView.class));
		done.findViewById(R.id.accept_button).performClick();

		// The intro appears only after the app's set delay has passed on the game clock, so the
		// test moves the clock one second past it.
		passTime(GameContext.instance().appConstants.questIntroDialogDelay + 1);
		QuestAlertDialogView intro = waitForOverlay(QuestAlertDialogView.class);
		assertEquals(next.title, text(intro.findViewById(R.id.quest_header_label)));
		intro.findViewById(R.id.quest_new_ok_button).performClick();
		QuestPartActivity part = page(QuestPartActivity.class);
		assertSame(next, part.quest);
		assertNull(overlay(QuestAlertDialogView.class));
		// Once the intro is accepted, no notices remain queued.
		assertTrue(GameContext.instance().optionalNotices.isEmpty());
	}

	// ---- helpers ----

	// Taps the idle stove and picks the dish in the cook book that opens
	private void cook(Cell stove, String dish) throws Exception {
		tap(stove);
		cookBook(stove, dish);
	}

	private void cookBook(final Cell stove, String dish) throws Exception {
		ProductionActivity book = page(ProductionActivity.class);
		assertSame(stove, book.factoryCell);
		ArrayList<View> found = new ArrayList<View>();
		// Searches by content description, and the first match is clicked.
		book.getWindow().getDecorView().findViewsWithText(found, dish, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		// Only "Burger" maps to 901. Any other name is taken as the salad.
		final int dishId = dish.equals("Burger") ? BURGER : SALAD;
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stove.secondaryItemId == dishId;
			}
		});
	}

	// The page the game opened last, built from the intent it started
	private <T extends Activity> T page(Class<T> pageClass) throws Exception {
		// peek does not consume the intent, so nextPage below still gets it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent intent = nextPage();
		assertEquals(pageClass.getName(), intent.getComponent().getClassName());
		// setup() takes the page through create, start and resume, so its fields are ready to
		// read.
		return Robolectric.buildActivity(pageClass, intent).setup().get();
	}

	private static Intent nextPage() {
		// Consumes the oldest recorded intent, so each call moves to the next started page.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// The game clock moves on, then the loop runs
	private void passTime(int seconds) throws Exception {
		GameContext.instance().userInfo.serverTime += seconds;
		// After moving the clock, waits 300 ms of wall-clock time so the game loop can react.
		final long until = System.currentTimeMillis() + 300;
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return System.currentTimeMillis() > until;
			}
		});
	}

	private void sendChanges() throws Exception {
		final int before = server.receivedChangeEvents().size();
		// No delegate. The wait ends when the server's event list grows, so this blocks until
		// waitFor gives up if nothing new was queued.
		StormApi.instance().applyChanges(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.receivedChangeEvents().size() > before;
			}
		});
	}

	private com.fasterxml.jackson.databind.JsonNode serverCell(Cell cell) {
		for (com.fasterxml.jackson.databind.JsonNode c : server.world().path("gameData").path("board").path("cells")) {
			// Compares raw cell coordinates, since both sides use the same 120-unit scale.
			if (c.path("x").asInt() == cell.x && c.path("z").asInt() == cell.z) {
				return c;
			}
		}
		// Throws instead of returning a missing node, so an absent cell fails the test at once.
		throw new AssertionError("no cell at " + cell.x + "," + cell.z + " on the server");
	}

	private static Cell cell(int itemId) {
		for (Cell cell : Board.currentBoard().cells) {
			// The first cell with that item id in the board's cell order.
			if (cell.itemId == itemId) {
				return cell;
			}
		}
		throw new AssertionError("no item " + itemId);
	}

	// A tap on the cell through the board's touch events, taken in by the game loop
	private void tap(Cell cell) throws Exception {
		// Converts cell coordinates to tiles and aims at the tile's centre: x=480 becomes 4.5.
		CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(cell.x / 120f + 0.5f, 0, cell.z / 120f + 0.5f));
		long now = SystemClock.uptimeMillis();
		// Counted before the tap, so the wait ends on a new overlay or on a started page.
		int overlays = ViewUtil.getShowingOverlays().size();
		game.glview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		game.glview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ViewUtil.getShowingOverlays().size() > overlays
						|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
	}

	private <T extends View> T waitForOverlay(final Class<T> overlayClass) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return overlay(overlayClass) != null;
			}
		});
		return overlay(overlayClass);
	}

	private static <T extends View> T overlay(Class<T> overlayClass) {
		List<View> overlays = ViewUtil.getShowingOverlays();
		// Scans from the end, so when several match, the one latest in the list is returned.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlayClass.isInstance(overlays.get(i))) {
				return overlayClass.cast(overlays.get(i));
			}
		}
		return null;
	}

	private static String text(View view) {
		// String.valueOf turns the CharSequence into a String for comparison, and gives "null" if
		// the text is null.
		return String.valueOf(((TextView) view).getText());
	}
}
