package com.belratix.app;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.ConfigManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.GLView;
import com.belratix.stubs.StandInGameServer;
import com.belratix.stubs.StandInGL;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL11;

/** Starts the stand-in game server, then the game as its launcher does, and waits until it has logged in. */
public abstract class GameTestSupport {
	protected StandInGameServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity game;

	@Before
	public void startGame() throws Exception {
		server = new StandInGameServer();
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
		ConfigManager.instance().setValue(ConfigManager.C_BASE_HOST, server.start(0));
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
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** Runs the main thread's queued work (server replies, game loop ticks) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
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
		renderer.onSurfaceChanged(gl, 800, 480);
		renderer.onDrawFrame(gl);
		return gl;
	}
}
