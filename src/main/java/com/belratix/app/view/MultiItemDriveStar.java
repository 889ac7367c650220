/*
 * Draws one farm cell as several billboards shown together: the cell's main item, a secondary item
 * placed on it, a status icon for each, a gold halo around the secondary item while the cell is
 * selected, and a watered marker. Each billboard is built lazily by its getter from item view
 * data, and most offsets are shifted by the main item's footprint through
 * adjustOffsetWithAttachedItem. refresh drives the update methods, which cache the last id, frame,
 * visibility or watered state shown so unchanged states are skipped. billboardList gathers the
 * visible billboards, and dealloc frees all six.
 */
package com.belratix.app.view;

import android.util.Log;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.util.List;

/*
 * MultiItemDriveStar allows a cell to show multiple item billboards: a primary
 * item, a secondary item placed on it, and status, halo and water billboards.
 */

public class MultiItemDriveStar extends FarmDriveStar {
	
    /**
     * Billboard for the cell's own item, priority 1, built by primaryItemBB().
     */
    protected FarmBillboardPrimitive primaryItemBB;
    protected FarmBillboardPrimitive primaryStatusBB;

    /**
     * Billboard for the item placed on the cell, priority 3; shown or hidden by
     * updateSecondaryFrame.
     */
    protected FarmBillboardPrimitive secondaryItemBB;
    protected FarmBillboardPrimitive secondaryStatusBB;

    /**
     * Gold halo around the secondary item; secondaryHaloVisible and secondaryHaloFrameShowing
     * record what it last showed so updateSecondaryHalo can skip unchanged states.
     */
    protected FarmBillboardPrimitive secondaryHalo;
    protected boolean secondaryHaloVisible;
    protected int secondaryHaloFrameShowing = -1;

    /**
     * The frame caches start at -1, which no chosen frame (0 to 6) equals, so the first update
     * always sets a texture; secondaryId starts at -1 so the first update re-places the secondary
     * billboards unless the cell's id is also -1.
     */
    protected int secondaryId = -1;
    protected int secondaryFrameShowing = -1;
    protected int primaryFrameShowing = -1;
    
    /**
     * Marker for a watered cell; showingWater mirrors its visibility so updateWaterState only
     * toggles it on a change.
     */
    protected FarmBillboardPrimitive waterBillboard;
    protected boolean showingWater = false;

    public MultiItemDriveStar(DriveModel model_) {
        super(model_);
    }

    /**
     * Each billboard releases ownership, is deallocated and its field nulled, so a repeated call
     * skips it; the superclass frees its own billboards last.
     */
    public void dealloc() {

    	if (primaryItemBB != null) {
    		primaryItemBB.ownerRelease();
    		primaryItemBB.dealloc();
    		primaryItemBB = null;
    	}
    	
    	if (primaryStatusBB != null) {
    		primaryStatusBB.ownerRelease();
    		primaryStatusBB.dealloc();
    		primaryStatusBB = null;
    	}
    	
    	if (secondaryItemBB != null) {
    		secondaryItemBB.ownerRelease();
    		secondaryItemBB.dealloc();
    		secondaryItemBB = null;
    	}
    	
    	if (secondaryStatusBB != null) {
    		secondaryStatusBB.ownerRelease();
    		secondaryStatusBB.dealloc();
    		secondaryStatusBB = null;
    	}

    	if (secondaryHalo != null) {
    		secondaryHalo.ownerRelease();
    		secondaryHalo.dealloc();
    		secondaryHalo = null;
    	}
    	
    	if (waterBillboard != null) {
    		waterBillboard.ownerRelease();
    		waterBillboard.dealloc();
    		waterBillboard = null;
    	}
    	
    	super.dealloc();
    }

    /**
     * Shifts one offset by the attached item's width minus height, divided by 120 with integer
     * truncation, times 0.6. Width 240, height 120 gives 1, so X grows by 0.6. Width 120, height
     * 360 gives -2, and subtracting -1.2 raises Z by 1.2. A difference under 120 truncates to 0
     * and leaves both offsets as read.
     */
    protected Vertex adjustOffsetWithAttachedItem(StormHashMap itemView, Item attachedItem) {
        float newOffsetX = itemView.getFloat("offsetX");
        float newOffsetZ = itemView.getFloat("offsetZ");

        // shift the offset by the difference between the attached item's width and height
        int adjustment = (attachedItem.width - attachedItem.height) / 120;
        if (adjustment > 0) {
            newOffsetX += adjustment * 0.6f;
        }
        else {
            newOffsetZ -= adjustment * 0.6f;
        }

        return Vertex.make(newOffsetX, 0.0f, newOffsetZ);
    }

