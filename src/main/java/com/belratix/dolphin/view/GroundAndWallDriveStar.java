/*
 * Draws the cell under the cursor as a ground tile, a wall tile or a wall decoration.
 * updateModelPrimitive chooses and places a 3D model, and updateItemBillboard places a flat sprite
 * for decorations. The cached item id, item orientation and wall type are shared by both update
 * methods and decide when a model or texture is rebuilt rather than only moved. refresh runs these
 * updates only while the cursor is attached to this star's cell, in the order position, billboard,
 * model.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.WallFeatureManager;

import java.util.List;

public class GroundAndWallDriveStar extends FarmDriveStar {
	/**
	 * These cached values are compared on each update, and a mismatch triggers rebuilding the
	 * model primitive or the billboard texture.
	 */
	protected int cachedItemId;
	protected int cachedItemOrientation;
	protected int cachedWallType;
	protected ModelPrimitive modelPrimitive;
	protected BillboardPrimitive itemBillboard;
	
	public GroundAndWallDriveStar(DriveModel newModel) {
		super(newModel);
	}
	/**
	 * Frees the model and billboard and nulls them before the superclass teardown, so any later
	 * lazy access builds fresh ones.
	 */
	public void dealloc() {
	    if (modelPrimitive != null) {
	        modelPrimitive.dealloc();
	        modelPrimitive = null;
	    }
	    if (itemBillboard != null) {
	        itemBillboard.dealloc();
	        itemBillboard = null;
	    }
        super.dealloc();
	}
	
	/**
	 * Created on first access on layer 2 with the "empty" texture, until updateItemBillboard
	 * assigns a real one.
	 */
	public BillboardPrimitive itemBillboard() {
		if (this.itemBillboard==null) {
	        this.itemBillboard = new BillboardPrimitive (this);
	        this.itemBillboard.setLayer( 2);
	        this.itemBillboard.setTextureFile( "empty");
	    }
	    return this.itemBillboard;
	}
	
	/**
	 * Moves to the cell's point only when it differs; with no cell, the position is left as it is.
	 */
	public void updatePosition() {
	    Cell cell = cell();
	    if (cell != null) {
	        Vertex cellPosition = cell.getPoint();
	        if (!this.position.equals(cellPosition)) {
	            this.setPosition(cellPosition);
	        }
	    }
	}

	/**
	 * For a wall tile the orientation is the wall type minus one, so type 1 gives 0 and type 2
	 * gives 1. For anything else it is the orientation cached by updateItemBillboard.
	 */
	public int getItemOrientation() {
	    int orientation = 0;
	    Cell cell = this.cell();
	    if (cell != null && cell.getItem().isWallTile()) {
	        orientation = this.cachedWallType - 1;
	    }
	    else {
	        orientation = this.cachedItemOrientation;
	    }

	    return orientation;
	}

	/**
	 * Only ground tiles have a halo, taken from the first "haloTextures" entry. No cell, or any
	 * other item, gives "empty".
	 */
	public String haloTexture() {
		String texture;
	    Cell cell = this.cell();
	    if (cell == null) {
	        texture = "empty";
	    } else {
		    Item item = cell.getItem();
		    if (item.isGroundTile()) {
		        texture = item.itemView.getArray("haloTextures").get(0).toString();
		    }
		    else {
		        texture = "empty";
		    }
	    }
	    return texture;
	}
	
	/**
	 * Checks ground tile, wall tile and wall decoration in that order. No cell, or an item
	 * matching none of them, hides an existing model without freeing it.
	 */
	public void updateModelPrimitive() {
		int wallType;
		
	    Cell cell = this.cell();
	    if (cell == null) {
	        if (this.modelPrimitive != null) {
	            this.modelPrimitive.setHidden(true);
	        }
	        return;
	    }

	    Item item = cell.getItem();
	    if (item.isGroundTile()) {
	        // Rebuilds only when there is no model yet or the item id changed; otherwise the
	        // existing model is just moved. The old model is freed before it is replaced.
	        if (this.modelPrimitive == null || this.cachedItemId != item.id) {
	            this.cachedItemId = item.id;
	            if (this.modelPrimitive != null) {
	                this.modelPrimitive.dealloc();
	            }
	            this.modelPrimitive = new ModelPrimitive("ground.obj");
	            this.modelPrimitive.setOwner(this);
	            List<?> textures = item.itemView.getArray("textures");
	            if (textures != null && textures.size() > 0) {
	            	this.modelPrimitive.setTextureFile(textures.get(0).toString());
	            }
	        }

	        // The ground model sits at height 0.01 at the star's x and z.
	        this.modelPrimitive.setPosition( Vertex.make(this.position.x, 0.01f, this.position.z));
	        this.modelPrimitive.setHidden(false);
	    } else if (AppBase.HAS_WALLS_AND_GROUND() && item.isWallTile() == true) {
	        // At the origin the wall type follows the touch point; elsewhere it follows the cell's position
	        if (this.position.x != 0 || this.position.z != 0) {
	            // For example, (5, 0, 3) has z < x and gives type 1, (3, 0, 5) gives type 2, and
	            // (4, 0, 0) gives type 1.
	            wallType = (this.position.z < this.position.x || (this.cachedWallType == 1 && this.position.z == 0)) ? 1 : 2;
	        }
	        else {
	            GameInputHandler gih = GameInputHandler.instance();
	            CGPoint point = gih.currentlyProcessingScreenTouchPoint;
	            wallType = WallFeatureManager.instance().wallTypeForWallIntersection(point);
	        }

	        // A change of wall type or of item id replaces the model; otherwise only its position
	        // is updated below.
	        if (this.modelPrimitive == null || wallType != this.cachedWallType || this.cachedItemId != item.id) {
	            if (this.modelPrimitive != null) {
	                this.modelPrimitive.dealloc();
	            }
	            this.cachedWallType = wallType;
	            this.cachedItemId = item.id;
	            
	            Board board = Board.currentBoard();
	            // Widths convert by integer truncation; for example, a board width of 1200 gives
	            // 10. A type-1 wall at z equal to maxHeight uses "wallix.obj", otherwise
	            // "wallx.obj". Type 2 compares x with maxWidth to pick "walli.obj" or "wall.obj".
	            int maxWidth = (int)(board.width/120.0f);
	            int maxHeight = (int)(board.height/120.0f);
	            
	            if (this.cachedWallType == 1) {
	                if (this.position.z == maxHeight) {
	                    this.modelPrimitive = new ModelPrimitive("wallix.obj");
	                }
	                else {
	                    this.modelPrimitive = new ModelPrimitive("wallx.obj");
	                }
	            }
	            else {
	                if (this.position.x == maxWidth) {
	                    this.modelPrimitive = new ModelPrimitive("walli.obj");
	                }
	                else {
	                    this.modelPrimitive = new ModelPrimitive("wall.obj");
	                }
	            }
	            this.modelPrimitive.setOwner(this);
	            List<?> textures = item.itemView.getArray("textures");
	            if (textures != null && textures.size() > 0) {
	                this.modelPrimitive.setTextureFile(textures.get(0).toString());
	            }
	        }
	        
	        // Type-1 walls shift 0.56 back along z and type-2 walls shift 0.56 back along x; for
	        // example, a type-1 wall at (3, 0, 5) is placed at (3, 0, 4.44).
	        if (cachedWallType == 1) {
	            modelPrimitive.setPosition(Vertex.make(position.x, 0.0f, position.z - 0.56f));
	        }
	        else {
	            modelPrimitive.setPosition(Vertex.make(position.x - 0.56f, 0.0f, position.z));
	        }
	        modelPrimitive.setHidden(false);
	    } else if (item.isWallDecoration() && CallCenter.getGameActivity().isPlacingWallItems() == false) {
	        // Decorations get a wall model only while the game activity is not placing wall items.
	        // The type comes from cachedItemOrientation, which refresh has just set through
	        // updateItemBillboard. Here only a wall-type change rebuilds the model, not an item-id
	        // change.
	        wallType = BoardManager.instance().wallTypeForItemRotation(cachedItemOrientation);
	        if (this.modelPrimitive == null || wallType != this.cachedWallType) {
	            if (modelPrimitive != null) {
	                modelPrimitive.dealloc();
	            }
	            this.cachedWallType = wallType;
	            
	            Board board = Board.currentBoard();
	            int maxWidth = (int)(board.width/120.0f);
	            int maxHeight = (int)(board.height/120.0f);
	            
	            if (cachedWallType == 1) {
	                if (position.z == maxHeight) {
	                    modelPrimitive = new ModelPrimitive("wallix.obj");
	                }
	                else {
	                    modelPrimitive = new ModelPrimitive("wallx.obj");
	                }
	            }
	            else {
	                if (position.x == maxWidth) {
	                    modelPrimitive = new ModelPrimitive("walli.obj");
	                }
	                else {
	                    modelPrimitive = new ModelPrimitive("wall.obj");
	                }
	            }
	            modelPrimitive.setOwner(this);
	            // The selection texture and the 1.05 scale are applied only when such a texture
	            // exists.
	            List<?> textures = item.itemView.getArray("wallDecorationSelectionTextures");
	            if (textures != null && textures.size() > 0) {
	                modelPrimitive.setTextureFile(textures.get(0).toString());
	                modelPrimitive.setScale(1.05f);
	            }
	        }
	        
	        // Same offsets as wall tiles, but at height -0.01.
	        if (cachedWallType == 1) {
	            modelPrimitive.setPosition(Vertex.make (position.x, -0.01f, position.z - 0.56f));
	        }
	        else {
	            modelPrimitive.setPosition (Vertex.make(position.x - 0.56f, -0.01f, position.z));
	        }
	        modelPrimitive.setHidden(false);
	    }
	    else {
	        if (modelPrimitive != null) {
	            modelPrimitive.setHidden(true);
	        }
	    }
	}

	/**
	 * Shows and orients the billboard for wall decorations and hides it for any other item. A null
	 * cell leaves the billboard unchanged.
	 */
	public void updateItemBillboard() {
		int orientation;
		
	    Cell cell = this.cell();
	    if (cell == null)
	        return;

	    Item item = cell.getItem();
	    if (item.isWallDecoration()) {
	        this.itemBillboard().setHidden(false);
	        orientation = 1;
	        // At the origin the orientation follows the touch point; elsewhere it follows the cell's position
	        if (position.x != 0 || position.z != 0) {
	            // Since && binds tighter than ||, the second clause reads cachedItemOrientation !=
	            // 0 && x == 0. For example, (2, 0, 5) gives 1 and (5, 0, 2) gives 0.
	            orientation = (position.z > position.x || cachedItemOrientation != 0 && position.x == 0) ? 1 : 0;
	        }
	        else {
	            GameInputHandler gih = GameInputHandler.instance();
	            CGPoint point = gih.currentlyProcessingScreenTouchPoint;
	            orientation = BoardManager.instance().getItemRotationForWallType(WallFeatureManager.instance().wallTypeForWallIntersection(point));
	        }
	        
	        if (cachedItemId != item.id || cachedItemOrientation != orientation) {
	            cachedItemId = item.id;
	            cachedItemOrientation = orientation;
	            
	            String textureString = null;
	            // Doors use the first "textures" entry at orientation 0 and the first "zTextures"
	            // entry otherwise. Other decorations index "textures" by orientation, so
	            // orientation 1 needs at least two entries. If no texture is found, the texture
	            // and size stay as before, while the offset is still updated.
	            if (item.isDoor()) {
	                if (cachedItemOrientation == 0) {
	                    List<?> textures = item.itemView.getArray("textures");
	                    if (textures != null && textures.size() > 0) {
	                        textureString = textures.get(0).toString();
	                    }
	                }
	                else {
	                    List<?> textures = item.itemView.getArray("zTextures");
	                    if (textures != null && textures.size() > 0) {
	                        textureString = textures.get(0).toString();
	                    }
	                }
	            }
	            else {
		            List<?> textures = item.itemView.getArray("textures");
	                if (textures != null && textures.size() > cachedItemOrientation) {
	                    textureString = textures.get(cachedItemOrientation).toString();
	                }
	            }
	            
	            float x = item.itemView.getFloat("offsetX");
	            float z = item.itemView.getFloat("offsetZ");
	            // For example, offsetX 0.5, offsetZ 0.2 and height 1 give x 0.15 and z -0.15.
	            // Orientation 0 then sets the offset (0.15, 0, -0.14), and orientation 1 swaps it
	            // to (-0.14, 0, 0.15).
	            if (item.itemView.getFloat("height") >= 2) {
	                x -= 0.68f;
	                z -= 0.80f;
	            }
	            else {
	                x -= 0.35f;
	                z -= 0.35f;
	            }
	            if (cachedItemOrientation != 0) {
	                this.itemBillboard().setOffset(Vertex.make(z + 0.01f, 0, x));
	            }
	            else {
	            	this. itemBillboard().setOffset(Vertex.make(x, 0, z + 0.01f));
	            }
	            
	            if (textureString != null) {
	            	this.itemBillboard().setTextureFile(textureString);
	            	this.itemBillboard().width = item.itemView.getFloat("width");
	            	this.itemBillboard.height = item.itemView.getFloat("height");
	            }
	        }
	    }
	    else {
	        if (this.itemBillboard != null) {
	        	this.itemBillboard.setHidden(true);
	        }
	    } 
	}

	public void refresh() {
		// Position is updated first because both later steps read it. The billboard comes before
		// the model because the decoration branch of updateModelPrimitive reads the orientation
		// that the billboard step caches.
		if (Cursor.instance().getAttachedCell() == this.cell()) {
			this.updatePosition();
			this.updateItemBillboard();
			this.updateModelPrimitive();
	    }
	
	    super.refresh();
	}
	
	/**
	 * Returns the field, not the lazy getter, so the array holds null until the billboard has been
	 * created.
	 */
	public BillboardPrimitive[] billboardList() {
		return new BillboardPrimitive[]{itemBillboard};
	}

}
