/*
 * Carries one cell while the player drags it: screen touches become world points snapped to the
 * item's grid and are written straight into the cell. The cell's starting point is kept so the
 * board update can start from it, or so the cell can be put back. currentlyMoving is set by
 * moveCursorTo and cleared on attach or drop, and it decides whether detaching restores the old
 * point.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.CursorDriveStar;

// The cell being moved around the board, drawn with a placement marker under it.
public class CursorBase extends DriveModel {
	protected Cell attachedCell = null;
	/**
	 * Taken from the cell's point on every attach, and null while no cell is attached.
	 */
	protected Vertex originalCellPosition = null;
	public boolean currentlyMoving = false;

	public Cell getAttachedCell() {
		return this.attachedCell;
	}

	// Attaching a cell remembers where it stands; detaching a moved cell puts it back there.
	public void setAttachedCell(Cell cell) {
		// Restores only when swapping to a different cell after the old one was dragged; an
		// attached cell that never moved is left where it stands.
		if (this.attachedCell != null && this.attachedCell != cell && this.currentlyMoving && this.originalCellPosition != null) {
			this.attachedCell.setPoint(this.originalCellPosition);
			this.attachedCell.refreshView();
		}
		this.attachedCell = cell;
		this.originalCellPosition = (cell != null) ? cell.getPoint() : null;
		this.currentlyMoving = false;
		refreshView();
	}

	public boolean isTouchOnAttachedCell(Vertex worldPoint) {
		if (this.attachedCell == null || worldPoint == null) {
			return false;
		}
		Vertex position = this.attachedCell.getPoint();
		Item item = this.attachedCell.getItem();
		// Footprint in tiles, at least one: an item 240 wide gives 2, so x counts from position.x
		// - 0.5 to position.x + 2.5, a half-tile margin on each side.
		float width = Math.max(1.0f, item.width / 120.0f);
		float depth = Math.max(1.0f, item.height / 120.0f);
		return worldPoint.x >= position.x - 0.5f && worldPoint.x <= position.x + width + 0.5f
				&& worldPoint.z >= position.z - 0.5f && worldPoint.z <= position.z + depth + 0.5f;
	}

	// Follows the finger with the attached cell, snapped to the item's grid.
	public void moveCursorTo(CGPoint screenPoint) {
		if (this.attachedCell == null) {
			return;
		}
		Vertex point = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
		// With no world point under the finger, the cell stays where it is and nothing is marked
		// as moving.
		if (point == null) {
			return;
		}
		Item item = this.attachedCell.getItem();
		point.snapToGrid(item.getXWorldPointDenominator(), item.getZWorldPointDenominator());
		this.currentlyMoving = true;
		this.attachedCell.setPoint(point);
		this.attachedCell.refreshView();
		refreshView();
		DriveEngine.currentScene.dirtyScene();
	}

	public boolean cursorValidAtCurrentPoint() {
		return this.attachedCell != null
				&& BoardManager.instance().canOccupyCell(this.attachedCell.getPoint(), this.attachedCell.itemId, this.attachedCell);
	}

	// A new item (phantom cell) the player cannot pay for yet is shown with a warning colour.
	public boolean cursorWarningAtCurrentPoint() {
		if (this.attachedCell == null || !this.attachedCell.phantom) {
			return false;
		}
		Item item = this.attachedCell.getItem();
		UserInfo userInfo = GameContext.instance().userInfo;
		return item != null && userInfo != null && BoardManager.instance().numberOfItemsInStorage(item.id) == 0
				&& !BoardManager.instance().canAfford(item.cost, item.favorCost);
	}

	public void doneMovingCell() {
		if (this.attachedCell != null) {
			doneMovingCellAt(this.attachedCell.getPoint());
		}
	}

	public void doneMovingCellAt(Vertex point) {
		if (this.attachedCell != null) {
			// Cleared before setAttachedCell(null) below, which would otherwise write the starting
			// point back over the move.
			this.currentlyMoving = false;
			// The cell is handed to BoardManager.moveCell standing at its starting point, with the
			// drop point as the target.
			this.attachedCell.setPoint(this.originalCellPosition);
			BoardManager.instance().moveCell(this.attachedCell, point, 0);
			this.attachedCell.refreshView();
			setAttachedCell(null);
		}
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new CursorDriveStar(this);
	}
}
