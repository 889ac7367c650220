/*
 * A camera-facing billboard that draws a progress bar as a stack of textured layers, fading and
 * growing it in when it appears. Each frame, draw clamps progress, advances the entry completion
 * and the scroll clock by the elapsed time, builds the billboard quad, and passes it to the
 * per-layer draw. That per-layer draw insets layers that follow progress by the margins, cuts them
 * to the progress fraction, scrolls their texture coordinates, and fills a cached quad drawn as a
 * triangle strip. Hiding through setHidden only marks the exit state; the next draw then hides the
 * primitive.
 */
package com.belratix.dolphin.view;

import static javax.microedition.khronos.opengles.GL10.GL_COLOR_ARRAY;
import static javax.microedition.khronos.opengles.GL10.GL_FLOAT;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_COORD_ARRAY;
import static javax.microedition.khronos.opengles.GL10.GL_TRIANGLE_STRIP;
import static javax.microedition.khronos.opengles.GL10.GL_VERTEX_ARRAY;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

public class ProgressBarBillboardPrimitive extends FarmBillboardPrimitive {
	enum ProgressBarState {
		ProgressBarEnter,
		ProgressBarExit
	};

	/**
	 * Layers that follow progress are cut to the progress width; the others cover the whole quad.
	 * The speeds are multiplied by the scroll clock and added to the texture coordinates.
	 */
	public static class ProgressLayer {
		public int texKey;
		public boolean followsProgress;
		public float uTranslationSpeed;
		public float vTranslationSpeed;
	};

	public static final float kProgressBarStateChangeSpeed = 10;

	/**
	 * Left, top, right and bottom insets, as fractions of the quad's width and height, used only
	 * for layers that follow progress.
	 */
	protected float[] margin = new float[4];
	protected Vertex lastPosition;
	protected ArrayList<ProgressLayer> layers;
	protected boolean animating;
	protected double time;
	protected double lastTime;
	protected ProgressBarState drawState;
	/**
	 * Entry completion from 0 to 1; it drives both the alpha and how far the corners are
	 * displaced.
	 */
	protected double stateChangeCompletion;
	protected float stateChangeSpeed;
	public float progress;
	/**
	 * When true, draw reads progress from the owner and hides the bar once it reaches 1.
	 */
	protected boolean selfUpdating;


    public ProgressBarBillboardPrimitive(DriveStar newOwner, float newWidth, float newHeight) { 
        super(newOwner); 

        width = newWidth;
        height = newHeight;
        margin[0] = 0;
        margin[1] = 0;
        margin[2] = 0;
        margin[3] = 0;

        layers = new ArrayList<ProgressLayer>();
        animating = true;

        time = 0;
        // Starts the clock at the current time so the first draw does not see the whole time since
        // start as one step.
        lastTime = GameContext.instance().nowAsDouble();

        drawState = ProgressBarState.ProgressBarEnter;
        stateChangeCompletion = 0;
        stateChangeSpeed = kProgressBarStateChangeSpeed;

        selfUpdating = false;
    }


    public void dealloc() {
        layers.clear();
        super.dealloc();
    }


