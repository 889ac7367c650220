/*
 * Draws a chair item as two billboards, a back one and an optional front one. It also draws an
 * optional seated avatar and a status icon above that avatar. All four billboards are created
 * lazily by their accessors. refresh sets the chair textures once and then updates the avatar and
 * status billboards on every call. They read per-item values from itemView() and shared
 * status-indicator values from GameContext's driveStarData.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.util.List;

public class ChairDriveStar extends FarmDriveStar {
    /**
     * Becomes true after the first refresh has set the back and front textures, so they are not
     * set again.
     */
    protected boolean chairDrawn = false;
    protected FarmBillboardPrimitive frontBillboard;
    protected FarmBillboardPrimitive backBillboard;
    protected FarmBillboardPrimitive avatarBillboard;
    protected FarmBillboardPrimitive avatarStatusBillboard;
    /**
     * Counts 0, 1, 2 and back to 0 while the avatar is eating, and picks which avatar texture is
     * shown.
     */
    protected int showingAvatarStateId;

    public ChairDriveStar(DriveModel model) {
        super(model);
    }

    /**
     * Frees each billboard that was created and clears its field, then lets the base class clean
     * up.
     */
    @Override
    public void dealloc() {
        if (avatarBillboard != null) {
            avatarBillboard.dealloc();
            avatarBillboard = null;
        }

        if (avatarStatusBillboard != null) {
            avatarStatusBillboard.dealloc();
            avatarStatusBillboard = null;
        }

        if (frontBillboard != null) {
            frontBillboard.dealloc();
            frontBillboard = null;
        }

        if (backBillboard != null) {
            backBillboard.dealloc();
            backBillboard = null;
        }

        super.dealloc();
    }

    /**
     * Created hidden at priority 4, 2 units tall on layer 100, raised 0.3 above the cell.
     */
    public FarmBillboardPrimitive avatarBillboard() {
        if (avatarBillboard == null) {
            avatarBillboard = new FarmBillboardPrimitive(this);
            avatarBillboard.setHidden(true);
            avatarBillboard.priority = 4;
            avatarBillboard.setOffset(Vertex.make(0, 0.3f, 0));
            avatarBillboard.setHeight(2);
            avatarBillboard.setLayer(100);
        }
        return avatarBillboard;
    }

    /**
     * Priority 5 ranks it above the avatar billboard's 4. It uses the same item offsets as the
     * back billboard.
     */
    public FarmBillboardPrimitive frontBillboard() {
        if (frontBillboard == null) {
            frontBillboard = new FarmBillboardPrimitive(this);
            frontBillboard.priority = 5;
            float offsetX = itemView().getFloat("offsetX");
            float offsetZ = itemView().getFloat("offsetZ");
            frontBillboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
            frontBillboard.setLayer(100);
        }
        return frontBillboard;
    }

    public FarmBillboardPrimitive backBillboard() {
        if (backBillboard == null) {
            backBillboard = new FarmBillboardPrimitive(this);
            backBillboard.setOffset(Vertex.make(itemView().getFloat("offsetX"), 0, itemView().getFloat("offsetZ")));
            backBillboard.setLayer(100);
        }
        return backBillboard;
    }

    /**
     * Takes the first entry of the item's haloTextures array and falls back to the base halo when
     * the array is missing or empty.
     */
    @Override
    public String haloTexture() {
        List<?> textures = itemView().getArray("haloTextures");
        if (textures == null || textures.size() == 0) {
            return super.haloTexture();
        }
        return textures.get(0).toString();
    }

    /**
     * Created hidden. If the statusIndicator dictionary exists, it takes that dictionary's x/z
     * offset, size and waiting texture and sits 1.5 units up; otherwise it keeps its defaults.
     */
    public FarmBillboardPrimitive avatarStatusBillboard() {
        if (avatarStatusBillboard == null) {
            avatarStatusBillboard = new FarmBillboardPrimitive(this);
            avatarStatusBillboard.setHidden(true);
            avatarStatusBillboard.setLayer(100);
            StormHashMap indicator = GameContext.instance().driveStarData.getDictionary("statusIndicator");
            if (indicator != null) {
                avatarStatusBillboard.setOffset(Vertex.make(indicator.getFloat("offsetX"), 1.5f, indicator.getFloat("offsetZ")));
                avatarStatusBillboard.setWidth(indicator.getFloat("width"));
                avatarStatusBillboard.setHeight(indicator.getFloat("height"));
                avatarStatusBillboard.setTextureFile(indicator.getString("waitingTexture"));
            }
        }
        return avatarStatusBillboard;
    }

    /**
     * The avatar and status are shown only when the cell holds an avatar, the market tab is not
     * open and the avatar is not walking to the table. Otherwise both are hidden.
     */
    public void updateAvatarState() {
        Avatar avatar = null;
        List<String> textures = null;

        if (cell().getAvatar() != null && !CallCenter.getGameActivity().isMarketTabMode() && cell().getAvatar().getState() != Avatar.AvatarState.WalkingToTable) {
            avatar = cell().getAvatar();
            textures = avatar.getTextures();
            // The waiting and unhappy branches below read this dictionary without checking it, so
            // driveStarData must provide statusIndicator for them.
            StormHashMap indicator = GameContext.instance().driveStarData.getDictionary("statusIndicator");
            int textureId = 0;
            avatarBillboard().setHidden(false);
            avatarStatusBillboard().setHidden(false);
            // While eating, the index moves on one step per call, for example 2 becomes (2 + 1) %
            // 3 = 0. Both billboards are then hidden, though the avatar texture is still updated
            // below.
            if (avatar.getState() == Avatar.AvatarState.Eating) {
                showingAvatarStateId = (showingAvatarStateId + 1) % 3;
                textureId = showingAvatarStateId;
                avatarBillboard().setHidden(true);
                avatarStatusBillboard().setHidden(true);
            } else if (avatar.getState() == Avatar.AvatarState.WaitingForFood) {
                // The field can be used directly here because avatarStatusBillboard() was already
                // called above and created it.
                avatarStatusBillboard.setOffset(Vertex.make(indicator.getFloat("offsetX"), 1.5f, indicator.getFloat("offsetZ")));
                avatarStatusBillboard().setTextureFile(indicator.getString("waitingTexture"));
            }
            else if(AvatarBase.AvatarEmotionState.Unhappy == avatar.emotionState) {
                avatarStatusBillboard.setOffset(Vertex.make(indicator.getFloat("offsetX"), 1.5f, indicator.getFloat("offsetZ")));
                avatarStatusBillboard().setTextureFile(indicator.getString("unhappyTexture"));
            }
            // The texture changes only when the index is within range. With two textures and an
            // index of 2, the previous texture stays.
            if (textures != null && textureId < textures.size()) {
                // Mirrored when the avatar faces orientation 0 or 3.
                avatarBillboard().horizontalFlip = (avatar.getOrientation() == 0 || avatar.getOrientation() == 3);
                avatarBillboard().setTextureFile(textures.get(textureId));
            }
        } else {
            avatarBillboard().setHidden(true);
            avatarStatusBillboard().setHidden(true);
        }
    }

    /**
     * Requires the item's textures array to have at least one entry; its first entry is the chair
     * back.
     */
    public void updateBackBillboard() {
        backBillboard().setTextureFile(itemView().getArray("textures").get(0).toString());
    }

    /**
     * A second texture entry, when present, is the chair front. Items with fewer than two textures
     * hide the front billboard.
     */
    public void updateFrontBillboard() {
        List<?> array = itemView().getArray("textures");
        if (array.size() >= 2) {
            frontBillboard().setTextureFile(array.get(1).toString());
            frontBillboard().setHidden(false);
        } else {
            frontBillboard().setHidden(true);
        }
    }

    /**
     * Chair textures are set once, but the avatar state is rechecked on every refresh before the
     * base refresh runs.
     */
    @Override
    public void refresh() {
        if (!chairDrawn) {
            updateBackBillboard();
            updateFrontBillboard();
            chairDrawn = true;
        }
        updateAvatarState();
        super.refresh();
    }

    /**
     * Builds a new two-element array from the back and front fields; the avatar and status
     * billboards are not in it.
     */
    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[]{backBillboard, frontBillboard};
    }
}
