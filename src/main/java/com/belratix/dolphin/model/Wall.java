/*
 * Models one restaurant wall as a row of tiles. Each tile holds a wall item id, a decoration item
 * id, and a door-open flag with a change marker. deserializeWall builds a wall from a
 * semicolon-separated string and applies id offsets from the app constants. addExpandedWalls can
 * grow a wall but never shrinks it. doorsToggled reports the change markers and clears them, so
 * each door change is seen only once. As a DriveModel, the wall supplies a WallDriveStar for
 * itself.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.WallDriveStar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Wall extends DriveModel {

	/**
	 * Describes a door found on a wall: its decoration item id, which wall it is on, its tile
	 * index, and whether it is blocked.
	 */
	public static class RestaurantDoor {
		public int itemId;
		public int wallType;
		public int indexOnWall;
		public boolean isBlocked;

		public String toString() {
			return "RestaurantDoor[itemId=" + itemId + ",wallType=" + wallTypeToString(wallType) + ",indexOnWall="
				+ indexOnWall + ",isBlocked=" + isBlocked + "]";
		}
	}

	public static class RestaurantWallTile {
		protected int itemId;
		protected int decorationItemId;
		protected boolean openDoor;
		protected boolean doorToggled;

		public RestaurantWallTile(int itemId, int decorationItemId) {
			this.itemId = itemId;
			this.decorationItemId = decorationItemId;
		}

		/**
		 * The change marker is set only when the value actually changes, so setting the same state
		 * again marks nothing.
		 */
		public void setOpenDoor(boolean open) {
			if(open != openDoor) {
				openDoor = open;
				doorToggled = true;
			}
		}

		public void setItemId(int id) {
			itemId = id;
		}

		public int getItemId() {
			return itemId;
		}
		
		public void setDecorationItemId(int decorationItemId) {
			this.decorationItemId = decorationItemId;
		}
		
		public int getDecorationItemId() {
			return decorationItemId;
		}

		public boolean isOpenDoor() {
			return openDoor;
		}
    
    public void setDoorToggled(boolean doorToggled)
    {
        this.doorToggled = doorToggled;
    }
    
		public boolean isDoorToggled()
    {
			return doorToggled;
		}
    
    public static RestaurantWallTile getWallTile (int itemId, int decorationItemId)
    {
      return new RestaurantWallTile(itemId, decorationItemId);
    }
		
		public String toString() {
			return "(" + itemId + "," + decorationItemId + ")";
		}
	}
	
  /**
   * The constructor and addExpandedWalls keep the tile count equal to width.
   */
  protected List<RestaurantWallTile> tiles;
  protected int width;
  protected int wallType;
  
	public static final int WALL_TYPE_X = 1;
	public static final int WALL_TYPE_Z = 2;

	/**
	 * Every tile starts as (0, 0), meaning no wall item and no decoration.
	 */
	public Wall(int wallType, int initialWidth) {
		this.wallType = wallType;
		this.width = initialWidth;
		tiles = new ArrayList<RestaurantWallTile>(initialWidth);
		
		for(int i = 0; i < initialWidth; i ++) {
      tiles.add(RestaurantWallTile.getWallTile(0, 0));
		}
	}
	
	public void addExpandedWalls(int newWidth) {
		
		if(newWidth > width)
		{
      // Blank tiles are appended after the existing ones, so existing tiles keep their items.
      for(int i = width; i < newWidth; i ++) {
        tiles.add(RestaurantWallTile.getWallTile(0, 0));
      }
      width = newWidth;
		}
		else {
			// a smaller or equal width leaves the wall untouched
		}
	}
		
	public int getWallType() {
		return wallType;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Returns null for an index at or past the tile count.
	 */
	public RestaurantWallTile getWallTile(int tile) {
		RestaurantWallTile restaurantWallTile = null;
    if(tile < tiles.size())
		{
			restaurantWallTile = tiles.get(tile);
		}
		return restaurantWallTile;
	}

	/**
	 * Expects an index from 0 to width - 1. Unlike getDecorationItemId, it has no out-of-range
	 * default.
	 */
	public int getItemId(int index) {
		return tiles.get(index).getItemId();
	}

  /**
   * Only checks that the index is in range. A tile whose item id is 0 still counts.
   */
  public boolean hasItemAt(int index) {
    return index >= 0 && index < tiles.size();
  }
	
	public int getDecorationItemId(int index) {
    if(index >= 0 && index < tiles.size())
    {
      return tiles.get(index).getDecorationItemId();
    }
    return 0;
	}
	
	public void setItem(int id, int decorationItemId, int tile) {
	  RestaurantWallTile wallTile = tiles.get(tile);
	  wallTile.setItemId(id);
	  wallTile.setDecorationItemId(decorationItemId);
	}

	/**
	 * Clears each marker it finds, so a second call returns false until another door changes.
	 */
	public boolean doorsToggled() {
		Iterator<RestaurantWallTile> iter = tiles.iterator();
		boolean doorStatusChanged = false;
		
		while(iter.hasNext()) {
			RestaurantWallTile tile = iter.next();
			
			if(tile.isDoorToggled()) {
				doorStatusChanged = true;
				tile.setDoorToggled(false);
			}
		}
		
		return doorStatusChanged;
	}	

	public List<RestaurantWallTile> getTiles()
	{
	  return tiles;
  }
	
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new WallDriveStar(this);
	}
	
	/**
	 * Any type other than WALL_TYPE_X or WALL_TYPE_Z is shown as "unknown".
	 */
	protected static String wallTypeToString(int t) {
		String ret = "unknown";
		switch(t) {
			case WALL_TYPE_X:
				ret = "x";
				break;
			case WALL_TYPE_Z:
				ret = "z";
				break;
		}
		return ret;
	}

	public String toString() {
		return "Wall[type=" + wallTypeToString(wallType) + ",width=" + width + ",tiles=" + tiles + "]";
	}
	
	/**
	 * The width is the number of semicolon-separated tokens, and each token is "item" or
	 * "item,decoration". With a wall offset of 100 and a decoration offset of 200, "3,5;4" gives
	 * tiles (103,205) and (104,0).
	 */
	public static Wall deserializeWall(String data, int wallType) {
		String tokens[] = data.split(";");
		int width = tokens.length;
		Wall wall = new Wall(wallType, width);
		int i = 0;
		String innerTokens[];

		for(String token : tokens) {
			int itemId = 0;
			int decorationItemId = 0;
			
			innerTokens = token.split(",");
			
			if(innerTokens.length > 0) {
				// A token that is not an integer makes Integer.valueOf throw
				// NumberFormatException.
				itemId = Integer.valueOf(innerTokens[0]);
				itemId += GameContext.instance().appConstants.wallItemIdOffset;
			}
							
			if(innerTokens.length > 1) {
				decorationItemId = Integer.valueOf(innerTokens[1]);
				// The decoration offset is added only when a second field is present, so a missing
				// decoration stays 0.
				decorationItemId += GameContext.instance().appConstants.wallDecorationItemIdOffset;
			}
			
			if (innerTokens.length > 0) {
        wall.setItem(itemId, decorationItemId, i);
  			i ++;
			}
		}
		
		return wall;
	}
   
    public List<RestaurantWallTile> tiles(){
        return tiles;
    }
	
}
