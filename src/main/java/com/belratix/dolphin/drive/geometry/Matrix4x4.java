package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

//stores a 16 value floating point m4x4 that can also be used
//as an openGL matrix frame.
public class Matrix4x4 
{
	/**
	 * One 16-float buffer is shared by every instance, so concurrent loadFrom calls overwrite each
	 * other's reads.
	 */
	private static final ByteBuffer bb = ByteBuffer.allocateDirect(64);
	private static final FloatBuffer fb;
	static {
		bb.order(ByteOrder.nativeOrder());
		fb = bb.asFloatBuffer();
	}
	
	public float[] data = new float[16];
	
	//creates a new identity matrix4x4
	public Matrix4x4() { identity(); }
	
	//sets the matrix to identity
	public void identity()
	{
		zero();
		// The diagonal lies at indices 0, 5, 10 and 15 in either row or column order.
		data[0] = 1.0f;
		data[5] = 1.0f;
		data[10] = 1.0f;
		data[15] = 1.0f;
	}
	
	//zeros all matrix components
	public void zero()
	{
		for(int x=0;x<16;x++) {
			data[x] = 0.0f;
		}
	}
	
	//returns a newly rotated vertex created from the matrix
	public Vertex rotateVertex4x4( Vertex vertex )
	{
		Vertex rotatedVertex = Vertex.make();

		// Only the upper 3x3 is used, so translation in 12-14 and the w terms are ignored.
		rotatedVertex.x = vertex.x * data[0] + vertex.y*data[4] + vertex.z * data[8];
		rotatedVertex.y = vertex.x * data[1] + vertex.y*data[5] + vertex.z * data[9];
		rotatedVertex.z = vertex.x * data[2] + vertex.y*data[6] + vertex.z * data[10];

		return rotatedVertex;
	}
	
	//transform a vertex with the matrix
	public Vertex transformVertex4x4( Vertex vertex )
	{
		Vertex transformedVertex;
		// Translation sits at 12-14 and w comes from 3, 7, 11 and 15, the OpenGL column-major
		// layout. A w of zero returns the origin instead of dividing by zero.
		float w = vertex.x * data[3] + vertex.y*data[7] + vertex.z * data[11] + data[15];
		if (w == 0.0f)
		{
			transformedVertex = Vertex.make(0.0f, 0.0f, 0.0f); // set to zero vector
		}
		else
		{
			float xp = vertex.x * data[0] + vertex.y*data[4] + vertex.z * data[8] + data[12];
			float yp = vertex.x * data[1] + vertex.y*data[5] + vertex.z * data[9] + data[13];
			float zp = vertex.x * data[2] + vertex.y*data[6] + vertex.z * data[10] + data[14];

			transformedVertex = Vertex.make(xp / w, yp / w, zp / w);
		}
		return transformedVertex;
	}
	        
	//load the opengl transform matrix into this matrix, or the hardware projection matrix
	public void loadFrom(int matrixGL)
	{
        // On this path values are read back through glGetFloatv, and clear resets the shared
        // buffer for the next read.
        if(!GLWrapper.isOpenGL10) {
        	GLWrapper.gl.glGetFloatv(matrixGL, fb);
        	for(int x=0;x<16;x++) data[x] = fb.get(x);
        	((Buffer) fb).clear();
        } else {
        	// Otherwise the wrapper's tracked matrices are used, and any argument other than
        	// GL_MODELVIEW_MATRIX returns projection.
        	if(matrixGL == GL11.GL_MODELVIEW_MATRIX) {
        		GLWrapper.gl.mModelView.getMatrix(data, 0);
        	} else {
        		GLWrapper.gl.mProjection.getMatrix(data, 0);
        	}
        }
        
	}
}
