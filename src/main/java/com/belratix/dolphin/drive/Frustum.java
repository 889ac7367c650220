/*
 * Derives the six clipping planes of a view frustum from projection and modelview matrices and
 * tests spheres against them. calculate multiplies the two 16-float matrices and builds each plane
 * as the sum or difference of two rows of the product. It normalizes each plane and stores it in
 * data, indexed by FrustumSide ordinal and then PlaneData ordinal. intersectsSphere reads those
 * stored planes, so calculate must run again whenever the camera or projection changes. farPlane,
 * nearPlane and fovD are filled by callers, and only fovR reads one of them here.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

public class Frustum {
	/**
	 * Coefficients of the plane equation Ax + By + Cz + D = 0; the ordinals select the second
	 * index of data.
	 */
	public enum PlaneData {
		A,
		B,
		C,
		D
	};

	public enum FrustumSide {
		fRight,
		fLeft,
		fBottom,
		fTop,
		fBack,
		fFront

	}
	
	public float farPlane;
	public float nearPlane;
	public float fovD;
	/**
	 * One row of four coefficients per side, 6 x 4 in all.
	 */
	protected float[][] data = new float[FrustumSide.values().length][PlaneData.values().length];
	public Frustum() {
	}

	/**
	 * Dividing all four coefficients by the length of the normal (A, B, C) makes the plane
	 * equation yield a signed distance in world units, which intersectsSphere compares directly
	 * with a radius. A zero-length normal would produce non-finite coefficients.
	 */
	private void normalizePlane(int side) {
		float magnitude = (float)Math.sqrt( data[side][PlaneData.A.ordinal()] * data[side][PlaneData.A.ordinal()] + 
				data[side][PlaneData.B.ordinal()] * data[side][PlaneData.B.ordinal()] + data[side][PlaneData.C.ordinal()] * data[side][PlaneData.C.ordinal()] );
		data[side][PlaneData.A.ordinal()] /= magnitude;
		data[side][PlaneData.B.ordinal()] /= magnitude;
		data[side][PlaneData.C.ordinal()] /= magnitude;
		data[side][PlaneData.D.ordinal()] /= magnitude; 
	}
	
	/**
	 * Each entry is computed as mClip[4*i+j] = sum over k of modelview[4*i+k] * proj[4*k+j]; for
	 * column-major OpenGL arrays this is projection times modelview. Both arrays must hold at
	 * least 16 floats.
	 */
	public void calculate(float mProjMatrix[], float mModelViewMatrix[]) {
		float mClip[] = new float[16];
	   // Now concatenate the projection/modelview matrices, yielding a combination matrix 
	   mClip[0] = mModelViewMatrix[0] * mProjMatrix[0] + mModelViewMatrix[1] * mProjMatrix[4] + mModelViewMatrix[2] * mProjMatrix[8] + mModelViewMatrix[3] * mProjMatrix[12];
	   mClip[1] = mModelViewMatrix[0] * mProjMatrix[1] + mModelViewMatrix[1] * mProjMatrix[5] + mModelViewMatrix[2] * mProjMatrix[9] + mModelViewMatrix[3] * mProjMatrix[13];
	   mClip[2] = mModelViewMatrix[0] * mProjMatrix[2] + mModelViewMatrix[1] * mProjMatrix[6] + mModelViewMatrix[2] * mProjMatrix[10] + mModelViewMatrix[3] * mProjMatrix[14];
	   mClip[3] = mModelViewMatrix[0] * mProjMatrix[3] + mModelViewMatrix[1] * mProjMatrix[7] + mModelViewMatrix[2] * mProjMatrix[11] + mModelViewMatrix[3] * mProjMatrix[15];

	   mClip[4] = mModelViewMatrix[4] * mProjMatrix[0] + mModelViewMatrix[5] * mProjMatrix[4] + mModelViewMatrix[6] * mProjMatrix[8] + mModelViewMatrix[7] * mProjMatrix[12];
	   mClip[5] = mModelViewMatrix[4] * mProjMatrix[1] + mModelViewMatrix[5] * mProjMatrix[5] + mModelViewMatrix[6] * mProjMatrix[9] + mModelViewMatrix[7] * mProjMatrix[13];
	   mClip[6] = mModelViewMatrix[4] * mProjMatrix[2] + mModelViewMatrix[5] * mProjMatrix[6] + mModelViewMatrix[6] * mProjMatrix[10] + mModelViewMatrix[7] * mProjMatrix[14];
	   mClip[7] = mModelViewMatrix[4] * mProjMatrix[3] + mModelViewMatrix[5] * mProjMatrix[7] + mModelViewMatrix[6] * mProjMatrix[11] + mModelViewMatrix[7] * mProjMatrix[15];

	   mClip[8] = mModelViewMatrix[8] * mProjMatrix[0] + mModelViewMatrix[9] * mProjMatrix[4] + mModelViewMatrix[10] * mProjMatrix[8] + mModelViewMatrix[11] * mProjMatrix[12];
	   mClip[9] = mModelViewMatrix[8] * mProjMatrix[1] + mModelViewMatrix[9] * mProjMatrix[5] + mModelViewMatrix[10] * mProjMatrix[9] + mModelViewMatrix[11] * mProjMatrix[13];
	   mClip[10] = mModelViewMatrix[8] * mProjMatrix[2] + mModelViewMatrix[9] * mProjMatrix[6] + mModelViewMatrix[10] * mProjMatrix[10] + mModelViewMatrix[11] * mProjMatrix[14];
	   mClip[11] = mModelViewMatrix[8] * mProjMatrix[3] + mModelViewMatrix[9] * mProjMatrix[7] + mModelViewMatrix[10] * mProjMatrix[11] + mModelViewMatrix[11] * mProjMatrix[15];

	   mClip[12] = mModelViewMatrix[12] * mProjMatrix[0] + mModelViewMatrix[13] * mProjMatrix[4] + mModelViewMatrix[14] * mProjMatrix[8] + mModelViewMatrix[15] * mProjMatrix[12];
	   mClip[13] = mModelViewMatrix[12] * mProjMatrix[1] + mModelViewMatrix[13] * mProjMatrix[5] + mModelViewMatrix[14] * mProjMatrix[9] + mModelViewMatrix[15] * mProjMatrix[13];
	   mClip[14] = mModelViewMatrix[12] * mProjMatrix[2] + mModelViewMatrix[13] * mProjMatrix[6] + mModelViewMatrix[14] * mProjMatrix[10] + mModelViewMatrix[15] * mProjMatrix[14];
	   mClip[15] = mModelViewMatrix[12] * mProjMatrix[3] + mModelViewMatrix[13] * mProjMatrix[7] + mModelViewMatrix[14] * mProjMatrix[11] + mModelViewMatrix[15] * mProjMatrix[15];

	   // Indices 3, 7, 11 and 15 hold the fourth row of the column-major product. A clip-space
	   // point lies inside when -w <= x <= w, so w - x >= 0 gives the right plane and w + x >= 0
	   // the left plane. Rows 1 and 2 give bottom/top and back/front in the same way.
	   data[FrustumSide.fRight.ordinal()][PlaneData.A.ordinal()] = mClip[ 3] - mClip[ 0];
	   data[FrustumSide.fRight.ordinal()][PlaneData.B.ordinal()] = mClip[ 7] - mClip[ 4];
	   data[FrustumSide.fRight.ordinal()][PlaneData.C.ordinal()] = mClip[11] - mClip[ 8];
	   data[FrustumSide.fRight.ordinal()][PlaneData.D.ordinal()] = mClip[15] - mClip[12];
	   normalizePlane(FrustumSide.fRight.ordinal());

	   data[FrustumSide.fLeft.ordinal()][PlaneData.A.ordinal()] = mClip[ 3] + mClip[ 0];
	   data[FrustumSide.fLeft.ordinal()][PlaneData.B.ordinal()] = mClip[ 7] + mClip[ 4];
	   data[FrustumSide.fLeft.ordinal()][PlaneData.C.ordinal()] = mClip[11] + mClip[ 8];
	   data[FrustumSide.fLeft.ordinal()][PlaneData.D.ordinal()] = mClip[15] + mClip[12];
	   normalizePlane(FrustumSide.fLeft.ordinal());

	   data[FrustumSide.fBottom.ordinal()][PlaneData.A.ordinal()] = mClip[ 3] + mClip[ 1];
	   data[FrustumSide.fBottom.ordinal()][PlaneData.B.ordinal()] = mClip[ 7] + mClip[ 5];
	   data[FrustumSide.fBottom.ordinal()][PlaneData.C.ordinal()] = mClip[11] + mClip[ 9];
	   data[FrustumSide.fBottom.ordinal()][PlaneData.D.ordinal()] = mClip[15] + mClip[13];
	   normalizePlane(FrustumSide.fBottom.ordinal());

	   data[FrustumSide.fTop.ordinal()][PlaneData.A.ordinal()] = mClip[ 3] - mClip[ 1];
	   data[FrustumSide.fTop.ordinal()][PlaneData.B.ordinal()] = mClip[ 7] - mClip[ 5];
	   data[FrustumSide.fTop.ordinal()][PlaneData.C.ordinal()] = mClip[11] - mClip[ 9];
	   data[FrustumSide.fTop.ordinal()][PlaneData.D.ordinal()] = mClip[15] - mClip[13];
	   normalizePlane(FrustumSide.fTop.ordinal());

	   data[FrustumSide.fBack.ordinal()][PlaneData.A.ordinal()] = mClip[ 3] - mClip[ 2];
	   data[FrustumSide.fBack.ordinal()][PlaneData.B.ordinal()] = mClip[ 7] - mClip[ 6];
	   data[FrustumSide.fBack.ordinal()][PlaneData.C.ordinal()] = mClip[11] - mClip[10];
	   data[FrustumSide.fBack.ordinal()][PlaneData.D.ordinal()] = mClip[15] - mClip[14];
	   normalizePlane(FrustumSide.fBack.ordinal());

	   data[FrustumSide.fFront.ordinal()][PlaneData.A.ordinal()] = mClip[ 3] + mClip[ 2];
	   data[FrustumSide.fFront.ordinal()][PlaneData.B.ordinal()] = mClip[ 7] + mClip[ 6];
	   data[FrustumSide.fFront.ordinal()][PlaneData.C.ordinal()] = mClip[11] + mClip[10];
	   data[FrustumSide.fFront.ordinal()][PlaneData.D.ordinal()] = mClip[15] + mClip[14];
	   normalizePlane( FrustumSide.fFront.ordinal());
	}

	// field of view converted from degrees to radians
	public float fovR() {
		// 0.017453292 is pi / 180, so 60 degrees becomes about 1.0472 radians.
		return fovD * 0.017453292f;
	}

	/**
	 * A sphere is rejected as soon as its centre lies at least one radius behind any plane. For
	 * radius 2, a distance of -2 returns false and -1.9 continues. Spheres outside near a corner
	 * can still pass every plane test, so true means only "possibly visible".
	 */
	public boolean intersectsSphere(Vertex origin, float radius) {
		boolean result = true;
		final int aIndex = PlaneData.A.ordinal(), bIndex = PlaneData.B.ordinal(), cIndex = PlaneData.C.ordinal(), dIndex = PlaneData.D.ordinal();
		// 6 matches the number of FrustumSide values.
		for(int side = 0; side < 6; side++ ) {
			if( data[side][aIndex] * origin.x + data[side][bIndex] * origin.y + data[side][cIndex] * origin.z + data[side][dIndex] <= -radius )
				return false;
		}
		return result;
	}
}
