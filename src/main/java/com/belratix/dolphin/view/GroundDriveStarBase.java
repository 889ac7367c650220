/*
 * Turns a Ground's blocks into one flat "ground.obj" model per tile, each textured with the first
 * texture of that tile's item. The list is built eagerly from the constructor, and
 * modelPrimitives() builds it again lazily after dealloc clears it. selfRefresh and updateItemId
 * do nothing, so an existing list is not updated for later ground changes.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Ground;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GroundBase;

import java.util.ArrayList;
import java.util.List;

public class GroundDriveStarBase extends SelfRefreshDriveStar {
	private Ground ground;
	
	private List<ModelPrimitive>	modelPrimitives;

	/**
	 * Uses a refresh frequency of 0.
	 */
	public GroundDriveStarBase(Ground model) {
		this(model, 0);
	}
	
	public GroundDriveStarBase(Ground model, int freq) {
		super(model, freq);

		this.ground = model;
		modelPrimitives();
	}

	/**
	 * Frees every primitive and clears the list, so the next modelPrimitives() call rebuilds it.
	 */
	public void dealloc() {
	    if (this.modelPrimitives != null) {
	    	for (ModelPrimitive mp : this.modelPrimitives) {
	    		mp.dealloc();
	    	}
	        
	        this.modelPrimitives = null;
	    }
	}

	public List<ModelPrimitive> modelPrimitives() {
	    if (this.modelPrimitives == null) {
	        this.modelPrimitives = new ArrayList<ModelPrimitive>();
	 
	        // A null ground or null block list leaves the list empty.
	        if( this.ground != null && this.ground.groundBlocks != null) {   
	        	for( GroundBase.GroundBlock groundBlock : this.ground.groundBlocks) {
	                // Skip expansion blocks whose expansion is not complete
	                if( groundBlock.isBlockExpansion() && ( this.ground.parentBoard() == null || this.ground.parentBoard().userExpansion(groundBlock.expansionId()) == null || 
	                		      this.ground.parentBoard().userExpansion( groundBlock.expansionId()).isComplete() == false)) {
	                    continue;
	                }
	                for (int x = 0; x < groundBlock.width(); x++) { 
	                      for (int y = 0; y < groundBlock.height(); y++) {
	                          // Tiles whose item id does not load are skipped. A tile whose item
	                          // has no "textures" list gets a primitive that is created but never
	                          // added to the list.
	                          Item item = Item.loadById(groundBlock.itemId(x, y));
	                          if( item == null)
	                              continue;
	                        
	                          ModelPrimitive modelPrimitive  = new ModelPrimitive("ground.obj");
	                          modelPrimitive.setOwner(this);
	                        
	                          // For example, a block at x 4, z 7 places tile (1, 2) at (5, 0.005,
	                          // 9).
	                          Vertex position = this.getPosition();
	                          position.x = groundBlock.x()  +  x;
	                          position.y = 0.005f;
	                          position.z = groundBlock.z()  + y;
	                          modelPrimitive.setPosition(position);
	                        
	                          List<String> textures = item.itemView.getArray("textures");
	                          if( textures != null) {
	                        	String textureFile = textures.get(0);
	                            modelPrimitive.setTextureFile(textureFile);
	                            this.modelPrimitives.add(modelPrimitive);
	                          } 
	                      } 
	                } 
	        	}
	        }
	    }

	    return this.modelPrimitives;
	}
	
	public void selfRefresh () {}
	public void updateItemId(int x, int z) {}
}
