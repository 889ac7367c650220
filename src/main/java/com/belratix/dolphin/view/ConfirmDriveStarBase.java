/*
 * A drive star that draws one billboard above the cell attached to its ConfirmModel. Each refresh
 * updates the billboard texture when the model's suggested mode changes, then recomputes the
 * position from the attached cell, then runs the base refresh. The billboard is created lazily,
 * and the base textureForMode always returns "empty".
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ConfirmDriveStarBase extends DriveStar {

	/**
	 * 
	 * 
	 * 
	   Fields
	 * 
	 * 
	 */	
	protected int showingMode = GameMode.GameModeNone;
	protected Vertex showingPosition = null;
	protected FarmBillboardPrimitive billboard = null;
	
	/**
	 * 
	 * 
	 * 
	   Special Methods
	 * 
	 * 
	 */
	public ConfirmDriveStarBase(DriveModel model) {
		super(model);
	}

	/**
	 * 
	 * 
	 * 
	   Protected Methods
	 * 
	 * 
	 */
	protected ConfirmModel confirmModel() {
		return (ConfirmModel) this.getModel();
	}
	
	public FarmBillboardPrimitive billboard() {
		// Created once, at a constant size of 3.2 by 0.8 on layer 900.
		if (this.billboard == null) {
			this.billboard = new FarmBillboardPrimitive(this);
			this.billboard.setTextureFile("empty");
			this.billboard.width = 3.2f;
			this.billboard.height = 0.8f;
			this.billboard.setLayer(900);
			this.billboard.constantSize = true;
		}
		
		return this.billboard;
	}
	
	public void updateTile() {
		int modelMode = this.confirmModel().getSuggestedMode();
		if (this.showingMode != modelMode) {
			this.billboard().setTextureFile(this.textureForMode(modelMode));
			this.showingMode = modelMode;
		}
	}
	
	public Vertex calculateModelPosition() {
		ConfirmModel model = this.confirmModel();
		Vertex position = null;
		
		if ((model != null) && (model.getAttachedCell() != null)) {
			position = model.getAttachedCell().getPoint();
			position.snapToGrid();
			Vertex offset = model.getAttachedCell().getItem().getOffset();
			float confirmOffset = model.getAttachedCell().getItem().getOffsetConfirm();
			Vertex verticalOffset = Vertex.make(offset.x + confirmOffset, offset.y + confirmOffset, offset.z + confirmOffset);
			// Compares the x and z offsets relative to the larger magnitude, which has a floor of
			// 0.01 against division by zero. For example, offset (1, y, 0.5) gives 0.5 > 0.1, so
			// only x and z get the confirm offset, while (1, y, 1) gives 0 and adds it to all
			// three axes.
			boolean isClothesType = Math.abs(offset.x - offset.z) / Math.max(Math.max(Math.abs(offset.x), Math.abs(offset.z)), 0.01F) > 0.1F;
			if(isClothesType){
				verticalOffset = Vertex.make(confirmOffset, 0, confirmOffset);
			}
		    position = position.add(verticalOffset);

		    Item item = model.getAttachedCell().getItem();
		    // Integer division truncates: width 360 with height 120 gives 2, shifting x by 1.0,
		    // and width 120 with height 240 gives -1, shifting z by 0.5. A difference under 120
		    // gives 0 and no shift.
		    int deltaTile =(item.width - item.height)/120; //120 is the gridSize
		    if(deltaTile>0){
		        // for normal items, width is greater than height
		    	position.x+=(float)deltaTile/2.0f;
		        
		    }else if(deltaTile<0){
		        //for orientation items, width is smaller than height
		    	position.z+=(float)(-deltaTile)/2.0f;
		        
		    }
		}
		
		return position;
	}
	
	public void updatePosition() {
		Vertex position = this.calculateModelPosition();
		
		// Only x and z are copied, so y keeps its current value.
		if ((position != null) && ((position.x != this.position.x) || (position.z != this.position.z))) {
			this.position.x = position.x;
			this.position.z = position.z; // on grid
		}
	}
	
	/**
	 * 
	 * 
	 * 
	   Public Methods
	 * 
	 * 
	 */
	// ---- DriveStar Methods ----
	
	@Override
	public BillboardPrimitive[] billboardList() {
		// Returns a new one-element array on each call.
		BillboardPrimitive[] list = { this.billboard() };
		
	    return list;
	}
	
	@Override
	public void refresh() {
		// The texture and position are updated before the base refresh runs.
		this.updateTile();
		this.updatePosition();
		super.refresh();
	}
	
	// ---- Base Methods ----
	
	public static String[] getListOfConfirmTextures() {
		// The base returns null, so callers must allow for it.
		return null;
	}
	
	public int getAttachedCategory() {
		Cell cell = this.confirmModel().getAttachedCell();
		
		// Returns -1 when no cell is attached.
		return (cell != null) ? cell.getItem().category : -1;
	}
	
	public String textureForMode(int mode) {
		return "empty";
	}

}
