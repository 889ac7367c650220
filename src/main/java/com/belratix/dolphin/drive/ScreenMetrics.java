package com.belratix.dolphin.drive;

import android.graphics.Paint;
import android.widget.TextView;

import com.belratix.dolphin.drive.geometry.Rect;

public class ScreenMetrics {

	public static final float scale = 1.0f;

	//this is the default - it is assumed graphics assets are built for a non-high-res
	public static int largestDimension = 480;
	public static int smallestDimension = 320;
	public static float landscapeAspect = 0.75f;
	
	//how much bigger does this screen render assets at rendered asset size?
	public static float screenSizeRatio = largestDimension / 480.0f;
	
	//how many "retina" screen pixels is a device pixel? only measured for retina screens, otherwise, 1
	public static float density = 1.0f;

	public static int nativeWidth = 0;
	public static int nativeHeight = 0;
	
	//sets it and all other globals
	/**
	 * Sets the dimension of the game window, typically the whole screen of the device. 
	 * 
	 * This is what you can set as dimensions for your frame buffer, assuming you want your whole app to run at the highest
	 * possible resolution. 
	 * 
	 * @param w 
	 * @param h 
	 */
	public static void setNativeDimensions(int w, int h) {
		nativeWidth = w;
		nativeHeight = h;
		
		//default sizes
		largestDimension = Math.max(nativeWidth, nativeHeight);
		smallestDimension = Math.min(nativeWidth, nativeHeight);
		// If both dimensions are zero, this float division yields NaN.
		landscapeAspect = (float)smallestDimension / (float)largestDimension;
		// Screens narrower than 3:4 scale the short side against 320, others the long side against
		// 480. Example: 1920x1080 has aspect 0.5625 and ratio 3.375. 1024x768 has aspect 0.75 and
		// ratio about 2.13.
		screenSizeRatio = landscapeAspect < 0.75f ? (smallestDimension / 320.0f) : (largestDimension / 480.0f);
	}
	
	/**
	 * @return Returns the native width of the game window or frame buffer.
	 */
	public static int orientedWidth() {
		return nativeWidth;
	}

	/**
	 * @return Returns the native height of the game window or frame buffer.
	 */
	public static int orientedHeight() {
		return nativeHeight;
	}

	/**
	 * This method returns the ratio of "on-screen" size to the size as defined in the art assets.
	 * 
	 * This method is useful when you are using coordinates from graphics assets, and the current screen size is not
	 * the same as that of the physical graphics assets.
	 * @return 
	 * 
	 */
	public static float screenSizeRatio() {
		return screenSizeRatio;
	}

	/**
	 * Returns a rectangle encompassing the whole screen.
	 * 
	 * @return 
	 * 
	 */
	public static Rect orientedRect() {
		return new Rect(0,0, nativeWidth,nativeHeight);
	}

	public static void adjustTextSizeToFitString(TextView label, float labelWidth, String text, int desiredSize) {
		float scale = density;
		// Measures with a copy of the label's paint, so trial sizes do not touch the label until
		// the final setTextSize.
		Paint paint = new Paint(); paint.set(label.getPaint());
		
		// shrink the text size until the string fits or the minimum size is reached
		while (true)
		{
			paint.setTextSize(desiredSize);
			float width = paint.measureText(text) * scale;

			// Shrinking stops at 4 even if the text still does not fit. A starting size of 4 or
			// less is used unchanged.
			if (width > labelWidth && desiredSize > 4)
				--desiredSize;
			else
				break;
		}
		
		// TextView.setTextSize(float) takes scaled-pixel units, while the loop measured with the
		// paint size in pixels times density.
		label.setTextSize(desiredSize);
	}
}