    /**
     * Built on first use from the item view: its offset, its width or height only where nonzero,
     * and the first textures entry as the starting image.
     */
    public FarmBillboardPrimitive primaryItemBB() {
        if (primaryItemBB == null) {
            StormHashMap itemView = itemView();
            primaryItemBB = new FarmBillboardPrimitive(this);
            float offsetX = itemView.getFloat("offsetX");
            float offsetZ = itemView.getFloat("offsetZ");
            float width = itemView.getFloat("width");
            float height = itemView.getFloat("height");
            primaryItemBB.setOffset(Vertex.make(offsetX, 0, offsetZ));
            if (width != 0) primaryItemBB.setWidth(width);
            if (height != 0) primaryItemBB.setHeight(height);
            String textureName = itemView.getArray("textures").get(0).toString();
            primaryItemBB.setTextureFile(textureName);
            primaryItemBB.priority = 1;
            primaryItemBB.setLayer(100);
        }

        return primaryItemBB;
    }

    public FarmBillboardPrimitive primaryStatusBB() {
        if (primaryStatusBB == null) {

            StormHashMap itemView = itemView();
            itemView = itemView.getDictionary("status");
            primaryStatusBB = new FarmBillboardPrimitive(this);
            primaryStatusBB.priority = 4;

            // With no status dictionary the icon keeps its default offset; otherwise it is shifted
            // by the cell's item footprint.
            if (itemView != null) {
                Vertex offset = adjustOffsetWithAttachedItem(itemView, cell().getItem());
                primaryStatusBB.setOffset(offset);
            }
            primaryStatusBB.setLayer(100);

        }

        return primaryStatusBB;
    }

    public FarmBillboardPrimitive secondaryItemBB() {
        if (secondaryItemBB == null) {
            secondaryItemBB = new FarmBillboardPrimitive(this);
            secondaryItemBB.priority = 3;
            secondaryItemBB.setLayer(100);

            // The secondary item's own view gives the base offset, shifted by the main item's
            // footprint.
            StormHashMap itemView = cell().getSecondaryItem().itemView;

            if (itemView != null) {
                Vertex offset = adjustOffsetWithAttachedItem(itemView, cell().getItem());
                secondaryItemBB.setOffset(offset);
            }
        }

        return secondaryItemBB;
    }

    public FarmBillboardPrimitive secondaryStatusBB() {
        if (secondaryStatusBB == null) {

            // Created hidden; updateSecondaryStatus shows it only once a texture is chosen. The
            // offset is read only when a secondary item is present (id not 0).
            secondaryStatusBB = new FarmBillboardPrimitive(this);
            secondaryStatusBB.priority = 5;
            secondaryStatusBB.setHidden(true);
            secondaryStatusBB.setLayer(100);

            if (cell().getSecondaryItem().id != 0) {
                StormHashMap itemView = cell().getSecondaryItem().itemView;
                itemView = itemView.getDictionary("status");

                if (itemView != null) {
                    Vertex offset = adjustOffsetWithAttachedItem(itemView, cell().getItem());
                    secondaryStatusBB.setOffset(offset);
                }
            }
        }
        return secondaryStatusBB;
    }

    /**
     * Icons are suppressed in market tab mode, when the current board is foreign, and while the
     * cell is under construction.
     */
    protected boolean showActionIcon() {
        return (!CallCenter.getGameActivity().isMarketTabMode()
                && !GameContext.instance().isCurrentBoardForeign()
                && !cell().isUnderConstruction());
    }

    /**
     * Chooses the secondary status icon for a stove cell; any path that leaves statusTexture null
     * hides the icon.
     */
    protected void updateSecondaryStatus() {
        if (!showActionIcon()) {
            secondaryStatusBB().setHidden(true);
        } else {
            String statusTexture = null;
            Cell cell = cell();
            if (cell.getItem().isStove() && 
                cell.secondaryItemId > 0 && 
                !cell.isDead()) {

                // Before preprocessing completes, the icon is the preparation stage image at the
                // index of the cell's state.
                if (!cell.isPreprocessingCompleted()) {
                    StormHashMap readyToCook = cell.getSecondaryItem().preparationStages.get(cell.getState());
                    statusTexture = readyToCook.getString("image");
                } else {
                    // After preprocessing, an icon appears only at 100 percent or more:
                    // contractReady when readyToServe, else the stage image while the state still
                    // indexes a stage; below 100 percent, or with the state past the last stage,
                    // nothing shows.
                    if (cell.percentCompleted() >= 1.0f) {
                        if (cell.readyToServe()) { 
                            StormHashMap driveStarData = GameContext.instance().driveStarData;
                            
                            StormHashMap item = driveStarData.getDictionary("contractReady");
                            statusTexture = item.getString("texture");
                            
                        } else if (cell.getState() < cell.getSecondaryItem().preparationStages.size()) {
                            StormHashMap statusImage = cell.getSecondaryItem().preparationStages.get(cell().getState());
                            statusTexture = statusImage.getString("image");
                            
                        }
                        
                    }
                }
            } else {
                // Reached by a dead stove whether or not it holds a secondary item, since the
                // first branch requires the cell not dead.
                if (cell.getItem().isStove() && cell.isDead()) {
                    StormHashMap driveStarData = GameContext.instance().driveStarData;
                    StormHashMap item = driveStarData.getDictionary("contractExpired");

                    statusTexture = item.getString("texture");
                }
            }
            
            if (statusTexture != null) {
                secondaryStatusBB().setTextureFile(statusTexture);
                secondaryStatusBB().setHidden(false);
            } else {
                secondaryStatusBB().setHidden(true);
            }
        }
    }

