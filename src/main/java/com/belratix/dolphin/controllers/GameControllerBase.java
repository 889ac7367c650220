package com.belratix.dolphin.controllers;

import android.app.Activity;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.RestaurantSelectionManager;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.DisplayNotice;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestCompletionNotice;
import com.belratix.dolphin.model.QuestNotice;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.MicroTappableDriveStar;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.SaleDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The game's controller: takes the login reply into the GameContext, puts the board into the 3D world and runs
 * the game loop (timed selectors, touches, queued actions, customers, cooking, saving the changes to the server).
 */
public class GameControllerBase extends RootGameController {
	// Seconds between uploads of the queued change events
	protected static final double CHANGE_FLUSH_INTERVAL = 30.0;
	// Seconds between redraws of the cells whose food changes with time
	protected static final double CELL_REFRESH_INTERVAL = 1.0;
	// Screen distance (pixels) within which a tap hits an avatar
	protected static final float AVATAR_TAP_RADIUS = 50.0f;
	/**
	 * World height of the promoter's point that taps are measured from (see
	 * tappableAvatarAtScreenPoint).
	 */
	protected static final float AVATAR_TAP_HEIGHT = 0.75f;
	// Milliseconds before a promoter that found no way in tries again
	protected static final long PROMOTER_RETRY_INTERVAL_MS = 10000;

	public Cell selectedCell = null;
	public List<Avatar> knownAvatars = new ArrayList<Avatar>();
	public boolean hostAvatarAdded = false;
	protected PromoterAvatar promoterAvatar = null;
	// The board whose cells and features are in the world
	protected Board boardInWorld = null;
	// The login's micro-tappable rewards lying on the home board
	public MicroTappableDriveStar microTappables = null;

	private final Map<String, List<PostGameDataUpdateDelegate>> postGameDataUpdateDelegates = new HashMap<String, List<PostGameDataUpdateDelegate>>();
	private double secondsSinceChangeFlush = 0;
	private double secondsSinceCellRefresh = 0;
	private long lastPromotionAdTime = 0;
	private boolean loggedIn = false;
	private long nextPromoterAttemptTime = 0;

	protected GameControllerBase() {
		super();
		// Set at construction. addBoardToWorld sets it again if it has been cleared.
		SelectionHelper.instance().managerDelegate = RestaurantSelectionManager.instance();
	}

	// ---- Game data ----

	/** The login reply: its gameData fills the GameContext, then the board goes into the world and the loop starts. */
	public void processLoginResponse(StormHashMap callResult) {
		if (callResult == null) {
			return;
		}
		StormHashMap gameData = callResult.getDictionary("gameData");
		// The reply may carry its data under gameData or at its top level.
		updateGameData(gameData != null ? gameData : callResult);

		GameContext gameContext = GameContext.instance();
		gameContext.validateChangeEvents();
		StoreManager.instance().setProducts(gameContext.androidMarketProductInfos);
		if (gameContext.appConstants != null) {
			setCurrentZoomMinRatio(gameContext.getZoomMinRatio());
		}
		Board board = Board.currentBoard();
		// Only a board different from the one in the world is switched to, so a repeated login
		// with the same board keeps the scene.
		if (board != null && boardInWorld != board) {
			switchToNewBoard(board, false);
		}
		// Set only after the board is in the world and microTappables exists. updateGameState does
		// nothing until then and relies on both.
		loggedIn = true;
		TutorialParser.instance().reload();
		// A later login replaces the tappables, so the old ones are released first.
		if (microTappables != null) {
			microTappables.dealloc();
		}
		microTappables = new MicroTappableDriveStar(new DriveModel());
		for (Object info : gameContext.microTappableRewardInfo != null ? gameContext.microTappableRewardInfo : new ArrayList<Object>()) {
			StormHashMap tappable = (StormHashMap) info;
			microTappables.addMicroTappableBillboard(tappable.getInt("tappableId"), tappable.getInt("type"), tappable.getInt("id"));
		}
		gameContext.processTaskQueue();
		// A thread can be started only once (a second start throws IllegalThreadStateException),
		// so only the first login starts the loop.
		if (timer.getState() == Thread.State.NEW) {
			timer.start();
		}
	}

