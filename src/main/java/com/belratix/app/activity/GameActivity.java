package com.belratix.app.activity;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.ApiCall;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.ItemMoveViewBase;
import com.belratix.dolphin.view.MarketTabView;

import java.util.List;

/**
 * The restaurant: the board with its header (coins, gems, level and experience, rating, karma), the menu button,
 * the design mode with the market tab bar, visits to neighbours' restaurants and moving, turning and selling items.
 */
public class GameActivity extends GameActivityBase {
	/** Seconds between refreshes of the header while the game runs. */
	private static final double HEADER_REFRESH_INTERVAL = 0.5;
	/**
	 * Fallback edge in dip for a reward icon whose view has no size yet (width or height 0); at
	 * density 2.0 it is 64 px.
	 */
	private static final float REWARD_SIZE_DIP = 32;

	public MarketTabView marketTabView;
	/** An item is being moved with the item move view (the other items are drawn faded). */
	public boolean movingItem;
	/** Fashion display modes (not used by the restaurant). */
	public boolean fadeAllButDisplays;
	public boolean fadeAllButRacks;

	protected View headerView;
	protected View coinsImage, experienceImage, karmaImage;
	protected TextView coinsLabel, gemsLabel, levelLabel, experienceLabel, ratingLabel, karmaLabel, waterLabel, visitNameLabel;
	protected ProgressBar experienceBar, karmaBar;
	protected View waterView, menuButton, questButton, marketButton, homeButton, wallButton, cancelModeButton;
	protected View tutorialArrow, tutorialUpArrow, watermarkLabel;

	protected ItemDetailsView itemDetailsView;
	protected ItemModifyView itemModifyView;
	/** The rotate / cancel / confirm buttons of a lifted item (config NEW_ITEM_MOVE_MODE). */
	protected ItemMoveViewBase itemMoveView;

	/** A lifted item turned before its move is confirmed, and its item before that. */
	private Cell rotatedCell;
	/**
	 * Only meaningful while rotatedCell is not null; it holds the item id the cell had before its
	 * first turn while lifted.
	 */
	private int rotatedCellOriginalItemId;

