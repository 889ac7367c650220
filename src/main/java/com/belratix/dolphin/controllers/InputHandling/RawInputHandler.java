package com.belratix.dolphin.controllers.InputHandling;

import android.view.MotionEvent;

import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.InputHandlerBase;
import com.belratix.dolphin.drive.geometry.CGPoint;

/**
 * Turns raw touches into queued game inputs: touch down, drag, drag end, tap and pinch. Both the
 * coordinate and the MotionEvent entry points share the same gesture state.
 */
public class RawInputHandler extends InputHandlerBase
{
	/**
	 * A touch must travel more than this from where it started before it counts as a drag. From
	 * (0,0), a move to (10,10) is about 14.1 and is ignored, while (12,10) is about 15.6 and
	 * starts a drag.
	 */
	private static final float MIN_MOVE_DISTANCE = 15.0f;
	private static RawInputHandler instance = null;

	/**
	 * Created lazily on first use. All callers share this one instance, so gesture state carries
	 * over from one call to the next.
	 */
	public static RawInputHandler instance(){
		if (instance == null){
			instance = new RawInputHandler();
		}
		return instance;
	}
	
	//This means that there is an active touch currently. Also, if a touch has just ended, this will be true BEFORE the touchesEnded() method is called
	//and false AFTER that method
	private boolean touchDetected = false;
	
	private CGPoint firstTouchInView;
	private CGPoint previousTouch1;
	private CGPoint previousTouch2;
		
	/**
	 * Once set, the rest of the gesture ends as a drag end instead of a tap. Only a new touch
	 * begin clears it.
	 */
	private boolean hasInputMoved = false;
	/**
	 * Stays -1 until a MotionEvent touch has begun.
	 */
	private int mainPointerId = -1; 
	
	//Get method
	public boolean getTouchDetected()
	{
		return touchDetected;
	}
	
	//Coordinate-based touch handling
	public void touchesBegan(float x, float y)
	{
		DriveEngine.currentScene.touchInProgress = true;
		touchDetected = true;
		firstTouchInView = new CGPoint(x, y);
		hasInputMoved = false;
		GameInputHandler.instance().enqueueInput(GameInputHandler.INPUT_TOUCH_DOWN, firstTouchInView, null, 0.0f);
	}
	
	public void touchesMoved(float x, float y)
	{
		DriveEngine.currentScene.touchInProgress = true;
		touchDetected = true;
		CGPoint touch = new CGPoint(x, y);
		
		// After the first drag, every move is a drag. The start point is replaced each time, so
		// each drag carries only the step since the last one.
		if ((distanceBetweenPoints(firstTouchInView, touch) > MIN_MOVE_DISTANCE) || this.hasInputMoved) {
			//Touch moved
			GameInputHandler.instance().enqueueInput(GameInputHandler.INPUT_DRAG, this.firstTouchInView, touch, 0.0f);
			
			//Set hasInputMoved to true
			hasInputMoved = true;
			
			//Set the initial position to this position
			this.firstTouchInView = touch;
		}
	}
	
	public void touchesEnded(float x, float y)
	{
		DriveEngine.currentScene.touchInProgress = false;
		touchDetected = false;
		CGPoint touch = new CGPoint(x, y);
		
		if (this.hasInputMoved) {
			GameInputHandler.instance().enqueueInput(GameInputHandler.INPUT_DRAG_END, touch, null, 0.0f);
		} else {
			GameInputHandler.instance().enqueueInput(GameInputHandler.INPUT_TAP, touch, null, 0.0f);
		}
	}
	
	//Android MotionEvent handling
	public void touchesBegan(MotionEvent event)
	{
		touchDetected = true;
		firstTouchInView = new CGPoint(event.getX(), event.getY());
		// The first pointer becomes the main pointer for the whole gesture.
		mainPointerId = event.getPointerId(0);
		
		hasInputMoved = false;
		GameInputHandler.instance().enqueueInput(GameInputHandler.INPUT_TOUCH_DOWN, firstTouchInView, null, 0.0f);
	}
	