    protected void updatePrimaryFrame() {

        // frameToShow is fixed at 0, so the texture is set on the first call only and each later
        // call returns at the guard.
        int frameToShow = 0;
        // Avoid updating if showing the same frame as before.
        if (frameToShow == primaryFrameShowing) return;

        primaryFrameShowing = frameToShow;

        List<?> textures = cell().getItem().itemView.getArray("textures");
        String textureName = textures.get(frameToShow).toString();

        primaryItemBB().setTextureFile(textureName);
    }

    protected void updateSecondaryFrame() {
        Cell cell = cell();

        // A new secondary item id re-places the item, halo and status billboards and clears the
        // frame cache so the new item's texture is set below.
        if (secondaryId != cell.secondaryItemId) {
            secondaryId = cell.secondaryItemId;
            secondaryFrameShowing = -1;

            StormHashMap itemView = cell.getSecondaryItem().itemView;
            if (itemView != null) {
                Vertex offset = adjustOffsetWithAttachedItem(itemView, cell().getItem());
                secondaryItemBB().setOffset(offset);
                secondaryHalo().setOffset(offset);
                secondaryHalo().setWidth(itemView.getFloat("width"));
                secondaryHalo().setHeight(itemView.getFloat("height"));

                itemView = itemView.getDictionary("status");
                if (itemView != null) {
                    offset = adjustOffsetWithAttachedItem(itemView, cell().getItem());
                    secondaryStatusBB().setOffset(offset);
                }

            }
        }

        // The secondary item is hidden when absent (id 0) or in market tab mode.
        if (cell.getSecondaryItem().id != 0 && 
            !CallCenter.getGameActivity().isMarketTabMode()) {

            secondaryItemBB().setHidden(false);

            // A factory whose preprocessing is done shows 0 at 0 percent, 1 between 0 and 100, 6
            // once complete and dead, 2 once complete and alive; a factory still preprocessing
            // stays on 0. Counters use 3, cells with flag 0x2000 use 5, any other item 4.
            int frameToShow = 0;
            if (cell.getItem().isFactory()) {
                if (cell.isPreprocessingCompleted()) {
                    if (cell.percentCompleted() == 0.0f) {
                        frameToShow = 0;
                    } else if (cell.percentCompleted() < 1.0f) {
                        frameToShow = 1;
                    } else if (cell.isDead()) {
                        frameToShow = 6;
                        // The withered texture is set here on every call while dead, before the
                        // cache guard; it is replaced below only if the textures list has at least
                        // seven entries.
                        secondaryItemBB().setTextureFile(cell().getSecondaryItem().itemView.getString("witheredTexture"));
                    } else {
                        frameToShow = 2;
                    }
                }
            } else if (cell.getItem().isCounter()) {
                frameToShow = 3;
            } else if ((cell.flags & 0x2000) != 0) {
                frameToShow = 5;
            } else {
                frameToShow = 4;
            }

            // Avoid updating if showing the same frame as before.
            if (frameToShow == secondaryFrameShowing) return;

            secondaryFrameShowing = frameToShow;

            List<?> textures = cell.getSecondaryItem().itemView.getArray("textures");
            // A frame past the end of the list shows "empty", except frame 6, which keeps the
            // withered texture.
            if (textures != null && frameToShow < textures.size()) {
                String textureName = textures.get(frameToShow).toString();

                secondaryItemBB().setTextureFile(textureName);

                // Drop the pending suggestion for this cell once it shows frame 2.
                if (frameToShow == 2 && 
                    cell() == ConfirmModel.instance().getAttachedCell()) {

                    // Only a suggestion in GameModeShowActions mode is removed; other suggested
                    // modes stay.
                    if (ConfirmModel.instance().getSuggestedMode() == GameMode.GameModeShowActions) {
                        ConfirmModel.instance().removeSuggestion();
                    }
                }
            } else if (frameToShow != 6) {
                secondaryItemBB().setTextureFile("empty");
            }
        } else { 
            secondaryItemBB().setHidden(true);
        }
    }

