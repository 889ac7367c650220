/*
 * Caches OpenGL ES fixed-function state so that redundant GL calls are skipped. Each setter
 * compares the request with its cached field, issues GL calls only on a change, and then records
 * the new value. The shared instance's constructor drives GL through GLWrapper.gl into a baseline
 * that matches the initial field values. That needs GLWrapper.gl set, with a current context, when
 * the class is first initialized. A GL state change made outside this class leaves the cache
 * stale, and a later matching setter call would then be skipped.
 */
package com.belratix.dolphin.drive;

import javax.microedition.khronos.opengles.GL10;

public class GLStateManager {
	public static final GLStateManager instance = new GLStateManager();
	
	/**
	 * Booleans start false, matching the capabilities the constructor disables.
	 */
	boolean texturing;
	boolean lighting;
	boolean zTest;
	boolean zWrite;
	boolean alphaTest;
	boolean fog;
	
	boolean enableVertexArray;
	boolean enableColorArray;
	boolean enableTexcoordArray;

	float lineWidth;
	float pointSize;
	
	public enum BlendMode {
		BlendNone,
		BlendAlpha,
		BlendAdditive,
		BlendCustom
	}
	BlendMode blendMode;
	
	public enum CullMode {
		CullNone,
		CullBack,
		CullFront,
		CullFrontAndBack
	}
	CullMode cullMode;
	
	/**
	 * Starts at 0, so setTextureId(0) issues no bind until another id has been bound.
	 */
	int textureId;
	
	public GLStateManager() {
		GLWrapper.gl.glDisable(GL10.GL_TEXTURE_2D);
		GLWrapper.gl.glDisable(GL10.GL_LIGHTING);
		GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
		// Depth writes are turned off to agree with zWrite starting false.
		GLWrapper.gl.glDepthMask(false);
		GLWrapper.gl.glDisable(GL10.GL_BLEND);
		GLWrapper.gl.glDisable(GL10.GL_CULL_FACE);
		GLWrapper.gl.glDisable(GL10.GL_ALPHA_TEST);
		GLWrapper.gl.glDisable(GL10.GL_FOG);

		GLWrapper.gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		
		blendMode = BlendMode.BlendNone;
		cullMode = CullMode.CullNone;
		
		lineWidth = 1.0f;
		pointSize = 1.0f;
	}
	
	public void setTextureId(int textureId_) {
		if (textureId != textureId_) {
			GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId_);
			textureId = textureId_;
		}
	}
	
	public void setTexturing(boolean texturing_) {
		if (texturing != texturing_) {
			if (texturing_)
				GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
			else
				GLWrapper.gl.glDisable(GL10.GL_TEXTURE_2D);
			
			texturing = texturing_;
		}
	}
	
	public void setLighting(boolean lighting_) {
		if (lighting != lighting_) {
			if (lighting_)
				GLWrapper.gl.glEnable(GL10.GL_LIGHTING);
			else
				GLWrapper.gl.glDisable(GL10.GL_LIGHTING);
			
			lighting = lighting_;
		}
	}
	
	public void setZTest(boolean zTest_) {
		if (zTest != zTest_) {
			if (zTest_)
				GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
			else
				GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
			
			zTest = zTest_;
		}
	}
	
	public void setZWrite(boolean zWrite_) {
		if (zWrite != zWrite_) {
			GLWrapper.gl.glDepthMask(zWrite_);
			zWrite = zWrite_;
		}
	}
	
	public void setAlphaTest(boolean alphaTest_) {
		if (alphaTest != alphaTest_) {
			if (alphaTest_)
				GLWrapper.gl.glEnable(GL10.GL_ALPHA_TEST);
			else
				GLWrapper.gl.glDisable(GL10.GL_ALPHA_TEST);
			
			alphaTest = alphaTest_;
		}
	}
	
	public void setFog(boolean fog_) {
		if (fog != fog_) {
			if (fog_)
				GLWrapper.gl.glEnable(GL10.GL_FOG);
			else
				GLWrapper.gl.glDisable(GL10.GL_FOG);
			
			fog = fog_;
		}
	}
	
	public void setLineWidth(float lineWidth_) {
		if (lineWidth != lineWidth_) {
			GLWrapper.gl.glLineWidth(lineWidth_);
			lineWidth = lineWidth_;
		}
	}
	
	public void setPointSize(float pointSize_) {
		if (pointSize != pointSize_) {
			GLWrapper.gl.glPointSize(pointSize_);
			pointSize = pointSize_;
		}
	}
	
	/**
	 * Leaving BlendNone first enables GL_BLEND and then sets the blend function. For example,
	 * BlendNone to BlendAlpha enables blending and sets SRC_ALPHA, ONE_MINUS_SRC_ALPHA, while
	 * BlendAlpha to BlendNone only disables blending. Requesting BlendCustom here enables blending
	 * but keeps whatever function was last set.
	 */
	public void setBlendMode(BlendMode blendMode_) {
		if (blendMode != blendMode_) {
			if (blendMode == BlendMode.BlendNone)
				GLWrapper.gl.glEnable(GL10.GL_BLEND);
			
			switch (blendMode_) {
			case BlendNone: GLWrapper.gl.glDisable(GL10.GL_BLEND); break;
			case BlendAlpha: GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); break;
			case BlendAdditive: GLWrapper.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE); break;
			default: break;
			}
			
			blendMode = blendMode_;
		}
	}
	
	/**
	 * Always calls glBlendFunc because custom factors are not cached. It then marks the mode
	 * BlendCustom, so a later setBlendMode(BlendCustom) does nothing.
	 */
	public void setCustomBlendModeA(int a, int b) {
		if (blendMode == BlendMode.BlendNone)
			GLWrapper.gl.glEnable(GL10.GL_BLEND);
		
		GLWrapper.gl.glBlendFunc(a, b);
		blendMode = BlendMode.BlendCustom;
	}
	
	/**
	 * Same pattern as setBlendMode, applied to GL_CULL_FACE and glCullFace.
	 */
	public void setCullMode(CullMode cullMode_) {
		if (cullMode != cullMode_) {
			if (cullMode == CullMode.CullNone)
				GLWrapper.gl.glEnable(GL10.GL_CULL_FACE);
			
			switch (cullMode_) {
			case CullNone: GLWrapper.gl.glDisable(GL10.GL_CULL_FACE); break;
			case CullBack: GLWrapper.gl.glCullFace(GL10.GL_BACK); break;
			case CullFront: GLWrapper.gl.glCullFace(GL10.GL_FRONT); break;
			case CullFrontAndBack: GLWrapper.gl.glCullFace(GL10.GL_FRONT_AND_BACK); break;
			default: break;
			}
			
			cullMode = cullMode_;
		}
	}
	
	/**
	 * Each of the three client arrays is toggled independently; the normal array is disabled once
	 * in the constructor and is not managed here.
	 */
	public void setDrawArraysStateWithVertices(boolean vertices, boolean colors, boolean texcoords) {
		if (vertices != enableVertexArray) {
			if (vertices)
				GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			else
				GLWrapper.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			
			enableVertexArray = vertices;
		}
		
		if (colors != enableColorArray) {
			if (colors)
				GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			else
				GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			
			enableColorArray = colors;
		}
		
		if (texcoords != enableTexcoordArray) {
			if (texcoords)
				GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			else
				GLWrapper.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			enableTexcoordArray = texcoords;
		}
	}
}
