/*
 * Holds the layout, colour and button settings of an announcement notice, and adds its background
 * and close-button images to the image list it inherits.
 */
package com.belratix.base;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementNoticeBase extends DisplayNotice {
	// General properties
	public String backgroundImageUrl;
	public String text;
	public List<String> items;
	public float closeDelay;
	public boolean isScreenTappable;
	public int width;
	public int height;
	
	// Default text settings
	public int textR;
	public int textG;
	public int textB;
	public int textA;
	public int textX;
	public int textY;
	public int textW;
	public int textH;
	public int textFontSize;

	// Buy button settings
	public int buttonX;
	public int buttonY;
	public int buttonW;
	public int buttonH;

	// Close button settings
	public boolean closeButtonVisible;
	public int closeX;
	public int closeY;
	public int closeW;
	public int closeH;
	public String closeButtonImageUrl;
	
	@Override
	public ArrayList<String> allImages() {
		// Starts from the parent's list, so the icon comes first, followed by the background and
		// then the close button; a null or empty URL is skipped.
		ArrayList<String> images = super.allImages();
		
		if (backgroundImageUrl != null && backgroundImageUrl.length() > 0) {
			images.add(backgroundImageUrl);
		}
		if (closeButtonImageUrl != null && closeButtonImageUrl.length() > 0) {
			images.add(closeButtonImageUrl);
		}
		return images;
	}
}