	public void multiTouchBegan(MotionEvent event)
	{
		//We could get here without a single-touch start, in which case variables such as firstTouchInView
		//won't have been set. If so, start the touch now
		if (((!touchDetected) || (firstTouchInView == null)) && (event.getPointerCount() > 1)) {
			touchesBegan(event);
		}
		
		//This is more pro-active than touchesBegan(), which occurs only when the FIRST touch goes on
		int mainId = event.findPointerIndex(mainPointerId);
		// The action's pointer bits pick the pointer this event is about. The saved pinch points
		// change only when both pointers are found in the event.
		int secondId = event.findPointerIndex((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		if (mainId >= 0 && mainId < event.getPointerCount() && secondId >= 0 && secondId < event.getPointerCount()) {
			previousTouch1 = new CGPoint(event.getX(mainId), event.getY(mainId));
			previousTouch2 = new CGPoint(event.getX(secondId), event.getY(secondId));
		}
	}
	
	public void touchesMoved(MotionEvent event)
	{
		touchDetected = true;
		
		int mainId = event.findPointerIndex(mainPointerId);		
		if (mainId >= 0 && mainId < event.getPointerCount()) {
			if (event.getPointerCount() == 1) {
				CGPoint touch = new CGPoint(event.getX(mainId), event.getY(mainId));
    			
    			if ((distanceBetweenPoints(firstTouchInView, touch) > MIN_MOVE_DISTANCE) || hasInputMoved) {
    				//Touch moved
    				GameInputHandler.instance().enqueueInput(GameInputHandler.INPUT_DRAG, firstTouchInView, touch, 0.0f);
    				
    				//Set hasInputMoved to true
    				hasInputMoved = true;
    				
    				//Set the initial position to this position
    				firstTouchInView = touch;
    			}
			} else if (event.getPointerCount() == 2) {
				// With exactly two pointers the indices are 0 and 1, so the other one is 1 minus
				// the main index.
				int secondId = 1 - mainId;	//There are just two pointers
				if (secondId >= 0 && secondId < event.getPointerCount()) {
					CGPoint touch1 = new CGPoint(event.getX(mainId), event.getY(mainId));
					CGPoint touch2 = new CGPoint(event.getX(secondId), event.getY(secondId));
					
					//save before we overwrite them
					CGPoint firstTouch1 = previousTouch1;
					CGPoint firstTouch2 = previousTouch2;
					previousTouch1 = touch1;
					previousTouch2 = touch2;
					
					float distance1 = distanceBetweenPoints(touch1, touch2);
		            float distance2 = distanceBetweenPoints(firstTouch1, firstTouch2);
		            // Changes in finger spacing within 1% are ignored. Going from 100 to 200 apart
		            // gives a ratio of 2 and a scale of sqrt(100/200), about 0.707.
		            if ((distance1 / distance2 > 1.01f) || (distance1 / distance2 < 0.99f)) {
		            	// The midpoint is truncated to whole units.
		            	CGPoint averagePoint = new CGPoint((int)((touch1.x + touch2.x) / 2.0f), (int)((touch1.y + touch2.y) / 2.0f));
		            	GameInputHandler.instance().
		            		enqueueInput(GameInputHandler.INPUT_PINCH, averagePoint, null, (float)Math.sqrt(distance2 / distance1));
		            	hasInputMoved = true;	//A pinch is no tap when the fingers lift
		            }
				}
			}
		}
	}
	
	public void touchesEnded(MotionEvent event)
	{
		touchDetected = false;
		
		// If the main pointer is not in this event, no tap or drag end is queued, but
		// touchDetected is still cleared.
		int id = event.findPointerIndex(mainPointerId);
		if (id >= 0 && id < event.getPointerCount()) {
			CGPoint touch = new CGPoint(event.getX(id), event.getY(id));
	    	if (hasInputMoved) {
	    		GameInputHandler.instance().enqueueInput(GameInputHandler.INPUT_DRAG_END, touch, null, 0.0f);
			} else {
				GameInputHandler.instance().enqueueInput(GameInputHandler.INPUT_TAP, touch, null, 0.0f);
			}
		}
	}
	
	public void touchesCancelled(MotionEvent event)
	{
		//A cancelled touch is handled like an ended one
		touchesEnded(event);
	}

	//Utility function
	private float distanceBetweenPoints(CGPoint first, CGPoint second)
	{
	    // A missing point yields 0, so a move with no start point never passes the distance test
	    // on its own.
	    if (first == null || second == null)
	    {
	        return 0.0f;
	    }

	    return ((float)Math.sqrt(((second.x - first.x) * (second.x - first.x)) + ((second.y - first.y) * (second.y - first.y))));
	}
}
