/*
 * Draws one crop cell in the farm scene as a plant billboard, an optional ground model and a
 * bobbing water marker. Each part is created lazily by its getter. refresh updates the plant
 * texture from the cell's growth frame or withered state, shows the water marker when the cell is
 * watered, and tints the plant and ground green while the cell is queued. The last shown frame and
 * the dead and queued states are cached, so textures and colors are reset only on a change.
 * haloTexture reads the cached frame, so it relies on updateBillboard having run first.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.Collections;
import java.util.List;

public class CropDriveStar extends FarmDriveStar {

  private FarmBillboardPrimitive waterBillboard;
  private ModelPrimitive modelPrimitive;
  private boolean showingQueued;
  private float bounceAnimation;
  private boolean isDead = false;
  
  /**
   * Creates the ground model and plant billboard at once; the water marker waits for the first
   * call to its getter.
   */
  public CropDriveStar(DriveModel model) {
    super(model);
    modelPrimitive();
    billboard();
  }
  
  /**
   * Releases both owned primitives and clears them before the base teardown; the lazy getters
   * could build new ones if called afterwards.
   */
  public void dealloc() {
    if (waterBillboard != null) {
      waterBillboard.dealloc();
      waterBillboard = null;
    }
    if (modelPrimitive != null) {
      modelPrimitive.dealloc();
      modelPrimitive = null;
    }
    super.dealloc();
  }
  
  public void setPosition(Vertex aPosition) {
    // Nothing happens when the position is the same object or equal to it. modelPrimitive() may
    // create the model here, and the model is then moved to the new position.
    if (aPosition != position && !aPosition.equals(position)) {
      super.setPosition(aPosition);
      
      if (modelPrimitive() != null) {
        modelPrimitive.setPosition(aPosition);
      }
    }
  }
  
  public FarmBillboardPrimitive billboard() {
    Cell cell = cell();
    // While the cell is being built and the construction stage is drawn, there is no plant
    // billboard and null is returned. Otherwise one billboard is built once, with an empty texture
    // when the item has no view data, or placed by that data's offsets.
    if (cell.isUnderConstruction() && useConstructableStage()) {
      return null;
    } else {
      if (billboard == null) {
        billboard = new FarmBillboardPrimitive(this);
        StormHashMap itemView = cell.getItem().itemView;
        if (itemView == null) {
          billboard.setTextureFile("empty");
        } else {
          float offsetX = (itemView.getFloat("offsetX"));
          float offsetZ = (itemView.getFloat("offsetZ"));
          billboard.setOffset(offsetX, 0, offsetZ);
        }
        // The water marker shares layer 100 but has priority 2 against this billboard's 1.
        billboard.setLayer(100);
        billboard.priority = 1;
      }
      return billboard;
    }
  }
  
  public FarmBillboardPrimitive waterBillboard() {
    // Built only once the scene's shared star data exists; it reads the watered entry, or an empty
    // map when that entry is absent.
    if (waterBillboard == null && GameContext.instance().driveStarData != null) {
      StormHashMap watered = GameContext.instance().driveStarData.getDictionary("watered", StormHashMap.EMPTY_MAP);
      waterBillboard = new FarmBillboardPrimitive(this);
      waterBillboard.setOffset(watered.getFloat("offsetX"), 0, watered.getFloat("offsetZ"));
      waterBillboard.width = (watered.getFloat("width"));
      waterBillboard.height = (watered.getFloat("height"));
      waterBillboard.setTextureFile(watered.getString("texture"));
      waterBillboard.setLayer(100);
      waterBillboard.priority = 2;
      
      Cell cell = cell();
      // Seeds the bob phase from the cell coordinates so that neighbouring markers don't move in
      // step; a cell at x 3, z 4 starts at 7.
      bounceAnimation = cell.x + cell.z;
    }
    return waterBillboard;
  }

  public ModelPrimitive modelPrimitive() {
    if (modelPrimitive == null) {
      String groundTile = itemView().getString("groundModel");
      // An item with no ground model leaves the field null, so the lookup repeats on each call.
      if (groundTile.length() > 0) {
        modelPrimitive = new ModelPrimitive(groundTile);
        modelPrimitive.setHidden(false);
        modelPrimitive.owner = this;
        modelPrimitive.setPosition(position);
      }
    }
    return modelPrimitive;
  }

  private void updateBillboard() {
    Cell cell = cell();
    FarmBillboardPrimitive billboard = billboard();
    if (billboard != null) {
      // Skipped while the construction stage replaces the plant, and while an animation is
      // playing.
      if (!cell.isUnderConstruction() || !useConstructableStage()) {
        if (!this.isInAnimation()) {
          boolean dead = cell.isDead();
          int frameId = -1;
          StormHashMap itemView = itemView();
          billboard.width = itemView.getFloat("width");
          billboard.height = itemView.getFloat("height");
          if (dead) {
            // Withered textures are applied only on the change to dead.
            if (dead != isDead) {
              billboard.setTextureFile(itemView.getString("witheredTexture"));
              ModelPrimitive modelPrimitive2 = this.modelPrimitive();
              if (modelPrimitive2 != null)
                modelPrimitive2.setTextureFile(itemView.getString("groundTexture"));
            }
          } else {
            frameId = cell.frameId();
            // Textures change only when the growth frame differs from the one last shown. Frame 0
            // uses the seed ground texture and other frames use the plain ground texture.
            if (this.showingFrameId != frameId) {
              ModelPrimitive modelPrimitive = this.modelPrimitive();
              if (modelPrimitive != null) {
                if (frameId == 0)
                  modelPrimitive.setTextureFile(itemView.getString("seedGroupTexture"));
                else
                  modelPrimitive.setTextureFile(itemView.getString("groundTexture"));
              }
              
              List<?> textures = itemView.getArray("textures", Collections.EMPTY_LIST);
              // A frame outside the textures array shows the empty texture.
              if (frameId >= 0 && frameId < textures.size())
                billboard.setTextureFile(textures.get(frameId).toString());
              else
                billboard.setTextureFile("empty");
            }
          }
          // While dead the cached frame is -1, so the first frame after recovery differs from it
          // and the living textures are applied again.
          isDead = dead;
          showingFrameId = frameId;
        }
      }
    }
  }
  
  protected void updateWaterState() {
    boolean watered = cell().isWatered();
    
    // The marker is hidden rather than removed when the cell is dry, so selfRefresh skips it.
    if (waterBillboard() != null)
      waterBillboard.setHidden(!watered);
  }
  
  protected void updateColor() {
    boolean queued = cell().queued;
    
    // Queued cells get a translucent green tint (alpha 200) and others plain opaque white, applied
    // only when the queued flag changes.
    if (showingQueued != queued) {
      Color color;
      if (queued)
        color = new Color(150, 255, 150, 200);
      else
        color = new Color(255, 255, 255, 255);
      
      FarmBillboardPrimitive primitive = this.billboard();
      if (primitive != null)
        primitive.color.set(color);
      
      ModelPrimitive modelPrimitive = this.modelPrimitive();
      if (modelPrimitive != null)
        modelPrimitive.setColor(color);
      
      showingQueued = queued;
    }
  }
  
  public String haloTexture() {
    String haloTexture;
    Cell cell = this.cell();
    // The cell held by the cursor shows no halo.
    if (Cursor.instance().getAttachedCell() == cell) {
      haloTexture = "empty";
    } else if (cell.isUnderConstruction()) {
      if (useConstructableStage()) {
        haloTexture = constructableStageHaloTexture();
      } else {
        haloTexture = constructableScaffoldingItemView().getString("cornerScaffold");
        // The scaffold halo is the corner scaffold name with s8i replaced by s8h; replaceAll
        // treats the pattern as a regex, which here matches literally.
        haloTexture = haloTexture.replaceAll("s8i", "s8h");
      }
    } else if (!isInAnimation()) {
      if (cell.isDead()) {
        haloTexture = itemView().getString("witheredHaloTexture");
      } else {
        List<?> textures = itemView().getArray("haloTextures");
        // Indexed by the frame cached in updateBillboard.
        haloTexture = textures.get(showingFrameId).toString();
      }
    } else {
      haloTexture = super.animationHaloTexture();
    }
    return haloTexture;
  }
  
  /**
   * Runs in order: plant textures, water marker, tint, then the base refresh.
   */
  public void refresh() {
    updateBillboard();
    updateWaterState();
    updateColor();
    super.refresh();
  }
  
  public BillboardPrimitive[] billboardList() {
    // Always two slots; the first is null while the construction stage hides the plant, and the
    // second is the inherited stage billboard.
    BillboardPrimitive[] list = new BillboardPrimitive[2];

    list[0] = billboard();
    list[1] = constructableStageBillboard;
    
    return list;
  }
  
  public void selfRefresh() {
    if (waterBillboard != null && !waterBillboard.isHidden()) {
      Vertex offset = waterBillboard.originalOffset();
      // Each call advances the phase by 0.5, so the marker moves up and down by 0.1 around its
      // original offset and repeats about every 12.6 calls. From phase 7 the next offset is 0.1 ×
      // cos 7.5, about 0.035.
      bounceAnimation += 0.5f;
      offset.y = (float)(0.1 * Math.cos(bounceAnimation));
      waterBillboard.setOffset(offset);
    }
  }
}
