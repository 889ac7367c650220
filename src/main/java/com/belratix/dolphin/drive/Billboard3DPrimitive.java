package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * @brief A BillboardPrimitive that renders 3D models as its frames instead of texture images
 */
public class Billboard3DPrimitive extends BillboardPrimitive {
    
	/**
	 * @brief Required to be implemented for DeepCopy functionality.
	 * @return A deep copy of this primitive.
	 */
	public Primitive deepCopy() {
		// The copy gets its own Model3D per frame, so deallocating either primitive leaves the
		// other's frames intact. lastModel is not copied; the clone builds its own on its first
		// interpolated draw.
		Billboard3DPrimitive newClone = new Billboard3DPrimitive(owner);
		
		newClone.setPosition(getPosition());
		
		// Copy 3D models
		for (int i = 0; i < frames.size(); i++) {
			Model3D srcModel = frames.get(i);
			Model3D newModel = new Model3D(srcModel);
			newClone.addModel(newModel);
		}
		
		newClone.texKey = texKey;
		newClone.setOffset(getOffset());
		
		newClone.width = width;
		newClone.height = height;
		
		newClone.setHidden(isHidden());
		newClone.setScale(getScale());
		newClone.setLayer(getLayer());
		newClone.priority = priority;
		newClone.color.set(color);
		
		newClone.constantSize = constantSize;
		
		newClone.u0 = u0;
		newClone.u1 = u1;
		newClone.v0 = v0;
		newClone.v1 = v1;
		
		newClone.horizontalFlip = horizontalFlip;
		newClone.currentTexture = currentTexture;
		newClone.overrideLayer = overrideLayer;
		
		newClone.pulsing = pulsing;
		newClone.rotation = rotation;
		newClone.blendMode = GLStateManager.BlendMode.BlendAlpha;
		
		return newClone;
	}

	public Billboard3DPrimitive(DriveStar owner_) { super(owner_); }
    
	/**
	 * @brief Deallocates this primitive and its frame models
	 */
	public void dealloc() {
		// lastModel is only ever a model built by createModelFromInterpolation, never an entry of
		// frames, so it is deallocated separately here without freeing any model twice.
		if (frames != null) {
			for (Model3D model : frames) {
				model.dealloc();
			}
			
			frames.clear();
		}
		
		if (lastModel != null) {
			lastModel.dealloc();
			lastModel = null;
		}
		
		super.dealloc();
	}
	
	public float frame, lastFrame;
	public final List<Model3D> frames = new ArrayList<Model3D>();
	public GLStateManager.BlendMode blendMode = GLStateManager.BlendMode.BlendNone;
	public static int BLEND_MODE_NONE = 0;
	public static int BLEND_MODE_ALPHA = 1;
	public static int BLEND_MODE_ADDITIVE = 2;
	public boolean ztest = true;
    public boolean zwrite = true;
    public boolean texturing =true;
    public boolean colorArray = false;
	
    /**
     * @brief Adds a new frame with the given model file
     * @param path The iS8 modelfile name
     */
	public void addModelWithPath(String path) {
		// A null path is ignored. Otherwise dirty makes the next draw rebuild instead of reusing
		// the cached model.
		if (path != null) {
			Model3D model = new Model3D();
            model.loadWithFileName(path);
            frames.add(model);
            
            dirty = true;
		}
	}
	
	public void setTextureScaleX(float scale_) { textureScaleX = scale_; dirty = true; }
	public void setTextureScaleY(float scale_) { textureScaleY = scale_; dirty = true; }
	
	/**
	 * @brief Adds the given Model3D to the frame list
	 * @param model The model to add
	 */
	public void addModel(Model3D model) {
		if (model != null) {
			frames.add(model);			
			dirty = true;
		}
	}
	
	protected float textureScaleX = 1, textureScaleY = 1;
	protected final Vertex lastScale = Vertex.make();
	protected boolean dirty;
	protected Model3D lastModel;
	
