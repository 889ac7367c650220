package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//A floating point quaternion class
public class Quaternion
{
	public float x, y, z, w;

	//constructor
	public Quaternion() {
		x = y = z = 0.0f;
		w = 1.0f;
	}

	//constructor
	public Quaternion(float[] v) {
		create( v );
	}

	//create the quaternion from the float values
	public void create(float valueX, float valueY, float valueZ, float angle)
	{
		//Convert to radians
		double angleInRadians = angle/180.0 * 3.141592653589793;

		//The quaternion representing the rotation is//q = cos(A/2)+sin(A/2)*(x*i+y*j+z*k)
		double sinA = Math.sin(angleInRadians / 2);
		// The angle is in degrees; axis (0,0,1) at 90 degrees gives w = z = 0.7071. A non-unit
		// axis is rescaled together with w by normalize, which changes the rotation angle.
		w = (float) Math.cos(angleInRadians / 2);
		x = (float) (valueX * sinA);
		y = (float) (valueY * sinA);
		z = (float) (valueZ * sinA);

		//normalize the result
		normalize();
	}

	//create the quaternion from the float values
	public void create(float[] v) {
		// The order is x, y, z, angle, and the array needs at least four entries.
		create(v[0], v[1], v[2], v[3]);
	}

	//return the length of the normalized quaternion
	public float getLength() {
		return (float) Math.sqrt(x * x + y * y + z * z + w * w);
	}

	//normalize the quaternion
	public void normalize() {
		float length = getLength();
		// A zero quaternion is left as is rather than divided by zero.
		if (length != 0)
		{
			x /= length;
			y /= length;
			z /= length;
			w /= length;
		}
	}

	//inplace conjugate the quaternion
	public void conjugate() {
		// For a unit quaternion this gives the inverse rotation.
		x = -x;
		y = -y;
		z = -z;
	}

	//Multiply 2 quaternions (using a temporary result) and saves the result to the current quaternion
	public void multiply(Quaternion q1, Quaternion q2) {
		// The temporary lets q1 or q2 be this object. The result is q1 times q2, and the order
		// matters.
		Quaternion result = new Quaternion();

		result.x = q1.w * q2.x + q1.x * q2.w + q1.y * q2.z - q1.z * q2.y;
		result.y = q1.w * q2.y - q1.x * q2.z + q1.y * q2.w + q1.z * q2.x;
		result.z = q1.w * q2.z + q1.x * q2.y - q1.y * q2.x + q1.z * q2.w;
		result.w = q1.w * q2.w - q1.x * q2.x - q1.y * q2.y - q1.z * q2.z;

		x = result.x;
		y = result.y;
		z = result.z;
		w = result.w;
	}

	//return the 4x4 float matrix equivalent of the normalized quaternion
	public Matrix4x4 createMatrix() {
		// Assumes a unit quaternion; otherwise the matrix also scales. Translation stays zero and
		// data[15] is 1.
		Matrix4x4 m = new Matrix4x4();

		float x2 = x + x;
		float y2 = y + y;
		float z2 = z + z;

		float xx = x * x2;
		float xy = x * y2;
		float xz = x * z2;

		float yy = y * y2;
		float yz = y * z2;
		float zz = z * z2;

		float wx = w * x2;
		float wy = w * y2;
		float wz = w * z2;

		m.data[0] = 1.0f - (yy + zz);
		m.data[1] = xy - wz;
		m.data[2] = xz + wy;
		m.data[3] = 0;

		// Second row:
		m.data[4] = xy + wz;
		m.data[5] = 1.0f - (xx + zz);
		m.data[6] = yz - wx;
		m.data[7] = 0;

		// Third row:
		m.data[8] = xz - wy;
		m.data[9] = yz + wx;
		m.data[10] = 1.0f - (xx + yy);
		m.data[11] = 0;

		// Fourth row:
		m.data[12] = 0;
		m.data[13] = 0;
		m.data[14] = 0;
		m.data[15] = 1;

		return m;
	}

	//applies the matrix to OpenGL ES as the current world matrix
	public void applyToWorld() {
		Matrix4x4 m = createMatrix();
		// glMultMatrixf multiplies onto the current GL matrix rather than replacing it. A new
		// direct buffer is allocated on every call.
		ByteBuffer theBytes = ByteBuffer.allocateDirect(m.data.length * 4);
		theBytes.order(ByteOrder.nativeOrder());
		FloatBuffer theFloats = theBytes.asFloatBuffer();
		theFloats.put(m.data);
		// put advanced the position to 16, so rewinding lets GL read from the first value.
		theFloats.position(0);
		GLWrapper.gl.glMultMatrixf(theFloats);
	}
}
