/*
 * Holds the shared scene and offers static entry points for fixed-function GL setup, screenshot
 * readback and forwarding to that scene. Every GL call goes through GLWrapper.gl, so these methods
 * must run on the GL thread once that context is set.
 */
package com.belratix.dolphin.drive;

import android.graphics.Bitmap;
import android.util.Log;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class DriveEngine {
    public static DriveScene currentScene = DriveScene.instance();

    public DriveEngine() {
        setupInitialOpenGLState();
    }

    /**
     * Copies one pixel from a row-major source of the given width into a rotated or mirrored
     * destination. With width 4, height 3 and x 1, y 2 (source index 9): orientation 2 mirrors
     * horizontally to 10, 1 flips vertically to 1, 3 gives (4-1-1)*3+0 = 6, and any other value
     * transposes to 1*3+2 = 5. Orientation 3 and the transposing default use height as the row
     * stride. x and y must lie inside the image.
     */
    static void orientedCopy(int[] srcArray, int[] dstArray, 
            int x, int y, int width, int height, int orientation) {
        int srcIndex = y * width + x;
        int destIndex;
        if (orientation == 2)
            destIndex = (y) * width + (width - 1 - x);
        else if (orientation == 1) 
            destIndex = (height - 1 - y) * width + x;
        else if (orientation == 3)
            destIndex = (width - 1 - x) * height + (height - 1 - y);
        else
            destIndex = x * height + y;
        dstArray[destIndex] = srcArray[srcIndex];
    }
    
    public static void setupInitialOpenGLState() {
        GLWrapper.gl.glDisable(GL10.GL_BLEND);
        GLWrapper.gl.glDisable(GL10.GL_ALPHA_TEST);
        GLWrapper.gl.glDisable(GL10.GL_LIGHTING);
        GLWrapper.gl.glDisable(GL10.GL_FOG);
        GLWrapper.gl.glEnable(GL10.GL_CULL_FACE);
        GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
        GLWrapper.gl.glDepthMask(true);
        GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
        GLWrapper.gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLWrapper.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        GLWrapper.gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    }
    
    public static Bitmap takeScreenShotGivenOrientation(int _orientation_) {
        float scaling_factor = 1.0f; // uiScale;
        int width = (int)(ScreenMetrics.nativeWidth * scaling_factor),
            height = (int)(ScreenMetrics.nativeHeight * scaling_factor);
        int size = width * height;
        // An empty screen yields null instead of a zero-sized bitmap.
        if (size == 0)
            return null;
        int[] mybuffer;
        int[] mybuffer_ret;
        try {
            mybuffer = new int[size];
            mybuffer_ret = new int[size];
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("Storm8", "OutOfMemoryError in DriveEngine.takeScreenShotGivenOrientation while creating buffers for screenshot.");
            return null;
        }
        java.nio.Buffer intb = IntBuffer.wrap(mybuffer);
        GLWrapper.gl.glReadPixels(0, 0, width, height,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intb);
        // Swap the red and blue channels and flip the rows vertically,
        // copying pixel by pixel.
        int i, j, colorverify, newcolor, offset;
        int y=0;
        for (i = 0; i < height; i++) {
            for (j = 0; j < width; j++) {
                colorverify = mybuffer[i*width+j];
                // Swaps bits 0-7 with bits 16-23 and keeps alpha and green; on a little-endian
                // device the RGBA bytes 11 22 33 FF read as 0xFF332211 and become 0xFF112233, the
                // ARGB layout Bitmap expects.
                newcolor =    (colorverify & 0xff00ff00) 
                    | ((colorverify >> 16) & 0xff) 
                    | ((colorverify << 16) & 0xff0000);
                // GL returns the bottom row first, so with height 3 source row 0 goes to row 2; y
                // always equals i here.
                offset = (height-y-1) * width + j;
                mybuffer_ret[offset] = newcolor;
            }
            y++;
        }
        // free up memory for the fresh allocation.
        mybuffer = null;
        try {
            System.gc();  // save memory for the big bitmap upcoming allocation
            Bitmap outbitmap = Bitmap.createBitmap(mybuffer_ret, width, height,
                    Bitmap.Config.ARGB_8888);
            System.gc(); // free the large buffer allocated above.
            return outbitmap;
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("Storm8", "OutOfMemoryError in DriveEngine.takeScreenShotGivenOrientation while creating Bitmap object for screenshot.");
            return null;
        }
    }

     // Delegates to the current scene
    public static void billboard(CGPoint size, Vertex point, float angle, Quad quad) {
        currentScene.billboard(size, point, angle, quad);
    }   

    public static void setupNextFrame(double timePassed) {
        currentScene.setupNextFrame(timePassed);
    }   

    public static void drawFrame(double timePassed) throws Exception {
        currentScene.drawFrame(timePassed);
    }
}
