/*
 * Renders a single ground tile as a lazily created "ground.obj" model that follows the star's
 * position. It takes its texture from the item view on the first refresh and is tinted while its
 * cell is queued.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;

public class GroundTileDriveStar extends FarmDriveStar {
	private boolean showingQueued = false;
	private ModelPrimitive modelPrimitive = null;

	public GroundTileDriveStar(DriveModel model) {
		super(model);
	}
	
	public void dealloc() {
		if( this.modelPrimitive != null) {
			this.modelPrimitive.dealloc();
			this.modelPrimitive = null;
		}
	    super.dealloc(); 
	}

	/**
	 * Null or unchanged positions are ignored. Otherwise the model moves with the star and is
	 * created first if needed.
	 */
	public void setPosition(Vertex p) { 
		if( p != null && ! p.equals( this.position)) {
			super.setPosition (p);
			this.modelPrimitive().setPosition(p);
		}
	}

	public ModelPrimitive modelPrimitive() {
	    if( this.modelPrimitive == null) {
	        this.modelPrimitive = new ModelPrimitive("ground.obj");
	        this.modelPrimitive.owner = this;
	        this.modelPrimitive.setPosition(position);
	    }
	    return this.modelPrimitive;  
	}

	@SuppressWarnings("unchecked")
	public void updateModel() {
	    ArrayList<String> textures = (ArrayList<String>) this.itemView().get("textures");
	    if (textures != null && textures.size() > 0) {
	        this.modelPrimitive().setTextureFile(textures.get(0));
	    }
	}

	@SuppressWarnings("unchecked")
	public String haloTexture() {
	    // When FARM_STORY() holds and the cursor is attached to this cell, the halo is "empty";
	    // otherwise the first "haloTextures" entry is used.
	    if (AppBase.FARM_STORY() && Cursor.instance().getAttachedCell() == cell()) {
	        return "empty";
	    }
	    ArrayList<String> items = (ArrayList<String>) this.itemView().get("haloTextures");
	    return items.get(0);
	}

	public void updateColor() {
	    boolean cellQueued = this.cell().queued;
	    // showingQueued records the last applied tint, so setColor runs only when the queued state
	    // flips. Queued gives RGBA (150, 225, 150, 200); otherwise the tile is opaque white.
	    if( this.showingQueued != cellQueued) {
	    	Color c;
	    	if( cellQueued)
	    		c = new Color( 150, 225, 150, 200);
	    	else
	    		c = new Color(255, 255, 255, 255);
	        this.modelPrimitive().setColor(c);
	        this.showingQueued = cellQueued;
	    }
	}

	public void refresh() {
	    // updateModel runs only while no model exists. Because it creates the model through
	    // modelPrimitive(), the texture is set once, on the first refresh.
	    if (this.modelPrimitive == null) {
	        this.updateModel();
	    }
	    this.updateColor();
	    super.refresh();
	}
}
