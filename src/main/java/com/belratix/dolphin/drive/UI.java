/*
 * Constants with iOS-style names for device idiom and orientation; the idiom query returns the pad
 * value on every call.
 */
package com.belratix.dolphin.drive;

public class UI {
	//UIDevice
	  public final static int UIUserInterfaceIdiomPad = 0;
	  public static int UI_USER_INTERFACE_IDIOM() { return UIUserInterfaceIdiomPad; }
	  
	
	//UIInterfaceOrientation
	  public final static int UIInterfaceOrientationPortrait = 1;
	  public final static int UIInterfaceOrientationPortraitUpsideDown = 2;
	  public final static int UIInterfaceOrientationLandscapeRight = 3;
	  public final static int UIInterfaceOrientationLandscapeLeft = 4;
	
	  /**
	   * Only the plain portrait value 1 counts; upside-down portrait returns false.
	   */
	  public static boolean UIInterfaceOrientationIsPortrait(int uiInterfaceOrientation)
	  {
		  return (uiInterfaceOrientation == UIInterfaceOrientationPortrait); 
	  }
 
}
