/*
 * GL surface view that owns a renderer, redraws only on request with an initial frame rate of 30,
 * and forwards touch events to an input handler by action type. stopRendering pauses the GL thread
 * and then releases scene and texture resources. startRendering only resumes.
 */
package com.belratix.dolphin.drive;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GLView extends GLSurfaceView {

	private DemoRenderer mRenderer = new DemoRenderer();
	InputHandlerBase inputHandler;
	
	public static final float NORMAL_FRAME_RATE = 30;
	
	public int orientation;

	public GLView(Context context, InputHandlerBase inputHandler_){
		super(context);
		setRenderer(mRenderer);
		mRenderer.setParent(this);
		mRenderer.setFrameRate(NORMAL_FRAME_RATE);

		// In RENDERMODE_WHEN_DIRTY, frames are drawn only when a render is requested, not
		// continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		inputHandler = inputHandler_;
	}
	
	public InputHandlerBase getInputHandler() {
		return inputHandler;
	}
	
	public void setViewSize(int width_, int height_) {
		mRenderer.setViewSize(width_, height_);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		   int action = event.getAction();
		   // Masking strips the pointer-index bits, so pointer-down events for any finger match. A
		   // secondary pointer lifting is ignored. Every other action, including ACTION_CANCEL,
		   // goes to touchesCancelled, and returning true consumes every event.
		   switch( action & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN:
				inputHandler.touchesBegan(event);
				break;
			
		 	case MotionEvent.ACTION_UP:
		 		inputHandler.touchesEnded(event);
		 		break;
	 
		 	case MotionEvent.ACTION_MOVE:
		 		inputHandler.touchesMoved(event);
		 		break;
		 		
		 	case MotionEvent.ACTION_POINTER_DOWN:
		 		inputHandler.multiTouchBegan(event);
		 		break;
		 		
		 	case MotionEvent.ACTION_POINTER_UP:
		 		break;
		
		 	default:
		 		inputHandler.touchesCancelled(event);
		 		break;
		   }
		   return true;	
	}
	
	
	public void releaseResource() {
		DriveEngine.currentScene.releaseResource();
		TextureManager.instance.releaseResource();
	}
	
	public boolean isCurrentGLThread() {
		// Returns true when no GL thread has been recorded yet or when the caller is running on
		// it.
		if (mRenderer.glThread == null || Thread.currentThread() == mRenderer.glThread)
			return true;
		else
			return false;
	}
	
	public void setFrameRate(float rate){
		mRenderer.setFrameRate(rate);
	}
	
	
	public float getCurrentFrameRate(){
		return mRenderer.currentFrameRate;
	}
	
	public void stopRendering() {
		onPause();
		releaseResource();
	}
	
	public void startRendering() {
		onResume();
	}
}
