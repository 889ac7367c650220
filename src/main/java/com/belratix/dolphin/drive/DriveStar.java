package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a DriveModel in the scene. A star puts itself into the DriveScene when it is made and owns the
 * billboards made with it as owner; their positions are relative to the star's position().
 */
public class DriveStar {
	public DriveModel model;
	protected final Vertex position = Vertex.make();

	private final List<BillboardPrimitive> billboards = new ArrayList<BillboardPrimitive>();
	boolean deallocated = false;
	int sceneSequence;

	public DriveStar(DriveModel model) {
		this.model = model;
		DriveScene.instance().addStar(this);
	}

	public DriveModel getModel() {
		return model;
	}

	/** Where the star stands in the world; its billboards are placed relative to it. */
	public Vertex position() {
		return position;
	}

	public Vertex getPosition() {
		return Vertex.make(position());
	}

	public void setPosition(Vertex newPosition) {
		if (newPosition != null) {
			position.set(newPosition);
			DriveScene.instance().dirtyBillboardSort();
		}
	}

	public void setPosition(float x, float y, float z) {
		setPosition(Vertex.make(x, y, z));
	}

	public void refresh() {
		DriveScene.instance().dirtyScene();
	}

	/** Takes the star out of the scene. */
	public void clear() {
		DriveScene.instance().removeStar(this);
	}

	/** Takes the star out of the scene and releases the billboards it still owns. */
	public void dealloc() {
		clear();
		for (BillboardPrimitive billboard : ownedBillboards()) {
			billboard.ownerRelease();
			billboard.dealloc();
		}
		deallocated = true;
	}

	void addBillboard(BillboardPrimitive billboard) {
		synchronized (billboards) {
			if (!billboards.contains(billboard))
				billboards.add(billboard);
		}
		DriveScene.instance().dirtyScene();
	}

	void removeBillboard(BillboardPrimitive billboard) {
		synchronized (billboards) {
			billboards.remove(billboard);
		}
		DriveScene.instance().dirtyScene();
	}

	public List<BillboardPrimitive> ownedBillboards() {
		synchronized (billboards) {
			return new ArrayList<BillboardPrimitive>(billboards);
		}
	}

	/** The billboards this star shows; by default all it owns. */
	public BillboardPrimitive[] billboardList() {
		List<BillboardPrimitive> owned = ownedBillboards();
		return owned.toArray(new BillboardPrimitive[owned.size()]);
	}

	/** Fills the array with the shown, non-hidden billboards and returns how many there are. */
	public int billboardList(BillboardPrimitive[] list) {
		int count = 0;
		for (BillboardPrimitive billboard : billboardList()) {
			if (count >= list.length)
				break;
			if (billboard != null && !billboard.isHidden())
				list[count++] = billboard;
		}
		return count;
	}

	/** Whether the ray hits one of the star's shown billboards. */
	public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {
		for (BillboardPrimitive billboard : billboardList()) {
			if (billboard != null && !billboard.isHidden() && billboard.intersectsWithRay(ray, intersectionPoint))
				return true;
		}
		return false;
	}

	/** Progress (0 to 1) of the work the star shows, for self-updating progress bars: a cell's completion. */
	public float progress() {
		return (model instanceof CellBase) ? ((CellBase) model).percentCompleted() : 0.0f;
	}

	/** The GL context was lost: the billboard's cached geometry must be rebuilt. Subclasses may also reset state. */
	public void billboardClearedByGLRefresh(BillboardPrimitive billboard) {
		billboard.dirty = true;
	}
}
