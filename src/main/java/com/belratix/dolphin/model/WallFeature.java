/*
 * Keeps the restaurant's two walls, x and z, as serialized strings and parses them into Wall
 * objects on first access. Setting either string marks the feature not ready, so the next wallx()
 * or wallz() call parses both walls again. refreshDoorsInfo rebuilds the door list from
 * decorations that are doors and marks each door blocked from the board cell at its spot.
 * findFirstUsableDoor and findARandomUsableDoor pick from that list, so it must be refreshed to
 * reflect board changes. View refreshes and clears are forwarded to both walls.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Wall.RestaurantDoor;

import java.util.ArrayList;
import java.util.List;

public class WallFeature implements BoardFeature {
	
  private String serializedWallx;
  
  private String serializedWallz;
	
	private Wall wallx;
	
	private Wall wallz;
	
	/**
	 * False until prepare runs; either setter resets it.
	 */
	private boolean isReady;
	
	private List<RestaurantDoor> doors = new ArrayList<RestaurantDoor>();
	
	/**
	 * Is the passed in point a valid wall point?
	 */
  public boolean isValidWallPoint(Vertex point) {
    // The x wall lies along z = 0 and the z wall along x = 0, each limited by a board dimension
    // divided by 120. A board width of 1200 allows x below 10 on the x wall. The origin passes
    // both tests.
    return((point.x == 0.0f && point.z < (GameContext.instance().board.height / 120)) ||
      (point.z == 0.0f && point.x < (GameContext.instance().board.width / 120)));
  }
  
  /**
   * Is there a wall decoration at the given point on the wall?
   */
  public boolean isWallDecorationAtPoint(Vertex point, int wallType) {
    boolean decorationAtPoint = false;
    
    // A point whose z reaches the z wall's width, or whose x reaches the x wall's width, is
    // rejected before either wall is checked.
    if(!(point.z >= wallz.getWidth() || point.x >= wallx.getWidth())) {
      if(wallType == Wall.WALL_TYPE_X) {
        // Counts only when Item.loadById finds an item for the tile's decoration id and the point
        // lies on that wall's line.
        if(wallx() != null && Item.loadById(wallx().getDecorationItemId((int) point.x)) != null && point.z == 0.0f) {
          decorationAtPoint = true;
        }
      }
      else if(wallType == Wall.WALL_TYPE_Z) {
        if(wallz() != null && Item.loadById(wallz().getDecorationItemId((int) point.z)) != null && point.x == 0.0f) {
          decorationAtPoint = true;
        }
      }
    }
    
    return decorationAtPoint;
  }
	
	public void setSerializedWallx(String wallx) {
	  serializedWallx = wallx;
	  isReady = false;
	}
	
	public void setSerializedWallz(String wallz) {
	  serializedWallz = wallz;
    isReady = false;
	}
	
	/**
	 * ensures wallx and wallz have been deserialized into objects
	 */
	public void prepare()
	{
	  // Parses both walls together, once per change to either string.
	  if(!isReady)
	  {
	    isReady = true;
	    wallx = Wall.deserializeWall(serializedWallx, Wall.WALL_TYPE_X);
	    wallz = Wall.deserializeWall(serializedWallz, Wall.WALL_TYPE_Z);
	  }
	}

  /**
   * @param door - the restaurant door whose location will be returned
   * @return the wall location of the given door
   */
  public Vertex locationForDoor(RestaurantDoor door) {
    // A door at index 3 on the x wall is at (3,0,0); on the z wall it is at (0,0,3).
    return (door.wallType == Wall.WALL_TYPE_X
          ? Vertex.make((float) door.indexOnWall, 0.0f, 0.0f)
          : Vertex.make(0.0f, 0.0f, (float) door.indexOnWall));
  }
	
	/**
	 * Scans in list order, which is x-wall doors by index and then z-wall doors, and returns the
	 * first door that is not blocked.
	 */
	public RestaurantDoor findFirstUsableDoor() {
		int doorCount = this.doors == null ? 0 : this.doors.size();
		
		if(doorCount > 0) {
			for(int i = 0; i < doorCount; i ++) {
				RestaurantDoor door = this.doors.get(i);
				
				if(!door.isBlocked) {
					return door;
				}
			}
			
			return null;
		}
		else {
			return null;
		}
	}
	
	public RestaurantDoor findARandomUsableDoor() {
		int doorCount = this.doors == null ? 0 : this.doors.size();
		
		if(doorCount > 0) {
			// Starts at a random door and wraps around, so every door is tried once. With 4 doors
			// and a start of 2, the order is 2, 3, 0, 1. Returns null when all doors are blocked.
			int randomIndex = (int) (Math.random() * doorCount);
			
			for(int i = 0; i < doorCount; i ++) {
				RestaurantDoor door = this.doors.get((randomIndex + i) % doorCount);
				
				if(!door.isBlocked) {
					return door;
				}
			}
			
			return null;
		}
		else {
			return null;
		}
	}
	
	public void refreshDoorsInfo() {
		RestaurantDoor door;
		int decorationItemId;
		Item item;
    
		// Cleared first so that the list is fully rebuilt rather than appended to.
		this.doors.clear();
		
		if(wallx() != null) {
			for(int i = 0; i < wallx().getWidth(); i ++) {
				decorationItemId = wallx().getDecorationItemId(i);
				
				// A decoration id of 0 means the tile has no decoration.
				if(decorationItemId > 0) {
					item = Item.loadById(decorationItemId);
					
					if(item != null && item.isDoor()) {
						door = new RestaurantDoor();
						door.itemId = decorationItemId;
						door.wallType = Wall.WALL_TYPE_X;
						door.indexOnWall = i;
						Vertex v = Vertex.make((float) i, 0.0f, 0.0f);
						Cell cell = GameContext.instance().currentBoard().getCell(v);
						
						// a door is blocked when its cell holds anything other than item 2
						door.isBlocked = cell == null ? false : (cell.itemId != 2);
						
						this.doors.add(door);
					}
				}
			}
		}

		if(wallz() != null) {
			for(int i = 0; i < wallz().getWidth(); i ++) {
				decorationItemId = wallz().getDecorationItemId(i);
				
				if(decorationItemId > 0) {
					item = Item.loadById(decorationItemId);
					
					if(item != null && item.isDoor()) {
						door = new RestaurantDoor();
						door.itemId = decorationItemId;
						door.wallType = Wall.WALL_TYPE_Z;
						door.indexOnWall = i;
						Vertex v = Vertex.make(0.0f, 0.0f, (float) i);
						Cell cell = GameContext.instance().currentBoard().getCell(v);
                        
                        door.isBlocked = cell == null ? false : (cell.itemId != 2);
                        
						this.doors.add(door);
					}
				}
			}
		}
	}
	
	/**
	 * Counts the same doors refreshDoorsInfo would find, but reads the walls directly. It ignores
	 * the cached list and the blocked state.
	 */
	public int doorCount() {
		int dc = 0;
		Item item;
		int decorationItemId;
		
		for(int i = 0; i < wallx().getWidth(); i ++) {
			decorationItemId = wallx().getDecorationItemId(i);
			
			if(decorationItemId > 0) {
				item = Item.loadById(decorationItemId);
				
				if(item != null && item.isDoor()) {
					dc ++;
				}
			}
		}
		
		for(int i = 0; i < wallz().getWidth(); i ++) {
			decorationItemId = wallz().getDecorationItemId(i);
			
			if(decorationItemId > 0) {
				item = Item.loadById(decorationItemId);
				
				if(item != null && item.isDoor()) {
					dc ++;
				}
			}
		}
		
		return dc;
	}
	
	public Wall wallx()
	{
		prepare();
		return wallx;
	}
	
	public Wall wallz()
	{
		prepare();
		return wallz;
	}

	public void refreshView() {
		if(wallx() != null) {
			wallx().refreshView();
		}
		
		if(wallz() != null) {
			wallz().refreshView();
		}
	}
	
	public void clearAssociatedView() {
		if(wallx() != null) {
			wallx().clearAssociatedView();
		}
		
		if(wallz() != null) {
			wallz().clearAssociatedView();
		}
	}
	
	/**
	 * Returns the live list, which each call to refreshDoorsInfo clears and refills.
	 */
	public List<RestaurantDoor> doors() {
		return doors;
	}
}
