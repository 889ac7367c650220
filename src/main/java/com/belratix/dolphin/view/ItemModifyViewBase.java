package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The buttons beside an item of the player's board in design mode: move (lift it, or put it down where it is),
 * rotate, store (into storage) and, in the game's subclass, sell. The game screen hands it the cell with update(cell).
 */
public class ItemModifyViewBase extends FrameLayout {
	public Cell cell;
	protected ImageView moveButton;
	protected ImageView rotateButton;
	protected ImageView storeButton;
	private boolean canSeeMe;

	public ItemModifyViewBase(Context context) {
		super(context);
		// getLayout() runs inside the constructor, before a subclass's fields are set, so an
		// override must not read them.
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		moveButton = (ImageView) findViewById(R.id.move_button);
		rotateButton = (ImageView) findViewById(R.id.rotate_button);
		storeButton = (ImageView) findViewById(R.id.store_button);
		moveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveCell();
			}
		});
		rotateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rotateCell();
			}
		});
		storeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeCell();
			}
		});
	}

	protected int getLayout() {
		return R.layout.item_modify_view;
	}

	/**
	 * Sizes in dp. Only the height is used, to centre the column vertically on the anchor.
	 */
	protected int getLayoutWidth() {
		return 50;
	}

	protected int getLayoutHeight() {
		return 208;
	}

	/** Places the buttons beside the cell on the screen. */
	protected void updatePosition() {
		float density = getResources().getDisplayMetrics().density;
		Vertex offset = Vertex.make(0, cell.getItem().getOffsetDetail(), 0);
		CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(offset).add(cell.getItem().getOffset()));
		// Example: 208 dp at density 1.5 is 312 px, so y moves up 156 px. x is not shifted, so the
		// buttons start at the anchor.
		p.y -= getLayoutHeight() * density / 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) p.x, (int) p.y, 0, 0);
		setLayoutParams(params);
	}

	/** Items of the player's own board can be changed. */
	protected boolean detailsShouldShow() {
		// Only on the home board. Unlike the details label, a phantom cell qualifies, so an item
		// being placed can be moved or turned.
		return cell != null && cell.getItem() != null && GameContext.instance().isCurrentBoardHome();
	}

	/** Shows the buttons for the cell (null: the cell shown so far), or hides them when it can't be changed. */
	public void update(Cell newCell) {
		if (newCell != null) {
			cell = newCell;
		}
		if (detailsShouldShow()) {
			refresh();
			show();
		} else {
			hide();
		}
	}

	public void refresh() {
		if (cell == null) {
			hide();
			return;
		}
		// A phantom cell keeps Move enabled so it can be put down.
		enable(moveButton, cell.phantom || cell.canMove());
		enable(rotateButton, cell.isRotatable());
		// Cells being placed or under construction cannot be stored.
		enable(storeButton, !cell.phantom && !cell.isUnderConstruction());
		updatePosition();
	}

	private static void enable(ImageView button, boolean enabled) {
		button.setEnabled(enabled);
		// setAlpha(int) takes 0..255, so 128 is about half opacity.
		button.setAlpha(enabled ? 255 : 128);
	}

	public void show() {
		// canSeeMe keeps the view from being added to the content view twice.
		if (!canSeeMe && cell != null && detailsShouldShow()) {
			CallCenter.getGameActivity().getContentView().addView(this);
			CallCenter.getGameActivity().getContentView().bringChildToFront(this);
			canSeeMe = true;
		}
	}

	public boolean showing() {
		return canSeeMe;
	}

	public void hide() {
		// Hiding always forgets the cell.
		cell = null;
		if (canSeeMe) {
			CallCenter.getGameActivity().getContentView().removeView(this);
			canSeeMe = false;
		}
	}

	// ---- Actions ----

	/** Lifts the item to move it; a lifted item is put down where it is. */
	protected void moveCell() {
		if (cell == null) {
			return;
		}
		GameActivity game = CallCenter.getGameActivity();
		Cursor cursor = Cursor.instance();
		// Move on the lifted cell confirms the move where the cell is and hides the buttons.
		if (cursor.getAttachedCell() == cell) {
			game.confirmMove(cell);
			hide();
		} else if (cell.canMove()) {
			AppBase.instance().playTapSound();
			game.setMode(GameMode.GameModeMove);
			cursor.setAttachedCell(cell);
			GameController.instance().setSelectedCell(cell);
			// Refreshed so the buttons reflect the lifted state.
			refresh();
		}
	}

	protected void rotateCell() {
		if (cell != null && cell.isRotatable()) {
			CallCenter.getGameActivity().rotateCell(cell, false);
		}
	}

	/** Puts the item into storage (a lifted item goes back to its place first). */
	protected void storeCell() {
		// Held in a local because hide() below sets cell to null.
		Cell stored = cell;
		if (stored == null || stored.phantom) {
			return;
		}
		GameActivity game = CallCenter.getGameActivity();
		if (Cursor.instance().getAttachedCell() == stored) {
			// A lifted item is put back in its place before it is stored.
			game.cancelMove();
		}
		// If storing fails, the buttons stay.
		if (BoardManager.instance().storeCell(stored)) {
			hide();
			GameController.instance().setSelectedCell(null);
			AppBase.instance().playSound("plant_decoration");
			game.refreshMarketTabMode();
		}
	}
}
