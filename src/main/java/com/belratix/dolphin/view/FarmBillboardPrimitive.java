/*
 * Billboard for board objects that picks a tint each frame, so items fade or stay highlighted
 * according to the game's current editing mode. When the owner's model is a Cell, the constructor
 * caches its Item. draw uses that item to decide which objects keep full colour while ground tiles
 * or wall items are being placed, while an item is being moved, and in the fashion build's display
 * and rack fading modes. Offsets passed in are shifted by a fixed (0.65, 0.5, 0.65), and
 * originalOffset removes that shift again. The move-mode flag and the move view are read from
 * ConfigManager once, at construction.
 */
package com.belratix.dolphin.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

public class FarmBillboardPrimitive extends BillboardPrimitive {
    public FarmBillboardPrimitive (DriveStar star) {
        super(star);

        // The model type is checked once here, and later casts to Cell are guarded by this flag.
        modelIsCell = (owner.getModel() instanceof Cell);

        if (modelIsCell) {
            cachedItem = ((Cell)owner.getModel()).getItem();
        }

        ConfigManager cm = ConfigManager.instance();
        newMoveModeSupported = cm.boolValue("NEW_ITEM_MOVE_MODE");

        itemMoveView = (ItemMoveViewBase)cm.getValue("ItemMoveView");
    }

    public float getFarDistance() {
        if (modelIsCell && !hasCachedWH) {
            if (owner != null) {
                // Item dimensions are divided by 120 and cached on the first call only, so a width
                // of 240 becomes 2.0.
                cachedW = cachedItem.width / 120.0F;
                cachedH = cachedItem.height / 120.0F;
                hasCachedWH = true;
            }
        }
        return super.getFarDistance();
    }

    public void draw() {
        if (hidden || owner == null) {
            return;
        }

        // The texture is loaded lazily on the first draw that finds no texture key yet.
        if (texKey == 0) {
             setTextureFile(currentTexture);
        }

        // Use will bind the texture key to the texture
        TextureManager.instance.use(texKey);

        // Only draw if we have a texture to offer
        if (TextureManager.instance.textureExistsForKey(texKey)) {
            // While ground tiles or wall items are being placed, those kinds of items draw
            // normally and every other cell is drawn white with alpha capped at 50.
            if (modelIsCell && (CallCenter.getGameActivity().isPlacingGroundTile() || CallCenter.getGameActivity().isPlacingWallItems())) {
            	if (cachedItem.isGroundTile() || cachedItem.isWallTile() || cachedItem.isWallDecoration()) {
            		drawQuad(color, 0.0f);
            	}
            	else {
            		Color c = new Color(255, 255, 255, Math.min(color.a, 50));
                	drawQuad(c, 0.0f);
            	}
            }
            else if (newMoveModeSupported && modelIsCell && CallCenter.getGameActivity().movingItem) {
                // While an item is being moved, every other cell is drawn at half opacity (127)
                // and only the cell held by the move view keeps full colour. If there is no move
                // view, nothing is drawn in this mode.
                Color c = new Color(color.r, color.g, color.b);
                c.a = 127;

                Cell cell = null;
                if (owner != null) {
                    cell = (Cell)owner.model;
                }

                if (itemMoveView != null) {
                    if (cell != itemMoveView.cell) {
                        drawQuad(c, 0.0f);
                    }
                    else {
                        drawQuad(color, 0.0f);
                    }
                }
            }
            else {
                if (pulsing) {
                    // The alpha follows a triangle wave with a one-second period: at 250 ms, 0.25
                    // doubles to alpha 127; at 500 ms it peaks at 255; at 750 ms, 1 - 0.75 = 0.25
                    // gives 127 again.
                    float colorPct = (System.currentTimeMillis() % 1000)*1.0f / 1000;
                    if (colorPct > 0.5f) {
                        colorPct = 1 - colorPct;
                    }
                    colorPct = colorPct * 2;
                    int gVal = (int)(255*colorPct);
                    Color c = new Color(255, 255, 255, gVal);
                    drawQuad(c, 0.0f);
                }
                else {
                	if (FASHION_STORY) {
                		Color c = new Color(255, 255, 255, Math.min(color.a, 50));
                		GameActivity activity = CallCenter.getGameActivity();
                		
                		if (modelIsCell && activity.fadeAllButDisplays) {
                			Cell cell = (Cell)owner.getModel();
                			// A display keeps full colour unless it holds a secondary item that is
                			// not the current order-slot item; every other cell is faded.
                			if (cachedItem.isDisplay() && !(cell.secondaryItemId > 0 && !cell.secondaryItemIsCurrentOrderSlotItem())) {
                				drawQuad(color, 0.0f);
                			}
                			else {
                				drawQuad(c, 0.0f);
                			}
                		}
                		else if (modelIsCell && activity.fadeAllButRacks) {
                			Cell cell = (Cell)owner.getModel();
                			if (cachedItem.isRack() && !(cell.secondaryItemId > 0 && !cell.secondaryItemIsCurrentOrderSlotItem())) {
                				drawQuad(color, 0.0f);
                			}
                			else {
                				drawQuad(c, 0.0f);
                			}
                		}
                		else if ((activity.fadeAllButRacks || activity.fadeAllButDisplays) && owner != null && modelIsAvatar) {
            				drawQuad(c, 0.0f);
                		}
                		else {
                			drawQuad(color, 0.0f);
                		}
                	}
                	else {
                		drawQuad(color, 0.0f);
                	}
                }
            }
        }
    }
    
    /**
     * Both setOffset overloads add the same shift that originalOffset subtracts. After
     * setOffset(1, 0, 1) the stored offset is (1.65, 0.5, 1.65), and originalOffset returns (1, 0,
     * 1).
     */
    public void setOffset(Vertex o) {
    	Vertex ofst = Vertex.make(o);
    	ofst.x = ofst.x + 0.65f;
    	ofst.y = ofst.y + 0.5f;
    	ofst.z = ofst.z + 0.65f;
    	
    	offset.set(ofst);
    	dirty = true;
    }
    
    public void setOffset(float x, float y, float z) {
    	Vertex ofst = Vertex.make(x + 0.65f, y + 0.5f, z + 0.65f);
    	
    	offset.set(ofst);
    	dirty = true;
    }
    
    public Vertex originalOffset() {
    	Vertex ret = Vertex.make(offset);
    	ret.x = ret.x - 0.65f;
    	ret.y = ret.y - 0.5f;
    	ret.z = ret.z - 0.65f;
    	
    	return ret;
    }

    private boolean modelIsCell;
    protected Item cachedItem;
    private boolean newMoveModeSupported;
    private ItemMoveViewBase itemMoveView;
    /**
     * Read once when the class loads, instead of on every draw.
     */
    private static final boolean FASHION_STORY = AppBase.FASHION_STORY();
}
