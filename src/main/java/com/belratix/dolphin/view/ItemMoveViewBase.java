/*
 * Floating panel with rotate, cancel and confirm buttons that sits above a cell being moved in the
 * drive scene. update stores the cell, and refresh enables or dims the buttons from the cell and
 * Cursor state, then places the panel at the cell's projected screen point. show attaches the
 * panel to the game activity's content view only when a cell is set, and hide detaches it and
 * clears the cell, so update must come before show. Each button forwards to the game activity, and
 * cancel and confirm then hide the panel.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

//-----------------------------------------------------------------------------
// The item where to show detail information of the item being moved.
//-----------------------------------------------------------------------------
public class ItemMoveViewBase extends FrameLayout {
	protected Button rotateButton;
	protected Button cancelButton;
	protected Button confirmButton;
	public Cell cell;//if this cell is not null and canSeeMe is true, then visible is true; otherwise visible is false
	/**
	 * True while this view is attached to the game activity's content view; show and hide keep it
	 * in step with addView and removeView.
	 */
	private boolean canSeeMe;
	/**
	 * Wall-clock time in seconds of the last refresh that had a cell, read by timeSinceLastUpdate.
	 */
	protected double lastUpdated;

	public ItemMoveViewBase(Context context) {
		super(context);
		// initialize the views for the detail view
		if (ConfigManager.instance().boolValue("NEW_ITEM_MOVE_MODE")) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(ResourceHelper.getLayout("item_move_view"), this, true);
			rotateButton = (Button) findViewById(R.id.rotate_button);
			rotateButton.setOnClickListener(new View.OnClickListener() {
				// rotate the cell
				public void onClick(View view) {
					rotateCell();
				}
			});
			cancelButton = (Button) findViewById(R.id.cancel_button);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				// cancel the action
				public void onClick(View view) {
					cancelAction();
				}
			});
			confirmButton = (Button) findViewById(ResourceHelper.getId("confirm_button"));
			confirmButton.setOnClickListener(new View.OnClickListener() {
				// confirm the move
				public void onClick(View view) {
					confirmAction();
				}
			});
		}
	}

	/*
	 * virtual apis
	 */

	protected int getLayoutWidth() {
		// Panel width and height in dp; updatePosition scales them by display density to centre
		// the panel horizontally and lift it by its full height.
		return 189;
	}

	protected int getLayoutHeight() {
		return 60;
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	// update top left position of the overlay view wrt a cell
	//--------------------------------------------------------------------------------------------------------------------------------
	protected void updatePosition() {
		float dipScale = getResources().getDisplayMetrics().density;
		// The cell point is raised by the item's detail offset on the middle axis and shifted by
		// the item's own offset before it is projected to screen coordinates.
		Vertex offset = Vertex.make(0, cell.getItem().getOffsetDetail(), 0);
		CGPoint p;
		p = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(offset).add(cell.getItem().getOffset())); 
		// Example with density 2 and a projected point (500, 400): x becomes 500 - 189 = 311 and y
		// becomes 400 - 120 = 280, so the panel's bottom edge is centred on the point.
		p.x -= getLayoutWidth() * dipScale/2;
		p.y -= getLayoutHeight() * dipScale;
		
		// The margins carry the computed top-left corner; width and height stay wrap-content.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) p.x, (int) p.y, 0, 0);
		setLayoutParams(layoutParams);
	}

	public void update(Cell pCell) {
		// A null argument keeps the current cell, so update(null) just re-runs refresh.
		if (pCell != null) {
			cell = pCell;
		}
		refresh();
	}

	public void refresh() {
		if (cell != null) {
			// Phantom or non-rotatable cells get a disabled rotate button drawn at alpha 128 of
			// 255, about half opacity.
			if (cell.phantom || !cell.isRotatable()) {
				rotateButton.setEnabled(false);
				rotateButton.getBackground().setAlpha((int) (1.0 * 128));
			} else {
				rotateButton.setEnabled(true);
				rotateButton.getBackground().setAlpha((int) (1.0 * 255));
			}
			// Confirm is enabled only when a Cursor instance exists and reports the current point
			// as valid.
			if (Cursor.instance() != null && Cursor.instance().cursorValidAtCurrentPoint()) {
				confirmButton.setEnabled(true);
				confirmButton.getBackground().setAlpha((int) (1.0 * 255));
			} else {
				confirmButton.setEnabled(false);
				confirmButton.getBackground().setAlpha((int) (1.0 * 128));
			}
			lastUpdated = System.currentTimeMillis() / 1000.0;
			updatePosition();
		} else {
			// With no cell there is nothing to place the panel over, so it is detached.
			hide();
		}
	}

	public double timeSinceLastUpdate() {
		// If refresh never ran with a cell, lastUpdated is 0 and this returns the current epoch
		// time in seconds.
		return (System.currentTimeMillis() / 1000.0) - lastUpdated;
	}

	public boolean detailsShouldShow() {
		// Always true here; show consults it, so an override can suppress the panel.
		return true;
	}

	public void show() {
		// The canSeeMe guard stops the view from being added twice, which Android rejects for a
		// view that already has a parent; a null cell also blocks showing.
		if (!canSeeMe && detailsShouldShow() && cell != null) {
			CallCenter.getGameActivity().getContentView().addView(this);
			CallCenter.getGameActivity().getContentView().bringChildToFront(this);
			canSeeMe = true;
		}
	}

	public boolean showing() {
		return canSeeMe;
	}

	public void hide() {
		// The cell is cleared even when the panel is not showing, so a later show needs a fresh
		// update first.
		cell = null;
		if (canSeeMe) {
			CallCenter.getGameActivity().getContentView().removeView(this);
			canSeeMe = false;
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------
	// callback function to cancel the current action
	//-------------------------------------------------------------------------------------------------------------------------------------------
	public void cancelAction() {
		CallCenter.getGameActivity().cancelMove();
		hide();
	}

	//------------------------------------------------------------------------------------------------------------
	// callback function to confirm the current action
	//--------------------------------------------------------------------------------------------------------------
	public void confirmAction() {
		// The cell is handed over before hide, which sets it to null.
		CallCenter.getGameActivity().confirmMove(cell);
		hide();
	}

	//-----------------------------------------------------------------------------------------------------------------------------------
	// callback function when rotating a cell(item)
	//--------------------------------------------------------------------------------------------------------------------------------
	public void rotateCell() {
		// The rotatable check is repeated because this public method can be called without the
		// button; cell must be non-null here.
		if (cell.isRotatable()) {
			CallCenter.getGameActivity().rotateCell(cell, false);
		}
	}
}