	public void preUpdateGameData(StormHashMap newGameData) {
		// A new board replaces the one in the world
		if (newGameData.get("board") != null && boardInWorld != null) {
			removeBoardFromWorld(boardInWorld);
		}
	}

	/** Merges game data from the server into the GameContext and tells the delegates of each key. */
	public void updateGameData(StormHashMap newGameData) {
		preUpdateGameData(newGameData);
		GameContext gameContext = GameContext.instance();
		gameContext.mergeChanges(newGameData);
		if (newGameData.get("board") != null) {
			// Cells learn whose board they are on
			gameContext.setBoardType(gameContext.boardType());
		}
		// Delegates are told only after the whole merge, so each sees every key of this update.
		// The keys are copied so a delegate may change newGameData.
		for (String key : new ArrayList<String>(newGameData.keySet())) {
			notifyPostGameDataUpdateDelegates(key);
		}
	}

	public void registerPostGameDataUpdateDelegate(String dataName, PostGameDataUpdateDelegate delegate) {
		synchronized (postGameDataUpdateDelegates) {
			List<PostGameDataUpdateDelegate> delegates = postGameDataUpdateDelegates.get(dataName);
			if (delegates == null) {
				delegates = new ArrayList<PostGameDataUpdateDelegate>();
				postGameDataUpdateDelegates.put(dataName, delegates);
			}
			// A delegate is registered at most once per key.
			if (!delegates.contains(delegate)) {
				delegates.add(delegate);
			}
		}
	}

	public void unregisterPostGameDataUpdateDelegate(String dataName, PostGameDataUpdateDelegate delegate) {
		synchronized (postGameDataUpdateDelegates) {
			List<PostGameDataUpdateDelegate> delegates = postGameDataUpdateDelegates.get(dataName);
			if (delegates != null) {
				delegates.remove(delegate);
			}
		}
	}

	protected void notifyPostGameDataUpdateDelegates(String dataName) {
		List<PostGameDataUpdateDelegate> delegates;
		synchronized (postGameDataUpdateDelegates) {
			List<PostGameDataUpdateDelegate> registered = postGameDataUpdateDelegates.get(dataName);
			if (registered == null) {
				return;
			}
			// Delegates are called on a copy, outside the lock, so one may register or unregister
			// during the call.
			delegates = new ArrayList<PostGameDataUpdateDelegate>(registered);
		}
		for (PostGameDataUpdateDelegate delegate : delegates) {
			delegate.gameDataDidUpdate(dataName);
		}
	}

	/** The board grew: whoever shows the expansions is told. */
	public void expansionUpdated() {
		notifyPostGameDataUpdateDelegates("expansions");
	}

	// ---- The board in the world ----

	public void addBoardToWorld(Board newBoard) {
		if (newBoard == null) {
			return;
		}
		boardInWorld = newBoard;
		if (SelectionHelper.instance().managerDelegate == null) {
			SelectionHelper.instance().managerDelegate = RestaurantSelectionManager.instance();
		}
		newBoard.reconstructScene();
		// Views are refreshed only when a game page exists.
		if (CallCenter.getGameActivity() != null) {
			OnBoardExpansion.instance().refreshView();
			PromotionAdBillboardModel.instance().refreshView();
		}
		DriveEngine.currentScene.dirtyScene();
	}

	public void removeBoardFromWorld(Board board) {
		if (board == null) {
			return;
		}
		// Without a game page, only the selected cell is cleared.
		if (CallCenter.getGameActivity() != null) {
			SelectionHelper.instance().clearUserSelection();
		} else {
			setSelectedCell(null);
		}
		// Avatars belong to the board in the world; removing any other board leaves them alone.
		if (board == boardInWorld) {
			resetAvatars();
			boardInWorld = null;
		}
		// Like BoardBase.dealloc, but the board stays usable (a visit ends with the player's own board again)
		for (Cell cell : board.getCells()) {
			cell.clearAssociatedView();
		}
		for (BoardFeature.FeatureType type : BoardFeature.FeatureType.values()) {
			BoardFeature feature = board.boardFeatureForType(type);
			if (feature != null) {
				feature.clearAssociatedView();
			}
		}
		DriveEngine.currentScene.dirtyScene();
	}

