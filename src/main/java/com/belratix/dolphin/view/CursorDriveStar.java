/*
 * Draws one selection billboard for a cursor model and keeps it in step with the cell the cursor
 * is attached to. Each refresh moves the star to that cell, swaps the billboard's texture, size
 * and offset when the attached item changes, tints it from the game mode and the cursor's
 * placement checks, then asks the cell to refresh its own view. showingCursor and showingItemId
 * hold what is on screen, so setup runs only on a change. The update methods call cursor() without
 * a null check, so the model has to be a Cursor.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class CursorDriveStar extends DriveStar {
	private FarmBillboardPrimitive billboard = null;
	private boolean showingCursor = false;
	/**
	 * Id of the item whose cursor key was last applied; both updateVisibility and updateTexture
	 * set it, so one change triggers setup once.
	 */
	private int showingItemId = 0;

	public CursorDriveStar(DriveModel model_) {
		super(model_);
	}
	
	public Cursor cursor() {
		if(getModel() instanceof Cursor)
			return (Cursor) getModel();
		return null;
	}

	/**
	 * Creates the billboard on first use, on layer 699 with the "empty" texture, and returns that
	 * same instance afterwards.
	 */
	public FarmBillboardPrimitive billboard() {
		if (billboard == null) {
			billboard = new FarmBillboardPrimitive(this);
			billboard.setLayer(699);
			billboard.setTextureFile("empty");
		}

		return billboard;
	}

	/**
	 * A key that matches no branch keeps the "empty" texture, a 1.1 by 1.1 size and zero offset;
	 * for example "2x2" gives select2x2.s8i, size 2.2 and offset (0.03, 0, 0.03).
	 */
	public void setupBillboardWithCursorKey(String key) {
		String textureFile = "empty";
		float width = 1.1f;
		float height = 1.1f;
		float xOffset = 0f;
		float zOffset = 0f;

		if (key.equals("1x1")) {
			textureFile = "select1x1.s8i";
		} else if (key.equals("0_5x0_5")) {
			textureFile = "select0_5x0_5.s8i";
			xOffset = -0.12f;
			zOffset = -0.12f;
			width = 0.7f;
			height = 0.7f;
		} else if (key.equals("0_5x1")) {
			textureFile = "select0_5x1.s8i";
			xOffset = -0.25f;
			zOffset = -0.3f;
		} else if (key.equals("1x0_5")) {
			textureFile = "select1x0_5.s8i";
			xOffset = -0.3f;
			zOffset = -0.25f;
		} else if (key.equals("2x2")) {
			textureFile = "select2x2.s8i";
			width = 2.2f;
			height = 2.2f;
			xOffset = 0.03f;
			zOffset = 0.03f;
		} else if (key.equals("1_5x0_5")) {
			textureFile = "select1_5x0_5.s8i";
			xOffset = 0.24999997f;
			zOffset = -0.25f;
		} else if (key.equals("0_5x1_5")) {
			textureFile = "select0_5x1_5.s8i";
			xOffset = -0.25f;
			zOffset = 0.24999997f;
		} else if (key.equals("2x4")) {
			textureFile = "select2x4.s8i";
			xOffset = -0.63f;
			zOffset = -0.65f;
			width = 4.1f;
			height = 4.1f;
		} else if (key.equals("4x2")) {
			textureFile = "select4x2.s8i";
			xOffset = -0.65f;
			zOffset = -0.63f;
			width = 4.1f;
			height = 4.1f;
		} else if (key.equals("4x4")) {
			textureFile = "select4x4.s8i";
			width = 4.1f;
			height = 4.1f;
			xOffset = 0.35f;
			zOffset = 0.35f;
		} else if (key.equals("2x1")) {
			textureFile = "select2x1.s8i";
			width = 2.2f;
			height = 2.2f;
			xOffset = -0.48999998f;
			zOffset = -0.39000002f;
		} else if (key.equals("1x2")) {
			textureFile = "select1x2.s8i";
			width = 2.2f;
			height = 2.2f;
			xOffset = -0.39000002f;
			zOffset = -0.48999998f;
		} else if (key.equals("3x3")) {
			textureFile = "select3x3.s8i";
			width = 4.3f;
			height = 4.3f;
			xOffset = -0.6f;
			zOffset = -0.6f;
		} else if (key.equals("1x3")) {
			textureFile = "select1x3.s8i";
			width = 4.4f;
			height = 4.4f;
			xOffset = -1.25f;
			zOffset = -2.4f;
		} else if (key.equals("3x1")) {
			textureFile = "select3x1.s8i";
			width = 4.3f;
			height = 4.3f;
			xOffset = -2.3f;
			zOffset = -1.2f;
		}

		// billboard() must run first here because the next lines use the field, which is null
		// until it is created.
		billboard().setTextureFile(textureFile);
		billboard.setOffset(Vertex.make(xOffset, 0.0f, zOffset));

		billboard.width = width;
		billboard.height = height;
	}

	/**
	 * Acts only when a cell becomes attached or detached: attaching applies the item's cursor key,
	 * detaching blanks the texture.
	 */
	public void updateVisibility() {
		boolean matchCursor = cursor().getAttachedCell() != null;

		if (showingCursor != matchCursor) {
			if (matchCursor) {
				Item item = cursor().getAttachedCell().getItem();
				showingItemId = item.id;
				setupBillboardWithCursorKey(item.cursorKey());
			} else
				billboard().setTextureFile("empty");

			showingCursor = matchCursor;
		}
	}

	public void updateTexture() {
		Item item;
		// With no attached cell a new default Item is used, so its id is still compared and its
		// cursor key applied.
		if (cursor().getAttachedCell() == null) {
			item = new Item();
		} else
			item = cursor().getAttachedCell().getItem();

		if (showingItemId != item.id) {
			setupBillboardWithCursorKey(item.cursorKey());
			showingItemId = item.id;
		}
	}

	public void updatePosition() {
		Cell cell = cursor().getAttachedCell();

		if (null != cell) {
			// Cell coordinates are divided by 120, so a cell at x 240, z 360 places the star at
			// (2.0, 0, 3.0); with no cell the position stays as it was.
			Vertex otP = Vertex.make(cell.x / 120.0f,
					0.0f,
					cell.z / 120.0f);
			if (!position.equals(otP)) {
				position.set(otP);
			}
		}
	}

	@Override
	public void refresh() {
		// Visibility may already have set showingItemId, which stops updateTexture from repeating
		// the same setup.
		updatePosition();
		updateVisibility();
		updateTexture();
		updateColor();

		if (null != cursor().getAttachedCell()) {
			cursor().getAttachedCell().refreshView();
		}
	}

	@Override
	public BillboardPrimitive[] billboardList() {
		// Uses the field, not billboard(), so before the billboard is first created the array
		// holds a single null.
		BillboardPrimitive[] b = { billboard };
		return b;
	}

	public void updateColor() {
		Item item;
		if (cursor().getAttachedCell() == null) {
			item = new Item();
		} else
			item = cursor().getAttachedCell().getItem();
		
		// Branches are tried in order and the first match wins: white in move mode while not
		// moving, for item id 2 at a valid point, or for a wall decoration outside wall placement,
		// so an invalid point in move mode while not moving still shows white.
		if ((CallCenter.getGameActivity().mode == GameMode.GameModeMove && !cursor().currentlyMoving) || (item.id == 2 && cursor().cursorValidAtCurrentPoint()) || (item.isWallDecoration() && !CallCenter.getGameActivity().isPlacingWallItems())) {
			billboard().color.set(255, 255, 255, 255);
		} else if (item.isGroundTile() && CallCenter.getGameActivity().isMarketTabMode()) {
			// Alpha 0 hides the cursor for ground tiles while the market tab is active.
			billboard().color.set(0, 0, 0, 0);
		} else if (!cursor().cursorValidAtCurrentPoint()) {
			// Red for an invalid point, then yellow for a valid one with a warning, then green.
			billboard().color.set(255, 0, 0, 255);
		} else if (cursor().cursorWarningAtCurrentPoint()) {
			billboard().color.set(255, 255, 0, 255);
		} else {
			billboard().color.set(0, 255, 0, 255);
		}
	}
}
