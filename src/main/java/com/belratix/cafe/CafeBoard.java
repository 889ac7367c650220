/*
 * Keeps the board's grid data in step for path finding and placement. The constructor registers
 * wall and ground features. fillPathMapAndCellMap divides the board size by 120 to get grid
 * columns and rows, marks each square in the PathFinder map, caches its Cell in a row-major array
 * and flags door squares as taken by an avatar. The isBoardTaken queries read those arrays, so a
 * fill, run lazily by getPathFinder or explicitly by refreshPathFindingInfo, must come before
 * them. dealloc detaches the views of the land and cached cells and zeroes boardSize so the next
 * fill reallocates.
 */
package com.belratix.cafe;

import android.util.Log;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Land;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.List;

public class CafeBoard extends BoardBase {
	protected PathFinder pathFinder = new PathFinder();
	private Land land = new Land();
	/**
	 * Length of cellsAtLocation; each fill compares it with width*height to decide whether the
	 * arrays must be reallocated.
	 */
	private int boardSize;
	/**
	 * Row-major like cellsAtLocation; null until the first fill and again after a resize, and
	 * setBoardTakenByAvatar ignores calls while it is null.
	 */
	private boolean[] boardTakenByAvatarFlags;
	private Cell[] cellsAtLocation;
	
	public CafeBoard() {
		super();
		this.addBoardFeature(new WallFeature(), BoardFeature.FeatureType.WALL_FEATURE_TYPE);	
		this.addBoardFeature(new GroundFeature(), BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
	}

	@Override
	public void dealloc() {
	    pathFinder = null;
	    if(land != null) {
	        land.clearAssociatedView();
	    }
	    if(boardSize > 0) {
	        Cell[] locations = cellsAtLocation;
	        // Counts boardSize down through every index, leaving it at -1, which the assignment
	        // below resets.
	        while(boardSize-- > 0) {
	            if(locations[boardSize] != null) {
	            	locations[boardSize].clearAssociatedView();
	            }
	        }
	    }
	    cellsAtLocation = null;
	    boardSize = 0;
	    super.dealloc();
	}

	public Land getLand() {
		if(land == null) {
			land = new Land();
		}
		return land;
	}
	public PathFinder getPathFinder() {
		// A 0x0 map means no fill has run yet, so the first caller triggers it.
		if(pathFinder.getWidth() == 0 && pathFinder.getHeight() == 0) {
			// populate the path matrix and cells matrix and initialise pathFinder
			this.fillPathMapAndCellMap();
		}
		return pathFinder;
	}
	
	public PathFinder pathFinder() {
		return getPathFinder();
	}
    protected void fillPathMapAndCellMap() {
        // Example: a board 1200 wide and 960 high gives a 10 by 8 grid with 80 slots.
        int width = this.width / 120;
        int height = this.height / 120;
        int maxSize = width * height;
        pathFinder.createMap(width, height);
        // Same-size refills reuse both arrays, so avatar flags set earlier survive; a new size
        // drops them so they are rebuilt below.
        if(maxSize != boardSize) {
        	cellsAtLocation = new Cell[maxSize];
        	boardTakenByAvatarFlags = null;
        	boardSize = maxSize;
        }
        for(int x = 0; x < width; x++) {
			for(int z = 0; z < height; z++) {
				Vertex point = Vertex.make(x,0.0f,z);
				Cell cell = this.getCell(point);
                Cell[] cellLocationsBase = cellsAtLocation;
				// A square whose cell has itemId 2 is treated like an empty one: false in the path
				// map and null in the cell array. Index example: with width 10, x 3 and z 2 give
				// slot 23.
				if(cell != null && cell.itemId != 2) {
                    getPathFinder().setMap(x, z, true);
                    cellLocationsBase[width*z+x] = cell;
		        } else {
                    getPathFinder().setMap(x, z, false);
		        	cellLocationsBase[width*z+x] = null;
		        }
			}
		}

        // Door squares are marked only when the flags are freshly allocated; the x and y of each
        // door location are used as grid x and z.
        if(boardTakenByAvatarFlags == null) {
			boardTakenByAvatarFlags = new boolean[maxSize];

			WallFeature wallFeature = (WallFeature) this.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

			List<Wall.RestaurantDoor> doors = wallFeature.doors();
			if( doors == null )
				return;

			for(Wall.RestaurantDoor door : doors) {
				Vertex location = wallFeature.locationForDoor(door);
				this.setBoardTakenByAvatar(true, (int)location.x, (int)location.y);
			}
        }
    }

    public void refreshPathFindingInfo() {
    	this.fillPathMapAndCellMap();
    	WallFeature wallFeature = (WallFeature) this.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
    	wallFeature.refreshDoorsInfo();
    }


    public boolean isBoardTakenByCell(int x, int z) {
    	assert(x < 120 && z < 120);
    	int width = this.width / 120;
    	int height = this.height / 120;
    	// Coordinates outside the grid count as taken, so callers need no separate bounds check.
    	if( x < 0 || x >= width || z < 0 || z >= height || cellsAtLocation[z*width+x] != null ) {
        	return true;
        }
        return false;
    }
    
    public boolean isBoardTakenByAvatar(int x, int z) {
    	assert(x < 120 && z < 120);
    	int width = this.width / 120;
    	int height = this.height / 120;
    	if( x < 0 || x >= width || z < 0 || z >= height || boardTakenByAvatarFlags[z*width+x] ) {
        	return true;
        }
        return false;
    }
    
    public boolean isBoardTakenByAny(int x, int z) {
    	assert(x < 120 && z < 120);
    	int width = this.width / 120;
    	int height = this.height / 120;

    	if( x < 0 || x >= width || z < 0 || z>= height ) {
        	return true;
        }
    	int index = z*width+x;
        return cellsAtLocation[index] != null || boardTakenByAvatarFlags[index];
    }
    
    public void setBoardTakenByAvatar(boolean value, int x, int z) {
    	assert(x < 120 && z < 120);
    	if(boardTakenByAvatarFlags == null) {
    		return;
    	}
    	int width = this.width / 120;
    	int height = this.height / 120;
    	if(x < 0 || x >= width || z < 0 || z >= height ) {
    		// Out-of-range coordinates are only logged; nothing is written.
    		Log.e("Storm8",String.format("Tried to set illegal coordinates %d,%d", x,z));
    	} else {
			boardTakenByAvatarFlags[z*width+x] = value;
    	}
    }
    public void setSerializedWallx(String serializedWallx) {
    	WallFeature wallFeature = (WallFeature) this.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
    	wallFeature.setSerializedWallx(serializedWallx);
    }
    public void setSerializedWallz(String serializedWallz) {
    	WallFeature wallFeature = (WallFeature) this.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
    	wallFeature.setSerializedWallz(serializedWallz);
    }
    public void setSerializedGroundTiles(String serializedGroundTiles) {
    	GroundFeature groundFeature = (GroundFeature) this.boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
    	groundFeature.setSerializedGroundTiles(serializedGroundTiles);
    }
    public void setSerializedBlockExpandedGroundTiles(String blockExpandedgroundTiles) {
    	GroundFeature groundFeature = (GroundFeature) this.boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
    	groundFeature.setSerializedBlockExpandedGroundTiles(blockExpandedgroundTiles);
    }
}