	/** Shows another board (the player's or a neighbour's) in place of the one in the world. */
	public void switchToNewBoard(Board newBoard, boolean saveCamera) {
		if (boardInWorld != null && boardInWorld != newBoard) {
			removeBoardFromWorld(boardInWorld);
		}
		// Avatars are reset even when the same board is added again.
		resetAvatars();
		addBoardToWorld(newBoard);
		if (!saveCamera && newBoard != null) {
			// Unless saveCamera is set, the camera moves onto the new board.
			DriveEngine.currentScene.centerOn(Vertex.make(newBoard.width / 240.0f, 0.0f, newBoard.height / 240.0f));
		}
	}

	// ---- Selection ----

	public void setSelectedCell(Cell cell) {
		Cell oldCell = this.selectedCell;
		this.selectedCell = cell;
		// The old cell is redrawn only if it differs from the new one; the new one is always
		// redrawn.
		if (oldCell != null && oldCell != cell) {
			oldCell.refreshView();
		}
		if (cell != null) {
			cell.refreshView();
		}
	}

	/** A plain tap sound, unless the tap starts an action, which has its own sound. */
	public void playTapSoundIfNeeded(Cell cell) {
		GameActivity gameActivity = CallCenter.getGameActivity();
		if (cell == null || gameActivity == null) {
			return;
		}
		Vertex point = cell.getPoint();
		// A tap that starts an action or suggests a mode plays that action's sound instead.
		boolean startsAction = ActionTransitions.actionAtPoint(point, gameActivity.mode) != GameMode.GameActionNone
				|| ActionTransitions.suggestedModeAtPoint(point, gameActivity.mode) != GameMode.GameModeNone;
		if (!startsAction) {
			AppBase.instance().playTapSound();
		}
	}

	// ---- Promotions ----

	/** A new promotion may be shown once appConstants.adRefreshSeconds have passed since the last one was seen. */
	public boolean needsPromotionAd() {
		GameContext gameContext = GameContext.instance();
		int refreshSeconds = (gameContext.appConstants != null) ? gameContext.appConstants.adRefreshSeconds : 0;
		// True when no promotion was seen yet (0) or no refresh time is set. 1000L keeps the
		// product a long: 300 s is 300000 ms, and an int would overflow past 2147483 s.
		return lastPromotionAdTime == 0 || System.currentTimeMillis() - lastPromotionAdTime >= refreshSeconds * 1000L;
	}

	/** The player saw a promotion: new ones are asked from the server when the refresh time is over. */
	public void sawPromotionAd() {
		lastPromotionAdTime = System.currentTimeMillis();
		GameContext gameContext = GameContext.instance();
		int refreshSeconds = (gameContext.appConstants != null) ? gameContext.appConstants.adRefreshSeconds : 0;
		// With no refresh time set, no timer is added.
		if (refreshSeconds > 0) {
			addGameLoopTimerSelector(GameLoopTimerSelector.timerSelectorWithNoParams("performTimedOutAdRequest", new Runnable() {
				public void run() {
					performTimedOutAdRequest();
				}
			}, refreshSeconds, true));
		}
	}

	// ---- Avatars ----

	public boolean avatarsCanSpawn() {
		GameActivity gameActivity = CallCenter.getGameActivity();
		return gameActivity != null && gameActivity.isActive();
	}

	/** Lets a promoter (an avatar carrying an ad) walk in when the server has one for the player's own restaurant. */
	public void addAvatarToWorld() {
		long now = System.currentTimeMillis();
		// One promoter at a time, only on the home board, outside the tutorial, while the game
		// page is active and a promotion may show.
		if (promoterAvatar != null || now < nextPromoterAttemptTime || !avatarsCanSpawn() || !GameContext.instance().isCurrentBoardHome()
				|| TutorialParser.instance().isUserInTutorial() || !needsPromotionAd()) {
			return;
		}
		PromotionAdAvatar ad = nextAvatarAd();
		if (ad != null) {
			// The next attempt waits 10 s whether or not this promoter enters. With no ad, it is
			// tried again on the next frame.
			nextPromoterAttemptTime = now + PROMOTER_RETRY_INTERVAL_MS;
			PromoterAvatar promoter = new PromoterAvatar();
			promoter.ad = ad;
			promoter.setState(Avatar.AvatarState.Fresh);
			if (promoter.enter()) {
				promoterAvatar = promoter;
			} else {
				// A promoter that couldn't enter is dropped along with its view.
				promoter.clearAssociatedView();
			}
		}
	}

