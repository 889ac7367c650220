/*
 * Provides the shared on-board expansion marker and the default behaviour used when block
 * expansion is off. instance() creates it lazily, picking the concrete class from a config flag.
 * nextExpansion scans the item catalog for the next land expansion and yields a gold item id and a
 * gem item id, and shouldShowArrow combines that with tutorial, board and game-mode checks.
 * expandIfNeeded turns a screen tap into a camera ray, tests it against the marker's view and
 * calls expand or complete.
 */
package com.belratix.dolphin.model;

import android.graphics.Point;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.OnBoardExpansionDialogView;
import com.belratix.dolphin.view.OnBoardExpansionDriveStar;

public class OnBoardExpansion extends DriveModel {
	
	
	/**
	 * Created once by instance() and never replaced, so the config flag is read only on the first
	 * call.
	 */
	private static OnBoardExpansion instance = null;
	
	public static OnBoardExpansion instance() {
		if(instance == null) {
			if(ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
				instance = new OnBoardBlockExpansion();
			} else {
				instance = new OnBoardExpansion();
			}
		}
		return instance;
	}
	
	/** 
	 * @return The next expansion in line. This takes care of the user's level.
	 */
	public int[] nextExpansion() {
		// Zero means not found; both ids must be found for a result.
		int expansionIdForGold = 0;
		int expansionIdForGems = 0;
		BoardManager boardManager = BoardManager.instance();
		// Starts unbounded so the first qualifying item is always accepted.
		int prevWidth = Integer.MAX_VALUE;
		int prevHeight = Integer.MAX_VALUE;
		
		
		if(GameContext.instance().items != null && GameContext.instance().items.values() != null)
		for(Item expansionItem : GameContext.instance().items.values()) {
			// reward type 1 marks an expansion item
			if(expansionItem.rewardType == 1) {
				int width = expansionItem.rewardValue;
				int height = expansionItem.rewardValue2;
				// A candidate must exceed the allowed board size in at least one dimension and fit
				// within the last accepted candidate, so accepted sizes only shrink in map order.
				// E.g. with 10x10 allowed, items 14x14 then 12x12 are both accepted, so 12x12
				// holds its price slot; 12x12 then 14x14 accepts only 12x12.
				if ((width > boardManager.allowedWidth() || height > boardManager.allowedHeight())
						&& (width <= prevWidth && height <= prevHeight)) {
					// A positive cost marks the gold-priced item; any other fills the gem slot.
					if (expansionItem.cost > 0) {
						expansionIdForGold = expansionItem.id;
					} else {
						expansionIdForGems = expansionItem.id;
					}
					prevWidth = width;
					prevHeight = height;
				}
			}
		}

		// Only the gem item's level requirement is checked against the user's level.
		if (expansionIdForGold != 0 && expansionIdForGems != 0
				&& Item.loadById(expansionIdForGems).minLevel <= GameContext.instance().userInfo.getLevel() ) {
			return new int[] {expansionIdForGold, expansionIdForGems};
		}
		
		return null;
	}
	
	public boolean shouldShowArrow() {
		GameActivity gameActivity = CallCenter.getGameActivity();
		// the arrow is hidden in a number of game modes
		return !TutorialParser.instance().isUserInTutorial()
			&& AppBase.HAS_ON_BOARD_EXPANSION()
			&& GameContext.instance().isCurrentBoardHome()
			&& this.nextExpansion() != null
			&&  !gameActivity.isMarketTabMode()
			&& !(AppBase.instance().currentActivity() instanceof ScreenShotActivity)
			&& !(gameActivity.mode == GameMode.GameModeMove) && (gameActivity.mode != GameMode.GameModeSell)
			&& (gameActivity.mode != GameMode.GameModePutInWorld) && (gameActivity.mode != GameMode.GameModePutInWorldForFree)
			&& (gameActivity.mode != GameMode.GameModeStorage);
	}
	
	public DriveStar driveStarInstanceForThisModel() { return new OnBoardExpansionDriveStar(this); }
	
	/**
	 * @return Whether the UI should include a construction image or not
	 */
	public boolean shouldShowConstruction() {
		return false;
	}
	
	/**
	 * Shows the expansion or completion dialog if the tap hits the expansion view.
	 * @param tappedScreenPoint The point where the user touched the screen
	 * @return Whether a dialog was shown.
	 */
	public boolean expandIfNeeded(CGPoint tappedScreenPoint) {
		boolean retValue = false;
		ViewUtil.dontShowDialogsUntil = 0;
		if( shouldShowArrow() || shouldShowConstruction()) {
			// A factor of 1 leaves coordinates unchanged; the int cast drops fractions, e.g. 10.7
			// becomes 10.
			float pixelMultiple = 1;
			Point scaled = new Point((int)(tappedScreenPoint.x * pixelMultiple), 
					(int)(tappedScreenPoint.y * pixelMultiple));
			Line ray = DriveEngine.currentScene.getCameraRay(scaled);
			Vertex intersectPoint = Vertex.make();
			// The hit test uses the marker's associated view; a miss returns false and shows no
			// dialog.
			if(associatedView().intersectsWithRay(ray, intersectPoint)) {
				// The arrow wins when both apply; in block mode the arrow is hidden during
				// construction, so such taps reach complete.
				if(shouldShowArrow()) {
					retValue = expand();
				} else {
					retValue = complete();
				}
			}
		}
		return retValue;
	}
	
	public boolean complete() {
		return false;
	}
	
	public boolean expand() {
		boolean success = true;
		int[] expansionIds = nextExpansion();
		// Requires the gold and gem pair; a shorter array, such as the block subclass's single id,
		// returns false here.
		if(expansionIds != null && expansionIds.length >= 2) {
			OnBoardExpansionDialogView onBoardExpansionDialogView = 
				OnBoardExpansionDialogView.viewWithExpansion(CallCenter.getGameActivity(), expansionIds[0], expansionIds[1]);
			onBoardExpansionDialogView.show();		
		} else {
			success = false;
		}
		return success;
	}
	
	
	/**
	 * Empty here; the block subclass uses reset and refresh for its maturity timer.
	 */
	public void reset() {
		
	}
	
	public void refresh() {
	
	}
}
