/*
 * Keeps one shared suggestion, a cell plus a GameMode value, in a lazily created single instance.
 * Each setter calls refreshView so the ConfirmDriveStar built by driveStarInstanceForThisModel
 * redraws, and removeSuggestion clears both fields before refreshing once.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.app.view.ConfirmDriveStar;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

// The suggested next action on a cell, shown as an icon over it; tapping the cell again confirms it.
public class ConfirmModel extends DriveModel {
	private static ConfirmModel instance = null;

	/**
	 * GameModeNone means no suggestion is pending; removeSuggestion puts it back to this value.
	 */
	public int suggestedMode = GameMode.GameModeNone;
	protected Cell attachedCell = null;

	/**
	 * Built on the first call; every later call returns that same object.
	 */
	public static ConfirmModel instance() {
		if (instance == null) {
			instance = new ConfirmModel();
		}
		return instance;
	}

	public Cell getAttachedCell() {
		return this.attachedCell;
	}

	public void setAttachedCell(Cell cell) {
		this.attachedCell = cell;
		refreshView();
	}

	public int getSuggestedMode() {
		return this.suggestedMode;
	}

	public void setSuggestedMode(int mode) {
		this.suggestedMode = mode;
		refreshView();
	}

	public void removeSuggestion() {
		this.attachedCell = null;
		this.suggestedMode = GameMode.GameModeNone;
		refreshView();
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new ConfirmDriveStar(this);
	}
}
