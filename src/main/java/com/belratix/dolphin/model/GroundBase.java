/*
 * Holds a board's ground as a list of rectangular blocks of tiles, where each tile carries an item
 * id and a flag word. Callers address tiles in board coordinates. The outer methods find a block
 * whose rectangle contains the point, translate the point to block-local indices and delegate to
 * that block. Blocks come from semicolon-separated strings through the static deserializers: one
 * main board block plus any colon-separated expansion blocks. The drive-model hooks at the end
 * connect the result to its view.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Ground;
import com.belratix.app.view.GroundDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.ArrayList;
import java.util.List;

public class GroundBase extends DriveModel {
	
	/**
	 * One ground cell; the block setters change its public itemId and flags in place.
	 */
	public static class GroundTile {
		public int itemId;
		public int flags;
		
		public GroundTile(int itemId_) {
			itemId = itemId_;
		}
		
		public static GroundTile groundTileWithItemId(int itemId) {
			return new GroundTile(itemId);
		}
	}
	
	public static class GroundBlock {
		
		private int x;
		private int z;
		private int width;
		private int height;
		private int expansionId;
		/**
		 * The outer list has width entries indexed by local x, and each entry holds height tiles
		 * indexed by local z.
		 */
		private List<List<GroundTile>> tiles;
		
		public GroundBlock(int width, int height
						  ,int x, int z
						  ,int expansionId) {
			this.x = x;
			this.z = z;
			this.width = width;
			this.height = height;
			this.expansionId = expansionId;
			// Every tile starts with the expansion ground item id and zero flags; the deserializer
			// then writes every cell over again.
			this.tiles = new ArrayList<List<GroundTile>>(width);
			for (int i = 0; i < width; ++i) {
				List<GroundTile> tileRow = new ArrayList<GroundTile>(height);
				for (int j = 0; j < height; ++j) {
					tileRow.add(new GroundTile(GameContext.instance().appConstants.expansionGroundTileItemId));
				}
				this.tiles.add(tileRow);
			}
		}
		
		public GroundBlock(int width, int height) {
			// Builds a block at the board origin with expansion id 0, so isBlockExpansion returns
			// false.
			this(width, height, 0, 0, 0);
		}
		
		public int width() { return this.width; }
		public int height() { return this.height; }
		
		public int x() { return this.x; }
		public int z() { return this.z; }
		
		public int expansionId() { 
			return this.expansionId;
		}
		
		/**
		 * Returns 0 for indices outside the grid, so 0 also means no tile.
		 */
		public int itemId(int x, int z) {
			GroundTile tile = this.tile(x, z);
			return tile != null ? tile.itemId : 0;
		}
		
		/**
		 * Takes block-local indices. Any index outside 0..width-1 or 0..height-1, including a
		 * negative one, throws inside get; the catch swallows it and the method returns null.
		 */
		public GroundTile tile(int x, int z) {
			GroundTile result = null;
			try{
				result = this.tiles.get(x).get(z);
			}catch(Exception ignore){
				
			}
			return result;
		}
		
		/**
		 * Out-of-range indices leave the block unchanged.
		 */
		public void setItemId(int itemId, int x, int z) {
			GroundTile tile = tile(x, z);
			
			if (tile != null) {
				tile.itemId = itemId;
			}
		}
		
		/**
		 * Takes board coordinates and uses a half-open rectangle: a block at x=4 with width 3
		 * covers x 4, 5 and 6 but not 7.
		 */
		public boolean isOnBlock(int x, int z) {
			return (x >= this.x && x < this.x + this.width)
				&& (z >= this.z && z < this.z + this.height);			
		}
		
		public boolean isBlockExpansion() {
			return this.expansionId != 0;
		}
		
		public int flags(int x, int z) {
			GroundTile tile = this.tile(x, z);
			
			return tile != null ? tile.flags : 0;
		}
		
		/**
		 * Sets the item and the flags through two separate lookups; out-of-range indices change
		 * nothing.
		 */
		public void setItemId(int itemId, int flags, int x, int z) {
			
			setItemId(itemId, x, z);
			GroundTile tile = this.tile(x, z);
			
			if (tile != null) {
				tile.flags = flags;
			}
		}
		
		public void setFlags(int flags, int x, int z) {
			
			GroundTile tile = this.tile(x, z);
			if (tile != null) {
				tile.flags = flags;
			}
		}
		
		/**
		 * The serialized string has format "width;height;<tileItemId>[,<groundFlag>];..."
		 * (expansion blocks start with "x;z;width;height;expansionId").
		 * groundFlag is only read when hasFlags is set and is optional.
		 */
		public static GroundBlock deserializeGroundTiles(String serializedGroundTiles, boolean hasFlags, boolean isExpansion) {

			if(serializedGroundTiles == null){
				return null;
			}
			// The header comes first, then the tile entries in x-major order.
			String[] elements = serializedGroundTiles.split(";");
			int len = elements.length;
			GroundBlock groundBlock = null;
			int x = 0;
			int z = 0;
			int width = 0;
			int height = 0;
			int expansionId = 0;
			int metaLength = 2;
			if(isExpansion){
				//contains coordinate info x;z;width;height;expansionId
				metaLength = 5;
				if(len < metaLength){
					return null;
				}
				x = Integer.valueOf(elements[0]);
				z = Integer.valueOf(elements[1]);
				width = Integer.valueOf(elements[2]);
				height = Integer.valueOf(elements[3]);
				expansionId = Integer.valueOf(elements[4]);
				// Integer division truncates, so a stored width of 250 becomes 2 tiles; negative
				// coordinates round toward zero.
				x = x / 120;
				z = z / 120;
				width = width / 120;
				height = height / 120;
			}else{
				if(len < metaLength){
					return null;
				}
				//contains only width;height
				width = Integer.valueOf(elements[0]);
				height = Integer.valueOf(elements[1]);
				//The ground coordinate is stored with 120 for each
				width = width / 120;
				height = height / 120;
			}
			
			AppConstants constants = GameContext.instance().appConstants;

			groundBlock = new GroundBlock(width, height, x, z, expansionId);
			
			int defaultItemId = 0;
			// Tiles missing from the string fall back to this default, which depends on the block
			// kind and does not get the offset added.
			if(expansionId != 0){
				defaultItemId = constants.expansionGroundTileItemId;
			}else{
				defaultItemId = constants.defaultGroundTileItemId;
			}
			
			for (int i = 0; i < width; ++i) {
				
				for (int j = 0; j < height; ++j) {
					// For width 2 and height 3 with no expansion header, tile (1,2) reads element
					// 1*3+2+2 = 7.
					int elemIndex = i * height + j + metaLength;
					
					int itemId = defaultItemId;
					
					if (! hasFlags) {
						
						if (elemIndex < len) {
							// A non-numeric entry throws NumberFormatException out of this method.
							itemId = Integer.valueOf(elements[elemIndex]) + constants.groundTileItemIdOffset;
						}
						
						groundBlock.setItemId(itemId, i, j);
					}
					else {
						int flag = 0;
						if (elemIndex < len) {
							// With flags, an entry like "5,3" gives item 5 plus the offset and
							// flag 3; a bare "5" leaves the flag at 0.
							String[] itemIdFlagPair = elements[elemIndex].split(",");
							itemId = Integer.valueOf(itemIdFlagPair[0]) + constants.groundTileItemIdOffset;
							if (itemIdFlagPair.length >= 2) {
								flag = Integer.valueOf(itemIdFlagPair[1]);
							}
						}
						groundBlock.setItemId(itemId, flag, i, j);
					}
				}
			}		
			
			return groundBlock;
		}
	}
	
	private Board parentBoard;
	
	public List<GroundBlock> groundBlocks;
	
	public GroundBase() {
		this.groundBlocks = new ArrayList<GroundBlock>();
	}
	
	/**
	 * Looks up a board coordinate. The first block in list order that contains the point wins; a
	 * point on no block gives 0.
	 */
	public int itemId(int x, int z) {
		int result = 0;
		for (GroundBlock groundBlock : this.groundBlocks) {
			if (groundBlock.isOnBlock(x, z)) {
				return groundBlock.itemId(x - groundBlock.x(), z - groundBlock.z());
			}
		}	
		
		return result;
	}
	
	/**
	 * Unlike the getters, writes to every block that contains the point, so overlapping blocks all
	 * change.
	 */
	public void setItemId(int itemId, int x, int z) {
		for (GroundBlock groundBlock : this.groundBlocks) {
			if (groundBlock.isOnBlock(x, z)) {
				
				groundBlock.setItemId(itemId, x - groundBlock.x(), z - groundBlock.z());
			}
		}
	}
	
	public GroundTile tile(int x, int z) {
		for (GroundBlock groundBlock : this.groundBlocks) {
			
			if (groundBlock.isOnBlock(x, z)) {
				return groundBlock.tile(x - groundBlock.x(), z - groundBlock.z());
			}
		}     
		return null;
	}
	
	public int flags(int x, int z) {
		for (GroundBlock groundBlock : this.groundBlocks) {
			if (groundBlock.isOnBlock(x, z)) {
				return groundBlock.flags(x - groundBlock.x(), z - groundBlock.z());
			}
		}
		return 0;
	}
	
	public void setItemId(int itemId, int flags, int x, int z) {
		for (GroundBlock groundBlock : this.groundBlocks) {
			if (groundBlock.isOnBlock(x, z)) {
				groundBlock.setItemId(itemId, flags, x - groundBlock.x(), z - groundBlock.z());
			}
		}
	}
	
	public void setFlags(int flags, int x, int z) {
		for (GroundBlock groundBlock : this.groundBlocks) {
			if (groundBlock.isOnBlock(x, z)) {
				groundBlock.setFlags(flags, x - groundBlock.x(), z - groundBlock.z());
			}
		}
	}
	
	/**
	 * Sums the block areas, so a cell covered by overlapping blocks counts once per block.
	 */
	public int tilesCount() {
		int count = 0;
		
		for (GroundBlock groundBlock : this.groundBlocks) {   
			count += groundBlock.width()*groundBlock.height();         
		}
		
		return count;
	}
	
	/**
	 * Returns the first block with expansion id 0, or null when only expansion blocks were loaded.
	 */
	public GroundBlock boardGround() {
		GroundBlock result = null;
		for (GroundBlock block : this.groundBlocks) {
			if (block.expansionId() == 0) {
				result = block;
				break;
			}
		}
		
		return result;
	}
	
	public void addGroundBlock(GroundBlock groundBlock) {
		this.groundBlocks.add(groundBlock);
	}
	
	public void addGroundBlock(int width, int height, int x, int z, int expansionId) {
		GroundBlock groundBlock = new GroundBlock(width, height, x, z, expansionId);
		
		this.groundBlocks.add(groundBlock);
	}
	
	public static Ground deserializeGroundTiles(String serializedGroundTiles, String serializedBlockExpandedGroundTiles) {
		return deserializeGroundTiles(serializedGroundTiles, serializedBlockExpandedGroundTiles, false);
	}
	
	/**
	 * The board string yields at most one block; the expansion string is split on colons into one
	 * block each. Any string too short for its header is skipped. Returns null rather than an
	 * empty Ground when nothing parsed, so callers must check for null.
	 */
	public static Ground deserializeGroundTiles(String serializedGroundTiles, String serializedBlockExpandedGroundTiles, boolean hasFlags) {
		
		Ground result = new Ground();
		
		GroundBlock boardGround = GroundBlock.deserializeGroundTiles(serializedGroundTiles, hasFlags, false);
		if (boardGround != null) {
			
			result.addGroundBlock(boardGround);
		}
		
		if (serializedBlockExpandedGroundTiles != null) {
			String[] blockExpandedGroundTilesArray = serializedBlockExpandedGroundTiles.split(":");
			
			for (String serializedBlockExpandeGroundTiles : blockExpandedGroundTilesArray) {
				GroundBlock groundBlock = GroundBlock.deserializeGroundTiles(serializedBlockExpandeGroundTiles, hasFlags, true);
				if (groundBlock != null) {
					result.addGroundBlock(groundBlock);
				}
			}
		}
		
		if (result.groundBlocks == null || result.groundBlocks.size() == 0) {
			result = null;
		}
		
		return result;                                                          
	}

	public Board parentBoard() {
		return parentBoard;
	}

	public void setParentBoard(Board parentBoard) {
		this.parentBoard = parentBoard;
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		// The cast requires the runtime object to be a Ground, which is what the deserializer
		// creates.
		return new GroundDriveStar((Ground)this);
	}

	@Override
	public void refreshView() {
		// Marks the associated view dirty before delegating to the base refresh.
		this.associatedViewDirty = true;
		
		super.refreshView();
	}
}
