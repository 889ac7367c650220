package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A restaurant floor from the server's "board" data (bound by Jackson): width and height in world units (120 a
 * tile), its cells, its expansions, and features (walls, ground) that are not cells. Points passed in are tiles.
 */
public class BoardBase {
	public int width;
	public int height;
	public List<Cell> cells = new CopyOnWriteArrayList<Cell>();
	public String background;
	public int weather;
	public List<UserExpansion> userExpansions = new ArrayList<UserExpansion>();

	/**
	 * One feature per type; adding another of the same type replaces it.
	 */
	private final Map<BoardFeature.FeatureType, BoardFeature> features =
			new EnumMap<BoardFeature.FeatureType, BoardFeature>(BoardFeature.FeatureType.class);
	private CurrentBoardType boardType;

	public BoardBase() {
	}

	/** Cells as sent: objects {x, z, itemId, secondaryItemId, state, startTime, flags} or arrays in that order. */
	public void setCells(List<?> data) {
		List<Cell> list = new ArrayList<Cell>();
		if (data != null) {
			// Entries that are neither a Cell, a Map nor a List are dropped; null data gives an
			// empty list.
			for (Object entry : data) {
				if (entry instanceof Cell) {
					list.add((Cell) entry);
				} else if (entry instanceof Map) {
					Map<?, ?> m = (Map<?, ?>) entry;
					list.add(new Cell(intOf(m.get("x")), intOf(m.get("z")), intOf(m.get("itemId")),
							intOf(m.get("secondaryItemId")), intOf(m.get("state")), intOf(m.get("startTime")),
							intOf(m.get("flags"))));
				} else if (entry instanceof List) {
					List<?> t = (List<?>) entry;
					list.add(new Cell(intAt(t, 0), intAt(t, 1), intAt(t, 2), intAt(t, 3), intAt(t, 4), intAt(t, 5),
							intAt(t, 6)));
				}
			}
		}
		// A fresh copy-on-write list: a loop over cells is not disturbed by cells added during it,
		// and whoever holds the previous list keeps the old contents.
		cells = new CopyOnWriteArrayList<Cell>(list);
	}

	/** Expansions bought: objects {expansionId, matureTime} or arrays [expansionId, matureTime]. */
	public void setUserExpansions(List<?> data) {
		List<UserExpansion> list = new ArrayList<UserExpansion>();
		if (data != null) {
			for (Object entry : data) {
				if (entry instanceof UserExpansion) {
					list.add((UserExpansion) entry);
				} else if (entry instanceof Map) {
					Map<?, ?> m = (Map<?, ?>) entry;
					list.add(UserExpansion.userExpansion(intOf(m.get("expansionId")), intOf(m.get("matureTime"))));
				} else if (entry instanceof List) {
					List<?> t = (List<?>) entry;
					list.add(UserExpansion.userExpansion(intAt(t, 0), intAt(t, 1)));
				}
			}
		}
		userExpansions = list;
	}

	private static int intAt(List<?> list, int index) {
		// Missing trailing fields read as 0, e.g. [240, 360, 5] gives itemId 5 with state,
		// startTime and flags 0.
		return index < list.size() ? intOf(list.get(index)) : 0;
	}