    /**
     * Every cell except a stove without a secondary item, and any cell while showActionIcon is
     * false, keeps the primary status icon hidden.
     */
    protected void updatePrimaryStatus() {
        if (!showActionIcon()) {
            primaryStatusBB().setHidden(true);
        } else {
            GameContext context = GameContext.instance();
            Cell cell = cell();
            // a stove without a secondary item shows the "factoryReady" icon
            if (cell.getItem().isStove() && cell.getSecondaryItem().id == 0) {
                primaryStatusBB().setHidden(false);

                StormHashMap driveStarData = context.driveStarData;

                String imageName = driveStarData.getDictionary("factoryReady").getString("texture");

                primaryStatusBB().setTextureFile(imageName);
            } else {
                primaryStatusBB().setHidden(true);
            }
        }
    }

    /**
     * Under construction the halo takes priority 3 and either the constructable stage texture or
     * the scaffolding view's cornerScaffold name with "s8i" swapped for "s8h", falling back to
     * "empty" when the view or name is missing. Otherwise it takes priority 2 and the first
     * haloTextures entry, or "empty" when the list is absent or empty.
     */
    @Override
    public String haloTexture() {
        if (cell().isUnderConstruction()) {
        	String haloTexture = null;
        	if (useConstructableStage()) {
                halo().priority = 3;
                haloTexture = constructableStageHaloTexture();
        	}
        	else {
            	StormHashMap itemView = this.constructableScaffoldingItemView();
            	halo().priority = 3;
            	haloTexture = (itemView != null && itemView.getString("cornerScaffold") != null) ? itemView.getString("cornerScaffold").replaceAll("s8i","s8h") : "empty";
        	}
        	return haloTexture;
        }
        
        List<?> haloTextures = cell().getItem().itemView.getArray("haloTextures");
        halo().priority = 2;
        return (haloTextures != null && haloTextures.size() != 0) ? haloTextures.get(0).toString() : "empty";
    }

    /**
     * Built once, tinted gold, scaled 1.1 in X and Y, priority 0; size and offset follow the
     * secondary item view, and updateSecondaryFrame re-applies them when the secondary item
     * changes.
     */
    public FarmBillboardPrimitive secondaryHalo() {
        if (secondaryHalo == null) {
            secondaryHalo = new FarmBillboardPrimitive(this);
            secondaryHalo.setColor(new Color(255, 215,   0, 255)); // gold
            secondaryHalo.setScale(Vertex.make(1.1f, 1.1f, 0.0f));
            secondaryHalo.priority = 0;
            secondaryHalo.setLayer(100);


            StormHashMap itemView = cell().getSecondaryItem().itemView;

            if (itemView != null) {
                Vertex offset = adjustOffsetWithAttachedItem(itemView, cell().getItem());
                secondaryHalo.setOffset(offset);

                secondaryHalo.setWidth(itemView.getFloat("width"));
                secondaryHalo.setHeight(itemView.getFloat("height"));
            }
        }

        return secondaryHalo;
    }


