/*
 * Drives one frame loop on the GL thread: onSurfaceCreated sets up textures, GL state and two
 * reusable quad buffers, and onDrawFrame throttles to the rate from setFrameRate, measures the
 * real rate, resets fixed-function state and then asks DriveEngine.currentScene to advance and
 * draw. drawQuad reuses the buffers made by initQuadDraw, so it needs that call first.
 */
package com.belratix.dolphin.drive;

import android.opengl.GLSurfaceView;

import com.belratix.base.RootAppBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class DemoRenderer implements GLSurfaceView.Renderer {
    private static final long REPORT_CYCLE = 60000;
    
    float currentFrameRate;
    Thread glThread;
    
    FloatBuffer verticesBuffer, texCoordsBuffer;
    final int farmSize = 20;
    private long lastRenderTime;
    private long frames, reportTime;
    GLView parent = null;

    public void setParent(GLView parent_) {
        parent = parent_;
    }
    
    public void setViewSize(int width_, int height_) {
        GLWrapper.setViewSize(width_, height_);
    }

    long frameCycle = 0;
    
    DemoRenderer() {
    	lastRenderTime = 0L;
    	frames = 0L;
    	reportTime = 0L;
    }
    
    public void handleTouches() {}
    
	public void setFrameRate(float framesPerSecond) {
	    // Converts a target rate into milliseconds per frame, truncated: 30 fps gives 1000/30 =
	    // 33.33, stored as 33. While this stays 0, onDrawFrame never sleeps.
	    frameCycle = (long) (1000.0f / (framesPerSecond));
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {        
	    // Remembers which thread owns the GL context.
	    glThread = Thread.currentThread();
	    TextureManager.instance.init();
	    
	    if (RootAppBase.FARM_STORY()) {
	    	DriveEngine.currentScene.setCustomExteriorBackground("grassloop.s8i");
	    }

		GLWrapper.initGLState((javax.microedition.khronos.opengles.GL11) gl);
	    initQuadDraw();

	    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	    gl.glShadeModel(GL10.GL_FLAT);

		frames = 0L;
		reportTime = 0L;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}
	
	/**
	 * 48 bytes hold 12 floats (four corners with x, y, z) and 32 bytes hold 8 floats (four u, v
	 * pairs). Native byte order is needed because GL reads these buffers directly.
	 */
	public void initQuadDraw() {
		ByteBuffer vbb = null;
	    vbb = ByteBuffer.allocateDirect(48);
	    vbb.order(ByteOrder.nativeOrder());
	    verticesBuffer = vbb.asFloatBuffer();
        verticesBuffer.position(0);

        ByteBuffer tbb = null;
	    tbb = ByteBuffer.allocateDirect(32);
	    tbb.order(ByteOrder.nativeOrder());
	    texCoordsBuffer = tbb.asFloatBuffer();
        texCoordsBuffer.position(0);
	}
	
	public void drawQuad(GL10 gl, float x1, float y1, float z1,
			float x2, float y2, float z2, float tiles_x, float tiles_y) {
		// Four corners in the plane y = y1, ordered so that the triangle strip covers the x1..x2
		// by z1..z2 rectangle with two triangles.
		float[] verticies = new float[] {
				x1, y1, z2,
				x2, y1, z2,
				x1, y1, z1,
				x2, y1, z1
		};
	    verticesBuffer.position(0);
	    verticesBuffer.put(verticies);
	    // Rewinding after put matters because the pointer calls read from the buffer's current
	    // position.
	    verticesBuffer.position(0);
        
	    // Texture coordinates run from 0 to tiles_x and tiles_y, so one texture span is stretched
	    // across the quad tiles_x by tiles_y times.
	    float[] texCoords = new float[] {
				0, 0,
				tiles_x, 0,
				0, tiles_y,
				tiles_x, tiles_y
		};
	    texCoordsBuffer.position(0);
	    texCoordsBuffer.put(texCoords);
	    texCoordsBuffer.position(0);

	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffer);
	    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void onDrawFrame(GL10 gl) {
	    long nextRenderTime = lastRenderTime + frameCycle;
	
	    // Sleeps out the rest of the cycle: with lastRenderTime 1000, frameCycle 33 and a current
	    // time of 1010, it sleeps 23 ms.
	    long sleepTime = nextRenderTime - System.currentTimeMillis();
	    if (sleepTime > 0) {
	        try { Thread.sleep(sleepTime); } catch (InterruptedException e) {}
	    }
	
	    long currentTime = System.currentTimeMillis();
	    long cycle = currentTime - lastRenderTime;
	    // A zero-length cycle is skipped to avoid dividing by zero; a 40 ms cycle gives 25 fps.
	    if (cycle > 0L) {
	    	currentFrameRate = (1000.f / (float)cycle);
	    }
	    lastRenderTime = currentTime;

	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    // Depth writes must be on for glClear to clear the depth buffer, and drawModel3D in
	    // Billboard3DPrimitive leaves them off.
	    gl.glDepthMask(true);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

	    gl.glDisable(GL10.GL_BLEND);
	    gl.glDisable(GL10.GL_LIGHTING);
	    gl.glDisable(GL10.GL_CULL_FACE);
	    gl.glDisable(GL10.GL_DEPTH_TEST);
	    
	    gl.glDepthMask(true);
	    gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_FOG);
	    
	    gl.glColor4f(.5f, .1f, .5f, 1.0f);
	    gl.glDisable(GL10.GL_TEXTURE_2D);
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	    
	    gl.glEnable(GL11.GL_BLEND);
	    gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		
		// The scene always advances by a fixed 1/30 s step, not by the measured cycle.
		float timePassed = 1.f/30.f;

		DriveEngine.currentScene.setupNextFrame(timePassed);
		
        try {
        	// An exception from the scene is printed and the frame ends normally, so rendering
        	// carries on with the next frame.
        	DriveEngine.currentScene.drawFrame(timePassed);
        } catch (Exception e) {e.printStackTrace();}
	    gl.glDepthMask(true);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
}