	@Override
	protected void viewsCreated() {
		headerView = findViewById(R.id.header_view);
		coinsImage = findViewById(R.id.coins_image);
		coinsLabel = (TextView) findViewById(R.id.coins_label);
		gemsLabel = (TextView) findViewById(R.id.gems_label);
		experienceImage = findViewById(R.id.experience_image_view);
		levelLabel = (TextView) findViewById(R.id.level_label);
		experienceBar = (ProgressBar) findViewById(R.id.experience_bar);
		experienceLabel = (TextView) findViewById(R.id.experience_label);
		ratingLabel = (TextView) findViewById(R.id.rating_label);
		karmaImage = findViewById(R.id.karma_image);
		karmaBar = (ProgressBar) findViewById(R.id.karma_bar);
		karmaLabel = (TextView) findViewById(R.id.karma_label);
		waterView = findViewById(R.id.water_view);
		waterLabel = (TextView) findViewById(R.id.water_label);
		visitNameLabel = (TextView) findViewById(R.id.visit_name_label);
		menuButton = findViewById(R.id.menu_button);
		questButton = findViewById(R.id.quest_button);
		marketButton = findViewById(R.id.market_button);
		homeButton = findViewById(R.id.home_button);
		wallButton = findViewById(R.id.wall_button);
		cancelModeButton = findViewById(R.id.cancel_mode_button);
		tutorialArrow = findViewById(R.id.tutorial_arrow);
		tutorialUpArrow = findViewById(R.id.tutorial_up_arrow);
		watermarkLabel = findViewById(R.id.watermark_label);
		marketTabView = (MarketTabView) findViewById(R.id.market_tab_view);

		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMainMenu();
			}
		});
		questButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppBase.jumpToPage("QuestMenuActivity", R.anim.slide_in_to_right, 0, AppBase.menuSlideOutSound);
			}
		});
		marketButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppBase.instance().playTapSound();
				if (TutorialParser.instance().marketAllowed()) {
					setMarketTabMode();
				}
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppBase.instance().playTapSound();
				gotoMyFarm(v);
			}
		});
		wallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppBase.jumpToPage("VisitingActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
			}
		});
		cancelModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppBase.instance().playTapSound();
				cancelMove();
				setMode(defaultMode());
			}
		});

		// The move view is also stored in ConfigManager under C_ITEM_MOVE_VIEW, so it is made here
		// once, before the first syncItemViews reads it.
		itemMoveView = new ItemMoveViewBase(this);
		ConfigManager.instance().setValue(ConfigManager.C_ITEM_MOVE_VIEW, itemMoveView);
		// The header stays hidden until gameDidLoad, when the user info it shows is there.
		headerView.setVisibility(View.INVISIBLE);
		// Called before initialized is set, so the market button starts hidden.
		refreshButtons();
	}

	@Override
	protected void gameDidLoad() {
		headerView.setVisibility(View.VISIBLE);
		refreshHeader();
		refreshButtons();
		final LoginInfo loginInfo = GameContext.instance().loginInfo;
		if (loginInfo != null && loginInfo.bonusCash > 0) {
			DailyBonusView bonusView = new DailyBonusView(this, loginInfo);
			bonusView.setDelegate(new DialogView.Delegate() {
				public void dialogDidClose(View dialog) {
					// then the day's gift suggestion, when the login brought one
					if (loginInfo.dailyGiftSuggestion != null && !loginInfo.dailyGiftSuggestion.getArray("dailyGiftSuggestionAccountIds", java.util.Collections.EMPTY_LIST).isEmpty()) {
						AppBase.jumpToPage("DailyGiftSuggestionActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
					}
				}
			});
			bonusView.show();
		}
		// Every HEADER_REFRESH_INTERVAL seconds (0.5) the header and the item views are brought up
		// to date, besides the per-frame sync in renderGLFrame.
		GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.refreshHeader",
				new Runnable() {
					public void run() {
						refreshHeader();
						syncItemViews();
					}
				}, HEADER_REFRESH_INTERVAL, HEADER_REFRESH_INTERVAL, true));
	}

	@Override
	public void refresh() {
		super.refresh();
		refreshHeader();
		refreshButtons();
	}

	public void showMainMenu() {
		AppBase.jumpToPage("MainMenuActivity", R.anim.slide_in_to_right, 0, AppBase.menuSlideOutSound);
	}

	// ---- Header ----

	/** Shows the player's coins, gems, level, experience, rating and karma (or the visited player's water). */
	public void refreshHeader() {
		GameContext gameContext = GameContext.instance();
		UserInfo userInfo = gameContext.userInfo;
		// The labels are only filled once the game is initialized and a user is known; before that
		// nothing changes.
		if (userInfo == null || !initialized) {
			return;
		}
		coinsLabel.setText(StringUtil.stringWithAmount(userInfo.cash));
		gemsLabel.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
		int level = userInfo.getLevel();
		levelLabel.setText(getString(R.string.hud_level, level));
		List<Object> schedule = gameContext.levelSchedule;
		// The schedule holds the experience needed to reach each level, from level 2 on: entry
		// level-2 starts the current level and entry level-1 ends it. With schedule [100, 250,
		// 500] at level 3 the start is 250 and the end is 500; at level 1 the start is 0.
		int levelStart = (schedule != null && level >= 2 && level - 2 < schedule.size()) ? scheduleValue(schedule.get(level - 2)) : 0;
		// Past the end of the schedule the end falls back to the start, so the bar shows no span
		// and the label shows the experience alone.
		int levelEnd = (schedule != null && level - 1 < schedule.size()) ? scheduleValue(schedule.get(level - 1)) : levelStart;
		// The max is at least 1 so the bar never gets a zero max when start equals end.
		experienceBar.setMax(Math.max(levelEnd - levelStart, 1));
		// Progress is clamped to 0..max: with start 250, end 500 and 300 experience it is 50 of
		// 250; 600 experience shows 250 of 250.
		experienceBar.setProgress(Math.max(Math.min(userInfo.displayExperience, levelEnd) - levelStart, 0));
		experienceLabel.setText(levelEnd > levelStart
				? StringUtil.stringWithAmount(userInfo.displayExperience) + "/" + StringUtil.stringWithAmount(levelEnd)
				: StringUtil.stringWithAmount(userInfo.displayExperience));
		ratingLabel.setText(String.valueOf(userInfo.happiness));
		updateKarmaBar();
		updateWateringLabel();
	}

	private static int scheduleValue(Object value) {
		// Entries may be numbers or numeric strings; any other text makes Integer.parseInt throw
		// NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	public void updateKarmaBar() {
		UserInfo userInfo = GameContext.instance().userInfo;
		if (userInfo == null) {
			return;
		}
		karmaBar.setMax(KarmaHelper.getKarmaMaxLevel());
		karmaBar.setProgress(KarmaHelper.getKarmaLevel(userInfo.karmaAmount));
		karmaLabel.setText(StringUtil.stringWithAmount(userInfo.karmaAmount));
	}

	/** The water the visited neighbour's restaurant has left for helping; hidden at home. */
	public void updateWateringLabel() {
		GameContext gameContext = GameContext.instance();
		// With a foreign board but no profile info yet, the water view is hidden as at home.
		if (gameContext.isCurrentBoardForeign() && gameContext.foreignProfileInfo != null) {
			waterLabel.setText(String.valueOf(gameContext.foreignProfileInfo.water));
			visitNameLabel.setText(gameContext.foreignProfileInfo.name);
			waterView.setVisibility(View.VISIBLE);
		} else {
			waterView.setVisibility(View.GONE);
		}
	}

	/** Which buttons the screen shows: at home, visiting, designing, or in a placing mode. */
	protected void refreshButtons() {
		boolean foreign = GameContext.instance().isCurrentBoardForeign();
		boolean design = isMarketTabMode();
		menuButton.setVisibility(design ? View.GONE : View.VISIBLE);
		questButton.setVisibility(design || foreign ? View.GONE : View.VISIBLE);
		// The market button shows only at home, outside design mode and after the game is
		// initialized.
		marketButton.setVisibility(!initialized || design || foreign ? View.GONE : View.VISIBLE);
		homeButton.setVisibility(foreign ? View.VISIBLE : View.GONE);
		wallButton.setVisibility(foreign ? View.VISIBLE : View.GONE);
		// The cancel button shows in any mode other than the default one, including placing modes
		// in design mode.
		cancelModeButton.setVisibility(mode != defaultMode() ? View.VISIBLE : View.GONE);
		marketTabView.setVisibility(design ? View.VISIBLE : View.GONE);
		if (!foreign) {
			waterView.setVisibility(View.GONE);
		}
	}

	public void setArrowHidden(boolean hidden) {
		tutorialArrow.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public void setUpArrowHidden(boolean hidden) {
		tutorialUpArrow.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/** The game's name in the corner (for screen shots). */
	public void showTeamLavaView(boolean show) {
		watermarkLabel.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	// ---- Modes ----

	/** The mode taps are in when nothing is being placed: moving items while designing, else none. */
	protected int defaultMode() {
		return isMarketTabMode() ? GameMode.GameModeMove : GameMode.GameModeNone;
	}

	@Override
	protected void modeChanged() {
		// the preview of an item to place goes with the mode that placed it
		Cell attached = Cursor.instance().getAttachedCell();
		// Only a phantom (a preview of an item still to be placed) is dropped when the mode leaves
		// placing; a lifted board item stays on the cursor.
		if (attached != null && attached.phantom && !isPlacingMode(mode)) {
			Cursor.instance().setAttachedCell(null);
		}
		refreshButtons();
	}

	private static boolean isPlacingMode(int gameMode) {
		return gameMode == GameMode.GameModeMarket || gameMode == GameMode.GameModePutInWorld
				|| gameMode == GameMode.GameModePutInWorldForFree || gameMode == GameMode.GameModeStorage;
	}

	/** The current item was bought: taps on empty floor place it. */
	public void setMarketMode() {
		setMode(GameMode.GameModePutInWorld);
	}

	/** The current item was chosen for the tapped spot (the market was opened from it): the tap is replayed. */
	public void setPlantMode() {
		setMode(GameMode.GameModeMarket);
	}

	/** The market page closed with an item chosen. */
	public void marketViewDidClose() {
		// The tap that opened the market is replayed only when an item was chosen for that spot
		// (Market mode); in any other mode the stored tap is dropped.
		if (mode == GameMode.GameModeMarket) {
			SelectionHelper.instance().marketReplayTouch();
		} else {
			SelectionHelper.instance().cancelMarketReplay();
		}
		refreshHeader();
	}

	/** An item taken from storage waits to be placed. */
	public void showStorageMode() {
		showInfoMessage(getString(R.string.tap_to_place_item), 0, 3);
		refreshButtons();
	}

	private Item currentItem() {
		return Item.loadById(currentItemId);
	}

	public boolean isPlacingWallItems() {
		Item item = currentItem();
		// True only in a placing mode and only when the current item id loads an item.
		return isPlacingMode(mode) && item != null && (item.isWallTile() || item.isWallDecoration());
	}

	public boolean isPlacingGroundTile() {
		Item item = currentItem();
		return isPlacingMode(mode) && item != null && item.isGroundTile();
	}

	@Override
	public boolean inMovingEditingMode() {
		return movingItem || super.inMovingEditingMode();
	}

	// ---- Design mode and the market tab bar ----

	public boolean isMarketTabMode() {
		return displayState == GameDisplayState.Design;
	}

	/** Opens the design mode: the market tab bar, items picked up by taps, no customers coming in. */
	public void setMarketTabMode() {
		// Switching only when not already in design mode keeps an open design mode from being set
		// again.
		if (!isMarketTabMode()) {
			setDisplayState(GameDisplayState.Design);
		}
	}

	@Override
	protected void displayStateChanged() {
		// A lifted or turned item is put back, and the selection cleared, before the mode is reset
		// for the new display state.
		cancelMove();
		GameController.instance().setSelectedCell(null);
		if (isMarketTabMode()) {
			marketTabView.refresh();
			marketTabView.showAll();
		} else {
			marketTabView.minimize();
		}
		setMode(defaultMode());
	}

	/** Bought gems or the like: the tab bar's prices and the header show it. */
	public void refreshMarketTabMode() {
		marketTabView.updateItemViews();
		refreshHeader();
	}

	/** The market tab bar shows its items (it is not minimized). */
	public boolean marketTabVisible() {
		return isMarketTabMode() && !marketTabView.isMinimized();
	}

	public void minimizeMarketTabs() {
		marketTabView.minimize();
	}

	public void showAllMarketTabs() {
		marketTabView.showAll();
	}

	// ---- Visits ----

	/** Back to the player's own restaurant. */
	public void gotoMyFarm(Object sender) {
		GameContext gameContext = GameContext.instance();
		if (!gameContext.isCurrentBoardHome() && gameContext.board != null) {
			showBoard(CurrentBoardType.Home, gameContext.board);
		}
	}

	/** Visits a neighbour's restaurant: the server sends its board (foreignBoard) and owner (foreignProfileInfo). */
	public void gotoFriendsBoard(final String profileId) {
		if (profileId == null || profileId.length() == 0) {
			return;
		}
		// The display state goes back to Home before the request; the processing indicator set
		// here is cleared in the reply.
		setDisplayState(GameDisplayState.Home);
		ViewUtil.setProcessing(true);
		StormHashMap parameters = new StormHashMap();
		parameters.put("profileId", profileId);
		StormApi.instance().send(new ApiCall("visitNeighbor", parameters, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				ViewUtil.setProcessing(false);
				GameContext gameContext = GameContext.instance();
				// The board may come at the top level of the reply or inside gameData; it is shown
				// only if the game context then holds a foreign board.
				StormHashMap gameData = result == null ? null : result.getDictionary("gameData");
				boolean boardSent = result != null && (result.get("foreignBoard") != null
						|| (gameData != null && gameData.get("foreignBoard") != null));
				if (boardSent && gameContext.foreignBoard != null) {
					showBoard(CurrentBoardType.Foreign, gameContext.foreignBoard);
				} else {
					// Any other reply, a null one included, goes to the dialog manager.
					DialogManager.instance().showDialog(GameActivity.this, result);
				}
			}
		}));
	}

	protected void showBoard(CurrentBoardType boardType, Board board) {
		// The lifted item and any pending turn are put back on the old board before the board is
		// switched.
		cancelMove();
		GameController.instance().setSelectedCell(null);
		GameContext.instance().setBoardType(boardType);
		GameController.instance().switchToNewBoard(board, false);
		setMode(defaultMode());
		refreshHeader();
		refreshButtons();
	}

	@Override
	protected void backPressed() {
		// On a neighbour's board with nothing going on, back returns home instead of the base
		// behaviour.
		if (displayState == GameDisplayState.Home && mode == GameMode.GameModeNone
				&& GameContext.instance().isCurrentBoardForeign()) {
			gotoMyFarm(null);
		} else {
			super.backPressed();
		}
	}

	// ---- Moving, turning and selling items ----

	/** The label over the selected item (made when first wanted). */
	public ItemDetailsView getItemDetailsView() {
		if (itemDetailsView == null) {
			itemDetailsView = new ItemDetailsView(this);
		}
		return itemDetailsView;
	}

	/** The buttons beside the item being changed in design mode (made when first wanted). */
	public ItemModifyView getItemModifyView() {
		if (itemModifyView == null) {
			itemModifyView = new ItemModifyView(this);
		}
		return itemModifyView;
	}

	@Override
	public void renderGLFrame() {
		// Run on every frame once initialized, so the item views follow the board as it scrolls.
		if (initialized) {
			syncItemViews();
		}
		super.renderGLFrame();
	}

	/**
	 * Puts the item views on the item they are for, where it is on screen: in design mode the buttons of the lifted
	 * or selected item (the move buttons of a lifted one with NEW_ITEM_MOVE_MODE), else the selected item's label.
	 */
	protected void syncItemViews() {
		Cell lifted = Cursor.instance().getAttachedCell();
		Cell selected = GameController.instance().selectedCell;
		// Recomputed from the cursor on every sync, so it is true exactly while a cell is lifted.
		movingItem = lifted != null;
		boolean moveButtons = lifted != null && isMarketTabMode() && ConfigManager.instance().boolValue(ConfigManager.C_NEW_ITEM_MOVE_MODE);
		if (moveButtons) {
			itemMoveView.update(lifted);
			itemMoveView.show();
		} else {
			itemMoveView.hide();
		}
		// In design mode the modify buttons go on the lifted cell, or else the selected one,
		// unless the move buttons are shown; outside design mode only the details label is used.
		Cell modified = isMarketTabMode() && !moveButtons ? (lifted != null ? lifted : selected) : null;
		if (modified != null) {
			getItemModifyView().update(modified);
		} else if (itemModifyView != null) {
			itemModifyView.hide();
		}
		Cell detailed = isMarketTabMode() ? null : selected;
		if (detailed != null) {
			getItemDetailsView().update(detailed);
		} else if (itemDetailsView != null) {
			itemDetailsView.hide();
		}
	}

	/** Puts the lifted item down where it is: a new item is bought and placed, a board item moves (turned if it was). */
	public void confirmMove(Cell cell) {
		Cursor cursor = Cursor.instance();
		// Only the cell that is on the cursor can be put down.
		if (cell == null || cursor.getAttachedCell() != cell) {
			return;
		}
		// Point and item id are read before the cell leaves the cursor; with no action for the
		// mode the item is placed with PutInWorld.
		if (cell.phantom) {
			int action = ActionTransitions.getActionForMode(mode);
			Vertex point = cell.getPoint();
			int itemId = cell.itemId;
			cursor.setAttachedCell(null);
			SelectionHelper.instance().addToQueueAction(action != GameMode.GameActionNone ? action : GameMode.GameActionPutInWorld, point, itemId);
		} else if (rotatedCell == cell) {
			// The turned id is kept and the cell gets its original id back, so moveCell applies
			// the move and the turn together from the item the board holds.
			Vertex point = cell.getPoint();
			int newItemId = cell.itemId;
			cell.itemId = rotatedCellOriginalItemId;
			cell.associatedViewDirty = true;
			// The turn is forgotten even if the move fails; the chair is aligned only after a move
			// that succeeded.
			rotatedCell = null;
			cursor.setAttachedCell(null);
			if (BoardManager.instance().moveCell(cell, point, newItemId)) {
				rotateChair(cell);
			}
			cell.refreshView();
		} else {
			// A lifted board item that was not turned is put down by the cursor.
			cursor.doneMovingCell();
		}
		movingItem = false;
		marketTabView.updateItemViews();
	}

	public void cancelMove() {
		Cursor cursor = Cursor.instance();
		Cell cell = cursor.getAttachedCell();
		// A pending turn is undone first, so the cell goes back with the item id it had before
		// being lifted.
		if (rotatedCell != null) {
			rotatedCell.itemId = rotatedCellOriginalItemId;
			rotatedCell.associatedViewDirty = true;
			rotatedCell.refreshView();
			rotatedCell = null;
		}
		if (cell != null) {
			cursor.setAttachedCell(null);
			cell.refreshView();
		}
		if (itemModifyView != null) {
			itemModifyView.hide();
		}
		itemMoveView.hide();
		movingItem = false;
	}

	/** Turns an item a quarter (counter-clockwise: the other way); a lifted item turns for good when it is put down. */
	public void rotateCell(Cell cell, boolean counterClockwise) {
		// When the item has no other turn the id stays the same and nothing happens.
		int newItemId = turnedItemId(cell.getItem(), counterClockwise);
		if (newItemId == cell.itemId) {
			return;
		}
		// A lifted or phantom item only changes its id on the cell; the board is changed when the
		// move is confirmed.
		if (cell.phantom || Cursor.instance().getAttachedCell() == cell) {
			// The original id is stored only on the first turn, so several turns still go back to
			// the first id.
			if (rotatedCell != cell) {
				rotatedCell = cell;
				rotatedCellOriginalItemId = cell.itemId;
			}
			cell.itemId = newItemId;
			cell.associatedViewDirty = true;
			// Turned back to where it started: there is nothing pending any more.
			if (rotatedCell.itemId == rotatedCellOriginalItemId) {
				rotatedCell = null;
			}
			if (cell.phantom) {
				// a new item is placed as turned
				setCurrentItemId(newItemId);
			}
		} else if (!BoardManager.instance().moveCell(cell, cell.getPoint(), newItemId)) {
			return;
		}
		AppBase.instance().playSound("plant_decoration");
		cell.refreshView();
		if (itemModifyView != null && itemModifyView.showing()) {
			itemModifyView.refresh();
		}
	}

	/** The item id of the next turn of the item that exists (the item's own id when it has no other turn). */
	private static int turnedItemId(Item item, boolean counterClockwise) {
		// The ids of an item's turns are its unrotated id plus 100 per quarter turn. With
		// unrotated id 5000 and rotation 1, clockwise first tries 5200 and counter-clockwise 5000.
		int unrotated = item.getUnrotatedItemId();
		for (int step = 1; step < 4; step++) {
			// Turns that do not exist are skipped: if 5200 is missing, clockwise tries 5300, then
			// 5000.
			int rotation = (item.getRotation() + (counterClockwise ? 4 - step : step)) % 4;
			Item turned = Item.loadById(unrotated + rotation * 100);
			// The loaded item must really have that rotation; an id that loads an item with
			// another rotation is not used.
			if (turned != null && turned.rotation == rotation) {
				return turned.id;
			}
		}
		return item.id;
	}

	/** An item was put down (its turn went with its move); a chair put next to a dining table turns to face it. */
	public void rotateChair(Cell cell) {
		// The turn, if any, went in with the move, so no pending turn stays on this cell.
		if (rotatedCell == cell) {
			rotatedCell = null;
		}
		Item item = cell.getItem();
		if (!item.isChair() || !item.isRotatable()) {
			return;
		}
		int alignedItemId = BoardManager.instance().alignChairWithTable(cell.getPoint(), cell.itemId);
		// The chair is only moved when the table alignment gives another id and the board takes
		// the change.
		if (alignedItemId != cell.itemId && BoardManager.instance().moveCell(cell, cell.getPoint(), alignedItemId)) {
			cell.refreshView();
		}
	}

	/** Sells an item from the board (the confirmation, if any, was given). */
	public void sellCell(Cell cell) {
		// A phantom was never on the board: selling it only drops the preview.
		if (cell.phantom) {
			cancelMove();
			return;
		}
		if (Cursor.instance().getAttachedCell() == cell) {
			cancelMove();
		}
		UserInfo userInfo = GameContext.instance().userInfo;
		// Cash and gems are read before the sale, so the flying label shows what the sale gave:
		// 1000 coins before and 1250 after shows +250.
		long cash = userInfo.cash;
		long gems = userInfo.favorAmount;
		// The point is taken before the sale, for the label's position.
		Vertex point = cell.getPoint();
		if (BoardManager.instance().sellCell(cell)) {
			GameController.instance().setSelectedCell(null);
			syncItemViews();
			showAnimatedLabel(userInfo.cash - cash, userInfo.favorAmount - gems, 0, 0, point);
			AppBase.instance().playSound("cash");
			refreshHeader();
			marketTabView.updateItemViews();
		}
	}

	/** The player confirmed selling an item that holds food. */
	public void confirmedSellCell(Cell cell) {
		sellCell(cell);
	}

	// ---- Other games ----

	/** Starts another game of the maker, or its store page when it is not installed. */
	public void startGameApp(String appLaunchUrl) {
		try {
			startExternalActivity(CallCenter.getGameAppIntent(this, appLaunchUrl));
		} catch (ActivityNotFoundException e) {
			// No app handles the intent: a message is shown instead of the exception.
			showInfoMessage(getString(R.string.game_app_unavailable), 1, 2);
		}
	}

	// ---- Where rewards collected on the board fly to: the header's icons ----

	private CGPoint centerOf(View view) {
		// Positions are relative to the GL view, in pixels. A view at (300, 40) that is 40 x 40,
		// with the GL view at (0, 20), gives centre (320, 40).
		int[] viewLocation = new int[2];
		int[] boardLocation = new int[2];
		view.getLocationInWindow(viewLocation);
		glview.getLocationInWindow(boardLocation);
		return new CGPoint(viewLocation[0] - boardLocation[0] + view.getWidth() / 2.0f,
				viewLocation[1] - boardLocation[1] + view.getHeight() / 2.0f);
	}

	private Size sizeOf(View view) {
		// A view not yet laid out reports 0 for its size; the fallback keeps the reward icon
		// visible.
		float fallback = REWARD_SIZE_DIP * getResources().getDisplayMetrics().density;
		return new Size(view.getWidth() > 0 ? view.getWidth() : fallback, view.getHeight() > 0 ? view.getHeight() : fallback);
	}

	public CGPoint cashRewardPosition() {
		return centerOf(coinsImage);
	}

	public CGPoint expRewardPosition() {
		return centerOf(experienceImage);
	}

	public CGPoint karmaRewardPosition() {
		return centerOf(karmaImage);
	}

	/** Collections, food and items go where they are kept: the menu (storage, collections). */
	public CGPoint collectionRewardPosition() {
		// Collections, food and items all fly to the menu button; their sizes are taken from the
		// coins image.
		return centerOf(menuButton);
	}

	public CGPoint foodRewardPosition() {
		return centerOf(menuButton);
	}

	public CGPoint itemRewardPosition() {
		return centerOf(menuButton);
	}

	public Size cashRewardSize() {
		return sizeOf(coinsImage);
	}

	public Size expRewardSize() {
		return sizeOf(experienceImage);
	}

	public Size karmaRewardSize() {
		return sizeOf(karmaImage);
	}

	public Size collectionRewardSize() {
		return sizeOf(coinsImage);
	}

	public Size foodRewardSize() {
		return sizeOf(coinsImage);
	}

	public Size itemRewardSize() {
		return sizeOf(coinsImage);
	}
}
