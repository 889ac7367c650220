/*
 * Scene object that draws the model's current billboard ad as two primitives at the same position.
 * One uses the frame texture and the other the ad texture. Both are created lazily from the
 * model's ad and have their visibility set from shouldShow() on each refresh. They are then placed
 * just beyond the furthest edge of the board or its expansions. billboardList() hands only
 * primitives that exist and are not hidden to the renderer.
 */
package com.belratix.dolphin.promotion.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdBillboard;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

public class PromotionAdBillboardDriveStar extends DriveStar {

	
	private PromotionAdBillboard ad;
	private FarmBillboardPrimitive billboard;
	private FarmBillboardPrimitive adBillboard;
	
	
	/**
	 * Always reads through the model, so once popAd clears the cache this follows the model,
	 * returning null or the next ad.
	 */
	public PromotionAdBillboard ad() {
		return ((PromotionAdBillboardModel) this.model).ad();
	}
	
	public PromotionAdBillboardDriveStar(DriveModel model_) {
		super(model_);	
	}
	
	
	/**
	 * Each primitive is released by its owner before it is deallocated, and both are handled
	 * before the base class cleanup.
	 */
	public void dealloc() {
		
	    if (this.billboard != null) {
	    	this.billboard.ownerRelease();
	    	this.billboard.dealloc();
	    }
	    
	    if (this.adBillboard != null) {
	    	this.adBillboard.ownerRelease();
	    	this.adBillboard.dealloc();
	    }
	    
		super.dealloc();
	}
	
	public void refresh() {
		
		PromotionAdBillboardModel model = (PromotionAdBillboardModel) this.model;
		
		// Calling billboard() and adBillboard() here creates the primitives the first time an ad
		// is available.
		if (this.billboard() != null) {
			this.billboard().setHidden(!model.shouldShow());
		}
		
		if (this.adBillboard() != null) {
			this.adBillboard().setHidden(!model.shouldShow());
		}
		
		this.updatePosition();
	}
	
	private void updatePosition() {
		
		// Put the billboard in a good position based on the board
		Rect rect = GameContext.instance().currentBoard().boundingBox();		
		
		// maxy is the largest bottom edge among the board box, the incomplete user expansion and
		// the next expansion. A default Rect is used when either expansion is absent.
		float maxy = rect.y + rect.height;
		Rect userExprect = (Board.currentBoard().incompleteUserExpansion() != null) ? Board.currentBoard().incompleteUserExpansion().expansion().rect() : new Rect();
		maxy = Math.max(maxy, userExprect.y + userExprect.height);
		
		Rect nextexprect = (Board.currentBoard().nextExpansion() != null) ? Board.currentBoard().nextExpansion().rect() : new Rect();
		maxy = Math.max(maxy, nextexprect.y + nextexprect.height);
			
		// Example: for a board rect with x 0 and width 1200, an offset of 0 and maxy 2400, posx =
		// 1200/2/120 = 5.0 and posz = 1.5 + 2400/120 = 21.5.
		float posx = (rect.x + rect.width)/2.0f/120.0f + ((this.ad() == null) ? 0.0f : this.ad().offsetX);
		float posz = 1.5f + maxy/120.0f + ((this.ad() == null) ? 0.0f : this.ad().offsetZ);
		
		if (this.billboard() != null) {
			this.billboard().setPosition(Vertex.make(posx,  0 ,  posz));
		}
		
		if (this.adBillboard() != null) {
			this.adBillboard().setPosition(Vertex.make(posx,  0 ,  posz));
		}
		
	}
	
	/**
	 * Created only once an ad exists. The frame uses priority 1 and the ad image priority 2, both
	 * on layer 100. Size and texture come from the ad at creation time and are not updated later.
	 */
	private FarmBillboardPrimitive billboard() {
		if (billboard == null && this.ad() != null) {
			billboard = new FarmBillboardPrimitive(this);
			billboard.width = this.ad().width;
			billboard.height = this.ad().height;
			billboard.layer = 100;
			billboard.priority = 1;
			
		    billboard.setTextureFile(this.ad().billboardFrameTexture);
		}
		return billboard;
	}
	
	
	private FarmBillboardPrimitive adBillboard() {
		if (adBillboard == null && this.ad() != null) {
			adBillboard = new FarmBillboardPrimitive(this);
			adBillboard.width = this.ad().width;
			adBillboard.height = this.ad().height;
		    adBillboard.setTextureFile(this.ad().billboardAdTexture);
		    adBillboard.layer = 100;
		    adBillboard.priority = 2;
		}
	    
		return adBillboard;
	}
	
	
	
	/**
	 * Appends after the entries the base class wrote. The list must have room for two more. The
	 * fields are read directly, so a primitive not yet created is skipped.
	 */
	public int billboardList(BillboardPrimitive []list) {
		int count = super.billboardList(list);
		
		if (billboard != null && !billboard.isHidden()) {
			list[count++] = billboard;
		}
		
		if (adBillboard != null && !adBillboard.isHidden()) {
			list[count++] = adBillboard;
		}
		
		return count;
	}
		

}
