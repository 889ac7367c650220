package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The label over the selected item on the board: its name and how far it is (cooking time, plates left). On a
 * neighbour's board only the name shows (onlyDetails). The game screen hands it the cell with update(cell).
 */
public class ItemDetailsViewBase extends FrameLayout {
	public Cell cell;
	protected boolean onlyDetails;
	protected TextView nameLabel;
	protected TextView percentLabel;
	protected TextView visitorNameLabel;
	private boolean canSeeMe;

	public ItemDetailsViewBase(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_details_view, this, true);
		nameLabel = (TextView) findViewById(R.id.name_label);
		percentLabel = (TextView) findViewById(R.id.percent_label);
		visitorNameLabel = (TextView) findViewById(R.id.visitor_name_label);
	}

	/**
	 * Size in dp, used only to place the label. Its centre goes over the anchor and its bottom
	 * edge on it.
	 */
	protected int getLayoutWidth() {
		return 146;
	}

	protected int getLayoutHeight() {
		return 46;
	}

	/** Places the label above the cell on the screen. */
	protected void updatePosition() {
		float density = getResources().getDisplayMetrics().density;
		// getOffsetDetail lifts the anchor above the item's base point.
		Vertex offset = Vertex.make(0, cell.getItem().getOffsetDetail(), 0);
		CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(offset).add(cell.getItem().getOffset()));
		// Example: 146 dp at density 2 is 292 px, so x moves 146 px left to centre the label.
		p.x -= getLayoutWidth() * density / 2;
		p.y -= getLayoutHeight() * density;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) p.x, (int) p.y, 0, 0);
		setLayoutParams(params);
	}

	protected void refreshData() {
		nameLabel.setText(cell.getItem().name);
		visitorNameLabel.setText(cell.getItem().name);
		percentLabel.setText("");
	}

	/** Whether the cell's label is wanted: a real item, not one being placed. */
	protected boolean detailsShouldShow() {
		// Cells being placed (phantom) and items with id 0 get no label.
		return cell != null && !cell.phantom && cell.getItem() != null && cell.getItem().id != 0;
	}

	/** Shows the label for the cell (null: the cell shown so far), or hides it when the cell wants none. */
	public void update(Cell newCell) {
		// null keeps the current cell. After hide() has cleared it, update(null) stays hidden.
		if (newCell != null) {
			cell = newCell;
		}
		// Recomputed on each update, because the board shown can change between calls.
		onlyDetails = GameContext.instance().isCurrentBoardForeign();
		if (detailsShouldShow()) {
			refresh();
			show();
		} else {
			hide();
		}
	}

	public void refresh() {
		if (cell != null) {
			refreshData();
			updatePosition();
		} else {
			hide();
		}
	}

	public void show() {
		// canSeeMe keeps the view from being added twice. Android throws when a view that already
		// has a parent is added.
		if (!canSeeMe && cell != null && detailsShouldShow()) {
			CallCenter.getGameActivity().getContentView().addView(this);
			CallCenter.getGameActivity().getContentView().bringChildToFront(this);
			canSeeMe = true;
		}
	}

	public void hide() {
		// The cell is forgotten even when the label wasn't showing.
		cell = null;
		if (canSeeMe) {
			CallCenter.getGameActivity().getContentView().removeView(this);
			canSeeMe = false;
		}
	}
}
