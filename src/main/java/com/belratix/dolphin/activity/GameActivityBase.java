package com.belratix.dolphin.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.RawInputHandler;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.AnimatedLabelView;
import com.belratix.dolphin.view.TitleScreenView;

import java.util.ArrayList;
import java.util.List;

/**
 * The game screen: the board drawn by the GL view, the title screen until the player is logged in, the game mode,
 * the display state (home or designing), messages and the floating amounts earned on the board.
 */
public class GameActivityBase extends S8Activity implements AnimatedLabelInterface {

	public static enum GameDisplayState { Home, Design }

	/** What the fifth amount of showAnimatedLabel is. */
	public static final int LABEL_TYPE_WATER = 0;
	public static final int LABEL_TYPE_ENERGY = 1;

	public GLView glview;
	/** The game screen is in front (pages showing the board, such as the camera, also set it). */
	public boolean active;
	/** The game mode (GameMode.GameMode*): what a tap on the board does. */
	public int mode = GameMode.GameModeNone;

	protected GameDisplayState displayState = GameDisplayState.Home;
	protected int currentItemId;
	protected boolean initialized;
	protected ViewGroup contentView;
	protected TitleScreenView titleScreenView;
	protected TextView infoMessageLabel;
	private final List<AnimatedLabelView> animatedLabels = new ArrayList<AnimatedLabelView>();
	protected final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable hideInfoMessage = new Runnable() {
		public void run() {
			infoMessageLabel.setVisibility(View.GONE);
		}
	};

	public int getLayout() {
		return R.layout.game_activity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(getLayout());
		contentView = (ViewGroup) findViewById(R.id.game_content_view);
		infoMessageLabel = (TextView) findViewById(R.id.info_message_label);

		glview = new GLView(this, RawInputHandler.instance());
		((ViewGroup) findViewById(R.id.gl_view_container)).addView(glview,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// the game is played in landscape
		setViewSize(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
		glview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Zero sizes (not laid out yet) and unchanged sizes are skipped, so the scene is
				// not made dirty on every layout pass.
				if (right - left > 0 && bottom - top > 0 && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
					setViewSize(right - left, bottom - top);
				}
			}
		});

		StoreManager.instance().setContext(this);
		viewsCreated();

		// Once loaded, a new game screen skips the title screen and the login.
		if (RootAppBase.hasLoaded) {
			loginFinished();
		} else {
			titleScreenView = new TitleScreenView(this);
			contentView.addView(titleScreenView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// runs once the login reply has been processed
			GameContext.instance().enqueueTask(new Runnable() {
				public void run() {
					loginFinished();
				}
			});
			AppBase.instance().login();
		}
	}

	/** Binds the views of the screen (the HUD) once the layout is set. */
	protected void viewsCreated() {
	}

	private void setViewSize(int width, int height) {
		ScreenMetrics.setNativeDimensions(width, height);
		glview.setViewSize(width, height);
		DriveEngine.currentScene.dirtyScene();
	}

	/** The player's game is in: drops the title screen and starts the game. Does nothing the second time. */
	public void loginFinished() {
		// loginFinished is reached both from the queued task and from renderGLFrame; the guard
		// keeps the start to once.
		if (initialized || isFinishing()) {
			return;
		}
		initialized = true;
		RootAppBase.hasLoaded = true;
		if (titleScreenView != null) {
			contentView.removeView(titleScreenView);
			titleScreenView = null;
		}
		gameDidLoad();
		// When not yet resumed (as in onCreate), onResume sets the rate and resumes the game
		// instead.
		if (active) {
			GameController.instance().setUpdateRate(RootGameController.NORMAL_UPDATE_RATE);
			GameController.instance().gameResumed();
		}
		renderGLFrame();
	}

	/** Called once the game data is in, to fill the screen from it. */
	protected void gameDidLoad() {
	}


	public boolean isInitialized() {
		return initialized;
	}

