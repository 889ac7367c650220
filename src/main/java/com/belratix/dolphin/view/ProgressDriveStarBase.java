/*
 * A drive star that shows an action queue's progress as a bar billboard above the item the queue
 * is working on. On refresh it asks the queue for its current wrapper; only when that wrapper
 * changes does it recompute the bar's offset from the item and its grid position from the
 * wrapper's target point. Each refresh then copies the queue's progress into the bar, hiding the
 * bar when the queue reports -1. The optional text billboard is shown, hidden and offset together
 * with the bar.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.model.Item;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ProgressDriveStarBase extends DriveStar {
    protected ProgressBarBillboardPrimitive billboard = null;
    protected Billboard3DPrimitive textBillboard = null;
    protected ActionWrapper wrapper;
    
    /**
     * Assumes the model given to the constructor is an ActionQueue; any other model throws on this
     * cast.
     */
    public ActionQueue queue() {
    	return (ActionQueue)getModel();
    }
    
    /**
     * The background layer spans the whole bar; the foreground layer added after it follows
     * progress, so it is drawn on top.
     */
    public static void setupProgressBar(ProgressBarBillboardPrimitive board) {
        board.addLayerWithTexture("progressBg.s8i", false, 0, 0);
        board.addLayerWithTexture("progressFg.s8i", true, 0, 0);
    }
    
    public ProgressDriveStarBase(DriveModel model) {
    	super(model);
    	init();
    }
    
    public void init() {
        // The bar is 1.0 wide and 0.25 tall, on layer 1000.
        billboard = new ProgressBarBillboardPrimitive( this, 1.0f, 0.25f );
        billboard.setLayer(1000);
        setupProgressBar(billboard);
    }
    
    public void dealloc(){
    	billboard.ownerRelease();
    	wrapper=null;
    	
        if (textBillboard!=null){
        	textBillboard.ownerRelease();
        }

        super.dealloc();
    }
    
    public void updateOffset()
    {
    	if ( wrapper!=null)
        {
            Item item = Item.loadById( wrapper.itemId );
            if (item!=null)
            {            	
            	Vertex pos = item.getOffset();
                // Offsets whose x and z differ by more than 10% of the larger magnitude are
                // zeroed, with 0.01 as the floor for that magnitude. x=1, z=1 is kept; x=1, z=0.5
                // gives 0.5 > 0.1 and is reset.
                if (Math.abs(pos.x-pos.z)/Math.max(Math.max(Math.abs(pos.x), Math.abs(pos.z)), .01f)>.1f)
                   pos.set(0, 0, 0);
                billboard.setOffset(pos);
                
                if( textBillboard!=null){                	
                	textBillboard.setOffset(pos);
                }
            }
        }
    }

    public void updatePosition()
    {
        if (wrapper!=null)
        {
            Vertex pos = wrapper.getTargetPoint();

            // A constant is added to x and z; grid snapping follows unless the app runs in RPG
            // story mode.
            Vertex newAvatarPos = Vertex.make(pos.x/60*60+0.35355338f, pos.y, pos.z/60*60+0.35355338f);
            if (!AppBase.RPG_STORY())
                newAvatarPos.snapToGrid();
            if (!position.equals(newAvatarPos))
	        {
	            position.set( newAvatarPos );               
	        }

            Item item = wrapper.cell.getItem();
            // Integer division by 120 drops small differences: width 240 and height 120 give 1,
            // shifting x by 0.5; width 120 and height 360 give -2, shifting z by 1; a difference
            // of 100 gives 0 and no shift.
            int sizeDiff = (item.width-item.height)/120;
            if (sizeDiff!=0)
            {
                Vertex p = position;
            	if(sizeDiff>0){
                	//add position
            		p.x += sizeDiff/2.0f;
            	}else if ( sizeDiff<0 ){
            		p.z -= sizeDiff/2.0f;
            	}
                setPosition( p );
            }
        }
    }
    
    public void updateProgress(){
        ActionQueue q = queue();
    
        float progress = q.currentProgress();
        // -1 is the queue's no-progress value, and it hides both billboards.
        if (progress==-1f)       
        {
        	 billboard.setHidden(true);
        	 if( textBillboard!=null ){
        		 textBillboard.setHidden(true);
        	 }
        }else{           
        	billboard.setHidden(false);
	        if( textBillboard!=null ){
	       		 textBillboard.setHidden(false);
	       }
           
                billboard.progress = progress;
        }
    } 
    

    public void refresh()
    {        
        /// Here, we ask questions of the Queue and format our billboards to reveal that information.
    	
    	/// If we have changed cells in our wrapper, we must request a change of offset and position on the grid.
        ActionWrapper w = queue().getCurrentWrapper();
        // Offset and position are recomputed only when the queue moves to another wrapper, not on
        // every refresh.
        if (wrapper!=w)
        {
            wrapper=w;
            
            
            updateOffset();
            updatePosition();
        }
        
        updateProgress();
        
        super.refresh();
    }    
}
