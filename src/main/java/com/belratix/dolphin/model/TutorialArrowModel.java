/*
 * Model for a tutorial pointer drawn by a TutorialArrowDriveStar. Changes to position and
 * visibility go through setters that call refreshView, so the view redraws.
 */
package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.TutorialArrowDriveStar;

public class TutorialArrowModel extends DriveModel {
  private Vertex position;
  private boolean hidden;

  public static enum AnimationType {
    NO_ANIMATION,
    FLASH_ANIMATION,
    BOUNCE_ANIMATION
  }
  
  public AnimationType animation;

  /**
   * Starts visible with no animation, since hidden keeps its default of false.
   */
  public TutorialArrowModel() {
    animation = AnimationType.NO_ANIMATION;
  }

  /**
   * Unlike the no-argument constructor, this one starts hidden.
   */
  public TutorialArrowModel(AnimationType _type) {
    animation = _type;
    hidden = true;
  }

  public void setPosition(Vertex pos) {
    position = pos;
    refreshView();
  }

  public Vertex position() {
    return position;
  }

  public void setHidden(boolean hide) {
    hidden = hide;
    refreshView();
  }

  public boolean hidden() {
    return hidden;
  }

  public boolean updatesFrame() { return true; }

  public DriveStar driveStarInstanceForThisModel() {
    return (DriveStar)new TutorialArrowDriveStar(this);
  }
}