	@Override
	protected void onStart() {
		super.onStart();
		glview.startRendering();
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
		if (initialized) {
			GameController.instance().setUpdateRate(RootGameController.NORMAL_UPDATE_RATE);
			GameController.instance().gameResumed();
			refresh();
			renderGLFrame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
		if (initialized) {
			// other pages cover the board: the game runs on slowly underneath
			GameController.instance().setUpdateRate(RootGameController.BACKGROUND_UPDATE_RATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		glview.stopRendering();
		// no page of the game took over the screen: the game went to the background
		if (initialized && RootAppBase.instance().currentActivity() == this && !isChangingConfigurations()) {
			GameController.instance().gameStopped();
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending hideInfoMessage keeps it from touching the label after the screen
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A dialog showing takes the back key first.
		if (!ViewUtil.handleBackPressed()) {
			backPressed();
		}
	}

	/** The back key with no dialog showing: leaves the current mode, else leaves the game. */
	protected void backPressed() {
		// Each press undoes one thing. From Design with a mode set, the first press goes Home, the
		// second clears the mode and the third exits.
		if (displayState != GameDisplayState.Home) {
			setDisplayState(GameDisplayState.Home);
		} else if (mode != GameMode.GameModeNone) {
			setMode(GameMode.GameModeNone);
		} else {
			exit();
		}
	}

	/** Leaves the game: its changes are sent and the screen closes. */
	public void exit() {
		if (initialized) {
			// Before login there is no game to stop.
			GameController.instance().gameStopped();
		}
		finish();
	}

	public boolean isActive() {
		return active;
	}

	public GLView getGLView() {
		return glview;
	}

	/** The view the game's floating views (labels, item buttons) are put in; it is a RelativeLayout. */
	public ViewGroup getContentView() {
		return contentView;
	}

	/** Draws the board again (the GL view renders only when asked). */
	public void renderGLFrame() {
		// the game loop draws only once the player's board is in
		if (!initialized && GameContext.instance().userInfo != null && Board.currentBoard() != null) {
			loginFinished();
		}
		if (glview != null) {
			glview.requestRender();
		}
	}

	public void startActivity(Intent intent, int enterAnimation, int sound) {
		// 0 means no exit animation.
		transitToActivity(intent, enterAnimation, 0, sound);
	}

	// ---- Mode, current item and display state ----

	public void setMode(int newMode) {
		mode = newMode;
		modeChanged();
		refreshBoardViews();
	}

	protected void modeChanged() {
	}

	public int getCurrentItemId() {
		return currentItemId;
	}

	public void setCurrentItemId(int itemId) {
		currentItemId = itemId;
	}

	/** Puts the current item on the board by tapping where it goes, in the given mode. */
	public void placeItemInWorldWithGameMode(int gameMode) {
		setMode(gameMode);
		showInfoMessage(getString(R.string.tap_to_place_item), 0, 3);
	}

	public boolean inMovingEditingMode() {
		return mode == GameMode.GameModeMove || displayState == GameDisplayState.Design;
	}

	public boolean isFightInProgress() {
		return mode == GameMode.GameModeFight;
	}

	public GameDisplayState displayState() {
		return displayState;
	}

	public void setDisplayState(GameDisplayState state) {
		displayState = state;
		displayStateChanged();
		refreshBoardViews();
	}

	protected void displayStateChanged() {
	}

	/** The items on the board show themselves by mode and display state: redraws them. */
	protected void refreshBoardViews() {
		Board board = initialized ? Board.currentBoard() : null;
		if (board != null) {
			// A copy is iterated, so the board's cell list may change during refreshView without
			// breaking the loop.
			for (Cell cell : new ArrayList<Cell>(board.getCells())) {
				cell.refreshView();
			}
		}
		DriveEngine.currentScene.dirtyScene();
	}

	// ---- Messages ----

	/** Shows a message over the board for some seconds; type 1 is an error. */
	public void showInfoMessage(final String message, final int type, final int seconds) {
		// This may be called from any thread; the label is touched only on the UI thread.
		if (!RootAppBase.isCurrentUIThread()) {
			RootAppBase.runOnUiThread(new Runnable() {
				public void run() {
					showInfoMessage(message, type, seconds);
				}
			});
			return;
		}
		infoMessageLabel.setText(message);
		// Both backgrounds are partly transparent: red for an error, black otherwise.
		infoMessageLabel.setBackgroundColor(type == 1 ? 0xC0B00000 : 0xC0000000);
		infoMessageLabel.setVisibility(View.VISIBLE);
		infoMessageLabel.bringToFront();
		// A new message cancels the previous hide, so it gets its full time. 0 or fewer seconds
		// show it for 1 second.
		handler.removeCallbacks(hideInfoMessage);
		handler.postDelayed(hideInfoMessage, Math.max(seconds, 1) * 1000L);
	}

	// ---- Amounts floating up from the board (AnimatedLabelInterface) ----

	/** Shows amounts at a board point: pairs of amount and icon drawable id. */
	public void showAnimatedLabel(final List<Long> userInfoToShow, final Vertex location) {
		if (!RootAppBase.isCurrentUIThread()) {
			RootAppBase.runOnUiThread(new Runnable() {
				public void run() {
					showAnimatedLabel(userInfoToShow, location);
				}
			});
			return;
		}
		AnimatedLabelView label = null;
		// Labels are never removed from the content view. Finished ones (GONE) are reused, so
		// there are only as many as were ever shown at once.
		for (AnimatedLabelView view : animatedLabels) {
			if (view.getVisibility() == View.GONE) {
				label = view;
				break;
			}
		}
		if (label == null) {
			label = new AnimatedLabelView(this);
			animatedLabels.add(label);
			contentView.addView(label);
		}
		label.setupAnimatedLabel(userInfoToShow, Vertex.make(location));
		label.animateLabel();
	}

	/** Cash, gems, experience and karma gained (negative: spent). */
	public void showAnimatedLabel(long cash, long gems, long experience, long karma, Vertex location) {
		// The fifth amount is 0, so it is left out and the type does not matter.
		showAnimatedLabel(cash, gems, experience, karma, 0, LABEL_TYPE_WATER, location);
	}

	public void showAnimatedLabel(long cash, long gems, long experience, long karma, long water, Vertex location) {
		showAnimatedLabel(cash, gems, experience, karma, water, LABEL_TYPE_WATER, location);
	}

	/** Cash, gems, experience, karma and a fifth amount that is water or energy (LABEL_TYPE_*). */
	public void showAnimatedLabel(long cash, long gems, long experience, long karma, long fifth, int labelType, Vertex location) {
		List<Long> data = new ArrayList<Long>();
		addLabelAmount(data, cash, R.drawable.coins_small);
		addLabelAmount(data, gems, R.drawable.gem_small);
		addLabelAmount(data, experience, R.drawable.exp_small);
		addLabelAmount(data, karma, R.drawable.karma_small);
		addLabelAmount(data, fifth, labelType == LABEL_TYPE_ENERGY ? R.drawable.energy_small : R.drawable.water_small);
		// When all amounts are 0, no label is shown.
		if (!data.isEmpty()) {
			showAnimatedLabel(data, location);
		}
	}

	private static void addLabelAmount(List<Long> data, long amount, int icon) {
		// For example, cash 50 and experience 10 give [50, coins_small, 10, exp_small].
		if (amount != 0) {
			data.add(amount);
			data.add((long) icon);
		}
	}
}
