/*
 * Tests play on the player's kitchen board under Robolectric by sending MotionEvents straight into
 * the game activity's GL view. The game loop takes touches in asynchronously, so each step waits
 * on GameInputHandler's touch point or on a model change rather than checking at once. Game time
 * moves by raising userInfo.serverTime, which the game clock is derived from, and then letting
 * real time pass so the loop runs. Cells are found by item id and tapped at their projected
 * center, after any reward floating over them has been tapped away. Server effects are checked
 * once applyChanges has sent the queued change events.
 */
package com.belratix.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.GameTestSupport;
import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.CollectionFoundDialogView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.GroundBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.view.CollectionRewardBillboardPrimitive;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;
import com.belratix.dolphin.view.MicroTappableDriveStar;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.belratix.stubs.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Playing on the board: taps, drags and pinches through GLView's touch events, and the game loop with its clock. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest extends GameTestSupport {
	/**
	 * Item ids as they appear in Cell.itemId and Cell.secondaryItemId: the stove, the counter and
	 * the burger dish.
	 */
	private static final int STOVE = 304, COUNTER = 305, BURGER = 901;

	@Test
	public void theBoardIsDrawnWithAStarForEachCellWallAndFloor() throws Exception {
		List<Object> shown = new ArrayList<Object>();
		int walls = 0, floors = 0;
		for (DriveStar star : DriveEngine.currentScene.stars()) {
			shown.add(star.model);
			walls += star.model instanceof Wall ? 1 : 0;
			floors += star.model instanceof GroundBase ? 1 : 0;
		}
		for (Cell cell : Board.currentBoard().cells) {
			// Each cell must be the model of some star in the scene and must have a view attached.
			assertTrue(cell + " is in the scene", shown.contains(cell) && cell.associatedView() != null);
		}
		assertEquals("the x and z walls", 2, walls);
		assertTrue("the floor", floors >= 1);
		// drawFrame returns what StandInGL counts calls on; at least one glDrawArrays call must
		// occur in the frame.
		assertTrue(StandInGL.callCount(drawFrame(), "glDrawArrays") > 0);
	}

	@Test
	public void stoveTapsCookPrepareServeAndCleanDishes() throws Exception {
		drawFrame();
		final Cell stove = cell(STOVE), counter = cell(COUNTER);
		final UserInfo user = GameContext.instance().userInfo;
		long cash = user.cash;

		chooseDish(stove, "Burger");
		// Choosing the burger costs 10 cash at once.
		assertEquals(cash - 10, user.cash);
		// the burger is prepared before it cooks: the next tap does it
		assertEquals(0, stove.state);
		tap(stove);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stove.state == 1;
			}
		});
		assertFalse(stove.readyToServe());
		// Moves the game clock by 61 seconds, which the burger needs before it can be served.
		passTime(61);
		assertTrue(stove.readyToServe());
		final int onCounter = counter.state;
		tap(stove);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Serving empties the stove; the burgers go to the counter.
				return stove.secondaryItemId == 0;
			}
		});
		assertEquals(BURGER, counter.secondaryItemId);
		// More than 10 servings are added to the counter's state.
		assertTrue("the burgers are on the counter", counter.state > onCounter + 10);
		// the experience popping out of the stove waits to be tapped, then flies to the HUD
		final RewardBillboardPrimitive experience = rewardAt(screenPoint(stove));
		assertEquals(InteractiveReward.RewardType.Experience, experience.rewardType);
		// Frames are drawn until the reward is marked collected, and only then is it tapped.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				drawFrame();
				return experience.collected;
			}
		});
		final int shownExperience = user.displayExperience;
		long tapped = System.currentTimeMillis();
		tapAt(DriveEngine.currentScene.screenCoordinatesForVertex(experience.getPosition().add(experience.getOffset())));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				drawFrame();
				return user.displayExperience > shownExperience;
			}
		});
		// The tap must bring the experience sooner than the reward's showing period, which is in
		// seconds and is turned into milliseconds here.
		assertTrue("sooner than by itself", System.currentTimeMillis() - tapped < 1000 * InteractiveReward.rewardShowingPeriod());

		// from level 2 a dish left too long spoils; a tap offers to recover it for gems or trash it (cleans the stove)
		user.setExperience(50);
		chooseDish(stove, "Salad");
		// 1801 game seconds are enough for the salad to spoil, which makes the stove cleanable.
		passTime(1801);
		assertTrue(stove.canClean());
		tap(stove);
		View spoiled = game.getWindow().getDecorView();
		// With no gems the recover button cannot pay, so the dish stays dead.
		user.favorAmount = 0;
		spoiled.findViewById(R.id.recover_dish_button).performClick();
		assertTrue("no gems, no recovery", stove.isDead());
		spoiled.findViewById(R.id.trash_dish_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stove.secondaryItemId == 0;
			}
		});
		assertFalse(stove.canClean());
		// Trashing the salad leaves the burgers already on the counter untouched.
		assertEquals(BURGER, counter.secondaryItemId);
	}

	@Test
	public void aDragPansAndAPinchZoomsTheCamera() throws Exception {
		drawFrame();
		// The world point under (400, 240) before the drag must be under the finger at (520, 280)
		// after it, within 0.05 on x and z.
		final Vertex grabbed = DriveEngine.currentScene.worldPointFromScreenPoint(new CGPoint(400, 240));
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		touch(MotionEvent.ACTION_MOVE, 450, 260);
		touch(MotionEvent.ACTION_MOVE, 520, 280);
		touch(MotionEvent.ACTION_UP, 520, 280);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Vertex underFinger = DriveEngine.currentScene.worldPointFromScreenPoint(new CGPoint(520, 280));
				return Math.abs(underFinger.x - grabbed.x) < 0.05f && Math.abs(underFinger.z - grabbed.z) < 0.05f;
			}
		});

		// a finger on the stove and one spreading away from it zoom in; lifting them is no tap on the stove
		CGPoint p = screenPoint(cell(STOVE));
		final float zoom = DriveEngine.currentScene.getCamera().getZoom();
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		// Pointer index 1 goes into the action's index bits; the second finger starts 40 pixels
		// right of the first and moves out to 80.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p.x, p.y, p.x + 40, p.y);
		touch(MotionEvent.ACTION_MOVE, p.x, p.y, p.x + 80, p.y);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p.x, p.y, p.x + 80, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Spreading the fingers must cut the camera's zoom value by more than a fifth.
				return DriveEngine.currentScene.getCamera().getZoom() < zoom * 0.8f;
			}
		});
		// passTime(1) lets the loop run, and the absence of a started activity shows the lifted
		// fingers did not count as a tap on the stove.
		passTime(1);
		assertNull("no cook book", shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void theTutorialStepsAdvanceAsTheNewPlayerCooks() throws Exception {
		startAsNewPlayer();
		drawFrame();
		final UserInfo user = GameContext.instance().userInfo;
		assertTrue(infoMessage().contains("Tap your stove"));
		// The tutorial starts with exactly one arrow.
		assertEquals(1, TutorialParser.instance().arrowsInPlay.size());

		// a tap elsewhere is ignored
		tap(cell(COUNTER));
		// A tap on anything but the stove leaves the tutorial at step 0 and selects no cell.
		assertEquals(0, user.tutorialState);
		assertNull(GameController.instance().selectedCell);

		final Cell stove = cell(STOVE), counter = cell(COUNTER);
		final int onCounter = counter.state;
		chooseDish(stove, "Burger");
		assertTrue(infoMessage().contains("prepared before they cook"));
		tap(stove);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Preparing the burger moves the tutorial to step 3.
				return user.tutorialState == 3 && stove.state == 1;
			}
		});
		passTime(61);
		tap(stove);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !TutorialParser.instance().isUserInTutorial();
			}
		});
		assertTrue("the burgers are on the counter", counter.state > onCounter);
		// When the tutorial ends, its arrow list is set to null rather than emptied.
		assertNull(TutorialParser.instance().arrowsInPlay);
		// the finished tutorial is saved: the next start begins without it
		StormApi.instance().applyChanges(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.world().at("/gameData/userInfo/tutorialState").asInt() == 4;
			}
		});
	}

	@Test
	public void aTapOnAMicroTappableCollectsItsRewardOutsideMoveMode() throws Exception {
		drawFrame();
		final MicroTappableDriveStar tappables = GameController.instance().microTappables;
		// The login supplies two micro tappables, and the first one gives cash.
		assertEquals("the login's two", 2, tappables.ownedBillboards().size());
		MicroTappableBillboardPrimitive coins = (MicroTappableBillboardPrimitive) tappables.ownedBillboards().get(0);
		assertEquals(InteractiveReward.RewardType.Cash, coins.rewardType());
		CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(coins.getPosition().add(coins.getOffset()));
		UserInfo user = GameContext.instance().userInfo;
		long cash = user.cash;
		// In move mode the tap must not collect; passTime(0) lets the loop run without moving the
		// clock.
		game.setMode(GameMode.GameModeMove);
		passTime(0);
		tapAt(p);
		assertEquals("hidden while items are moved", cash, user.cash);
		game.setMode(GameMode.GameModeNone);
		passTime(0);
		tapAt(p);
		// Cash rises by the billboard's id field, and one billboard is left.
		assertEquals(cash + coins.id, user.cash);
		assertEquals(1, tappables.ownedBillboards().size());
		StormApi.instance().applyChanges(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server keeps one micro tappable entry after the collection is sent.
				return server.world().path("gameData").path("microTappableRewardInfo").size() == 1;
			}
		});
		assertTrue(server.receivedChangeEvents().toString().contains("CollectMicroTappable"));
	}

	@Test
	public void aCollectionItemFoundFromLevelFourIsTappedIntoStorage() throws Exception {
		drawFrame();
		GameContext.instance().userInfo.setExperience(300); // level 4: work on a stove may turn up a collection item
		final Cell stove = cell(STOVE);
		chooseDish(stove, "Burger");
		tap(stove); // prepares the burger; the world's find chance makes the find certain
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stove.state == 1;
			}
		});
		// The first billboard in the reward star's Collection array is the found item.
		final CollectionRewardBillboardPrimitive found = (CollectionRewardBillboardPrimitive) InteractiveReward.instance()
				.interactiveRewardDriveStar().rewardBillboards.getArray("Collection").get(0);
		final int itemId = found.value;
		// The stored count is read before the tap so the expected increase is known.
		final int stored = storedCount(itemId);
		// it pops out of the stove and waits where it landed until it is tapped
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				drawFrame();
				return found.collected;
			}
		});
		long tapped = System.currentTimeMillis();
		tapAt(DriveEngine.currentScene.screenCoordinatesForVertex(found.getPosition().add(found.getOffset())));
		// Tapping the item brings up its dialog, which is attached to the view tree.
		final View dialog = found.collectionFoundDialogView;
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				drawFrame();
				return dialog.getParent() != null;
			}
		});
		assertTrue("sooner than by itself", System.currentTimeMillis() - tapped < 1000 * InteractiveReward.rewardShowingPeriod());
		// The dialog names the found collection item.
		assertEquals("Fine Cutlery", ((TextView) dialog.findViewById(R.id.name_label)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				drawFrame();
				return storedCount(itemId) == stored + 1 && !InteractiveReward.instance().interactiveRewardDriveStar()
						.rewardBillboards.getArray("Collection").contains(found); // gone from the board once collected
			}
		});
		// the preparation's change event carries the item to the server, which stores it too
		StormApi.instance().applyChanges(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.world().at("/gameData/storedItems/" + itemId + "/count").asInt() == stored + 1;
			}
		});
	}

	@Test
	public void aFoundPieceOfAThreePieceCollectionIsStored() throws Exception {
		Ensemble cutlery = Ensemble.loadById(1);
		// Removing index 3 from both parallel lists leaves a collection of three pieces.
		cutlery.items.remove(3);
		cutlery.quantities.remove(3);
		int stored = storedCount(951);
		new CollectionFoundDialogView(game, 951).showAnimationDidStop(); // stores it and shows the collection's pieces
		// Showing the dialog's finished animation adds one of item 951 to storage.
		assertEquals(stored + 1, storedCount(951));
	}

	// ---- helpers ----

	private static RewardBillboardPrimitive rewardAt(CGPoint point) {
		// Returns the reward billboard drawn at that screen point, or null when there is none; tap
		// relies on the null to stop.
		return InteractiveReward.instance().interactiveRewardDriveStar().selectRewardAtScreenPoint(point);
	}

	private static int storedCount(int itemId) {
		// Storage is keyed by the item id as a string; a missing entry counts as zero.
		UserItem stored = GameContext.instance().storedItems().get(String.valueOf(itemId));
		return stored == null ? 0 : stored.count;
	}

	private Avatar customer(Avatar.AvatarState state) {
		// Returns the first known avatar in the given state, or null.
		for (Avatar avatar : GameController.instance().knownAvatars) {
			if (avatar.getState() == state) {
				return avatar;
			}
		}
		return null;
	}

	// Taps the idle stove and picks the dish in the cook book that opens over the game
	private void chooseDish(final Cell stove, String dish) throws Exception {
		tap(stove);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The cook book is a separate activity; Robolectric's shadow records it as
				// started, and pickDish then chooses from it.
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		pickDish(stove, dish);
	}

	// The game clock moves on (GameContext.now() = client clock - clientTime + serverTime), then the loop runs
	private void passTime(int seconds) throws Exception {
		GameContext.instance().userInfo.serverTime += seconds;
		// About 300 ms of real time pass so that the game loop runs with the moved clock.
		final long until = System.currentTimeMillis() + 300;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
	}

	private String infoMessage() {
		TextView label = (TextView) game.findViewById(R.id.info_message_label);
		// A hidden label yields the empty string, so a contains check against it fails.
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
	}

	private Cell cell(int itemId) {
		// Returns the first cell holding that item, or fails the test.
		for (Cell cell : Board.currentBoard().cells) {
			if (cell.itemId == itemId) {
				return cell;
			}
		}
		throw new AssertionError("no item " + itemId);
	}

	private CGPoint screenPoint(Cell cell) {
		// Aims at the middle of the cell's first tile: for example, x = 240 gives 240 / 120 + 0.5
		// = 2.5 world units.
		return DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(cell.x / 120.0f + 0.5f, 0, cell.z / 120.0f + 0.5f));
	}

	// Taps the cell as a player does: the screen is drawn, and rewards waiting over the cell are tapped away first
	private void tap(Cell cell) throws Exception {
		final CGPoint p = screenPoint(cell);
		drawFrame();
		// Lets what the frame started run on the main thread before rewards are looked up.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true; // what the frame started runs on the main thread
			}
		});
		// Each reward at the point is tapped in turn, and frames are drawn until a different one,
		// or none, is found there. Only then does the tap reach the cell.
		for (RewardBillboardPrimitive reward = rewardAt(p); reward != null; reward = rewardAt(p)) {
			final RewardBillboardPrimitive collected = reward;
			tapAt(p);
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					drawFrame();
					return rewardAt(p) != collected;
				}
			});
		}
		tapAt(p);
	}

	// A tap, taken in by the game loop
	private void tapAt(CGPoint p) throws Exception {
		// Clearing the touch point lets the wait below tell when the game loop has taken in this
		// tap.
		GameInputHandler.instance().currentlyProcessingScreenTouchPoint = null;
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameInputHandler.instance().currentlyProcessingScreenTouchPoint != null;
			}
		});
	}

	// One touch event for GLView, with a pointer at each (x, y) pair
	private void touch(int action, float... xy) {
		// Values are read in (x, y) pairs; an odd last value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids run from 0 to count minus 1, matching the pointer index put into
			// POINTER_DOWN and POINTER_UP actions.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long time = SystemClock.uptimeMillis();
		// Down time and event time are the same; meta state, buttons, device, edge flags, source
		// and flags are 0, and the precision is 1.
		MotionEvent event = MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		game.glview.dispatchTouchEvent(event);
		// The event is recycled once dispatch has returned, handing it back to MotionEvent's pool.
		event.recycle();
	}
}
