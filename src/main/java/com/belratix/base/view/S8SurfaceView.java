/*
 * Shows a GLSurfaceView drawn by a CubeRenderer and consumes every touch event without acting on
 * it.
 */
package com.belratix.base.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class S8SurfaceView extends GLSurfaceView {
	public S8SurfaceView(Context context) {
		super(context);
		this.setRenderer(new CubeRenderer(getContext()));
	}

	public S8SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setRenderer(new CubeRenderer(getContext()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims each touch so nothing behind the surface receives it.
		return true;
	}
}
