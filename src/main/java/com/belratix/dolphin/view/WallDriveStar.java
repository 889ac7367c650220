/*
 * Keeps a 3D picture of a Wall in step with its tiles. For each tile index it holds an optional
 * wall model, an optional decoration billboard, and the item ids and door state last drawn, all in
 * parallel lists. refresh grows the lists to the wall's width, then rebuilds only the indexes
 * whose item or door state changed. This star owns the models and billboards, releases them in
 * dealloc, and billboardList hands out the non-null billboards.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Wall;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one back wall of the restaurant: a wall model per tile (the x wall runs along x at z = 0, the z wall
 * along z at x = 0; the z wall prefers the item's zTextures) and a billboard per decoration hung on it; doors show
 * their open texture while open.
 * Placement follows GroundAndWallDriveStar, which draws a single wall tile or decoration being placed.
 */
public class WallDriveStar extends DriveStar {
	/**
	 * Moves each wall model back from the tile line on the axis across the wall: z for the x wall,
	 * x for the z wall.
	 */
	private static final float WALL_INSET = 0.56f;

	private final List<ModelPrimitive> tileModels = new ArrayList<ModelPrimitive>();
	private final List<BillboardPrimitive> decorations = new ArrayList<BillboardPrimitive>();
	private final List<Integer> shownTileItems = new ArrayList<Integer>();
	private final List<Integer> shownDecorationItems = new ArrayList<Integer>();
	/**
	 * These caches record what each index currently draws. They start at -1, so the first update
	 * of an index differs from an empty tile's 0 and runs.
	 */
	private final List<Boolean> shownDoorsOpen = new ArrayList<Boolean>();

	public WallDriveStar(DriveModel model) {
		super(model);
		setPosition(0, 0, 0);
	}

	public Wall wall() {
		return (Wall) getModel();
	}

	private Vertex tilePoint(int index) {
		return wall().getWallType() == Wall.WALL_TYPE_X ? Vertex.make(index, 0, 0) : Vertex.make(0, 0, index);
	}

	/**
	 * Returns the entry at index from the named texture array, clamped to the last entry: index 1
	 * of a one-entry array gives entry 0. Returns null when the item, its view or the array is
	 * missing or empty.
	 */
	private static String texture(Item item, String key, int index) {
		if (item == null || item.itemView == null)
			return null;
		List<?> textures = item.itemView.getArray(key);
		if (textures == null || textures.isEmpty())
			return null;
		return textures.get(Math.min(index, textures.size() - 1)).toString();
	}

	protected void updateTile(int index) {
		Wall.RestaurantWallTile tile = wall().getWallTile(index);
		int itemId = tile == null ? 0 : tile.getItemId();
		// The stored Integer is unboxed here, so this compares values rather than object identity.
		if (shownTileItems.get(index) == itemId)
			return;
		// The cache is updated before the early returns below, so an item with no texture is not
		// tried again until the tile's item changes.
		shownTileItems.set(index, itemId);

		ModelPrimitive model = tileModels.get(index);
		if (model != null) {
			model.dealloc();
			tileModels.set(index, null);
		}
		boolean xWall = wall().getWallType() == Wall.WALL_TYPE_X;
		Item item = Item.loadById(itemId);
		String textureFile = xWall ? null : texture(item, "zTextures", 0);
		if (textureFile == null)
			textureFile = texture(item, "textures", 0);
		// The old model has already been released, so a tile without a texture draws nothing.
		if (textureFile == null)
			return;

		Vertex point = tilePoint(index);
		model = new ModelPrimitive(xWall ? "wallx.obj" : "wall.obj");
		model.setOwner(this);
		model.setTextureFile(textureFile);
		// Tile 3 sits at (3, 0, -0.56) on the x wall and at (-0.56, 0, 3) on the z wall.
		model.setPosition(xWall ? Vertex.make(point.x, 0.0f, point.z - WALL_INSET) : Vertex.make(point.x - WALL_INSET, 0.0f, point.z));
		tileModels.set(index, model);
	}