	private static int intOf(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String && ((String) value).trim().length() > 0) {
			// Numeric strings are truncated toward zero, e.g. " 12.9 " gives 12 and "-1.5" gives
			// -1; a non-numeric string throws NumberFormatException. Null, blank and other types
			// give 0.
			return (int) Double.parseDouble(((String) value).trim());
		}
		return 0;
	}

	public List<Cell> getCells() {
		return cells;
	}

	public void addBoardFeature(BoardFeature feature, BoardFeature.FeatureType type) {
		features.put(type, feature);
	}

	public BoardFeature boardFeatureForType(BoardFeature.FeatureType type) {
		return features.get(type);
	}

	/** The cell covering the tile point (a cell covers its item's width and height). */
	public Cell getCell(Vertex point) {
		// Cells and item sizes are in world units, so the tile point is scaled: tile (2, 3) is
		// (240, 360).
		float wx = point.x * 120.0f;
		float wz = point.z * 120.0f;
		for (Cell cell : cells) {
			Item item = cell.getItem();
			// Half-open ranges: a cell at x 240 with an item 240 wide covers 240 up to 479, so 480
			// is outside it. The first match in list order wins.
			if (wx >= cell.x && wx < cell.x + item.tileWidth() && wz >= cell.z && wz < cell.z + item.tileHeight()) {
				return cell;
			}
		}
		return null;
	}

	/** The cell whose corner is exactly at the tile point. */
	public Cell getExactCell(Vertex point) {
		// Rounded so a float such as 1.9999 tiles still hits the cell at 240.
		int wx = Math.round(point.x * 120.0f);
		int wz = Math.round(point.z * 120.0f);
		for (Cell cell : cells) {
			if (cell.x == wx && cell.z == wz) {
				return cell;
			}
		}
		return null;
	}

	/** The cell an action with itemId at point works on; wall and ground items work on no cell. */
	public Cell targetCellAtPoint(Vertex point, int itemId) {
		Item item = Item.loadById(itemId);
		if (item != null && (item.isWallTile() || item.isWallDecoration() || item.isGroundTile())) {
			return null;
		}
		return getCell(point);
	}

	/** Whether the item (one tile when null) fits inside the board at the tile point. */
	public boolean isOnBoard(Vertex point, Item item) {
		int w = item == null ? 120 : item.tileWidth();
		int h = item == null ? 120 : item.tileHeight();
		// e.g. a board 960 wide and an item 240 wide at x 7: 840 + 240 = 1080 > 960, so it is off
		// the board.
		return point.x >= 0 && point.z >= 0 && point.x * 120.0f + w <= width && point.z * 120.0f + h <= height;
	}

	/** The row along the left wall (x = 0). */
	public boolean isOnLeftEdgeOfBoard(Vertex point) {
		return point.x < 1;
	}

	/** The row along the right wall (z = 0). */
	public boolean isOnRightEdgeOfBoard(Vertex point) {
		return point.z < 1;
	}

	/** The board's area in world units. */
	public Rect boundingBox() {
		return new Rect(0, 0, width, height);
	}

	public UserExpansion userExpansion(int expansionId) {
		for (UserExpansion userExpansion : userExpansions) {
			if (userExpansion.expansionId == expansionId) {
				return userExpansion;
			}
		}
		return null;
	}

	/** The bought expansion still being built, null when none is. */
	public UserExpansion incompleteUserExpansion() {
		for (UserExpansion userExpansion : userExpansions) {
			if (!userExpansion.isComplete()) {
				return userExpansion;
			}
		}
		return null;
	}

	/** The expansion with the lowest id not bought yet (whatever the player's level), null when none is left. */
	public Expansion nextExpansion() {
		Expansion next = null;
		Map<String, Object> expansions = GameContext.instance().expansions;
		if (expansions != null) {
			for (Object value : expansions.values()) {
				if (value instanceof Expansion) {
					Expansion expansion = (Expansion) value;
					// Keeps the smallest unbought id, so the map's iteration order does not
					// matter; values that are not Expansion are skipped.
					if (userExpansion(expansion.id) == null && (next == null || expansion.id < next.id)) {
						next = expansion;
					}
				}
			}
		}
		return next;
	}

	/** Road and river cells show a frame for which neighbours (bits 1 north, 2 east, 4 south, 8 west) are alike. */
	public void updateRoadCells() {
		for (Cell cell : cells) {
			Item item = cell.getItem();
			// Cells that are neither road nor river are reset to 0.
			cell.roadNeighbors = item.isRoad() ? neighborMask(cell, true) : 0;
			cell.riverNeighbors = item.isRiver() ? neighborMask(cell, false) : 0;
		}
	}

	private int neighborMask(Cell cell, boolean road) {
		// The order fixes the bits: index i sets 1 << i, so north (z - 1) is 1, east 2, south 4,
		// west 8; a road with roads north and south gets 5.
		int[][] deltas = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
		int mask = 0;
		for (int i = 0; i < deltas.length; i++) {
			// A neighbour counts only when its corner is exactly on the adjacent tile, not when a
			// larger item merely covers that tile.
			Cell neighbor = getExactCell(Vertex.make(cell.x / 120 + deltas[i][0], 0, cell.z / 120 + deltas[i][1]));
			if (neighbor != null && (road ? neighbor.getItem().isRoad() : neighbor.getItem().isRiver())) {
				mask |= 1 << i;
			}
		}
		return mask;
	}

	/** Cells show different actions on the player's own board and on a neighbour's: their views are rebuilt. */
	public void setCellsToBoardType(CurrentBoardType type) {
		// The same type again leaves the views as they are.
		if (type != boardType) {
			boardType = type;
			for (Cell cell : cells) {
				cell.associatedViewDirty = true;
			}
		}
	}

	/** Rebuilds the views of the features and cells. */
	public void reconstructScene() {
		for (BoardFeature feature : features.values()) {
			feature.refreshView();
		}
		for (Cell cell : cells) {
			cell.associatedViewDirty = true;
			cell.refreshView();
		}
	}

	public void dealloc() {
		for (BoardFeature feature : features.values()) {
			feature.clearAssociatedView();
		}
		for (Cell cell : cells) {
			cell.clearAssociatedView();
		}
	}
}
