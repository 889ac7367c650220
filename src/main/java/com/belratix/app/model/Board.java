package com.belratix.app.model;

import com.belratix.cafe.CafeBoard;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Board extends com.belratix.cafe.CafeBoard {

	public PathFinder pathFinder;
	private Map<String,List<Cell[]>> tablesWithChairs; // Each door as a key, with value being list of cells storing [chair, table]
	private Map<String,Cell> locationToHostTableDict = new HashMap<String,Cell>();

	public static Board currentBoard() {
		return GameContext.instance().currentBoard();
	}

	// Find the most accessible host table from specified location
	public Cell findClosestHostTable(Vertex location) {
		// The float coordinates are truncated to ints, so every location inside one grid square
		// shares a cache key such as "3:5".
		int x1 = (int)location.x;
		int z1 = (int)location.z;
		String key = new StringBuilder().append(x1).append(":").append(z1).toString();
		Cell hostTable = this.locationToHostTableDict.get(key);
		// A null result is stored too, but get returns null for it, so a location with no
		// reachable host table is searched again on every call.
		if (hostTable == null) {
			long pathLength = Long.MAX_VALUE;
			PathFinder.Path path = new PathFinder.Path();
			for (Cell cell : this.cells) {
				if (!cell.getItem().isHostTable()) {
					continue;
				}
				// Integer division by 120 gives the path finder grid index, for example 360
				// becomes 3.
				int x2 = cell.x / 120;
				int z2 = cell.z / 120;
				// first set it vacant because target cell is solid
				boolean oldSolid = getPathFinder().getMap(x2, z2);
				// The host table's square is solid, so a path could never end on it. It is cleared
				// for the search and its old value is restored afterwards.
				getPathFinder().setMap(x2, z2, false);
				// The comparison is strict, so among equally short paths the first host table in
				// cells wins.
				if (getPathFinder().findPath(x1, z1, x2, z2, path)
						&& path.points.size() < pathLength)
				{
					hostTable = cell;
					pathLength = path.points.size();
				}
				getPathFinder().setMap(x2, z2, oldSolid);					
			}
			this.locationToHostTableDict.put(key, hostTable);
			return hostTable;
		} else {
			return hostTable;
		}
	}

	/**
	 * Built lazily on first access. refreshPathFindingInfo rebuilds it.
	 */
	public Map<String,List<Cell[]>> getTablesWithChairs() {
		if (this.tablesWithChairs == null) {
			fillTablesWithChairs();
		}
		return this.tablesWithChairs;
	}

	public void fillTablesWithChairs() {
		// put chairs into 2D array, then check the neighbors
		Cell[][] seatingPlan = new Cell[(this.width / 120) + 2][(this.height / 120) + 2]; // add a 1 cell border so we don't need to bounds check

		List<Cell> tables = new ArrayList<Cell>();
		for (Cell cell : cells) {
			Item item = cell.getItem();
			if (item == null) continue;
			if (item.isChair()) {
				seatingPlan[(cell.x / 120) + 1][(cell.z / 120) + 1] = cell;
			} else if (item.isDiningTable()) {
				tables.add(cell);
			}
		}

		this.tablesWithChairs = new HashMap<String,List<Cell[]>>();

		// Collect all the tables with chairs separated by door
		WallFeature wallFeature = (WallFeature)boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		List<Wall.RestaurantDoor> doors = wallFeature.doors();
		if (doors != null) {
			for (Wall.RestaurantDoor door : doors) {
				List<Cell[]> tablesAndChairsForDoor = new ArrayList<Cell[]>();
				for (Cell table : tables) {
					// The order matters: index i is the side of the table, and a rotatable chair
					// only counts if its itemId equals its unrotated id plus i*100. For example,
					// the chair below the table (i = 2) needs unrotated + 200. Non-rotatable
					// chairs count on any side.
					int[][] deltas = { {0,-1}, {-1,0}, {0,1}, {1,0}};
					int tableX = (table.x / 120) + 1;
					int tableZ = (table.z / 120) + 1;
					for (int i = 0; i < 4; ++i) {
						int potentialChairX = tableX + deltas[i][0];
						int potentialChairZ = tableZ + deltas[i][1];
						Cell potentialChair = seatingPlan[potentialChairX][potentialChairZ];
						// see if there is a chair at that position that is also faced towards the table
						// Typically this would give only one answer. Multiple answers can happen rarely when chairs and table forms something like 日: chairs - table - chairs.
						if (potentialChair != null
								&& potentialChair.getItem().id != 0
								&& ( potentialChair.itemId == potentialChair.getItem().getUnrotatedItemId() + i*100
									 || !potentialChair.getItem().isRotatable() ) )
						{
							// Run path finder to find out if this chair can actually connect to the door
							Vertex doorLocation = wallFeature.locationForDoor(door);
							Vertex point1 = Vertex.make(doorLocation.x, 0, doorLocation.z);
							Vertex point2 = Vertex.make(potentialChair.x / 120, 0, potentialChair.z / 120);

							// Both door and chair squares are cleared so the path can start and
							// end on them, then restored, because the shared map must stay
							// unchanged.
							boolean oldSolid1 = getPathFinder().getMap((int)point1.x, (int)point1.z);
							boolean oldSolid2 = getPathFinder().getMap((int)point2.x, (int)point2.z);
							getPathFinder().setMap((int)point1.x, (int)point1.z, false);
							getPathFinder().setMap((int)point2.x, (int)point2.z, false);

							PathFinder.Path path = new PathFinder.Path();
							if (getPathFinder().findPath((int)point1.x, (int)point1.z,
									(int)point2.x, (int)point2.z, path))
							{
								tablesAndChairsForDoor.add(new Cell[] { potentialChair, table });
							}

							getPathFinder().setMap((int)point1.x, (int)point1.z, oldSolid1);
							getPathFinder().setMap((int)point2.x, (int)point2.z, oldSolid2);
						}
					}
				}

				// The key is wallType*10000 + indexOnWall, for example wall 2, index 7 gives
				// "20007". Keys stay distinct only while indexOnWall is below 10000.
				String doorString = new Integer(door.wallType * 10000 + door.indexOnWall).toString();
				this.tablesWithChairs.put(doorString, tablesAndChairsForDoor);
			}
		}
	}

	/**
	 * Counts chair-table pairs, not tables, so a table with chairs on two sides counts twice.
	 * There is no door or path check here.
	 */
	public int numberOfTablesWithChairs() {
		// put chairs into 2D array, then check the neighbors
		Cell[][] seatingPlan = new Cell[(this.width / 120) + 2][(this.height / 120) + 2]; // add a 1 cell border so we don't need to bounds check

		List<Cell> tables = new ArrayList<Cell>();
		for (Cell cell : cells) {
			Item item = cell.getItem();
			if (item == null) continue;
			if (item.isChair()) {
				seatingPlan[(cell.x / 120) + 1][(cell.z / 120) + 1] = cell;
			} else if (item.isDiningTable()) {
				tables.add(cell);
			}
		}

		int numberOfTablesWithChairs = 0;
		for (Cell table : tables) {
			int[][] deltas = { {0,-1}, {-1,0}, {0,1}, {1,0}};
			int tableX = (table.x / 120) + 1;
			int tableZ = (table.z / 120) + 1;
			for (int i = 0; i < 4; ++i) {
				int potentialChairX = tableX + deltas[i][0];
				int potentialChairZ = tableZ + deltas[i][1];
				Cell potentialChair = seatingPlan[potentialChairX][potentialChairZ];
				// see if there is a chair at that position that is also faced towards the table
				// Typically this would give only one answer. Multiple answers can happen rarely when chairs and table forms something like 日: chairs - table - chairs.
				if (potentialChair != null
						&& potentialChair.getItem().id != 0
						&& ( potentialChair.itemId == potentialChair.getItem().getUnrotatedItemId() + i*100
							 || !potentialChair.getItem().isRotatable() ) ) {
					numberOfTablesWithChairs++;
				}
			}
		}

		return numberOfTablesWithChairs;
	}

	/**
	 * Returns null until fillTablesWithChairs has run, or for a door that had no entry then.
	 */
	public List<Cell[]> tablesWithChairs(Wall.RestaurantDoor door) {
		String doorString = new Integer(door.wallType * 10000 + door.indexOnWall).toString();
		return this.tablesWithChairs.get(doorString);
	}

	/**
	 * Paths may have changed, so the seating map is rebuilt and cached host-table lookups are
	 * dropped.
	 */
	public void refreshPathFindingInfo() {
		super.refreshPathFindingInfo();
		fillTablesWithChairs();
		this.locationToHostTableDict.clear();
	}

	public int hostTableCount() {
		int count = 0;
		for (Cell cell : this.cells) {
			if (cell.getItem().isHostTable()) {
				count++;
			}
		}
		return count;
	}

	public void reconstructScene() {
		// Mark the ground view dirty so it gets regenerated along with the rest of the scene
		GroundFeature groundFeature = (GroundFeature)currentBoard().boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
		// The ground view is marked dirty before the rest of the scene is rebuilt.
		if (groundFeature.ground() != null) {
			groundFeature.ground().associatedViewDirty = true;
			groundFeature.ground().refreshView();
		}

		super.reconstructScene();
	}

}