    /**
     * Shows the halo only on the selected cell holding a secondary item outside market tab mode,
     * with a texture matched to the secondary frame.
     */
    public void updateSecondaryHalo() {
        Cell cell = cell();
        if (cell == null || cell.getSecondaryItem().id == 0 
        		|| CallCenter.getGameActivity().isMarketTabMode()) {
            secondaryHalo().setHidden(true);
            // Clearing the flag here makes the next selection fail the cache check and set a
            // texture.
            secondaryHaloVisible = false; 
            return;
        }

        // If this is the selected cell then show the secondary halo.
        boolean selected = (GameController.instance().selectedCell != null
                && cell() == GameController.instance().selectedCell);
        // Avoid updating if neither the visibility nor the frame has changed.
        if (selected == secondaryHaloVisible && 
            secondaryHaloFrameShowing == secondaryFrameShowing) { 	
        	return;
        }

        secondaryHalo().setHidden(!selected);

        secondaryHaloVisible = selected;
        secondaryHaloFrameShowing = secondaryFrameShowing;
        if (selected) {
            // The halo uses the secondary frame as its index, so frame 3 takes haloTextures entry
            // 3; frame 6 beyond the list falls back to witheredHaloTexture, any other out-of-range
            // frame to "empty".
            List<?> secondaryHaloTextures = cell.getSecondaryItem().itemView.getArray("haloTextures");
            if (secondaryHaloTextures != null && secondaryHaloFrameShowing < secondaryHaloTextures.size()) {
                String textureName = secondaryHaloTextures.get(secondaryHaloFrameShowing).toString();
                secondaryHalo.setTextureFile(textureName);
            } 
            else if (secondaryHaloFrameShowing == 6) {
                secondaryHalo().setTextureFile(cell().getSecondaryItem().itemView.getString("witheredHaloTexture"));
            } 
            else {
                secondaryHalo().setTextureFile("empty");
            }
        } else {
            secondaryHalo().setTextureFile("empty");
        }

        return;
    }

    
    /**
     * First built when updateWaterState sees a change; offset, size and texture come from the
     * driveStarData "watered" entry rather than the item, and it starts hidden.
     */
    protected FarmBillboardPrimitive waterBillboard() {
        if (waterBillboard == null) {

            waterBillboard = new FarmBillboardPrimitive(this);
            waterBillboard.priority = 6;
            waterBillboard.setHidden(true);
            waterBillboard.setLayer(100);

            StormHashMap itemView = GameContext.instance().driveStarData.getDictionary("watered");
            if (itemView != null) {
                Vertex offset = Vertex.make(itemView.getFloat("offsetX"), 0, itemView.getFloat("offsetZ"));
                waterBillboard.setOffset(offset);
                waterBillboard.setWidth(itemView.getFloat("width"));
                waterBillboard.setHeight(itemView.getFloat("height"));
                waterBillboard.setTextureFile(itemView.getString("texture"));
            }
        }

        return waterBillboard;
    }

	protected void updateWaterState() {
		
        Cell cell = cell();
        boolean cellIsWatered = cell.isWatered();
        
        // Market tab mode treats the cell as unwatered, which hides the marker.
        if (CallCenter.getGameActivity().isMarketTabMode()) { 
        	cellIsWatered = false;
        }
        
        // only update the billboard when the watered state has changed
        if (showingWater != cellIsWatered) {
        	waterBillboard().setHidden(!cellIsWatered);
        	showingWater = cellIsWatered;
        }
        
    }


    @Override
    public void refresh() {
    	// Cells under construction skip every item, status, halo and water update; only the
    	// superclass refresh runs.
    	if (!cell().isUnderConstruction()) {
	        this.updatePrimaryFrame();
	        this.updateSecondaryFrame();
	        // Runs after updateSecondaryFrame because the halo compares against and indexes by the
	        // secondaryFrameShowing set there.
	        this.updateSecondaryHalo();
	        this.updatePrimaryStatus();
	        this.updateSecondaryStatus();
	        this.updateWaterState();
    	}
        super.refresh();
    }

    /**
     * Collects visible billboards in a fixed order: primary item, secondary item, both status
     * icons, the constructable stage, then each visible scaffolding billboard. Unused slots stay
     * null, and the halo and water billboards are not added. The first five checks fill at most
     * five slots, so only the scaffolding loop needs the bound of six; when full it logs and
     * stops.
     */
    public BillboardPrimitive[] billboardList() {
        int ii = 0;
        BillboardPrimitive[] boardList = new BillboardPrimitive[6];//allow only up to 6
        if (this.primaryItemBB != null && !this.primaryItemBB.isHidden())
        	boardList[ii++] = this.primaryItemBB;
        
        if (this.secondaryItemBB != null && !this.secondaryItemBB.isHidden())
        	boardList[ii++] = this.secondaryItemBB;
    
        if (this.primaryStatusBB != null && !this.primaryStatusBB.isHidden()) {
            boardList[ii++] =  this.primaryStatusBB;
        }
        
        if (this.secondaryStatusBB != null && !this.secondaryStatusBB.isHidden()) {
            boardList[ii++] = this.secondaryStatusBB;
        }
        
        if (this.constructableStageBillboard != null && !this.constructableStageBillboard.isHidden()) {
        	boardList[ii++] = this.constructableStageBillboard;
        }
        
        if (this.constructableScaffolding != null) {
        	for (BillboardPrimitive scaffoldingBB : this.constructableScaffolding) {
        		if (ii >= 6) {
        			Log.d("Storm8", "MultiItemDriveStar tried to include more billboards than MAX_BILLBOARD_COUNT");
        			break;
        		}
        		if (!scaffoldingBB.isHidden())
        			boardList[ii++] = scaffoldingBB;
        	}
        }
        
        return boardList;
    }
}
