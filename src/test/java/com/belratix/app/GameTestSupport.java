package com.belratix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.DailyGiftSuggestionActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.app.activity.ProductionActivity;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.stubs.StandInGameServer;
import com.belratix.stubs.StandInGL;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL11;

/** Starts the stand-in game server, then the game as its launcher does, and waits until it has logged in. */
public abstract class GameTestSupport {
	protected StandInGameServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity game;
	/** The page opened over the game by next(...) (null: the game is on screen). */
	protected ActivityController<? extends Activity> page;

	@Before
	public void startGame() throws Exception {
		startGame(new StandInGameServer());
	}

	/** Starts the game again as a player new to it: the tutorial not begun, no account name yet. */
	protected void startAsNewPlayer() throws Exception {
		// The running game and server stop first, so only one game talks to a server.
		stopGame();
		startGame(new StandInGameServer(true));
	}

	private void startGame(StandInGameServer standIn) throws Exception {
		server = standIn;
		AppBase.hasLoaded = false; // statics outlive a test: each test's game logs in again, as a new process would
		java.lang.reflect.Field context = com.belratix.app.model.GameContext.class.getDeclaredField("instance");
		context.setAccessible(true);
		context.set(null, null); // a fresh GameContext, so the login fills it anew and runs its queued tasks
		java.lang.reflect.Field quests = com.belratix.dolphin.model.QuestManager.class.getDeclaredField("instance");
		quests.setAccessible(true);
		quests.set(null, null); // nor are the last test's quests known as open (their intros would show)
		ConfigManager.instance().setValue(ConfigManager.C_GAME_CONTEXT, com.belratix.app.model.GameContext.instance());
		java.lang.reflect.Field entrance = com.belratix.app.controllers.GameController.class.getDeclaredField("lastAvatarEntrance");
		entrance.setAccessible(true);
		entrance.set(null, -1); // customers come at the new game's clock, not at one a past test moved on
		com.belratix.base.util.ViewUtil.getShowingOverlays().clear(); // the last test's dialogs went with its pages
		// The host that start returns must be set before the activity is built, or the login would
		// go elsewhere.
		ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, server.start(0));
		// setup() takes the activity through create, start and resume, which begins the login.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppBase.hasLoaded;
			}
		});
	}

	@After
	public void stopGame() {
		// controller is null when a test has already destroyed the game itself. The server is
		// stopped either way.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** Runs the main thread's queued work (server replies, game loop ticks) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle() runs the main thread's posted work. The sleep gives the server's threads time
			// to reply.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle so work queued by whatever made the condition true also runs before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws one frame of the board on the stand-in GL, as the device's GL thread would. */
	protected GL11 drawFrame() throws Exception {
		GLView view = game.glview;
		java.lang.reflect.Field field = GLView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
		GL11 gl = StandInGL.create();
		renderer.onSurfaceCreated(gl, null);
		// Fixed 800x480 surface for the one frame drawn.
		renderer.onSurfaceChanged(gl, 800, 480);
		renderer.onDrawFrame(gl);
		return gl;
	}

	/** Opens the page the game started last, as Android would: the page it covers pauses, a page it replaces closes. */
	protected <T extends Activity> T next(Class<T> pageClass) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no page was opened", intent);
		assertEquals(pageClass.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> old = page;
		// Android's order is kept: the covered page pauses, the new one is shown, and only then
		// does a replaced page stop and close.
		if (old != null) {
			old.pause();
		} else if (pageClass != GameActivity.class) {
			controller.pause();
		}
		// Going back to GameActivity resumes the existing game rather than building a second one.
		if (pageClass == GameActivity.class) {
			controller.resume();
			page = null;
		} else {
			page = Robolectric.buildActivity(pageClass, intent).setup();
		}
		if (old != null) {
			old.stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return pageClass.cast(page == null ? game : page.get());
	}

	/** Closes the daily bonus and the day's gift suggestion page it opens, as the player does: the game is on screen again. */
	protected void closeDailyBonus() throws Exception {
		// Iterates over a copy, because clicking okay removes the bonus from the list being
		// walked.
		for (View overlay : new ArrayList<View>(ViewUtil.getShowingOverlays())) {
			if (overlay instanceof DailyBonusView) {
				overlay.findViewById(R.id.okay_button).performClick();
			}
		}
		// Closing the bonus is what starts the gift suggestion page.
		DailyGiftSuggestionActivity suggestion = next(DailyGiftSuggestionActivity.class);
		ArrayList<View> close = new ArrayList<View>();
		suggestion.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		assertTrue(suggestion.isFinishing());
		// Same order as next(...): the page pauses, the game resumes, then the page closes.
		page.pause();
		controller.resume();
		page.stop().destroy();
		page = null;
	}

	/**
	 * Closes what the start shows over the game as the player does: the daily bonus, the gift suggestion, then each
	 * notice, up to the first one of noticeClass, which stays open and is returned (null: all are closed).
	 */
	protected <T extends View> T closeStartDialogs(Class<T> noticeClass) throws Exception {
		closeDailyBonus();
		GameContext gameContext = GameContext.instance();
		// Each pass closes the topmost notice. The loop ends when both notice queues are empty.
		while (!gameContext.mandatoryNotices.isEmpty() || !gameContext.optionalNotices.isEmpty()) {
			View notice = nextDialog(View.class);
			if (noticeClass != null && noticeClass.isInstance(notice)) {
				return noticeClass.cast(notice);
			}
			// Notices without a close button are closed by their main button.
			View close = notice.findViewById(R.id.close_button);
			(close != null ? close : notice.findViewById(R.id.main_button)).performClick();
		}
		return null;
	}

	/** The dialog the game opens over the board next (a notice, once nothing else is open). */
	protected <T extends View> T nextDialog(Class<T> dialogClass) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ViewUtil.showingOverlay();
			}
		});
		List<View> overlays = ViewUtil.getShowingOverlays();
		// The last overlay in the list is the one shown most recently, which is the topmost.
		return dialogClass.cast(overlays.get(overlays.size() - 1));
	}

	protected MainMenuActivity menu() throws Exception {
		game.findViewById(R.id.menu_button).performClick();
		return next(MainMenuActivity.class);
	}

	/** Picks the dish in the cook book the game opened for the stove, closes the book, waits until the stove has the dish. */
	protected void pickDish(final Cell stove, final String dish) throws Exception {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ProductionActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		ActivityController<ProductionActivity> book = Robolectric.buildActivity(ProductionActivity.class, intent).setup();
		assertSame(stove, book.get().factoryCell);
		ArrayList<View> found = new ArrayList<View>();
		// Dishes are found by content description, not by visible text.
		book.get().getWindow().getDecorView().findViewsWithText(found, dish, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		assertTrue(book.get().isFinishing());
		book.pause();
		controller.resume();
		book.stop().destroy();
		// The pick reaches the stove only after the book closes and the main thread runs.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stove.getSecondaryItem() != null && dish.equals(stove.getSecondaryItem().name);
			}
		});
	}
}