    public void draw() { 
        // Exiting hides the underlying primitive at once and skips drawing.
        if (drawState == ProgressBarState.ProgressBarExit) { 
            super.setHidden( true );
            return;
        }

        if (selfUpdating) {
            if (owner != null) { 
                progress = owner.progress();
            }

            // A self-updating bar is complete at progress 1 or above and stops drawing from then
            // on.
            if (Double.compare(progress, 1.0) >= 0.0) { 
                super.setHidden( true );
                return;
            }
        }

        if (progress < 0) { 
            progress = 0;
        }

        if (progress > 1.0) { 
            progress = 1.0f;
        }

        // Moving to a new position while entering restarts the entry animation from 0.
        if (!super.getPosition().equals(lastPosition) && (drawState == ProgressBarState.ProgressBarEnter )) { 
            stateChangeCompletion = 0;
        }
        lastPosition = super.getPosition();

        double currentTime = GameContext.instance().nowAsDouble();
        double deltaTime = currentTime - lastTime;
        lastTime = currentTime;

        if (drawState == ProgressBarState.ProgressBarEnter) { 
            // Completion grows by speed times elapsed time, capped at 1: with speed 10 and a step
            // of 0.05, it goes 0, 0.5, 1.0 over two frames.
            stateChangeCompletion = Math.min(1.0, stateChangeCompletion + stateChangeSpeed * deltaTime);
        } else { 
            stateChangeCompletion = Math.max(0.0, stateChangeCompletion - stateChangeSpeed * deltaTime);
        }

        if (animating) { 
            time += deltaTime;
            // Wrapping the scroll clock at 1000 keeps the float offsets passed to the layers
            // bounded.
            if ( time > 1000.0) { 
                time = 0.0;
            }
        }

        Vertex center = billboardCenter();
        Size s = billBoardSize(center);

        // The alpha of the current color is set to the entry completion before the layers are
        // drawn.
        GLWrapper.gl.glColor4f(1.0f,1.0f,1.0f,(float)stateChangeCompletion);

        for (int i=0; i<layers.size(); i++) { 
            ProgressLayer layer = layers.get(i);
		    Quad q = super.billboardQuad();

            // At completion 0 the corners are displaced along the camera axes by a sixteenth of
            // the width and a quarter of the height; at completion 1 they are not displaced at
            // all.
            Vertex right = DriveEngine.currentScene.getCamera().rightVector.multiply( (s.width/16.0f) * ((float)1.0-(float)stateChangeCompletion));
            Vertex up = DriveEngine.currentScene.getCamera().upVector.multiply( (s.height/4.0f) * ((float)1.0-(float)stateChangeCompletion));

            q.vertex[0] = q.vertex[0].add(right).add(up);
            q.vertex[1] = q.vertex[1].subtract(right).add(up);
            q.vertex[2] = q.vertex[2].subtract(right).subtract(up);
            q.vertex[3] = q.vertex[3].add(right).subtract(up);

		    draw(q, layer, progress, (float)time, margin);
        }
        GLWrapper.gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
    }

    /**
     * Hiding only switches to the exit state, which takes effect on the next draw. Showing resets
     * the clock only when the primitive was hidden, so the next frame does not count the hidden
     * time as one large step.
     */
    public void setHidden(boolean shouldBeHidden) { 
        if(shouldBeHidden) { 
            drawState = ProgressBarState.ProgressBarExit;
        } else { 
            drawState = ProgressBarState.ProgressBarEnter;

            if (shouldBeHidden != hidden) {
                lastTime = GameContext.instance().nowAsDouble();
            }

            super.setHidden( false );
        }
    }

    public void addLayerWithTexture(String texPath, boolean followsProgress, float uTranslationSpeed, float vTranslationSpeed) {
        ProgressLayer layer = new ProgressLayer();
        layer.texKey = TextureManager.instance.texKeyForTexFile(texPath);  
        layer.followsProgress = followsProgress;
        layer.uTranslationSpeed = uTranslationSpeed;
        layer.vTranslationSpeed = vTranslationSpeed;

        layers.add(layer);
    }

    public void setProgressLayerMargins(float left, float top, float right, float bottom) {
        margin[0] = left;
        margin[1] = top;
        margin[2] = right;
        margin[3] = bottom;
    }

    public void stopAnimation() {
        animating = false;
    }
    public void resumeAnimation() {
        animating = true;
    }