	/**
	 * @brief Draws the given model.
	 * @param model The model to draw
	 */
	public void drawModel3D(Model3D model) {
		if (model != null) {
			model.populateBuffers();
                
			if (model.vertexBuffer != null) {
				// This method changes shared GL state and afterwards leaves depth writes off,
				// depth testing off, 2D texturing on and, unless the mode is BlendAlpha, blending
				// on with the alpha function. Callers must not expect their earlier state back.
				TextureManager.instance.use(texKey);
				     
                       
				     // When ztest is false, depth testing is left as the caller set it.
				     if(ztest)
				            GLWrapper.gl.glEnable(GL11.GL_DEPTH_TEST);
				        GLWrapper.gl.glDepthMask(zwrite);
                   // BlendAlpha only sets the function and does not enable GL_BLEND, so blending
                   // must already be on for alpha to apply.
                   if(GLStateManager.BlendMode.BlendAlpha == blendMode)
                        GLWrapper.gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
				    else if(GLStateManager.BlendMode.BlendAdditive == blendMode)
                        GLWrapper.gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
				    else
				        GLWrapper.gl.glDisable(GL11.GL_BLEND);
                   
                    
                if(!texturing)
                       GLWrapper.gl.glDisable(GL11.GL_TEXTURE_2D);
                                
				// Culling is off so both faces of the model are drawn.
				GLWrapper.gl.glDisable(GL11.GL_CULL_FACE);
			
				GLWrapper.gl.glPushMatrix();
					
				{
					Vertex curPos = getPosition();
					// Translate first, then rotate about X, Y and Z. In the fixed-function stack
					// the Z rotation acts on the vertices first. offset is added to the position
					// here.
					GLWrapper.gl.glTranslatef(curPos.x + offset.x, curPos.y + offset.y, curPos.z + offset.z);
					GLWrapper.gl.glRotatef(angle.x, 1.0f, 0, 0);
					GLWrapper.gl.glRotatef(angle.y, 0, 1.0f, 0);
					GLWrapper.gl.glRotatef(angle.z, 0, 0, 1.0f);
					// Color is stored as 0-255 and GL takes 0-1: 255 gives 1.0, 128 gives about
					// 0.502.
					GLWrapper.gl.glColor4f(color.r / 255.0f, color.g / 255.0f, color.b / 255.0f, color.a/255.f);
					model.draw(colorArray);
					
					// Reset so that later untinted draws are not tinted by this color.
					GLWrapper.gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				}
				 GLWrapper.gl.glPopMatrix();
                   
					GLWrapper.gl.glDepthMask(false); 
                    
             GLWrapper.gl.glDisable(GL11.GL_DEPTH_TEST);
					if(!texturing)
					    GLWrapper.gl.glEnable(GL11.GL_TEXTURE_2D);
				// In BlendAlpha mode neither GL_BLEND nor the function was changed above, so
				// nothing needs restoring.
				if(GLStateManager.BlendMode.BlendAlpha != blendMode){
				    GLWrapper.gl.glEnable(GL11.GL_BLEND);
				    GLWrapper.gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                }
			}
		}
	}
	
	/**
	 * @brief Creates a Model3D by linearly interpolating between two frames
	 * @param frameIndex First frame's index
	 * @param nextFrameIndex Second frame's index
	 * @param lerp Value from 0 - 1 to interpolate between the two frames.
	 * @return A Model3D representing the interpolated frame
	 */
	public Model3D createModelFromInterpolation(int frameIndex, int nextFrameIndex, float lerp) {
		// Returns a new model the caller owns, or null if frameIndex is past the end or the two
		// frames differ in vertex count.
		Model3D model = null;
		if (frames.size() > frameIndex) {
			Model3D modelA = frames.get(frameIndex);
			Model3D modelB;
			// If the next frame is past the end, the current frame is blended with itself, so the
			// last frame holds still.
			if (nextFrameIndex < frames.size()) {
				modelB = frames.get(nextFrameIndex);
			} else {
				modelB = modelA;
			}
			
			if (modelA != null && modelB != null && 
				(modelA.vertexCount == modelB.vertexCount)) {
				model = new Model3D(modelA.vertexCount);
				model.vertexCount = modelA.vertexCount;
				for (int i = 0; i < model.vertexCount; i++) {
					InterleavedVertex vertex = new InterleavedVertex();
					// Positions are lerped and then scaled: x going from 2 to 4 with lerp 0.5 and
					// scale.x 2 gives 6.
					vertex.x = (modelA.vertices[i].x + (modelB.vertices[i].x - modelA.vertices[i].x) * lerp) * scale.x;
					vertex.y = (modelA.vertices[i].y + (modelB.vertices[i].y - modelA.vertices[i].y) * lerp) * scale.y;
					vertex.z = (modelA.vertices[i].z + (modelB.vertices[i].z - modelA.vertices[i].z) * lerp) * scale.z;
					vertex.u = modelA.vertices[i].u + (modelB.vertices[i].u - modelA.vertices[i].u) * lerp;
					vertex.v = modelA.vertices[i].v + (modelB.vertices[i].v - modelA.vertices[i].v) * lerp;
					// Texture coordinates are scaled after the lerp by textureScaleX and
					// textureScaleY.
					vertex.u *= textureScaleX;
					vertex.v *= textureScaleY;
					// Color channels are lerped and truncated to short: r going from 100 to 200
					// with lerp 0.25 gives 125.
					vertex.r = (short)(modelA.vertices[i].r + (modelB.vertices[i].r - modelA.vertices[i].r) * lerp);
					vertex.g = (short)(modelA.vertices[i].g + (modelB.vertices[i].g - modelA.vertices[i].g) * lerp);
					vertex.b = (short)(modelA.vertices[i].b + (modelB.vertices[i].b - modelA.vertices[i].b) * lerp);
					vertex.a = (short)(modelA.vertices[i].a + (modelB.vertices[i].a - modelA.vertices[i].a) * lerp);
					model.vertices[i] = vertex;
				}
			}
		}
		
		return model;
	}
	
