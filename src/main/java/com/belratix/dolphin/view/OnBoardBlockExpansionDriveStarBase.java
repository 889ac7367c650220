/*
 * Draws the on-board marks for an expandable block: an arrow and a 3D border marker over the next
 * expansion plot, and construction billboards plus a ground mesh for an expansion still being
 * built. refresh first places or hides the arrow and border, then drops and rebuilds the
 * construction pieces, so each refresh starts them fresh. billboardList appends whichever of these
 * pieces are visible after the base class entries, and intersectsWithRay falls back to the
 * construction ground mesh for picking. The billboards are created lazily and released in dealloc.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardBlockExpansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserExpansion;

import java.util.Vector;

public class OnBoardBlockExpansionDriveStarBase extends DriveStar{

    /**
     * Created lazily by arrowBillboard(), so the field stays null until that accessor is first
     * called.
     */
    protected BillboardPrimitive arrowBillboard;
    protected Billboard3DPrimitive borderBillboard;
    
    /**
     * Flat mesh covering the incomplete expansion, used only for ray picking in this class; it is
     * rebuilt whenever the construction billboards are.
     */
    public ModelPrimitive construction3DGround;
    /**
     * Null means "not built", which is the signal updateConstructionBillboards checks before
     * rebuilding.
     */
    public Vector<BillboardPrimitive> constructionBillboards;
    
    
    public OnBoardBlockExpansionDriveStarBase(DriveModel model_) {
        super(model_);
    }
    
    public void dealloc (){
        // Each owned primitive is detached from its owner before being freed; the null checks
        // cover accessors that were never called.
        if (this.arrowBillboard != null){
            this.arrowBillboard.ownerRelease();
            this.arrowBillboard.dealloc();
        }
        
        if (this.borderBillboard != null){
            this.borderBillboard.ownerRelease();
            this.borderBillboard.dealloc(); 
        }

        this.removeConstructionBillboards();
        
        super.dealloc();
    }

    public BillboardPrimitive arrowBillboard(){
        // Starts hidden so it only shows once updateArrowAndBorderBillboards finds a valid next
        // expansion.
        if (this.arrowBillboard == null){
            this.arrowBillboard = new BillboardPrimitive(this);
            this.arrowBillboard.setHidden(true);
            this.arrowBillboard.setLayer(150);
        }        
        return this.arrowBillboard;
    }
    
    public Billboard3DPrimitive borderBillboard(){
        if (this.borderBillboard == null){
            this.borderBillboard = new Billboard3DPrimitive(this);
            this.borderBillboard.setHidden(true);
            this.borderBillboard.setLayer(99);
            Model3D border3DModel = new Model3D(); 
            // If the model file fails to load, the billboard is still returned and cached, but
            // with no model or texture.
            if (border3DModel.loadWithFileName("expansionMarker.obj")) {            
                this.borderBillboard.addModel(border3DModel);
                this.borderBillboard.setTextureFile("yellow.s8i");
            }
        }        
        return this.borderBillboard;
    }
    
    
    /**
     * Sets both the list and the ground mesh back to null, so the next
     * updateConstructionBillboards call rebuilds them.
     */
    public void removeConstructionBillboards(){
        
        if (this.constructionBillboards != null){
            for(BillboardPrimitive bp : this.constructionBillboards) {
                if (bp != null){
                    bp.ownerRelease();
                    bp.dealloc();
                }
            }
            
            this.constructionBillboards.clear();
            this.constructionBillboards = null;
        }
        
        if (this.construction3DGround != null){
            this.construction3DGround.ownerRelease();
            this.construction3DGround.dealloc();
            this.construction3DGround = null;
        }
    }
    
    /**
     * constructionBillboards must already be non-null, which holds only after
     * updateConstructionBillboards has run with an incomplete expansion. Width and height both
     * take the one scale value, so the billboard stays square.
     */
    public void addConstructionBillboard(Vertex position, Vertex offset, String fileName, boolean flip, float scale){
        BillboardPrimitive p = new BillboardPrimitive(this);   
        p.setLayer(100);
        p.setPosition(position);
        p.setOffset(offset);
        p.width = scale;
        p.height = scale;
        p.setTextureFile(fileName);
        p.horizontalFlip = flip;
        this.constructionBillboards.add(p);            
    }

    public void addConstructionBillboard(Vertex position, Vertex offset, String fileName, boolean flip){
        addConstructionBillboard(position, offset, fileName, flip, 1.0f);
    }

    
    /**
     * Empty in this class; it is called once the list and ground mesh exist, with the expansion
     * rectangle in grid units.
     */
    public void setupContructionGround(int x, int z, int width, int height){
        
    }
    
    public void updateConstructionBillboards(){
        // only build when not built yet
        if (this.constructionBillboards == null){
            // The model must be an OnBoardBlockExpansion, or this cast throws.
            OnBoardBlockExpansion boardExpansion = (OnBoardBlockExpansion)this.model;           
            UserExpansion incompleteExpansion = boardExpansion.incompleteUserExpansion;

            // no incomplete expansion, nothing to update
            if (incompleteExpansion == null){
                return;
            }
            
            // refresh construction billboards
            this.constructionBillboards = new Vector<BillboardPrimitive>(20);            

            // World coordinates are divided by 120 with integer division to get grid units. For
            // example x=250 gives 2 and width=480 gives 4.
            Expansion expansion = incompleteExpansion.expansion();
            int x = expansion.x / 120;
            int z = expansion.z / 120;
            int width = expansion.width / 120;
            int height = expansion.height / 120;
            
            // Six vertices make two triangles, (0,1,2) and (3,1,2), covering a width by height
            // rectangle on the y=0 plane. u and v copy x and z, so with width=3 and height=2 the
            // far corner gets uv (3,2).
            InterleavedVertex vertices[] = new InterleavedVertex[6];            
            for (int i = 0; i < vertices.length; i++)
                vertices[i] = new InterleavedVertex();
            
            vertices[0].x = 0;
            vertices[0].y = 0;
            vertices[0].z = 0;
            vertices[0].u = 0;
            vertices[0].v = 0;
            
            vertices[1].x = width;
            vertices[1].y = 0;
            vertices[1].z = 0;
            vertices[1].u = width;
            vertices[1].v = 0;
            
            vertices[2].x = 0;
            vertices[2].y = 0;
            vertices[2].z = height;
            vertices[2].u = 0;
            vertices[2].v = height;
            
            vertices[3].x = width;
            vertices[3].y = 0;
            vertices[3].z = height;
            vertices[3].u = width;
            vertices[3].v = height;
            
            // The second triangle reuses the same objects as vertices 1 and 2 rather than copies.
            vertices[4] = vertices[1];
            vertices[5] = vertices[2];
            
            
            // After removeConstructionBillboards this is always null, so a new mesh is made on
            // every rebuild.
            if (this.construction3DGround == null){
                construction3DGround = new ModelPrimitive(vertices, 6, "construction_ground");
                construction3DGround.setOwner(this);  
            }
            
            setupContructionGround(x, z, width, height);            
        }
    }
    
    public void updateArrowAndBorderBillboards(){
        // The accessors are called first so both fields are non-null before the code below uses
        // them directly, and both marks stay hidden unless every check passes.
        this.arrowBillboard().setHidden(true);
        this.borderBillboard().setHidden(true);
        // The model must be an OnBoardExpansion.
        OnBoardExpansion boardExpansion = (OnBoardExpansion)this.model; 
        if (boardExpansion.shouldShowArrow()){
            int expansionIds[] =  ((OnBoardExpansion)model).nextExpansion();
            if (expansionIds != null && expansionIds.length != 0){
                // Only the first id returned by nextExpansion is drawn.
                int expansionId = expansionIds[0];
                Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
                if (expansion != null){
                    // get rect in unit to draw the arrow
                    float ex = expansion.x / 120.0f;
                    float ey = expansion.z / 120.0f;
                    float ew = expansion.width / 120.0f;
                    float eh = expansion.height / 120.0f;
                    int direction = expansion.direction;
                    // Direction 0 is drawn with the settings of direction 1.
                    if (direction == 0){
                        direction = 1;
                    }
                    
                    // setup textures
                    StormHashMap dataDic = GameContext.instance().driveStarData.getDictionary("onBoardExpansion");                     
                    // Size, offset and texture of the arrow come from the onBoardExpansion data,
                    // keyed by the direction number as a string.
                    StormHashMap dirDic = dataDic.getDictionary(String.valueOf(direction));
                    this.arrowBillboard.width = dirDic.getFloat("width");
                    this.arrowBillboard.height = dirDic.getFloat("height");                                     
                     
                    float offsetX = dirDic.getFloat("offsetX");
                    float offsetZ = dirDic.getFloat("offsetZ");                    
                    this.arrowBillboard.setOffset(Vertex.make(offsetX, 0.0f, offsetZ));
                    this.arrowBillboard.setPosition(Vertex.make(ex, 0.0f, ey));
                    this.arrowBillboard.setTextureFile(dirDic.getString("texture"));
                    
                    // position border marker in the middle
                    this.borderBillboard.setPosition(Vertex.make(ex + ew / 2.0f, 0.01f, ey + eh / 2.0f));
                    this.borderBillboard.setScale(Vertex.make(ew / 2.0f, 1.0f, eh / 2.0f));
                    
                    // dim the markers if level is not enough
                    int playerLevel = GameContext.instance().userInfo.getLevel();
                    if (playerLevel < expansion.minLevel) {
                        // Alpha 127 is about half of 255, and the color is set to plain white.
                        this.arrowBillboard.setAlpha((short) 127);
                        this.arrowBillboard.setColor(255, 255, 255);
                        this.borderBillboard.setAlpha((short) 127);
                        this.borderBillboard.setColor(255, 255, 255);
                    }
                    
                    this.arrowBillboard.setHidden(false);
                    this.borderBillboard.setHidden(false);
                }
            }
        }        
    }
    
    
    // OVERRIDES
    public void refresh(){
        updateArrowAndBorderBillboards();
        removeConstructionBillboards();
        updateConstructionBillboards();
    }       
    
    /**
     * The entries are written after the base class entries, starting at the count the base class
     * returns. No length check is made, so the caller's array must have room for every visible
     * billboard.
     */
    public int billboardList(BillboardPrimitive[] billboards) {
        int numBillboards = super.billboardList(billboards);
        int i = numBillboards;
        if (this.arrowBillboard != null && !this.arrowBillboard.isHidden()) {
            billboards[i++] = this.arrowBillboard;
        }
        
        if (this.borderBillboard != null && !this.borderBillboard.isHidden()) {
            billboards[i++] = this.borderBillboard;
        }
        
        if (this.constructionBillboards != null){
            for(BillboardPrimitive bp : this.constructionBillboards) {
                if (!bp.isHidden()){
                    billboards[i++] = bp;
                }
            }            
        }
        return i;
    }
    
    public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {        
        // The ground mesh is tested only when the base class test misses. It is tested at its own
        // position.
        if (super.intersectsWithRay(ray, intersectionPoint)){
            return true;
        }else if (this.construction3DGround != null){
            Vertex m3dPos = this.construction3DGround.getPosition();
            return this.construction3DGround.model3D().intersectedLine(ray, m3dPos, intersectionPoint);
        }
        return false;            
    }
}