	protected void updateDecoration(int index) {
		Wall.RestaurantWallTile tile = wall().getWallTile(index);
		int itemId = tile == null ? 0 : tile.getDecorationItemId();
		boolean open = tile != null && tile.isOpenDoor();
		// Both the item id and the door state must match to skip, so opening or closing a door
		// rebuilds its billboard.
		if (shownDecorationItems.get(index) == itemId && shownDoorsOpen.get(index) == open)
			return;
		shownDecorationItems.set(index, itemId);
		shownDoorsOpen.set(index, open);

		Item item = itemId > 0 ? Item.loadById(itemId) : null;
		// An empty slot, or an item without view data, drops any existing billboard for that
		// index.
		if (item == null || item.itemView == null) {
			BillboardPrimitive old = decorations.get(index);
			if (old != null) {
				old.dealloc();
				decorations.set(index, null);
			}
			return;
		}

		// the z wall takes zTextures when the item has them, else the second texture; a door's second frame is its open state
		int orientation = wall().getWallType() == Wall.WALL_TYPE_X ? 0 : 1;
		int frame = item.isDoor() ? (open ? 1 : 0) : 0;
		String textureFile = orientation == 0 ? null : texture(item, "zTextures", frame);
		if (textureFile == null)
			textureFile = texture(item, "textures", item.isDoor() ? frame : orientation);

		BillboardPrimitive billboard = decorations.get(index);
		// An existing billboard is reused; only its offset, position, size and texture are set
		// again.
		if (billboard == null) {
			billboard = new BillboardPrimitive(this);
			billboard.setLayer(2);
			decorations.set(index, billboard);
		}
		StormHashMap view = item.itemView;
		float x = view.getFloat("offsetX");
		float z = view.getFloat("offsetZ");
		// Tall items (height 2 or more) are pulled further back: offsetX 1 gives x = 0.32 at
		// height 2 and x = 0.65 at height 1.
		if (view.getFloat("height") >= 2) {
			x -= 0.68f;
			z -= 0.80f;
		} else {
			x -= 0.35f;
			z -= 0.35f;
		}
		// On the z wall the two offsets swap axes, and z still gets the extra 0.01: x 0.32 and z
		// 0.2 become (0.21, 0, 0.32).
		billboard.setOffset(orientation != 0 ? Vertex.make(z + 0.01f, 0, x) : Vertex.make(x, 0, z + 0.01f));
		billboard.setPosition(tilePoint(index));
		if (view.getFloat("width") > 0)
			billboard.width = view.getFloat("width");
		if (view.getFloat("height") > 0)
			billboard.height = view.getFloat("height");
		// A missing texture falls back to the file name "empty" instead of passing null.
		billboard.setTextureFile(textureFile != null ? textureFile : "empty");
		billboard.setHidden(false);
	}

	@Override
	public void refresh() {
		Wall wall = wall();
		if (wall == null)
			return;
		int width = wall.getWidth();
		while (tileModels.size() < width) {
			tileModels.add(null);
			decorations.add(null);
			shownTileItems.add(-1);
			shownDecorationItems.add(-1);
			shownDoorsOpen.add(false);
		}
		for (int i = 0; i < width; i++) {
			updateTile(i);
			updateDecoration(i);
		}
		super.refresh();
	}

	@Override
	public BillboardPrimitive[] billboardList() {
		List<BillboardPrimitive> shown = new ArrayList<BillboardPrimitive>();
		for (BillboardPrimitive billboard : decorations)
			if (billboard != null)
				shown.add(billboard);
		// A new array is built on each call with the empty indexes left out, so array positions do
		// not match tile indexes.
		return shown.toArray(new BillboardPrimitive[shown.size()]);
	}

	@Override
	public void dealloc() {
		for (ModelPrimitive model : tileModels)
			if (model != null)
				model.dealloc();
		// Each non-null model and billboard is released before the lists are emptied and the base
		// class cleans up.
		tileModels.clear();
		for (BillboardPrimitive billboard : decorations)
			if (billboard != null)
				billboard.dealloc();
		decorations.clear();
		super.dealloc();
	}
}
