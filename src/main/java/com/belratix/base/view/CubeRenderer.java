package com.belratix.base.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.belratix.base.util.ResourceHelper;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a 10 x 10 grid of diamond sprites with fixed-function GL ES 1.x, all from texture 0.
 */
class CubeRenderer implements GLSurfaceView.Renderer {
	private FloatBuffer vertexBuffer;  // Buffer for quad-vertex-coordinate
	private FloatBuffer texcoordBuffer; // Buffer for texture-coords-array
	private List<Sprite> gameSprites;  
	int[] textureIds = new int[2];

	private android.content.Context context;

	public CubeRenderer(android.content.Context context) {
		this.context = context;
		gameSprites = new ArrayList<Sprite>();
		for (int x=0;x<10;x++)
		{
			for (int y=0;y<10;y++)
			{
				// Positions run from -700 to 560 in steps of 140 on each axis.
				gameSprites.add(new Sprite((x-5)*140, (y-5)*140));
			}
		}
		// Per sprite there are 6 vertices x 2 floats = 12 floats x 4 bytes, so 100 sprites need
		// 4800 bytes. GL needs native byte order.
		ByteBuffer vbb = ByteBuffer.allocateDirect(gameSprites.size() * 12 * 4); 
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();

		ByteBuffer tcb = ByteBuffer.allocateDirect(gameSprites.size() * 12 * 4); 
		tcb.order(ByteOrder.nativeOrder());
		texcoordBuffer = tcb.asFloatBuffer();
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();   // reset the matrix to its default state
		float sx = 2;

		// Refilled from position 0 every frame, then rewound so GL reads from the start.
		vertexBuffer.position(0);
		for (Sprite sprite:gameSprites) {  
			// With sx 2 the diamond has its top at (x, y), sides at (x±98, y+50) and bottom at (x,
			// y+100). Both triangles wind counter-clockwise, so GL_CULL_FACE keeps them.
			float verticies[] = new float[] {
					sprite.getPosition().x-0*sx, sprite.getPosition().y-0*sx,
					sprite.getPosition().x+49.f*sx, sprite.getPosition().y+25.f*sx,
					sprite.getPosition().x+0.f*sx, sprite.getPosition().y+50.f*sx,

					sprite.getPosition().x+0.f*sx, sprite.getPosition().y+50.f*sx,
					sprite.getPosition().x-49.f*sx, sprite.getPosition().y+25.f*sx,
					sprite.getPosition().x-0.f*sx, sprite.getPosition().y-0.f*sx,
			};
			vertexBuffer.put(verticies);


			texcoordBuffer.put(new float[]{
					//  bottom left
					//  bottom right 
					//   top right
					//   top right  
					//   top left
					//   bottom left
					0, 1,
					1, 1,
					1, 0,

					1, 0,
					0, 0,
					0, 1

			});
		}
		vertexBuffer.position(0);
		texcoordBuffer.position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// GL_TEXTURE0 activated by default, no need for next line
		gl.glActiveTexture(GL10.GL_TEXTURE0); // Activate texture unit 0
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);  // Use this texture

		// Specify the location and buffer of vertex-array
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		// Specify the location and buffer of texture-array
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		// Draw the sprites as triangles, starting from array position.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, gameSprites.size()*6);
	}

	public int[] getConfigSpec() {
		// We want a depth buffer
		int[] configSpec = { 
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_NONE };
		return configSpec;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Define the drawable area of this GL surface view created 
		gl.glViewport(0, 0, width, height);

		// Set GL_PROJECTION transformation for 2D
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// 2*width units span width pixels, so one unit is half a pixel and a 196-unit diamond is
		// 98 pixels wide.
		GLU.gluOrtho2D(gl, -width, width, -height, height);

		// Set GL_MODELVIEW transformation mode
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// This GL state is lost with the surface and set again here when it is recreated.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_DITHER); 
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		// 2 int for creating 2 texture ids
		gl.glGenTextures(2, textureIds, 0);

		// Read and decode the two images as bitmaps
		InputStream is = context.getResources().openRawResource(ResourceHelper.getRaw("item2"));
		Bitmap bitmap1 = BitmapFactory.decodeStream(is);
		Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getRaw("item1001_3"));

		// Build Texture from loaded bitmap for the currently-bind texture ID
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap1, 0);
		// Set filtering and wrapping for the currently-bind texture ID
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		// GL_MODULATE multiplies texels by the current color.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		// Build Texture from loaded bitmap for the second texture ID
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[1]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap2, 0);
		// Set filtering and wrapping for the currently-bind texture ID
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		// Free up resource
		bitmap1.recycle();
		bitmap2.recycle();
	}
}
