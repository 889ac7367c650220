/*
 * Extends a display notice with button text, body text and three optional images, adding each
 * non-empty image name to the inherited image list.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

import java.util.ArrayList;

public class OptionalNotice extends DisplayNotice {
	public String buttonText;
	public String text;
	public String backgroundImage;
	public String headerImage; // header background image
	public String buttonImage; // button background image
	
	@Override
	public ArrayList<String> allImages() {
		// Null and empty names are skipped.
		ArrayList<String> images = super.allImages();
		if(backgroundImage != null && backgroundImage.length() > 0) {
			images.add(backgroundImage);
		}
		if(headerImage != null && headerImage.length() > 0) {
			images.add( headerImage );
		}
		if(buttonImage != null && buttonImage.length() > 0) {
			images.add( buttonImage );
		}
		return images;
	}
}
