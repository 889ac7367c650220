/*
 * Drives the on-board expansion marker in block-expansion mode. A tap opens a purchase dialog for
 * the board's next expansion, or a completion dialog while one is under construction. reset caches
 * the board's in-progress expansion and user expansion count, then schedules a game-loop timer
 * that calls refresh when that expansion matures. refresh re-reads the board and re-arms the timer
 * while work is still in progress. When anything differs, it redraws the view, notifies listeners
 * and marks the land view dirty.
 */
package com.belratix.dolphin.model;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.OnBoardBlockExpansionDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.belratix.dolphin.view.PermitExpansionConfirmDialogView;

/**
 * This acts as the model + controller for block expansions.
 *
 */

public class OnBoardBlockExpansion extends OnBoardExpansion {
	/**
	 * Expansion under construction as last read from the board by reset or refresh, or null when
	 * there is none; it switches the marker between arrow and construction.
	 */
	public UserExpansion incompleteUserExpansion;
	/**
	 * User expansion count cached by reset and refresh; a different count seen by refresh counts
	 * as a change.
	 */
	protected int numberOfUserExpansions;
	
	
	public DriveStar driveStarInstanceForThisModel() { return new OnBoardBlockExpansionDriveStar(this); }
	
	public boolean shouldShowConstruction() { return incompleteUserExpansion != null; }
	
	/**
	 * Hides the purchase arrow while an expansion is in progress, so expandIfNeeded sends taps to
	 * complete instead.
	 */
	public boolean shouldShowArrow() { return super.shouldShowArrow() && incompleteUserExpansion == null; }

	public boolean complete() {
		boolean dialogDisplayed = false;
		// Reads the board afresh rather than the cached field, and the dialog opens only on the
		// home board; otherwise false is returned.
		UserExpansion incompleteUserExpansion = GameContext.instance().board.incompleteUserExpansion();
		if(incompleteUserExpansion != null && GameContext.instance().isCurrentBoardHome()) {	
			GameActivity gameActivity = CallCenter.getGameActivity();

			FertilizeBlockExpansionDialogView plotDialogView = FertilizeBlockExpansionDialogView.getViewWithId(gameActivity, incompleteUserExpansion.expansionId, true);
			plotDialogView.show();
			dialogDisplayed = true;
		}
		return dialogDisplayed;	
	}
	
	/**
	 * Unlike the base, this works from the single id given by nextExpansion and shows one of three
	 * dialogs: a level warning, a plain block expansion dialog, or a permit confirmation. It
	 * returns true whenever the expansion record exists, including when only the level warning
	 * appears.
	 */
	public boolean expand() {
		boolean success = false;
		int[] expansionIds = nextExpansion();
		if(expansionIds != null) {
			int expansionIndex = expansionIds[0];
			// Expansions are keyed by the id as a string, e.g. id 7 is looked up as "7".
			Expansion expansion = (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionIndex));
			if (expansion != null) {
				// E.g. a user at level 4 and an expansion with minLevel 6 gets the message
				// formatted with 6.
				if( GameContext.instance().userInfo.getLevel() < expansion.minLevel ) {
					MessageDialogView messageDialogView =
							MessageDialogView.getViewWithFailureMessage(
									CallCenter.getGameActivity(),
									AppBase.instance().getBaseContext().getResources().getString( 
										ResourceHelper.getString("unstore_habitat"), Integer.valueOf(expansion.minLevel)
									)
							);
					messageDialogView.show();
				}
				else if(GameContext.instance().appConstants.expansionPermitId == 0 || expansion.numPermits == 0) {
					BlockExpansionDialogView blockExpansionDialogView= BlockExpansionDialogView.getViewWithBlockExpansion(
							CallCenter.getGameActivity(), expansionIds[0]);
					blockExpansionDialogView.show();		
				} else {
					PermitExpansionConfirmDialogView permitExpansionConfirmDialogView = PermitExpansionConfirmDialogView.getViewWithBlockExpansion(
							CallCenter.getGameActivity(), expansionIds[0]);
					permitExpansionConfirmDialogView.show();
					success = true;
				}
				success = true;
			} 
		}
		return success;
	} 
	
	/** 
	 * @return The next expansion in line. This doesn't take care of the user's level.
	 */
	public int[] nextExpansion() {
		// Returns a one-element array rather than the base's gold and gem pair, which is why
		// expand here reads only index 0.
		Expansion expansion = Board.currentBoard().nextExpansion();
		return expansion == null ? null : new int[] { expansion.id } ;
	}

	// Everything below is associated with the timer which fires
	// whenever an expansion has matured
	public void reset() {
		// Drops any timer left from an earlier reset, so at most one refresh timer under this name
		// is pending.
		GameController.instance().removeGameLoopTimerSelector(timerName());
		
		incompleteUserExpansion = Board.currentBoard().incompleteUserExpansion();
		numberOfUserExpansions = Board.currentBoard().userExpansions.size();
		if(incompleteUserExpansion != null) {
			// The timer fires after the expansion's remaining seconds to maturity and calls
			// refresh.
			Float timerInterval = new Float(incompleteUserExpansion.secondsToMaturity());
			GameLoopTimerSelector timerSelector = new GameLoopTimerSelector(
				timerName(), 
				new Runnable() {
					public void run() {
						OnBoardBlockExpansion.this.refresh();
					}
				}, 
				timerInterval, 
				((double) 0), 
				true
			);
			GameController.instance().addGameLoopTimerSelector(timerSelector, true);
		}

		// Redraws even when nothing changed, unlike refresh.
		super.refreshView();
	}
	
	private String timerName() {
		// The instance hash makes the name specific to this object, so removing and re-adding
		// touch only its own timer.
		return "OnBoardBlockExpansion.refresh."+this.hashCode();
	}
	
	public void refresh() {
		// The fired timer is removed first; it is added again below only while an expansion
		// remains in progress.
		GameController.instance().removeGameLoopTimerSelector(timerName());
		boolean changed = false;
		Board currentBoard = Board.currentBoard();
		
		UserExpansion newInProgressUserExpansion = currentBoard.incompleteUserExpansion();
		// Compared by reference, so a different object for the same expansion also counts as a
		// change.
		if(newInProgressUserExpansion != incompleteUserExpansion) {
			// We changed the expansions
			changed = true;
			incompleteUserExpansion = newInProgressUserExpansion;
		}
		
		// A newly finished expansion raises the count, e.g. 3 to 4, which flags a change even when
		// the in-progress reference is unchanged.
		int newNumberOfUserExpansions = currentBoard.userExpansions.size();
		if( newNumberOfUserExpansions != numberOfUserExpansions) {
			changed = true;
			numberOfUserExpansions = newNumberOfUserExpansions;
		}
		
		if(incompleteUserExpansion != null) {
			// We'll need to update the timer
			Float timerInterval = new Float(incompleteUserExpansion.secondsToMaturity());
			GameLoopTimerSelector timerSelector = new GameLoopTimerSelector(
				timerName(), 
				new Runnable() {
					public void run() {
						OnBoardBlockExpansion.this.refresh();
					}
				}, 
				timerInterval, 
				((double) 0), 
				true
			);
			GameController.instance().addGameLoopTimerSelector(timerSelector, true);
		}
		
		// Only on a change is the view redrawn, listeners told and the land view marked dirty.
		if(changed) {
			super.refreshView();
			GameController.instance().expansionUpdated(); // To notify listeners
			currentBoard.getLand().associatedViewDirty = true;
		}
	}
}
