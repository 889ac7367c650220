/*
 * Animates a billboard from the state captured in startWith toward optional targets for position,
 * offset, alpha, width and height. update turns wall-clock time into a 0–1 progress value, and the
 * accessors interpolate linearly with it. A negative target means unset, so the accessor returns
 * the billboard's current value instead. The expected order is startWith, then update each frame,
 * then the accessors.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class BillboardAnimation {
	protected BillboardPrimitive billboard;

	protected short startAlpha;
	protected float startWidth;
	protected float startHeight;
	protected CGPoint startScreenPoint;
	protected final Vertex startWorldPoint = Vertex.make();
	protected final Vertex startOffset = Vertex.make();

	// a negative y marks the target as unset
	public final Vertex targetWorldPoint = Vertex.make();
	/**
	 * Reused buffer returned by position(), so each call overwrites the vertex from the previous
	 * call.
	 */
	final Vertex cachedPosition = Vertex.make();
	/**
	 * Negative coordinates mean unset. When set, movement is interpolated in screen space rather
	 * than world space.
	 */
	public CGPoint targetScreenPoint = new CGPoint(-1, -1);
	public final Vertex targetOffset = Vertex.make();
	
	public int targetAlpha;
	public float targetWidth;
	public float targetHeight;

	public double delay;
	public double duration;

	protected double interpolate;
	protected long startTime;
	public boolean repeat;
	
	/**
	 * Long.MAX_VALUE marks the animation as not running.
	 */
	public static final long INVALID_START_TIME = 0x7fffffffffffffffL;

	public BillboardAnimation(){
		targetWorldPoint.set(0, -1, 0);
		targetOffset.set(0, -1, 0);
		targetAlpha = -1;
		targetWidth = -1;
		targetHeight = -1;
		delay = 0;
		duration = 0;
		startTime = INVALID_START_TIME;
		repeat = false;
	}

	/**
	 * Captures the starting values from the billboard and starts the clock. A null billboard only
	 * starts the clock.
	 */
	public void startWith(BillboardPrimitive billboard) {
		startTime = System.currentTimeMillis();

		this.billboard = billboard;
		if (this.billboard != null) {
			startWorldPoint.set(this.billboard.getPosition());
			startOffset.set(this.billboard.getOffset());
			startAlpha = this.billboard.color.a;
			startWidth = this.billboard.width;
			startHeight = this.billboard.height;
			interpolate = 0;   // has not started
		}
	}

	/**
	 * Restarts the clock without capturing billboard values. It does nothing if already running.
	 */
	public  void start()
	{
		if (startTime == INVALID_START_TIME) {
			startTime = System.currentTimeMillis();
		}
	}
	
	public void stop() {
		if (startTime != INVALID_START_TIME) {
			startTime = INVALID_START_TIME;
		}
	}
	
	public boolean hasStarted()
	{
		// Both checks report the progress value from the last update call.
		return interpolate > 0.0;
	}
	
	public boolean hasEnded()
	{
		return interpolate >= 1.0;
	}

	protected void initAnimation()
	{
		startScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(startWorldPoint);
	}
	
	public boolean shouldHaveRandomDelay()
	{
		return false;
	}
	
	public void update() {
		double lastInterpolate = interpolate;
		
		interpolate = 0;

		// delay is in seconds and duration is in milliseconds. For start 1000, delay 0.5, duration
		// 2000 and now 2500, measureTime is 1000, so progress is 0.5.
		if (delay < 0 || startTime == INVALID_START_TIME || duration <= 0) {
			interpolate = 0;
		}else {
			long time = System.currentTimeMillis();
			long measureTime = time - (startTime + (long)(delay*1000)); 
			if (measureTime >= duration) {
				// A repeating animation restarts from now, possibly after an extra random 1–10
				// seconds, and the initial delay is dropped.
				if (repeat) {
					interpolate = 0;
					startTime = time;
					if (shouldHaveRandomDelay()) {
						startTime += 1000L * ((long)(Math.random() * 10) + 1);
					}
					delay = 0;
				}else {
					interpolate = 1;
				}
			}else if (measureTime < 0){
				interpolate = 0;
			}else{
				interpolate = measureTime / duration;
			}
		}
		
		// The start screen point is captured only when progress first rises above zero, which the
		// screen-space branch of position() relies on.
		if (lastInterpolate <= 0 && interpolate > 0) {
			initAnimation();
		}
	}

	public Vertex position()
	{
		// The interpolate > 0 test ensures initAnimation has already set startScreenPoint.
		if (interpolate > 0 && targetScreenPoint.x >= 0 && targetScreenPoint.y >= 0) {
			CGPoint resultScreenPoint = new CGPoint();
			resultScreenPoint.x = (float)(startScreenPoint.x + (targetScreenPoint.x - startScreenPoint.x) * interpolate);
			resultScreenPoint.y = (float)(startScreenPoint.y + (targetScreenPoint.y - startScreenPoint.y) * interpolate);
			
			cachedPosition.set(DriveEngine.currentScene.worldPointFromScreenPoint(resultScreenPoint, 0, 0, 0.0f));
			return cachedPosition;
		}
		
		if (targetWorldPoint.y >= 0) {
			cachedPosition.set(startWorldPoint.add(targetWorldPoint.subtract(startWorldPoint).multiply((float)interpolate)));
			return cachedPosition;
		}else {
			return billboard != null ? billboard.getPosition() : null;
		}
	}

	public Vertex offset() {
		if (targetOffset.y >= 0) {
			return startOffset.add(targetOffset.subtract(startOffset).multiply((float)interpolate));
		}else {
			return billboard != null ? billboard.getOffset() : null;
		}
	}

	public short alpha(){
		// For example, start 255, target 0 and progress 0.5 give 127.5, which is cast down to 127.
		return targetAlpha < 0 ? billboard.color.a : (short)(startAlpha + (targetAlpha - startAlpha) * interpolate);
	}

	public float width()
	{
		return targetWidth < 0 ? (billboard != null ? billboard.width : 0) : (float)(startWidth + (targetWidth - startWidth) * interpolate);
	}
	
	public float height()
	{
		return targetHeight < 0 ? (billboard != null ? billboard.height : 0) : (float)(startHeight + (targetHeight - startHeight) * interpolate);
	}

	/**
	 * Returning null means the animation asks for no texture.
	 */
	public String texture() {
		return null;
	}
	
}
