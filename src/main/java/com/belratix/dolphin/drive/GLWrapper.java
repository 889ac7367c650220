/*
 * Static wrapper around an OpenGL ES 1.x context. initGLState wraps the given GL11 in a
 * MatrixTrackingGL held in the static gl field, checks the GL version and sets a default state.
 * The transform, clear, state and draw methods all go through that field, so initGLState must run
 * first on the GL thread. SetState maps the class's own integer codes onto enable/disable,
 * client-state, blend-function and cull-face calls, and records the result in one shared GLState.
 * glDrawArraysWithVertexArray draws interleaved vertices that hold position, texture coordinates
 * and an optional color. The class also keeps the view size and shows alert dialogs.
 */
package com.belratix.dolphin.drive;

import android.app.AlertDialog;

import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.images.Color;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLWrapper
{
    /**
     * Set only by setViewSize and read by largestDimension.
     */
    public static int height;
	public static int width;

    /**
     * Codes for SetState. BLENDING turns GL_BLEND on or off, while ALPHA_BLENDING and
     * ADDITIVE_BLENDING only choose the blend function, so they need BLENDING enabled to have any
     * visible effect.
     */
    public final static int BLENDING            = 0;
    public final static int ALPHA_BLENDING      = 1;
    public final static int ADDITIVE_BLENDING   = 2;
    public final static int ALPHA_CLIPPING      = 3;
    public final static int ENVIRONMENT_MAPPING = 5;    

    /**
     * BACKFACE_CULLING turns GL_CULL_FACE on or off. FRONT_CULLING and BACK_CULLING pick which
     * face is culled, and disabling either one turns culling off entirely.
     */
    public final static int BACKFACE_CULLING    = 10;    
    public final static int FRONT_CULLING       = 11;
    public final static int BACK_CULLING        = 12;
    
    public final static int DEPTH_TESTING       = 20;
    public final static int DEPTH_WRITING       = 21;
    
    public final static int FOG                 = 40;

    public final static int TEXTURING           = 50;
    
    /**
     * LIGHT1 to LIGHT8 map to GL_LIGHT0 to GL_LIGHT7 and to light[0] to light[7], so each index is
     * the code minus LIGHT1.
     */
    public final static int LIGHTING            = 30;
    public final static int LIGHT1              = 31;
    public final static int LIGHT2              = 32;
    public final static int LIGHT3              = 33;
    public final static int LIGHT4              = 34;
    public final static int LIGHT5              = 35;
    public final static int LIGHT6              = 36;
    public final static int LIGHT7              = 37;
    public final static int LIGHT8              = 38;

    /**
     * These codes switch client-side arrays through glEnableClientState rather than glEnable.
     */
    public final static int VERTEX_ARRAY       = 100;
    public final static int COLOR_ARRAY        = 101;    
    public final static int TEXCOORD_ARRAY     = 102;
    public final static int NORMAL_ARRAY       = 103;

    //Tranformations (Move, Scale, Rotate)
    public static float    x = 0;
    public static float    y = 0;
    public static float    z = 0;
    public static float    scale = 1;

    /**
     * Records the last value SetState applied for each code. alpha_blending and additive_blending
     * are set to true whenever their blend function is chosen, whatever the enable flag is.
     */
    static class GLState 
    {
        boolean blending;
        boolean alpha_blending;
        boolean additive_blending;
        boolean alpha_clipping;
        boolean backface_culling;
        boolean depth_testing;
        boolean depth_writing;
        boolean fog;
        boolean texturing;
        boolean lighting;
        boolean vertex_array;
        boolean color_array;
        boolean texcoord_array;
        boolean normal_array;
        boolean environment_mapping;
        boolean force_state_changes;
        
        boolean [] light = new boolean[8];
    };

    /**
     * A single static instance, so every caller shares the same recorded state.
     */
    private static GLState glState = new GLState();
    public static  boolean    isOpenGL10 = false;

	/**
	 * Stays null until initGLState runs, so any GL call made before that throws a
	 * NullPointerException.
	 */
	public static MatrixTrackingGL gl = null;

    /**
     * Holds components in the range 0 to 255, starting as opaque black. It reaches GL only when
     * ResetClearColor is called.
     */
    private static Color glClearColor = new Color(0,0,0,0xff);
    
    public static void setViewSize(int width_, int height_)
    {
    	// Only stores the size; no viewport call is made here.
    	width = width_;
    	height = height_;
    }
    
    public static void initGLState(GL11 gl_) 
    {
    	/** Wrap GL11 to provide modelview matrix tracking */
    	gl = new MatrixTrackingGL(gl_);  
    	
        // Matches version strings such as "OpenGL ES-CM 1.0" but not "OpenGL ES-CM 1.1".
        isOpenGL10 = gl.glGetString(GL10.GL_VERSION).contains(" 1.0");
    
        // Sets a known default state. Texturing and the vertex and texcoord arrays are enabled
        // because the draw path always supplies those arrays.
        SetState(BLENDING,            false);
        SetState(ALPHA_CLIPPING,      false);
        SetState(ENVIRONMENT_MAPPING, false);        
        
        SetState(BACKFACE_CULLING,    false);
        
        SetState(DEPTH_TESTING,       false);
        SetState(DEPTH_WRITING,       false);
        
        SetState(FOG,                 false);
        
        SetState(TEXTURING,           true);

        SetState(LIGHTING,            false);
        SetState(LIGHT1,              false);
        SetState(LIGHT2,              false);
        SetState(LIGHT3,              false);
        SetState(LIGHT4,              false);
        SetState(LIGHT5,              false);
        SetState(LIGHT6,              false);
        SetState(LIGHT7,              false);
        SetState(LIGHT8,              false);

        SetState(VERTEX_ARRAY,        true);
        SetState(TEXCOORD_ARRAY,      true);
        SetState(COLOR_ARRAY,         false);
        SetState(NORMAL_ARRAY,        false);
        
        // With LEQUAL, a fragment passes when its depth equals the stored depth as well as when it
        // is nearer.
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }
    
    public static void Move(float x, float y, float z)
    {
    	// Multiplies onto the current matrix, so repeated calls add up rather than replace each
    	// other.
    	gl.glTranslatef(x, y, z);
    }    
    
    public static void Scale(float x, float y, float z)
    {
    	gl.glScalef(x,y,z);
    }
    
    //----------------------------------------------------------------------------------

    public static void RotateX(float angle)
    {
    	// Rotates by angle degrees about the X axis, following glRotatef.
    	gl.glRotatef (angle, 1, 0, 0);
    }

    //----------------------------------------------------------------------------------

    public static void RotateY(float angle)
    {
    	gl.glRotatef (angle, 0, 1, 0);
    }

    //----------------------------------------------------------------------------------

    public static void RotateZ(float angle)
    {
    	gl.glRotatef (angle, 0, 0, 1);
    }

    //----------------------------------------------------------------------------------

	public static void ClearColorBuffer()
	{
        gl.glClear (GL10.GL_COLOR_BUFFER_BIT);
	}

    //----------------------------------------------------------------------------------
    
	public static void ClearDepthBuffer()
	{
        gl.glClear (GL10.GL_DEPTH_BUFFER_BIT);
	}

    //----------------------------------------------------------------------------------

    public static void SetClearColor(int r, int g, int b)
    {
    	// Only records the color. For example, (255, 128, 0) takes effect only after
    	// ResetClearColor.
    	glClearColor = new Color(r,g,b,0xff);
    }        

    //----------------------------------------------------------------------------------

    public static void ResetClearColor()
    {
    	// Converts each component to GL's 0 to 1 range; for example, 128 / 255.0f is about 0.502.
    	gl.glClearColor(glClearColor.r / 255.0f, glClearColor.g / 255.0f, glClearColor.b / 255.0f, glClearColor.a/255.0f);
    }

    //----------------------------------------------------------------------------------
    
    public static void SetLineWidth(float w)
    {
        gl.glLineWidth(w);
    }

    //----------------------------------------------------------------------------------
    
    public static void SetState(int type, boolean enable)
    {
		// Codes not listed in the switch fall through and are ignored.
		switch (type) 
		{
		case BLENDING:
            if (enable)
            	gl.glEnable (GL10.GL_BLEND);
            else
            	gl.glDisable (GL10.GL_BLEND);
            glState.blending = enable;
	    break;
				
		case ALPHA_BLENDING:
            // Produces src*alpha + dst*(1-alpha). The enable flag is not read here.
            gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            glState.alpha_blending = true;					
		break;

		case ADDITIVE_BLENDING:
            // Adds source to destination, so overlapping draws brighten toward white.
            gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE);
			glState.additive_blending = true;
		break;
		
		case ALPHA_CLIPPING:
            if (enable) 
            {
            	// Keeps a fragment only if its alpha is strictly above 0.9: an alpha of 0.95 is
            	// drawn, while 0.9 is discarded.
            	gl.glAlphaFunc (GL10.GL_GREATER, 0.9f);
            	gl.glEnable(GL10.GL_ALPHA_TEST);            		
        	}
            else
        	{
            	gl.glDisable(GL10.GL_ALPHA_TEST);
            }
        	
            glState.alpha_clipping = enable;
		break;
 	
		case ENVIRONMENT_MAPPING:
	        // This is not really an OpenGL state, but we need to set some internal state.
			glState.environment_mapping = enable;
		break;
		
		case BACKFACE_CULLING:
            if (enable)
            {
            	gl.glEnable (GL10.GL_CULL_FACE);
            }
            else
            {
            	gl.glDisable (GL10.GL_CULL_FACE);
            }
            glState.backface_culling = enable;			
		break;
		
		case FRONT_CULLING:
            if (enable)
            {
            	// Selects the face only; culling still has to be on through BACKFACE_CULLING.
            	gl.glCullFace (GL10.GL_FRONT);
    		}
            else
        	{
            	// Recurses to turn off GL_CULL_FACE and leaves the selected cull face unchanged.
            	SetState(BACKFACE_CULLING, false);
            }				
			break;
		
		case BACK_CULLING:
            if (enable)
            	gl.glCullFace (GL10.GL_BACK);
            else
            	SetState(BACKFACE_CULLING, false);
		break;

		case DEPTH_TESTING:
            if (enable)
            	gl.glEnable (GL10.GL_DEPTH_TEST);
            else
            	gl.glDisable (GL10.GL_DEPTH_TEST);
            glState.depth_testing = enable;
		break;

		case DEPTH_WRITING:
            if (enable)
            	gl.glDepthMask (true);
            else
            	gl.glDepthMask (false);
            glState.depth_writing = enable;
		break;
					
		case FOG:
            if (enable)
            	gl.glEnable (GL10.GL_FOG);
            else
            	gl.glDisable (GL10.GL_FOG);
            glState.fog = enable;
		break;

		case TEXTURING:
            if (enable)
            	gl.glEnable (GL10.GL_TEXTURE_2D);
            else
            	gl.glDisable (GL10.GL_TEXTURE_2D);
            glState.texturing = enable;
		break;

		case LIGHTING:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHTING);
            else
            	gl.glDisable (GL10.GL_LIGHTING);
            glState.lighting = enable;
		break;

		case LIGHT1:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHT0);
            else
            	gl.glDisable (GL10.GL_LIGHT0);
            glState.light[0] = enable;
		break;

		case LIGHT2:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHT1);
            else
            	gl.glDisable (GL10.GL_LIGHT1);
            glState.light[1] = enable;
		break;
			
		case LIGHT3:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHT2);
            else
            	gl.glDisable (GL10.GL_LIGHT2);
            glState.light[2] = enable;
		break;

		case LIGHT4:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHT3);
            else
            	gl.glDisable (GL10.GL_LIGHT3);
            glState.light[3] = enable;
		break;
			
		case LIGHT5:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHT4);
            else
            	gl.glDisable (GL10.GL_LIGHT4);
            glState.light[4] = enable;
		break;

		case LIGHT6:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHT5);
            else
            	gl.glDisable (GL10.GL_LIGHT5);
            glState.light[5] = enable;
		break;

		case LIGHT7:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHT6);
            else
            	gl.glDisable (GL10.GL_LIGHT6);
            glState.light[6] = enable;
		break;

		case LIGHT8:
            if (enable)
            	gl.glEnable (GL10.GL_LIGHT7);
            else
            	gl.glDisable (GL10.GL_LIGHT7);
            glState.light[7] = enable;
		break;

		case VERTEX_ARRAY:
            if (enable)
            	gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
            else
            	gl.glDisableClientState (GL10.GL_VERTEX_ARRAY);
            glState.vertex_array = enable;
		break;

		case COLOR_ARRAY:
            if (enable)
            	gl.glEnableClientState (GL10.GL_COLOR_ARRAY);
            else
            	gl.glDisableClientState (GL10.GL_COLOR_ARRAY);
            glState.color_array = enable;
		break;
					
		case TEXCOORD_ARRAY:
            if (enable)
            	gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
            else
            	gl.glDisableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
            glState.texcoord_array = enable;
		break;

		case NORMAL_ARRAY:
            if (enable)
            	gl.glEnableClientState (GL10.GL_NORMAL_ARRAY);
            else
            	gl.glDisableClientState (GL10.GL_NORMAL_ARRAY);
            glState.normal_array = enable;
		break;
		}    	
    }
          
    /**
     * Each interleaved vertex has 9 floats: position at floats 0 to 2, texcoord at 3 and 4, and
     * color at 5 to 8. The offsets count floats, not bytes.
     */
    public static final int kColorOffset = 5;
    public static final int kFloatSizeBytes = 4;
    public static final int kPosOffset = 0;
    /**
     * kVertFloats is a constant variable even though it is declared below, so this evaluates to 9
     * * 4 = 36 bytes.
     */
    public static final int kStrideBytes = GLWrapper.kVertFloats*kFloatSizeBytes;
    public static final int kTexCoordOffset = 3;
    public static final int kVertFloats = 9;
    
    public static void glDrawArraysWithVertexArray(FloatBuffer vertexBuffer, int prim_type, int first, int count, boolean useColorBuffer)
    {
		((Buffer) vertexBuffer).position(kPosOffset);
		gl.glVertexPointer(3, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		((Buffer) vertexBuffer).position(kTexCoordOffset);
		// Two texcoord floats start at float 3 and use the same 36-byte stride as the position.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// When colors are not used, the color array stays disabled and GL uses the current color
		// instead.
		if (useColorBuffer) {
			((Buffer) vertexBuffer).position(kColorOffset);
			gl.glColorPointer(4, GL10.GL_FLOAT, kStrideBytes, vertexBuffer);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
        
		// first and count are measured in vertices, not floats; with count 6, 54 floats are read
		// from the start.
		gl.glDrawArrays(prim_type, first, count);
		// The color array is turned off after every draw so that a later call without colors
		// doesn't read this buffer. The vertex and texcoord arrays stay enabled, and glState is
		// not updated.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    } 
    
    //----------------------------------------------------------------------------------
    public static void Bind2DTexture(int texID) 
    {
    	// Binds to whichever texture unit is currently active.
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
    }

    public static int largestDimension()
    {
    	// For example, 800x480 gives 800. When both sides are equal, height is returned, which has
    	// the same value.
    	return GLWrapper.width > GLWrapper.height ? GLWrapper.width : GLWrapper.height;
    }
    
    // helper functions
    public static void alert(String message) 
    {
        // Android needs dialogs to be created and shown on a thread with a Looper, normally the UI
        // thread, not the GL thread.
        final AlertDialog alert_msg = new AlertDialog.Builder(CallCenter.getGameActivity()).create();

        alert_msg.setTitle("Alert");
	    alert_msg.setMessage(message);
        alert_msg.show();
    }


}
