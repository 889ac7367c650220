package com.belratix.dolphin.view;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a board cell: stands on the cell's point and shows the cell's item with FarmBillboardPrimitives.
 * Keeps the main item billboard, the selection halo and the construction stage or scaffolding.
 */
public class FarmDriveStar extends SelfRefreshDriveStar {
	protected FarmBillboardPrimitive billboard;
	protected FarmBillboardPrimitive halo;
	protected FarmBillboardPrimitive constructableStageBillboard;
	protected List<BillboardPrimitive> constructableScaffolding;
	protected int showingFrameId = -1;

	public FarmDriveStar(DriveModel model) {
		super(model);
	}

	public Cell cell() {
		return (model instanceof Cell) ? (Cell) model : null;
	}

	/** The view map of the cell's item, never null. */
	public StormHashMap itemView() {
		Cell cell = cell();
		Item item = cell == null ? null : cell.getItem();
		return (item == null || item.itemView == null) ? StormHashMap.EMPTY_MAP : item.itemView;
	}

	/** The main billboard showing the item, made on first use from the item view. */
	public FarmBillboardPrimitive billboard() {
		if (billboard == null) {
			billboard = new FarmBillboardPrimitive(this);
			billboard.setupWithView(itemView(), true);
			billboard.setLayer(100);
			billboard.priority = 1;
			showingFrameId = -1;
		}
		return billboard;
	}

	/** The highlight drawn behind the item while its cell is selected. */
	public FarmBillboardPrimitive halo() {
		if (halo == null) {
			halo = new FarmBillboardPrimitive(this);
			halo.setLayer(100);
			halo.priority = 0;
			halo.setHidden(true);
		}
		return halo;
	}

	/** The halo texture for the frame shown; subclasses pick their own. */
	public String haloTexture() {
		if (isInAnimation())
			return animationHaloTexture();
		List<?> textures = itemView().getArray("haloTextures");
		if (textures == null || textures.isEmpty())
			return "empty";
		int frame = showingFrameId >= 0 && showingFrameId < textures.size() ? showingFrameId : 0;
		return textures.get(frame).toString();
	}

	protected void updateHalo() {
		Cell cell = cell();
		boolean selected = cell != null && GameController.instance().selectedCell == cell;
		if (!selected) {
			if (halo != null)
				halo.setHidden(true);
			return;
		}
		FarmBillboardPrimitive h = halo();
		String texture = haloTexture();
		h.setTextureFile(texture);
		FarmBillboardPrimitive shown = billboard != null ? billboard : constructableStageBillboard;
		if (shown != null) {
			h.setOffset(shown.originalOffset());
			h.width = shown.width;
			h.height = shown.height;
		} else {
			h.setupWithView(itemView(), true);
		}
		h.setHidden(texture == null || texture.equals("empty"));
	}

	protected void updatePosition() {
		Cell cell = cell();
		if (cell != null) {
			Vertex point = cell.getPoint();
			if (!position.equals(point))
				setPosition(point);
		}
	}

	// ---------------------------------------------------------------- construction

	/** Settings of the scaffolding shown around items being built (driveStarData "constructableScaffolds"). */
	public StormHashMap constructableScaffoldingItemView() {
		StormHashMap data = GameContext.instance().driveStarData;
		return data == null ? StormHashMap.EMPTY_MAP : data.getDictionary("constructableScaffolds", StormHashMap.EMPTY_MAP);
	}

	/** Items being built show a faded image of themselves when there is no scaffolding art. */
	public boolean useConstructableStage() {
		return constructableScaffoldingItemView().getString("cornerScaffold") == null;
	}

	protected String constructableStageTexture() {
		List<?> textures = itemView().getArray("textures");
		return (textures == null || textures.isEmpty()) ? "empty" : textures.get(0).toString();
	}

	public String constructableStageHaloTexture() {
		return constructableStageTexture().replaceAll("s8i", "s8h");
	}

	protected void updateConstruction() {
		Cell cell = cell();
		boolean building = cell != null && cell.isUnderConstruction();
		boolean stage = building && useConstructableStage();
		if (stage) {
			if (constructableStageBillboard == null) {
				constructableStageBillboard = new FarmBillboardPrimitive(this);
				constructableStageBillboard.setupWithView(itemView(), true);
				constructableStageBillboard.setLayer(100);
				constructableStageBillboard.priority = 1;
				constructableStageBillboard.color.a = 150;
			}
			constructableStageBillboard.setTextureFile(constructableStageTexture());
		} else if (constructableStageBillboard != null) {
			constructableStageBillboard.dealloc();
			constructableStageBillboard = null;
		}

		if (building && !stage) {
			if (constructableScaffolding == null) {
				FarmBillboardPrimitive scaffold = new FarmBillboardPrimitive(this);
				scaffold.setupWithView(itemView(), true);
				scaffold.setLayer(100);
				scaffold.priority = 2;
				scaffold.setTextureFile(constructableScaffoldingItemView().getString("cornerScaffold"));
				constructableScaffolding = new ArrayList<BillboardPrimitive>();
				constructableScaffolding.add(scaffold);
			}
		} else {
			clearScaffolding();
		}
	}

	private void clearScaffolding() {
		if (constructableScaffolding != null) {
			for (BillboardPrimitive bp : constructableScaffolding)
				bp.dealloc();
			constructableScaffolding = null;
		}
	}

	// ---------------------------------------------------------------- animation

	/** The restaurant plays no texture animations on its items. */
	public boolean isInAnimation() {
		return false;
	}

	public String animationHaloTexture() {
		return "empty";
	}

	public boolean shouldAnimate() {
		return true;
	}

	/** Whether the main billboard should follow the cell's frame now (not while building on stage or animating). */
	public boolean shouldUpdateBillboard() {
		Cell cell = cell();
		return cell != null && !isInAnimation() && !(cell.isUnderConstruction() && useConstructableStage());
	}

	@Override
	public void selfRefresh() {
	}

	// ---------------------------------------------------------------- DriveStar

	@Override
	public void refresh() {
		updatePosition();
		updateConstruction();
		updateHalo();
		super.refresh();
	}

	@Override
	public void dealloc() {
		if (billboard != null) {
			billboard.dealloc();
			billboard = null;
		}
		if (halo != null) {
			halo.dealloc();
			halo = null;
		}
		if (constructableStageBillboard != null) {
			constructableStageBillboard.dealloc();
			constructableStageBillboard = null;
		}
		clearScaffolding();
		super.dealloc();
	}
}
