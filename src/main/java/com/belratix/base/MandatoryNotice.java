/*
 * A notice with text, HTML and an optional button; it adds a store check and the button image to
 * the base notice behaviour.
 */
package com.belratix.base;

import com.belratix.base.util.StoreManager;

import java.util.ArrayList;

public class MandatoryNotice extends DisplayNotice {
	public String text;
	public String html;
	public String buttonImage;
	public String buttonText;
	public String url;
	public boolean hasButton;

	@Override
	public boolean readyToShow() {
		// Actions starting with showOffers are held back until the store can take a transaction,
		// and the rest go straight to the base checks; action must be non-null here.
		if (action.startsWith("showOffers")) {
			if (!StoreManager.instance().readyForTransaction()) {
				return false;
			}
		}

		return super.readyToShow();
	}

	@Override
	public ArrayList<String> allImages() {
		ArrayList<String> images = super.allImages();
		
		if (buttonImage != null && buttonImage.length() > 0) {
			images.add(buttonImage);
		}
		return images;
	}
}