	private PromotionAdAvatar nextAvatarAd() {
		StormHashMap ads = GameContext.instance().ads;
		StormHashMap avatarAds = (ads != null) ? ads.getDictionary("avatar") : null;
		List<?> list = (avatarAds != null) ? avatarAds.getArray("ads") : null;
		// Only the first avatar ad is used, and only if it is already a PromotionAdAvatar.
		if (list != null && !list.isEmpty() && list.get(0) instanceof PromotionAdAvatar) {
			return (PromotionAdAvatar) list.get(0);
		}
		return null;
	}

	protected void processAvatarActions() {
		for (Avatar avatar : knownAvatars) {
			// Avatars that are out stop acting but are still animated below.
			if (avatar.getState() != Avatar.AvatarState.Out) {
				avatar.act();
			}
		}
	}

	protected void processAvatarAnimation() {
		for (Avatar avatar : knownAvatars) {
			avatar.step();
		}
	}

	// The promoter walks about until tapped; once out it makes room for the next one
	protected void processPromoterAvatar() {
		if (promoterAvatar != null) {
			// Once out, the promoter is dropped, making room for the next one.
			if (promoterAvatar.getState() == Avatar.AvatarState.Out) {
				promoterAvatar.clearAssociatedView();
				promoterAvatar = null;
			} else {
				promoterAvatar.act();
				promoterAvatar.step();
			}
		}
	}

