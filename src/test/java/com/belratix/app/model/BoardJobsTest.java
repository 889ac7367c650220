/*
 * Drives the running game through Robolectric as a player would, with taps sent to the board view
 * as touch events and clicks on market and item buttons, then checks the board, the user's cash,
 * favor, experience and level, and the change events a test server receives. Before each test,
 * showBoard draws a frame and cancels floating rewards so that taps land on tiles. Game time moves
 * by shifting the user's serverTime, while short wall-clock waits let the game loop take in taps.
 * Tests address tiles by whole indices, but cells and the server store coordinates at 120 units
 * per tile. Server-side checks always come after sendChanges, which pushes the queued change
 * events and waits for the answer.
 */
package com.belratix.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.GameTestSupport;
import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.base.ModelObjectManagerJackson;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.UserInfo;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The restaurant floor (buy, place, move, turn, sell, store), cooking, customers and the rules of levels, quests, achievements and mastery. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest extends GameTestSupport {

	@Before
	public void showBoard() throws Exception {
		drawFrame(); // the camera knows the screen, so taps land on tiles
		for (InteractiveReward.RewardType type : InteractiveReward.RewardType.values()) {
			InteractiveReward.instance().interactiveRewardDriveStar().cancelAll(type); // a past test's, on its board
		}
	}

	// ---- buying and placing (picking in the market: MarketJobsTest) ----

	@Test
	public void placingIsRefusedWithoutTheCoinsOnATakenTileOrAgainstTheBoardsRules() throws Exception {
		// Kept so the test can restore the full purse after forcing it down to 40.
		final int cash = user().cash;
		pickInMarket(302);
		// The cash drops after the item is picked, so the refusal has to come at placement time
		// and not in the market.
		user().cash = 40; // spent since it was picked
		tapUntil(6, 7, shows(R.string.dialogInsufficientCash));
		runLoop(300);
		assertNull(cellAt(6, 7));
		assertEquals(40, user().cash);

		user().cash = cash;
		Cell plant = cellAt(8, 2);
		tapTile(8, 2); // taken
		runLoop(300);
		assertSame(plant, cellAt(8, 2));
		assertEquals(cash, user().cash);

		BoardManager boards = BoardManager.instance();
		// A direct addCell returns null when it refuses, and it charges nothing, as the later cash
		// check shows.
		assertNull(boards.addCell(Vertex.make(6, 0, 7), 306)); // Round Table: level 2
		assertNull(boards.addCell(Vertex.make(9.5f, 0, 9), 302)); // half off the floor
		user().cash = 40;
		assertNull(boards.addCell(Vertex.make(6, 0, 7), 302));
		user().cash = cash;
		assertNotNull(boards.addCell(Vertex.make(6, 0, 8), 304)); // a second stove at level 1, not a third
		assertTrue(boards.hasMaxFactories());
		assertNull(boards.addCell(Vertex.make(6, 0, 9), 304));
		// Only the stove at (6, 8) was placed, so it cost 200. The refused calls changed nothing.
		assertEquals(cash - 200, user().cash);

		tapUntil(6, 7, cellIs(6, 7, 302)); // the picked table, now affordable
		// The table adds 50 more, making 250 in all, which matches the 50 charged for item 302 in
		// the quest test.
		assertEquals(cash - 250, user().cash);
		sendChanges();
		assertEquals(302, serverCell(6, 7).path("itemId").asInt());
		assertEquals(304, serverCell(6, 8).path("itemId").asInt());
		assertTrue(serverCell(6, 9).isMissingNode());
	}

	// ---- moving, turning, selling, storing ----

	@Test
	public void moveTurnSellStoreAndTakeOutOfStorage() throws Exception {
		Board board = Board.currentBoard();
		// Counted so the test can see that a moved chair stops counting and counts again once it
		// is back beside its table.
		int seats = board.numberOfTablesWithChairs();
		game.findViewById(R.id.market_button).performClick(); // design mode: taps pick items up
		final Cell chair = cellAt(7, 4);
		lift(7, 4);
		tapUntil(9, 9, cellIs(9, 9, 303));
		assertNull(cellAt(7, 4));
		assertEquals(seats - 1, board.numberOfTablesWithChairs());

		lift(9, 9); // turned with the item's button and put down by a tap on it
		clickModifyButton(R.id.rotate_button);
		// Nothing attached to the cursor means the turned chair has been put down.
		tapUntil(9, 9, new Callable<Boolean>() {
			public Boolean call() {
				return Cursor.instance().getAttachedCell() == null;
			}
		});
		// Each turn changes the chair's itemId, from 303 to 403 here and then to 503. Putting it
		// back beside its table sets it to 303 again.
		assertEquals(403, chair.itemId);
		sendChanges();
		assertEquals(403, serverCell(9, 9).path("itemId").asInt());
		lift(9, 9); // turned and put down elsewhere: it stays turned after design mode
		clickModifyButton(R.id.rotate_button);
		tapUntil(9, 8, cellIs(9, 8, 503));
		game.findViewById(R.id.market_done_button).performClick();
		assertEquals(503, chair.itemId);

		game.findViewById(R.id.market_button).performClick();
		lift(9, 8);
		tapUntil(7, 4, cellIs(7, 4, 303)); // back beside its table: it turns to face it
		assertEquals(seats, board.numberOfTablesWithChairs());

		int cash = user().cash;
		lift(8, 2);
		clickModifyButton(R.id.sell_button);
		assertNull(cellAt(8, 2));
		// Selling the item at (8, 2) pays 8. The refused host sale and the later storing and
		// taking out leave this total unchanged.
		assertEquals(cash + 8, user().cash);
		Cell host = cellAt(2, 2);
		game.sellCell(host); // the only host table stays
		assertSame(host, cellAt(2, 2));
		assertEquals(cash + 8, user().cash);

		lift(4, 3);
		clickModifyButton(R.id.store_button);
		assertNull(cellAt(4, 3));
		// The stored chair counts in storage until it is picked from the market and placed, which
		// costs nothing.
		assertEquals(1, BoardManager.instance().numberOfItemsInStorage(303));
		pickInMarket(303);
		tapUntil(4, 3, cellIs(4, 3, 303));
		assertEquals(0, BoardManager.instance().numberOfItemsInStorage(303));
		assertEquals(cash + 8, user().cash);

		sendChanges();
		for (String name : new String[] { "MoveCell", "RotateCell", "SellCell", "StoreCell", "UnstoreCell" }) {
			assertTrue(name, serverGot(name));
		}
		assertEquals(303, serverCell(7, 4).path("itemId").asInt());
		assertTrue(serverCell(8, 2).isMissingNode());
		// A missing count node reads as 0, so this holds whether the server drops the entry or
		// keeps it at zero.
		assertEquals(0, server.world().path("gameData").path("storedItems").path("303").path("count").asInt());
	}

	// ---- cooking ----

	@Test
	public void beginnersDishesDoNotSpoilGemsFinishADishAndAFullCounterRefusesIt() throws Exception {
		final Cell stove = cellAt(2, 8);
		cook(stove, "Salad");
		passTime(30 + 1800 + 5);
		assertFalse("a beginner's dish does not spoil", stove.isDead());
		// 50 experience gives level 2, and the refusal to spoil holds only for a beginner. Once
		// the level is raised, the idle dish can be cleared.
		user().setExperience(50);
		assertEquals(2, user().getLevel());
		assertTrue(stove.canClean()); // (a tap offers to trash it: PlayJobsTest)
		assertTrue(BoardManager.instance().clearContractCell(stove));
		assertEquals(0, stove.secondaryItemId);

		cook(stove, "Salad");
		passTime(5);
		tapUntil(2, 8, new Callable<Boolean>() { // cooking: its actions show
			public Boolean call() {
				return game.getWindow().getDecorView().findViewById(R.id.finish_dish_button) != null;
			}
		});
		View finish = game.getWindow().getDecorView().findViewById(R.id.finish_dish_button);
		// With no favor points, finishing is refused with a dialog and the dish stays unready.
		user().favorAmount = 0;
		finish.performClick();
		assertFalse(stove.readyToServe());
		assertTrue(shows(R.string.dialogInsufficientFP).call());
		user().favorAmount = 25;
		finish.performClick();
		assertTrue(stove.canHarvestContract());
		// With 25 points the finish goes through and costs one: 25 becomes 24.
		assertEquals(24, user().favorAmount);

		tapUntil(2, 8, new Callable<Boolean>() { // the only counter holds burgers: the counters' tab opens
			public Boolean call() {
				return game.isMarketTabMode();
			}
		});
		// The stove keeps its salad (902) because the counter still holds burgers (901).
		assertEquals(902, stove.secondaryItemId);
		assertEquals(901, cellAt(4, 8).secondaryItemId);

		sendChanges();
		for (String name : new String[] { "ClearContractCell", "FertilizeCell" }) {
			assertTrue(name, serverGot(name));
		}
	}

	// ---- customers ----

	@Test
	public void aCustomerSitsAtATableEatsFromTheCounterAndPays() throws Exception {
		context().appConstants.avatarStepSize = 0.5f; // walk quickly
		final Cell counter = cellAt(4, 8);
		final int cash = user().cash;
		final int rating = user().happiness;
		passTime(30);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatarIn(Avatar.AvatarState.Eating) != null;
			}
		});
		Avatar customer = avatarIn(Avatar.AvatarState.Eating);
		assertTrue(customer.getTable().getItem().isDiningTable());
		// Eating does not change the counter's state value, which the server later echoes.
		assertEquals(19, counter.state);
		passTime(10);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user().cash == cash + 10;
			}
		});
		// A fed customer pays 10 and raises happiness by one.
		assertEquals(rating + 1, user().happiness);
		// Flushed first so the counter's state change is queued before the changes are sent.
		GameController.instance().flushPendingStateChanges();
		sendChanges();
		assertTrue(serverGot("ModifyStateCell"));
		assertEquals(19, serverCell(4, 8).path("state").asInt());

		tapUntil(4, 8, new Callable<Boolean>() { // the counter's food is thrown away: the next customer waits in vain
			public Boolean call() {
				return game.getWindow().getDecorView().findViewById(R.id.clear_counter_button) != null;
			}
		});
		game.getWindow().getDecorView().findViewById(R.id.clear_counter_button).performClick();
		assertEquals(0, counter.secondaryItemId);
		passTime(30);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatarIn(Avatar.AvatarState.WaitingForFood) != null;
			}
		});
		passTime(30);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The customer who waits with no food undoes the earlier rise in happiness and
				// pays nothing, as the next line checks.
				return user().happiness == rating;
			}
		});
		assertEquals(cash + 10, user().cash);
	}

	@Test
	public void theHostStandsAmongTheAvatarsOnce() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatarIn(Avatar.AvatarState.IsHost) != null;
			}
		});
		List<Avatar> avatars = GameController.instance().knownAvatars;
		// A HashSet drops duplicates, so equal sizes mean no avatar, the host included, is listed
		// twice.
		assertEquals("each avatar is stepped once a frame", new HashSet<Avatar>(avatars).size(), avatars.size());
	}

	// ---- rules of the game data ----

	@Test
	public void levelsFollowTheScheduleAndAQuestPaysItsReward() throws Exception {
		UserInfo user = user();
		assertEquals(1, user.getLevel());
		assertFalse(Item.loadById(306).isUnlocked());
		// The level schedule, traced: 49 experience stays at level 1, 50 reaches level 2, where
		// item 306 unlocks and two factories are allowed, and 150 reaches level 3 with three
		// factories.
		user.setExperience(49);
		assertEquals(1, user.getLevel());
		user.setExperience(50);
		assertEquals(2, user.getLevel());
		assertTrue(Item.loadById(306).isUnlocked());
		assertEquals(2, user.maxFactories());
		user.setExperience(150);
		assertEquals(3, user.getLevel());
		assertEquals(3, user.maxFactories());
		game.refreshHeader();
		assertTrue(((TextView) game.findViewById(R.id.level_label)).getText().toString().contains("3"));
		user.setExperience(5000);
		// Experience beyond the schedule stops at its last level.
		assertEquals(context().levelSchedule.size(), user.getLevel()); // the last level

		Quest quest = Quest.loadById(1);
		int cash = user.cash;
		assertNotNull(BoardManager.instance().addCell(Vertex.make(6, 0, 7), 302));
		assertFalse(QuestManager.instance().isCompletedQuest(quest));
		// Placing a table and starting a salad complete quest 1.
		assertTrue(BoardManager.instance().startContractCell(cellAt(2, 8), 902));
		assertTrue(QuestManager.instance().isCompletedQuest(quest));
		// The table costs 50 and the salad 5, and the quest's cash reward is added on top.
		assertEquals(cash - 50 - 5 + quest.rewardCash, user.cash);
		assertEquals(5000 + quest.rewardExperience, user.experience);
		sendChanges();
		assertTrue(server.world().path("gameData").path("userInfo").path("userQuests").path("1").path("completed").asBoolean());
	}

	@Test
	public void twoQuestsFinishedByOneDishArePaidOnceEach() throws Exception {
		// Both quests have the same single task (type 20, value 1), so one salad completes both.
		// Quest 90 pays only experience and quest 91 only cash.
		GameController.instance().updateGameData(ModelObjectManagerJackson.instance().parse("{\"quests\":{"
				+ "\"90\":{\"questId\":90,\"title\":\"A\",\"minLevel\":1,\"parentId\":0,\"customType\":0,\"rewardExperience\":50,\"childIds\":[],"
				+ "\"tasks\":{\"1\":{\"questId\":90,\"taskIndex\":1,\"taskType\":20,\"value\":1}}},"
				+ "\"91\":{\"questId\":91,\"title\":\"B\",\"minLevel\":1,\"parentId\":0,\"customType\":0,\"rewardCash\":70,\"childIds\":[],"
				+ "\"tasks\":{\"1\":{\"questId\":91,\"taskIndex\":1,\"taskType\":20,\"value\":1}}}}}"));
		int cash = user().cash;
		assertTrue(BoardManager.instance().startContractCell(cellAt(2, 8), 902)); // the first quest's level up checks again
		assertTrue(QuestManager.instance().isCompletedQuest(Quest.loadById(91)));
		int completions = 0;
		// The CompleteQuest events for quest 91 are counted. Exactly one shows the reward was not
		// paid a second time when quest 90's level-up checked the quests again.
		for (ChangeEvent event : context().changeEvents) {
			completions += event instanceof ChangeEvent.CompleteQuest && ((ChangeEvent.CompleteQuest) event).questId == 91 ? 1 : 0;
		}
		assertEquals(1, completions);
		// The salad costs 5 and only quest 91 adds cash, 70.
		assertEquals(cash - 5 + 70, user().cash);
	}

	@Test
	public void harvestsRankAnAchievementAndMasterADish() throws Exception {
		// The achievement ranks are reached at 1 and 3 harvests. Item 901's mastery thresholds are
		// 1, 3 and 6.
		GameController.instance().updateGameData(ModelObjectManagerJackson.instance().parse("{\"achievements\":{\"10\":{\"type\":10,"
				+ "\"name\":\"Chef\",\"unlockText\":\"serving %s dishes\",\"ranks\":[{\"rank\":1,\"threshold\":1,\"rewardCash\":50},{\"rank\":2,\"threshold\":3,\"rewardFavorPoints\":2}]}},"
				+ "\"itemMastery\":{\"901\":[{\"itemId\":901,\"masteryLevel\":1,\"masteryThreshold\":1},{\"itemId\":901,\"masteryLevel\":2,\"masteryThreshold\":3},"
				+ "{\"itemId\":901,\"masteryLevel\":3,\"masteryThreshold\":6}]}}"));
		BoardManager boards = BoardManager.instance();
		Cell stove = cellAt(2, 8);
		assertTrue(boards.startContractCell(stove, 901));
		assertTrue(boards.fertilizeCell(stove));
		assertTrue(boards.harvestContractCell(stove));
		assertNull("no mastery below its level", context().userItemMastery().get("901"));
		// One harvest reaches threshold 1. Its 50 cash is paid before the cash snapshot below, so
		// the later cash check does not see it.
		assertEquals(Integer.valueOf(1), user().achievementRanks.get(10));

		user().setExperience(50);
		int cash = user().cash;
		int gems = user().favorAmount;
		for (int i = 0; i < 2; i++) {
			assertTrue(boards.startContractCell(stove, 901));
			assertTrue(boards.fertilizeCell(stove));
			assertTrue(boards.harvestContractCell(stove));
		}
		assertEquals(Integer.valueOf(2), user().achievementRanks.get(10));
		// Each fertilize costs one favor point, so two rounds cost 2, and reaching rank 2 (three
		// harvests) gives 2 back.
		assertEquals(gems - 2 + 2, user().favorAmount); // two finishes, the rank's reward
		// The two start-and-harvest rounds together take 20 cash.
		assertEquals(cash - 20, user().cash);
		// a start and a harvest give a point each: the first reaches rank 1, three more rank 2
		assertEquals(2, context().userItemMastery().get("901").masteryLevel);
		assertEquals(0, context().userItemMastery().get("901").masteryProgress);
		sendChanges();
		// The server's counter state has to match the client's after all three harvests.
		assertEquals(cellAt(4, 8).state, serverCell(4, 8).path("state").asInt()); // three harvests' burgers
		assertEquals(0, serverCell(2, 8).path("secondaryItemId").asInt());
	}

	// ---- helpers ----

	private GameContext context() {
		return GameContext.instance();
	}

	private UserInfo user() {
		return context().userInfo;
	}

	/** Time passes on the game's clock (GameContext.now() is serverTime plus the client seconds since). */
	private void passTime(int seconds) {
		// Only the server time stamp moves, so the game's clock jumps ahead without real waiting.
		user().serverTime += seconds;
	}

	private void runLoop(long millis) throws Exception {
		// Blocks through waitFor until the given wall-clock milliseconds have passed.
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** A finger tap on the middle of the tile, given to the board view as the device does. */
	private void tapTile(float x, float z) throws Exception {
		// The tile's centre is half a tile past its corner. Tile (6, 7) is taken at (6.5, 0, 7.5)
		// and projected to screen pixels.
		CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(x + 0.5f, 0, z + 0.5f));
		long t = SystemClock.uptimeMillis();
		game.glview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		// Cleared between down and up, so that the wait below sees a non-null value only once the
		// game loop has taken this tap.
		GameInputHandler.instance().currentlyProcessingScreenTouchPoint = null;
		game.glview.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p.x, p.y, 0));
		waitFor(new Callable<Boolean>() { // the game loop took the tap
			public Boolean call() {
				return GameInputHandler.instance().currentlyProcessingScreenTouchPoint != null;
			}
		});
	}

	private Callable<Boolean> shows(final int textId) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ArrayList<View> found = new ArrayList<View>();
				// True once any view in the window shows the string's text.
				game.getWindow().getDecorView().findViewsWithText(found, game.getString(textId), View.FIND_VIEWS_WITH_TEXT);
				return !found.isEmpty();
			}
		};
	}

	private Cell cellAt(int x, int z) {
		// Tile indices go in as they are. Cell coordinates inside the board are in 120 units per
		// tile.
		return Board.currentBoard().getCell(Vertex.make(x, 0, z));
	}

	private Callable<Boolean> cellIs(final int x, final int z, final int itemId) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return cellAt(x, z) != null && cellAt(x, z).itemId == itemId;
			}
		};
	}

	/**
	 * Taps the tile until the tap had its effect: a reward floating over it takes the first tap (it floats on the
	 * screen until it is tapped, as no frames move it on here), as it would take the player's.
	 */
	private void tapUntil(int x, int z, Callable<Boolean> done) throws Exception {
		// Up to five taps, each followed by up to 3 s of 50 ms loop runs. The first tap may only
		// collect a reward. A final waitFor fails the test if the effect never comes.
		for (int i = 0; i < 5 && !done.call(); i++) {
			tapTile(x, z);
			for (long end = System.currentTimeMillis() + 3000; !done.call() && System.currentTimeMillis() < end;) {
				runLoop(50);
			}
		}
		waitFor(done);
	}

	/** Design mode: a tap picks the item up. */
	private void lift(final int x, final int z) throws Exception {
		// Captured before tapping, so success means this exact cell is attached to the cursor.
		final Cell cell = cellAt(x, z);
		tapUntil(x, z, new Callable<Boolean>() {
			public Boolean call() {
				return Cursor.instance().getAttachedCell() == cell;
			}
		});
	}

	/** Opens design mode with the market button and picks the item in its tab. */
	private void pickInMarket(int itemId) {
		Item item = Item.loadById(itemId);
		game.findViewById(R.id.market_button).performClick();
		// Clicks each tab whose category matches the item. If there are several, the last one
		// clicked stays open.
		for (int i = 0; i < context().marketTabs.size(); i++) {
			if (context().marketTabs.get(i).category == item.category) {
				game.marketTabView.buttons[i].performClick();
			}
		}
		ViewGroup strip = (ViewGroup) game.findViewById(R.id.market_item_strip);
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Each strip entry is a group whose first child is the button, matched by its content
			// description against the item's name.
			View button = ((ViewGroup) strip.getChildAt(i)).getChildAt(0);
			if (item.name.equals(button.getContentDescription())) {
				button.performClick();
				return;
			}
		}
		// Reached only when no button in the opened tab names the item.
		throw new AssertionError("not in the market: " + item.name);
	}

	/** The buttons beside the lifted item (shown by the game loop). */
	private void clickModifyButton(int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return game.getItemModifyView().showing();
			}
		});
		game.getItemModifyView().findViewById(id).performClick();
		// Idles the main looper so that work posted by the click runs before the caller's
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the idle stove, picks the dish in the cook book the game opens, and waits until it is on the stove. */
	private void cook(final Cell stove, String dish) throws Exception {
		// Cell coordinates divided by 120 give tile indices: a stove at x=240, z=960 is tapped at
		// (2, 8). The wait ends once an activity has been started.
		tapUntil(stove.x / 120, stove.z / 120, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		pickDish(stove, dish);
	}

	private Avatar avatarIn(Avatar.AvatarState state) {
		for (Avatar avatar : GameController.instance().knownAvatars) {
			if (avatar.getState() == state) {
				// The first avatar in the list in that state, or null if none is.
				return avatar;
			}
		}
		return null;
	}

	/** Sends the queued change events as the game does, and waits for the server's answer. */
	private void sendChanges() throws Exception {
		// An array, so the anonymous delegate can set it. A null result keeps this false, and
		// waitFor then never sees an answer.
		final boolean[] answered = { false };
		StormApi.instance().applyChanges(new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				answered[0] = result != null;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answered[0];
			}
		});
	}

	private boolean serverGot(String eventName) {
		for (String csv : server.receivedChangeEvents()) {
			// The comma keeps a name from matching a longer event name that begins with it.
			if (csv.startsWith(eventName + ",")) {
				return true;
			}
		}
		return false;
	}

	private JsonNode serverCell(int x, int z) {
		for (JsonNode cell : server.world().path("gameData").path("board").path("cells")) {
			// Server cells store 120 units per tile, so tile (6, 7) is matched at x=720, z=840.
			if (cell.path("x").asInt() == x * 120 && cell.path("z").asInt() == z * 120) {
				return cell;
			}
		}
		// MissingNode, not null, so callers can chain path() or test isMissingNode() on an absent
		// cell.
		return com.fasterxml.jackson.databind.node.MissingNode.getInstance();
	}
}