	/**
	 * @brief Draws the given frame and interpolates in between for smoother animation.
	 * @param frameIndex First frame of animation
	 * @param nextFrameIndex Second frame of animation
	 * @param lerp Value from 0 - 1 to interpolate between the two frames.
	 */
	public void drawBetweenFrames(int frameIndex, int nextFrameIndex, float lerp) {
		if (frameIndex >= 0 && frameIndex < frames.size() &&
			nextFrameIndex >= 0) {
			
			// lastFrame and lastScale are only updated in draw(), so this detects changes since
			// the previous draw() call.
			if (frame != lastFrame ||
				lastScale.x != scale.x ||
				lastScale.y != scale.y ||
				lastScale.z != scale.z) {
				dirty = true;
			}
			
			// If nothing changed, reuse the last model
			if (!dirty) {
				// If lastModel is null, drawModel3D does nothing, so nothing is drawn.
				drawModel3D(lastModel);
			} else {
				// With no lerp and no scaling, the stored frame is drawn directly without building
				// a model. dirty stays set on this path.
				boolean optimalDraw = lerp == 0 && scale.x == 1 && scale.y == 1 && scale.z == 1;
				optimalDraw = optimalDraw && textureScaleX == 1 && textureScaleY == 1;
				if (optimalDraw) {
					drawModel3D(frames.get(frameIndex));
				} else {
					// Something changed, so we need to create a new interpolated model
					lastModel = createModelFromInterpolation(frameIndex, nextFrameIndex, lerp);
					if (lastModel != null) {
						drawModel3D(lastModel);
						dirty = false;
					}
				}
			}
		}
	}
	
	/**
	 * @brief Required by BillboardPrimitive. Calls drawBetweenFrames with the given macro-frame and its following frame
	 */
	public void draw() {
		if (hidden == false) {
			// The whole part of frame picks the frame and the fraction is the lerp: frame 2.75
			// draws between frames 2 and 3 at 0.75.
			drawBetweenFrames((int)frame, (int)frame + 1, frame - (int)frame);
			lastFrame = frame;
			lastScale.set(scale);
		}
	}
	
	/**
	 * @brief Tests if the given ray intersects the model.
	 * @param ray The ray to intersect the model with
	 * @param intersectionPoint Unused
	 * @return True if the ray penetrated the model
	 */
	public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {
		boolean result = false;
		if (hidden == false) {
			// A fresh model is built on every call and the cached lastModel is not used. The test
			// applies scale and position but not offset or angle, and intersectionPoint is never
			// written.
			Model3D model = createModelFromInterpolation((int)frame, (int)frame + 1, frame - (int)frame);
			if (model != null) {
				Vertex curPos = getPosition();
				result = model.intersectedLine(ray, curPos, Vertex.make()); 
			}
		}
		return result;
	}
	
	public final Vertex angle = Vertex.make();
	
	/**
	 * @brief Sets the angle (in degrees) of rotation for each x-y-z axis 
	 * @param angle_ Vertex with (x,y,z) representing each axis' degree rotation
	 */
	public void setAngle(Vertex angle_) {
		angle.set(angle_);
	}
	
	/**
	 * @brief Returns the current rotation angle
	 * @return The (x,y,z) axes' degrees of rotation
	 */
	public Vertex getAngle() {
		return angle;
	} 
	
	/**
	 * @brief Returns the model for the given frame
	 * @param frameIndex Frame index
	 * @return The model for the given frame
	 */
	public Model3D getModel(int frameIndex) {
		Model3D result = null;
		// Returns null when frameIndex is at or past the end of the list.
		if (frames != null && frames.size() > frameIndex) {
			result = frames.get(frameIndex);
		}
		return result;
	}
}
