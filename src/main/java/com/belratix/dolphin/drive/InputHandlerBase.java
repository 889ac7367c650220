/*
 * Abstract touch-input contract: subclasses handle begin, move, end, cancel and multi-touch events
 * and report whether a touch was detected.
 */
package com.belratix.dolphin.drive;

import android.view.MotionEvent;

abstract public class InputHandlerBase 
{
	abstract public boolean getTouchDetected();
	abstract public void touchesBegan(MotionEvent event);
	abstract public void touchesMoved(MotionEvent event);
	abstract public void touchesEnded(MotionEvent event);
	abstract public void touchesCancelled(MotionEvent event);     
	abstract public void multiTouchBegan(MotionEvent event);     	
}