	/** The avatar a tap at this screen point hits, if it can be tapped (the promoter). */
	public Avatar tappableAvatarAtScreenPoint(CGPoint screenPoint) {
		if (promoterAvatar == null || promoterAvatar.getState() == Avatar.AvatarState.Out || !promoterAvatar.isTappable()) {
			return null;
		}
		// Aim at the middle of the standing figure
		CGPoint avatarPoint = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(promoterAvatar.getX(), AVATAR_TAP_HEIGHT, promoterAvatar.getZ()));
		float dx = avatarPoint.x - screenPoint.x;
		float dy = avatarPoint.y - screenPoint.y;
		// Squared distances avoid a square root. A tap hits if it lands within 50 px of the
		// figure.
		return (dx * dx + dy * dy <= AVATAR_TAP_RADIUS * AVATAR_TAP_RADIUS) ? promoterAvatar : null;
	}

	/** Takes every avatar out of the world (their seats are freed). */
	public void resetAvatars() {
		for (Avatar avatar : knownAvatars) {
			avatar.reset();
			avatar.clearAssociatedView();
		}
		knownAvatars.clear();
		if (promoterAvatar != null) {
			promoterAvatar.reset();
			promoterAvatar.clearAssociatedView();
			promoterAvatar = null;
		}
		hostAvatarAdded = false;
	}

	// ---- The game loop ----

	@Override
	public void updateGameState(double secondsPassed) {
		// Timed selectors and input run every frame, even before login or without a game page.
		fireTimedSelectors();
		GameInputHandler.instance().processInputQueue();
		Board board = Board.currentBoard();
		if (!loggedIn || board == null || CallCenter.getGameActivity() == null) {
			return;
		}
		if (boardInWorld != board) {
			// The board was replaced by server data
			switchToNewBoard(board, true);
		}
		ActionQueue.instance().handleFrame();
		InteractiveReward.instance().interactiveRewardDriveStar().removeCollectedRewards();
		showReadyNotice();
		// processLoginResponse creates microTappables before setting loggedIn, so it is never null
		// here.
		microTappables.refresh();

		addAvatarToWorld();
		processAvatarActions();
		processAvatarAnimation();
		processPromoterAvatar();

		secondsSinceCellRefresh += secondsPassed;
		if (secondsSinceCellRefresh >= CELL_REFRESH_INTERVAL) {
			// The counter is reset to 0, not reduced by the interval, so the remainder is lost.
			// With 0.4 s frames, cells refresh every 1.2 s.
			secondsSinceCellRefresh = 0;
			refreshTimedCells();
		}

		secondsSinceChangeFlush += secondsPassed;
		// While the game is stopped the time keeps adding up, so the flush comes on the first
		// frame after it resumes.
		if (secondsSinceChangeFlush >= CHANGE_FLUSH_INTERVAL && !isGameStopped()) {
			secondsSinceChangeFlush = 0;
			// Pending state turns into change events first; then any events are sent.
			flushPendingStateChanges();
			if (GameContext.instance().hasChangeEvents()) {
				StormApi.instance().applyChanges(null);
			}
		}
	}

	// Runs the selectors whose time has come and drops the finished ones
	protected void fireTimedSelectors() {
		// Due selectors are gathered under the lock and fired outside it, so a selector may add or
		// cancel others.
		List<GameLoopTimerSelector> ready = new ArrayList<GameLoopTimerSelector>();
		long now = System.currentTimeMillis();
		synchronized (timedSelectors) {
			Iterator<GameLoopTimerSelector> iterator = timedSelectors.iterator();
			while (iterator.hasNext()) {
				GameLoopTimerSelector selector = iterator.next();
				if (!selector.isValid) {
					iterator.remove();
				} else if (selector.fireTime <= now) {
					ready.add(selector);
				}
			}
		}
		for (GameLoopTimerSelector selector : ready) {
			// Checked again because an earlier selector in this pass may have invalidated it.
			if (selector.isValid) {
				selector.fireIfReady();
			}
		}
	}

	// The server's notices (the mandatory ones first) and the quest news open their dialogs once they may show:
	// one at a time, while no other dialog (the daily bonus, a notice before) is open
	protected void showReadyNotice() {
		GameContext gameContext = GameContext.instance();
		// Nothing shows over an overlay. Optional notices wait while a mandatory one is showing or
		// has just opened.
		if (!ViewUtil.showingOverlay() && !showReadyNotice(gameContext.mandatoryNotices)) {
			showReadyNotice(gameContext.optionalNotices);
		}
	}

	private boolean showReadyNotice(final List<?> notices) {
		if (notices == null) {
			return false;
		}
		// A copy is iterated because notices are removed from the list.
		for (Object object : new ArrayList<Object>(notices)) {
			final DisplayNotice notice = (DisplayNotice) object;
			// A notice that is already showing holds back all later ones.
			if (notice.showingNotice) {
				return true;
			}
			// A notice that isn't ready yet is skipped; later ones may still show.
			if (!notice.readyToShow()) {
				continue;
			}
			// Falls back to the game page when no activity is current.
			Activity activity = AppBase.instance().currentActivity() != null ? AppBase.instance().currentActivity() : CallCenter.getGameActivity();
			DialogView dialog = dialogForNotice(notice, activity);
			if (dialog == null) {
				// With nothing to show, the notice is dropped for good.
				notices.remove(notice);
				continue;
			}
			// Marked before showing. The notice leaves the list only when its dialog closes.
			notice.showingNotice = true;
			dialog.show(new DialogView.Delegate() {
				public void dialogDidClose(View view) {
					notices.remove(notice);
				}
			});
			// At most one dialog opens per call.
			return true;
		}
		return false;
	}

	// Null when there is nothing to show: a quest started from the quest list meanwhile, a notice of no known kind
	private DialogView dialogForNotice(DisplayNotice notice, Activity activity) {
		if (notice instanceof MandatoryNotice) {
			return new MandatoryDialogView(activity, (MandatoryNotice) notice);
		} else if (notice instanceof AnnouncementNotice) {
			return new AnnouncementDialogView(activity, (AnnouncementNotice) notice);
		} else if (notice instanceof SaleNotice) {
			return new SaleDialogView(activity, (SaleNotice) notice);
		} else if (notice instanceof GiftSaleNotice) {
			return new GiftSaleDialogView(activity, (GiftSaleNotice) notice);
		} else if (notice instanceof QuestNotice) {
			Quest quest = ((QuestNotice) notice).quest;
			if (notice instanceof QuestCompletionNotice) {
				return new QuestCompleteDialogView(activity, quest);
			} else if (quest.isNew() || quest.isExpired()) {
				return new QuestAlertDialogView(activity, quest);
			}
		}
		return null;
	}

	// Food cooks, spoils and gets eaten as time passes: the cells holding some are redrawn
	protected void refreshTimedCells() {
		// boardInWorld is the current board here, because updateGameState switches to it before
		// calling.
		for (Cell cell : boardInWorld.getCells()) {
			// Only cells with a secondary item hold food that changes over time.
			if (cell.secondaryItemId > 0) {
				cell.refreshView();
			}
		}
	}
}