    /**
     * The layer's texture is bound first; all vertex and texture data then goes through the cached
     * quad's buffers.
     */
    public void draw (Quad q, ProgressLayer layer, float progress, float time, float margin[]) { 
        TextureManager.instance.use(layer.texKey);

        float u1 = 0.0f;
        float v1 = 1.0f;
        float u2 = progress;
        float v2 = 0.0f;

        // A layer that follows progress samples only the first progress fraction of its texture,
        // so the image is cropped rather than squeezed.
        if(!layer.followsProgress) {
            u2 = 1.0f;
        } 

        float width = q.vertex[0].distance(q.vertex[1]);
        float height = q.vertex[1].distance(q.vertex[2]);

        Vertex translation   = q.vertex[1].subtract(q.vertex[0]).multiply(progress);
        Vertex xAxis = translation;
        Vertex yAxis = q.vertex[1].subtract(q.vertex[2]);

        xAxis.normalize();
        yAxis.normalize();

        if(layer.followsProgress) {
            // Each margin pulls one edge inward by its fraction of the full size: a left margin of
            // 0.1 on a quad of width 2 moves vertices 0 and 3 by 0.2 along the bar.
            q.vertex[0] = q.vertex[0].add(xAxis.multiply(margin[0]*width));
            q.vertex[3] = q.vertex[3].add(xAxis.multiply(margin[0]*width));
            q.vertex[0] = q.vertex[0].subtract(yAxis.multiply(margin[1]*height));
            q.vertex[1] = q.vertex[1].subtract(yAxis.multiply(margin[1]*height));
            q.vertex[1] = q.vertex[1].subtract(xAxis.multiply(margin[2]*width));
            q.vertex[2] = q.vertex[2].subtract(xAxis.multiply(margin[2]*width));
            q.vertex[2] = q.vertex[2].add(yAxis.multiply(margin[3]*height));
            q.vertex[3] = q.vertex[3].add(yAxis.multiply(margin[3]*height));
        }

        if(layer.followsProgress) { 
            // The right edge is rebuilt from the inset left edge, so progress 0.5 ends the layer
            // halfway across the space inside the margins.
            translation = q.vertex[1].subtract(q.vertex[0]).multiply(progress);
            q.vertex[1] = q.vertex[0].add(translation);
            q.vertex[2] = q.vertex[3].add(translation);
        }

        // Texture coordinates scroll linearly with the clock; for wrapped scrolling, the texture's
        // wrap mode has to repeat.
        u1 += layer.uTranslationSpeed * time;
        v1 += layer.vTranslationSpeed * time;
        u2 += layer.uTranslationSpeed * time;
        v2 += layer.vTranslationSpeed * time;

        cachedQuad.vertexBuffer.put(0, q.vertex[0].x);
        cachedQuad.vertexBuffer.put(1, q.vertex[0].y);
        cachedQuad.vertexBuffer.put(2, q.vertex[0].z);
        cachedQuad.texBuffer.put(0, u1);
        cachedQuad.texBuffer.put(1, v1);    
    
        cachedQuad.vertexBuffer.put(3, q.vertex[1].x);
        cachedQuad.vertexBuffer.put(4, q.vertex[1].y);
        cachedQuad.vertexBuffer.put(5, q.vertex[1].z);
        cachedQuad.texBuffer.put(2, u2);
        cachedQuad.texBuffer.put(3, v1);    

        // Vertex 3 goes before vertex 2 so that the four points form a zig-zag, which a triangle
        // strip needs to cover the quad.
        cachedQuad.vertexBuffer.put(6, q.vertex[3].x);
        cachedQuad.vertexBuffer.put(7, q.vertex[3].y);
        cachedQuad.vertexBuffer.put(8, q.vertex[3].z);
        cachedQuad.texBuffer.put(4, u1);
        cachedQuad.texBuffer.put(5, v2);    
    
        cachedQuad.vertexBuffer.put(9, q.vertex[2].x);
        cachedQuad.vertexBuffer.put(10, q.vertex[2].y);
        cachedQuad.vertexBuffer.put(11, q.vertex[2].z);
        cachedQuad.texBuffer.put(6, u2);
        cachedQuad.texBuffer.put(7, v2);

        // The color array is off during the draw so the current color set by glColor4f applies; it
        // is switched back on afterwards.
        GLWrapper.gl.glDisableClientState(GL_COLOR_ARRAY);
        GLWrapper.gl.glEnableClientState(GL_VERTEX_ARRAY);
        GLWrapper.gl.glEnableClientState(GL_TEXTURE_COORD_ARRAY);
        GLWrapper.gl.glVertexPointer(3, GL_FLOAT, 0, cachedQuad.vertexBuffer); 
        GLWrapper.gl.glTexCoordPointer(2, GL_FLOAT, 0, cachedQuad.texBuffer);          
        GLWrapper.gl.glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);    
    
        GLWrapper.gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GLWrapper.gl.glEnableClientState(GL_COLOR_ARRAY);
    }
}
