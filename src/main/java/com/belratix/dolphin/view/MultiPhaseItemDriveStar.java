/*
 * Keeps the billboards of a multi-stage item in step with its cell: the frame texture of the main
 * billboard, a status billboard that shows the current preparation step, and the halo texture.
 * Textures are looked up in the item's itemView arrays, with preparation-specific arrays
 * preferred, and generic layout values come from the shared driveStarData. preparationStage is
 * written only by checkIsInPreparation and caches the last stage applied to the status billboard,
 * so that billboard is reconfigured only when the stage changes. The inherited showingFrameId is
 * compared in updateBillboard and can be clamped by haloTexture.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

public class MultiPhaseItemDriveStar extends BuildingDriveStar {
    /**
     * The stage last applied to the status billboard, or -1 when the cell is not in preparation.
     */
    protected int preparationStage;
    
    public MultiPhaseItemDriveStar(DriveModel driveModel) {
        super(driveModel);
        preparationStage = -1;
    }

    // Public method overrides.
    public void updateBillboard() {
        Cell cell = cell();

        // The texture is reloaded only when the stage or the frame differs from what was last
        // seen. preparationStage is not updated here, so a stage change keeps triggering a reload
        // until checkIsInPreparation runs.
        int newPreparationStage = cell.currentPreparationStage();
        int newShowingFrameId = cell.frameId();
        List textures = null;

        if (newPreparationStage != preparationStage
                || newShowingFrameId != showingFrameId) {
            showingFrameId = newShowingFrameId;

            Item item = cell.getItem();
            // Preparation textures are used only while a stage is active. If they are missing, the
            // plain textures array is used instead.
            if (newPreparationStage >= 0) {
                textures = item.itemView.getArray("preparationTextures");
            }
            if (textures == null) {
                textures = item.itemView.getArray("textures");
            }

            if (textures != null) {
                int count = textures.size();
                // A frame past the end of the list shows the last texture. For example, with 3
                // textures and frame 5, index 2 is used.
                if (showingFrameId < count) {
                    billboard().setTextureFile(textures.get(showingFrameId).toString());
                } else {
                    billboard().setTextureFile(textures.get(count - 1).toString());
                }
            }
        }
    }

    /**
     * Returns whether the cell is in a preparation stage. The status billboard's texture, size and
     * offset are rebuilt only when the stage changes, but the billboard is unhidden on every call
     * while the cell is preparing.
     */
    public boolean checkIsInPreparation() {
        Cell cell = cell();
        int newPreparationStage = cell.currentPreparationStage();

        if (newPreparationStage >= 0) {
            BillboardPrimitive status = statusBillboard();

            if (preparationStage != newPreparationStage) {
                preparationStage = newPreparationStage;
                StormHashMap statusView = GameContext.instance().driveStarData.getDictionary("statusPrepare");

                if (statusView != null) {
                    List stages = cell.getItem().preparationStages;
                    // The stage number is used directly as an index into the item's
                    // preparationStages list.
                    StormHashMap step = (StormHashMap) stages.get(preparationStage);
                    String texture = step.getString("image");

                    // A step with no image, or with the image "empty", falls back to the generic
                    // statusPrepare texture.
                    if (texture == null || texture.equals("empty")) {
                        texture = statusView.getString("texture");
                    }

                    status.width = statusView.getFloat("width");
                    status.height = statusView.getFloat("height");

                    float x = statusView.getFloat("offsetX");
                    float z = statusView.getFloat("offsetZ");
                    // The item's own "status" dictionary can override each preparation offset
                    // separately. For example, with only prepareOffsetX present, x comes from the
                    // item and z keeps the generic value.
                    StormHashMap statusHashMap = cell.getItem().itemView.getDictionary("status");
                    if (statusHashMap != null) {
                        if (statusHashMap.get("prepareOffsetX") != null) {
                            x = statusHashMap.getFloat("prepareOffsetX");
                        }
                        if (statusHashMap.get("prepareOffsetZ") != null) {
                            z = statusHashMap.getFloat("prepareOffsetZ");
                        }
                    }

                    status.setOffset(Vertex.make(x, 0.0f, z));

                    status.setTextureFile(texture);
                }
            }

            status.setHidden(false);            
        }
        else {
            // Resetting the stage to -1 means that the next time preparation starts, the status
            // billboard is reconfigured even if it is the same stage number as before.
            preparationStage = -1;
        }

        return (preparationStage >= 0);
    }

    public void updateStatus() {
        boolean needHide = false;
        
        // The checks short-circuit in order: checkIsInPreparation runs only if the item is not
        // dead, and checkCanHarvest only if the item is neither dead nor preparing. The status
        // billboard stays visible when any of the three holds.
        if (!checkIsDead() && !checkIsInPreparation() && !checkCanHarvest()) {
            needHide = true;
        } 
        
        if(needHide){
            // When the status is not needed, it is blanked with the "empty" texture rather than
            // hidden.
            statusBillboard().setTextureFile("empty");
        }
        else{
            statusBillboard().setHidden(!showStatus());
        }
    }

    /**
     * Chooses the halo texture. It is "empty" while the cursor holds this cell, a scaffold texture
     * at priority 3 while the item is under construction, a frame-indexed halo while a frame is
     * showing, and otherwise the parent's choice.
     */
    public String haloTexture() {
        Cell cell = cell();
        String halo = null;

        if(Cursor.instance().getAttachedCell() == cell) {
            halo = "empty";
        }
        else if (cell.isUnderConstruction()) {
            StormHashMap scaffolds = GameContext.instance().driveStarData.getDictionary("constructableScaffolds");
            halo().priority = 3;
            halo = null;
            if (scaffolds != null) {
                halo = scaffolds.getString("cornerScaffold");
            }
            if (halo != null) {
                // Every occurrence of "s8i" in the scaffold name is replaced with "s8h". The
                // pattern contains no regex metacharacters, so the match is literal.
                halo = halo.replaceAll("s8i", "s8h");
            }
        }
        else if (showingFrameId >= 0) {
            Item item = cell.getItem();
            List textures = null;

            int stage = cell.currentPreparationStage();
            if (stage >= 0) {
                textures = item.itemView.getArray("preparationHaloTextures");
            }
            if (textures == null) {
                textures = item.itemView.getArray("haloTextures");
            }

            if (textures == null || textures.size() == 0) {
                halo = "empty";
            } else {
                // This clamps the shared showingFrameId itself, not just the lookup index. For
                // example, with 2 halo textures and frame 4, the frame becomes 1, and later
                // updateBillboard comparisons see that value.
                if (showingFrameId >= textures.size()) {
                    showingFrameId = textures.size() - 1;
                }

                halo = textures.get(showingFrameId).toString();
            }
        } else {
            halo = super.haloTexture();
        }

        return halo;
    }
}
