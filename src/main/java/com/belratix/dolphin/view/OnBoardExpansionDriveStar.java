/*
 * Places six arrow billboards along the bottom and right edges of the allowed board area and shows
 * them when the OnBoardExpansion model asks for arrows. refresh builds the arrows from drive-star
 * data if there are none, applies visibility, and moves the arrows only when the allowed board
 * size in grid units has changed. currentWidth and currentHeight cache that size; they start at -1
 * so the first refresh always places the arrows.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

import java.util.Vector;

public class OnBoardExpansionDriveStar extends DriveStar{

  protected Vector<BillboardPrimitive> arrows;
  protected boolean arrowsVisible;
  
  protected int currentWidth;
  protected int currentHeight;

  public OnBoardExpansionDriveStar(DriveModel model) {
    super(model);
    this.arrows = new Vector<BillboardPrimitive>(6);
    this.arrowsVisible = false;
    
    this.currentWidth = -1;
    this.currentHeight = -1;
  }

  public void dealloc (){
    // The arrows are freed without ownerRelease, unlike the block expansion star.
    for(BillboardPrimitive billboard : this.arrows){
      if (billboard != null){
        billboard.dealloc();
      }    
    }
    
    this.arrows.clear();
    super.dealloc();
  }

  protected void setupArrows(){
    for(BillboardPrimitive billboard : this.arrows){
      billboard.dealloc();
    }
    this.arrows.clear();

    // Without drive-star data no arrows are made. The list then stays empty, so every refresh
    // tries the setup again.
    if (GameContext.instance().driveStarData != null) {
      StormHashMap onBoardExpansion = GameContext.instance().driveStarData.getDictionary("onBoardExpansion");
      for (int i = 0; i < 6; i++) {
        BillboardPrimitive arrow = new BillboardPrimitive(this);
        // Indices 0 to 2 get the south texture and indices 3 to 5 get the east texture.
        String textureFile = onBoardExpansion.getString((i < 3) ? "southTexture" : "eastTexture");
        arrow.setTextureFile(textureFile);
        arrow.width = onBoardExpansion.getFloat("width");
        arrow.height = onBoardExpansion.getFloat("height");
        arrow.setHidden(true);
        arrow.setLayer(3);
        this.arrows.add(arrow);
      }

      this.arrowsVisible = false;
    }
  }

  protected void updatePosition() {
    this.currentWidth = BoardManager.instance().allowedWidth() / 120;
    this.currentHeight = BoardManager.instance().allowedHeight() / 120;

    for (int i = 0 ; i < this.arrows.size() ; i++) {
      BillboardPrimitive arrow = this.arrows.get(i);
      // The first half of the list sits just past the bottom edge at z = height + 1.2, and the
      // rest sits just past the right edge. With a width of 1440, or 12 units, i%3 gives x = 1,
      // 6.33 and 11.67.
      if (i < this.arrows.size() / 2) {
        arrow.setPosition(Vertex.make(((i % 3) * this.currentWidth / 2.25f) + 1f, 0, currentHeight + 1.2f));
      } else {
        arrow.setPosition(Vertex.make(currentWidth + 1.2f, 0, ((i % 3) * this.currentHeight / 2.25f) + 1f));
      }
    }

    // Runs after updateArrowsVisibility when called from refresh, so it unhides every arrow while
    // arrowsVisible is set.
    if (arrowsVisible) {
      for(BillboardPrimitive primitive : this.arrows) {
        primitive.setHidden(false);
      }
    }
  }

  public void refresh(){
    if (this.arrows == null || this.arrows.isEmpty()){
      setupArrows();
    }
    
    boolean newState = ((OnBoardExpansion)(this.getModel())).shouldShowArrow();
    if (newState != this.arrowsVisible){
      this.arrowsVisible = newState;
    }
    
    this.updateArrowsVisibility();
  
    // Integer division means only changes of at least a whole 120-unit step trigger repositioning.
    if (BoardManager.instance().allowedWidth() / 120 != currentWidth ||
            BoardManager.instance().allowedHeight() / 120 != currentHeight) {
      this.updatePosition();
    }
  
  }

  protected void updateArrowsVisibility(){
    for (int i = 0 ; i < this.arrows.size() ; i++) {
      BillboardPrimitive arrow = this.arrows.get(i);
      arrow.setHidden(!((OnBoardExpansion)model).shouldShowArrow());
      // the first two arrows are hidden while a promotion ad billboard is shown
      if (i < 2) {
        // The promotion test can only add hiding and never reveals an arrow the model hid.
        arrow.setHidden(arrow.isHidden() || PromotionAdBillboardModel.instance().shouldShow());
      }
    }
  }

  
  // OVERRIDES
  public BillboardPrimitive[] billboardList() {
    // Returns every arrow, hidden or not. The version below returns only visible ones.
    return this.arrows.toArray(new BillboardPrimitive[this.arrows.size()]);
  }
    
  public int billboardList(BillboardPrimitive[] billboards) {
    int numBillboards = super.billboardList(billboards);
    int i = numBillboards;
    if (arrows != null) {
      for(BillboardPrimitive bp : this.arrows) {
        if (bp != null && !bp.isHidden()){
          // Arrows that do not fit in the caller's array are skipped, not counted.
          if (i < billboards.length){
            billboards[i++] = bp;
          }
        }
      }
    }
    
    return i;
  }

  public void billboardClearedByGLRefresh(BillboardPrimitive billboard) {
    // Resets only the flag; the next refresh sets it again from the model.
    this.arrowsVisible = false;
  }
}
