/*
 * Game-specific board cell. From the placed item, its secondary item (a contract or dish), the
 * start time, the stage counter `state` and the `flags` bits, it decides which actions are
 * allowed, how far cooking has come, when a contract is ready or dead, and which texture frame to
 * draw. The checks lean on each other: isPreprocessingCompleted and readyToServe feed
 * percentCompleted, isDead, canHarvestContract, canShowActions and frameId. Bit 2 of `flags` acts
 * as an override in several places: it makes preprocessing complete and serving ready, and it
 * keeps isDead false. The avatar and reservation fields are plain per-cell state, and only
 * setAvatar touches the view.
 */
package com.belratix.app.model;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.view.ChairDriveStar;
import com.belratix.app.view.MultiItemDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.view.DecorationDriveStar;
import com.belratix.dolphin.view.GroundAndWallDriveStar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Cell extends CellBase {

	public Cell(Vertex point, int itemId) {
		super(point, itemId);
	}

	public Cell(int x, int z, int itemId, int startTime, int flags) {
		super(x, z, itemId, startTime, flags);
	}

	public Cell(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags) {
		super(x, z, itemId, secondaryItemId, state, startTime, flags);
	}
	
	public Cell(int x, int z, int itemId, int startTime) {
		super(x, z, itemId, startTime);	
	}
	
	/**
	 * Picks the view class by item category in this order: chairs, then wall tiles, wall
	 * decorations and ground tiles, then stoves, counters and dining tables. Every other item,
	 * host tables included, gets a DecorationDriveStar.
	 */
	public DriveStar driveStarInstanceForThisModel() {
		DriveStar ret = null;
		
		if (this.getItem().isChair()) {
			ret = new ChairDriveStar(this);
		}
		else if (this.getItem().isWallTile() || this.getItem().isWallDecoration() || this.getItem().isGroundTile()) {
			ret = new GroundAndWallDriveStar(this);
		}
		else if (this.getItem().isStove() || this.getItem().isCounter() || this.getItem().isDiningTable()) {
			ret = new MultiItemDriveStar(this);
		}
		else {
			ret = new DecorationDriveStar(this);
		}
		
		return ret;
	}
	
	/**
	 * Adds a rule on top of the base check. The candidate secondary item may name a required
	 * subcategory in requirementItemId, where 0 means no requirement; otherwise it must equal this
	 * cell's item subcategory, so a requirement of 3 passes only on an item of subcategory 3.
	 */
	public boolean canStartContractWithSecondaryItemId(int sitemId) {
		boolean result = super.canStartContractWithSecondaryItemId(sitemId);
		if (result) {
			Item item = Item.loadById(sitemId);
			if (item.requirementItemId == 0 || item.requirementItemId == this.getItem().subcategory) {
				result = true;
			}
			else {
				result = false;
			}
		}
		
		return result;
	}	
	
    public boolean canHarvestContract() {
        // True only for a stove holding a contract that readyToServe reports done, where either
        // flags bit 2 is set or the contract is not dead.
        return this.getItem().isStove() && this.getSecondaryItem().isContract() && readyToServe() && (((flags & 2) != 0) || (!isDead() && readyToServe()));
    }
    
    public boolean canHarvest() {
        // Host tables are excluded even though they share the table category; isWatered comes from
        // the base class.
        return this.getItem().isTable() && (!this.getItem().isHostTable()) && isWatered();
    }

    public boolean canCancelContract() {
        // A running contract can be cancelled only while it is neither harvestable nor dead.
        return this.getItem().isFactory() && this.getSecondaryItem().isContract() && !this.canHarvestContract() && !isDead();
    }

    public boolean flagIsSet(int flag) {
    	boolean ret = false;
    	
        // Flag 4 is not read from the bits. It is derived from canHarvest, and forced false on a
        // foreign board when the item has lifespan 0.
        if (flag == 4) {
        	if (GameContext.instance().isCurrentBoardForeign() && this.getItem().lifespan == 0) {
        		ret = false;
        	}
        	else {
        		ret = canHarvest();
        	}
        }
        else {
            // Any other value is a bit mask, so a combined mask such as 3 returns true when either
            // bit is set.
            if ((flags & flag) != 0) {
            	ret = true;
            }
            else {
            	ret = false;
            }
        }

        return ret;
    }

    public boolean isDead() {
        Item item = this.getItem();
        // Every condition must hold: player level above 1, flags bit 2 clear, a factory item
        // without item flag 0x80, preprocessing finished, a secondary item present, and the
        // secondary item's lifespan elapsed since startTime. With startTime 1000 and lifespan 600,
        // the cell is dead from time 1600 on.
        if (item != null && GameContext.instance().userInfo.getLevel() > 1 && (flags & 2) == 0 && item.isFactory() && isPreprocessingCompleted() && this.getSecondaryItem().id != 0 && (item.flags & 0x80) == 0 && (GameContext.instance().now() >= (startTime + this.getSecondaryItem().lifespan))) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public float percentCompleted() {
    	float result = 0;
    	
    	// Progress is reported only for a factory running a contract whose preprocessing is
    	// finished; any earlier state reads as 0, which canShowActions and frameId then see.
    	if (this.isFactoryWithContract() && isPreprocessingCompleted()) {
    		result = super.percentCompleted();
    	}
    	else {
    		result = 0;
    	}
    	
    	return result;
    }    
    
    public boolean canClean() {
        Item item = this.getItem();
        if (item != null && item.isFactory() && isDead()) {
            return true;
        }
        else {
            return false;
        }
    }    
    
    public boolean canWater() {
        return this.getItem().isDiningTable() && ((flags & 1) == 0);
    }    

    public boolean canTransitionToItemId(int itemId) {
    	boolean result = false;
        if (this.itemId != itemId) {
            // Target id 2 is reachable only by cleaning, so the answer follows canClean.
            if (itemId == 2) {
                result = this.canClean();
            }
            else {
            	Item item = Item.loadById(itemId);
                if (item != null) {
                	// Factories link both ways: the target may require this item, or this item may
                	// require the target. Other targets must require this item, and an id that
                	// loads no item stays false.
                	if (item.isFactory()) {
                		if (item.requirementItemId == this.itemId || item.id == this.getItem().requirementItemId) {
                			result = true;
                		}
                	}
                	else {
                		if (item.requirementItemId == this.itemId) {
                			result = true;
                		}
                	}
                }
            }
        }
        
        return result;
    }
    
    public boolean canMove() {
    	return true;
    }       

    
    public boolean canShowMarket() {
    	// Shown when the cell is not under construction and either holds item id 2 or is a factory
    	// with no secondary item (secondaryItemId 0 or below) that is not the cell of the
    	// ActionQueue's current wrapper.
    	return !this.isUnderConstruction() && (this.itemId == 2 || (this.getItem().isFactory() && this.secondaryItemId <= 0 && ((ActionQueue.instance().getCurrentWrapper() == null) || (ActionQueue.instance().getCurrentWrapper().cell != this))));
    }
    
    public int cleanedItemId() {
    	return 0;
    }
    
    public boolean canShowActions() {
    	boolean ret = false;
    	
    	// During the tutorial, or for a cell without an item, no actions are shown.
    	if (TutorialParser.instance().isUserInTutorial() == false) {
    		Item item = this.getItem();
    		if (item != null) {
    			// Counters need a secondary item and a state above 0; Waiter passes a counter's
    			// state minus one to BoardManager.updateCounter as food is taken.
    			if (item.isCounter()) {
        			if (this.secondaryItemId > 0 && this.state > 0) {
        				ret = true;
        			}
        			else {
        				ret = false;
        			}    				
    			}
    			else if (item.isStove() && (this.secondaryItemId > 0) && ((this.percentCompleted() > 0 && this.percentCompleted() < 1) || this.isDead())) {
    				ret = true;
    			}
    			else {
    				ret = super.canShowActions();
    			}    			
    		}
    	}
    	
    	return ret;
    }    
	
	public boolean isPreprocessingCompleted() {    	
    	Item secondaryItem = this.getSecondaryItem();
        
        // No secondary item counts as complete. Otherwise the stage counter must reach the item's
        // preprocessing stage count, unless flags bit 2 is set or the item is easy.
        return ((secondaryItem != null)) ? (this.state >= secondaryItem.getPreprocessingStageCount() || ((flags & 2) != 0) || this.getItem().isEasy()) : true;
    }
	
    public boolean readyToServe() {
    	boolean ret = true;
    	
    	// Only a stove with both item ids set can be not ready; every other cell reports ready.
    	if (this.getItem().id != 0 && this.getSecondaryItem().id != 0 && this.getItem().isStove()) {
    		int numPrepStages = 0;
    		ArrayList<StormHashMap> prepStages = this.getSecondaryItem().preparationStages;
    		if (prepStages != null) {
    			numPrepStages = prepStages.size();
    		}
    		
    		double fastMult = 1.0;
    		// Item flag 0x40 scales the maturity time by the app's fastItemMultiplier.
    		if ((this.getItem().flags & 0x40) != 0) {
    			fastMult = GameContext.instance().appConstants.fastItemMultiplier;
    		}
    		
        	// The stages must be done (or the item easy), and either the scaled maturity has
        	// elapsed since a positive startTime or flags bit 2 is set. With startTime 1000,
        	// maturity 300 and multiplier 0.5, the cell is ready from time 1150; a startTime of 0
        	// never becomes ready by time alone.
        	if ((this.getItem().isEasy() || this.state >= numPrepStages) && (((GameContext.instance().now() >= (startTime + (this.getSecondaryItem().maturity * fastMult))) && startTime > 0) || ((flags & 2) != 0))){
        		ret = true;
        	}
    		else {
        		ret = false;
        	}   		
    	}
    	
    	return ret;
    }
    
    public boolean lastPrePrepStage() {
    	boolean ret = false;
    	
    	Item secondaryItem = this.getSecondaryItem();
    	if (secondaryItem != null) {
    		// An easy item with no progress is treated as being on its last pre-preparation stage.
    		if (this.getItem().isEasy() && this.percentCompleted() == 0) {
    			ret = true;
    		}
    		else {
        		ArrayList<StormHashMap> prepStages = secondaryItem.preparationStages;
        		if (prepStages != null) {
        			int numPrePrepStages = 0;
                    Iterator iter = prepStages.iterator();
                    while (iter.hasNext()) {
                    	StormHashMap prepStage = (StormHashMap) iter.next();
                        // Stages whose postPreparation reads false are counted as pre-preparation.
                        if (prepStage.getBoolean("postPreparation") == false) {
                            numPrePrepStages++;
                        }
                    }
                    
                    // The state index is zero-based, so with stages [pre, pre, post] the last
                    // pre-preparation stage is state 1. With no pre stages the target is -1, and a
                    // null stage list leaves the result false.
                    if (this.state == (numPrePrepStages -1)) {
                    	ret = true;
                    }
                    else {
                    	ret = false;
                    }
        		}    			
    		}

    	}
    	else {
    		ret = false;
    	}	
    	
    	return ret;
    }    
    
    public boolean lastPostPrepStage() {
    	boolean ret = false;
    	
    	Item secondaryItem = this.getSecondaryItem();
    	if (secondaryItem != null) {
    		// An easy item counts as on its last stage once progress reaches exactly 1.
    		if (this.getItem().isEasy() && this.percentCompleted() == 1) {
    			ret = true;
    		}
    		else {
    			ArrayList<StormHashMap> prepStages = secondaryItem.preparationStages;
        		if (prepStages != null) {
        			// Any state at or past the final index counts, so with three stages a state of
        			// 2 or higher is the last.
        			if (this.state >= (prepStages.size() - 1)) {
        				ret = true;
        			}
        		}
    		}
  			
    	}
    	else {
    		ret = false;
    	}	
    	
    	return ret;
    }   
    
    
    public int numberOfPrePrepStages() {
    	int numPrePrepStages = 0;
    	
        Item secondaryItem = this.getSecondaryItem();
        // Easy items and cells whose secondary item has id 0 report 0; otherwise stages are
        // counted the same way as in lastPrePrepStage.
        if (secondaryItem.id != 0 && this.getItem().isEasy() == false) {
    		ArrayList<StormHashMap> prepStages = this.getSecondaryItem().preparationStages;
    		if (prepStages != null) {
    			numPrePrepStages = 0;
                Iterator iter = prepStages.iterator();
                while (iter.hasNext()) {
                	StormHashMap prepStage = (StormHashMap) iter.next();
                    if (prepStage.getBoolean("postPreparation") == false) {
                    	numPrePrepStages++;
                    }
                }
    		}    		
        }

        return numPrePrepStages;
    }
    

    
    /**
     * When true, setAvatar stores the avatar without refreshing the view.
     */
    protected boolean hideAvatar;
    protected boolean tableReserved;
    
    protected Avatar avatar;
    
    
    public Avatar getAvatar() {
    	return this.avatar;
    }    
    
    public void setAvatar(Avatar if_avatar) {
    	this.avatar = if_avatar;
    	if (this.hideAvatar == false) {
    		this.refreshView();
    	}
    }
    
    /**
     * Does not refresh the view itself, so it must be set before setAvatar for that refresh to be
     * skipped.
     */
    public void setHideAvatar(boolean value) {
    	this.hideAvatar = value;
    }
    
    public boolean isHideAvatar() {
    	return this.hideAvatar;
    }    
    
    public void setTableReserved(boolean value) {
    	this.tableReserved = value;
    }
    
    public boolean isTableReserved() {
    	return this.tableReserved;
    }
    
    
    
    
    
	/**
	 * Returns the texture index for the cell's item, or 0 when there is no item or no textures
	 * array. The associated view is refreshed only when the index differs from lastFrameId, so
	 * repeated calls with no change do not refresh.
	 */
	public int frameId() {
		int result = 0;
		
    	Item item = this.getItem();
    	if (item != null) {
    		int itemId = this.getItem().id;
        	
        	List textures = this.getItem().itemView.getArray("textures");
        	if (textures != null) {
        		int lastFrameNoBottomAndTop = textures.size();
        		
        		// Item ids 2 and 3 always draw their first frame.
        		if (itemId == 2 || itemId == 3) {
        			result = 0;
        		}
        		else if (this.getItem().isRoad() == false && this.getItem().isRiver() == false) {
            		// While the item shows construction and flags bit 8 is clear, progress is
            		// time-based and 30 seconds fill it, so 15 seconds since start give 0.5.
            		// Otherwise percentCompleted is used; both are clamped to 0..1.
            		boolean showHiddenFrames = this.getItem().showsConstruction() && ((this.flags & 8) == 0);
            		boolean showWitheredFrame = (this.getItem().itemView.get("witheredTexture") != null);
            		float percentCompleted = showHiddenFrames ? (float)this.secondsSinceStart() / (float)30.0 : this.percentCompleted();
            		if (percentCompleted > 1) {
            			percentCompleted = 1;
            		}
            		else if (percentCompleted < 0) {
            			percentCompleted = 0;
            		}
            		
            		// the withered texture counts as one extra frame after the regular ones
            		if (showWitheredFrame) {
            			lastFrameNoBottomAndTop += 1;
            		}
    					
            		// The last frame is kept for the dead look, while items with lifespan 0 can
            		// grow into it. With 4 textures plus a withered one (5 frames), progress 0.5
            		// gives (int)(3 * 0.5) = 1, or (int)(4 * 0.5) = 2 at lifespan 0, and a dead
            		// cell shows frame 4.
            		int dieFrame = lastFrameNoBottomAndTop - 1;
            		int lastFrameHelper = lastFrameNoBottomAndTop - 2;
            		if (this.getItem().lifespan == 0) {
            			lastFrameHelper = lastFrameNoBottomAndTop - 1;
            		}
            		
            		if (isDead()) {
            			result = dieFrame;
            		}
            		else {
            			result = (int)(lastFrameHelper * percentCompleted);
            		}    				
        		}
        		else {
        			// Roads and rivers take their frame from neighbor values; a roadNeighbors of
        			// -1 first makes the current board run updateRoadCells.
        			if (roadNeighbors == -1) {
        				Board.currentBoard().updateRoadCells();
        			}	
        			
        			if (this.getItem().isRoad()) {
        				result = roadNeighbors;
        			}
        			else {
        				result = riverNeighbors;
        			}
        			
        		}
            	
        		// Clamps any result, neighbor values included, to the last valid frame index.
        		if (result > (lastFrameNoBottomAndTop - 1)) {
        			result = lastFrameNoBottomAndTop - 1;
        		}
        		
  			
        		if (this.lastFrameId != result) {
        			this.lastFrameId = result;
        			this.associatedView().refresh();
        		}    		
        	}
    	}
    	
    	return result;

    }
    
    
    
}
