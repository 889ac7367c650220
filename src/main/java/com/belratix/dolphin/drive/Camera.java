package com.belratix.dolphin.drive;

import android.graphics.Point;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;

import javax.microedition.khronos.opengles.GL10;

/**
 * The scene camera: looks down at a target point on the ground from the board's front corner
 * (from +x/+z, so the walls at x = 0 and z = 0 stand at the back), with a narrow perspective.
 * Zoom is the height of the visible world in 1/20 world units.
 */
public class Camera {
	public static final float REFERENCE_ZOOM = 200.0f;
	private static final float WORLD_UNITS_PER_ZOOM = 0.05f;
	private static final float ELEVATION_DEGREES = 30.0f;
	private static final float DEPTH_RANGE = 400.0f;

	public final Vertex position = Vertex.make();
	/** The ground point the camera looks at. */
	public final Vertex target = Vertex.make(5, 0, 5);
	public final Vertex forwardVector = Vertex.make();
	public final Vertex rightVector = Vertex.make();
	public final Vertex upVector = Vertex.make();
	public final Frustum frustum = new Frustum();

	private float zoom = REFERENCE_ZOOM;
	private int viewportWidth = 480;
	private int viewportHeight = 320;
	private float tanHalfFov;
	private float aspect;
	public final float[] projectionMatrix = new float[16];
	public final float[] modelViewMatrix = new float[16];

	public Camera() {
		frustum.fovD = 45.0f;
		update();
	}

	public synchronized void setFovD(float fovD) {
		frustum.fovD = fovD;
		update();
	}

	public synchronized float getZoom() {
		return zoom;
	}

	public synchronized void setZoom(float zoom) {
		this.zoom = zoom;
		update();
	}

	/** How far out the camera is compared with the game's normal view: above 1 things look smaller. */
	public synchronized float zoomFactor() {
		return zoom / REFERENCE_ZOOM;
	}

	public synchronized void setTarget(float x, float z) {
		target.set(x, 0, z);
		update();
	}

	public synchronized void setViewport(int width, int height) {
		if (width > 0 && height > 0 && (width != viewportWidth || height != viewportHeight)) {
			viewportWidth = width;
			viewportHeight = height;
			update();
		}
	}

	/** Recomputes the eye, the axes and the matrices from target, zoom, field of view and viewport. */
	public synchronized void update() {
		double elevation = Math.toRadians(ELEVATION_DEGREES);
		float flat = (float) (Math.cos(elevation) / Math.sqrt(2.0));
		float rise = (float) Math.sin(elevation);
		forwardVector.set(-flat, -rise, -flat);
		forwardVector.normalize();
		rightVector.set(1, 0, -1);
		rightVector.normalize();
		rightVector.crossProduct(forwardVector, upVector);
		upVector.normalize();

		tanHalfFov = (float) Math.tan(Math.toRadians(frustum.fovD) / 2.0);
		aspect = (float) viewportWidth / (float) viewportHeight;
		float distance = (zoom * WORLD_UNITS_PER_ZOOM / 2.0f) / tanHalfFov;
		position.set(target.x - forwardVector.x * distance, target.y - forwardVector.y * distance,
				target.z - forwardVector.z * distance);

		frustum.nearPlane = Math.max(0.1f, distance - DEPTH_RANGE / 2);
		frustum.farPlane = distance + DEPTH_RANGE;
		float n = frustum.nearPlane, f = frustum.farPlane;
		java.util.Arrays.fill(projectionMatrix, 0);
		projectionMatrix[0] = 1.0f / (tanHalfFov * aspect);
		projectionMatrix[5] = 1.0f / tanHalfFov;
		projectionMatrix[10] = (f + n) / (n - f);
		projectionMatrix[11] = -1;
		projectionMatrix[14] = 2 * f * n / (n - f);

		Vertex r = rightVector, u = upVector, fw = forwardVector;
		float[] m = modelViewMatrix;
		m[0] = r.x; m[4] = r.y; m[8] = r.z; m[12] = -r.dotProduct(position);
		m[1] = u.x; m[5] = u.y; m[9] = u.z; m[13] = -u.dotProduct(position);
		m[2] = -fw.x; m[6] = -fw.y; m[10] = -fw.z; m[14] = fw.dotProduct(position);
		m[3] = 0; m[7] = 0; m[11] = 0; m[15] = 1;
		frustum.calculate(projectionMatrix, modelViewMatrix);
	}

	/** Loads this camera's projection and view into GL. */
	public synchronized void applyToGL(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadMatrixf(projectionMatrix, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadMatrixf(modelViewMatrix, 0);
	}

	/** Distance of a point in front of the eye, along the view direction. */
	public synchronized float depthOf(Vertex v) {
		return (v.x - position.x) * forwardVector.x + (v.y - position.y) * forwardVector.y + (v.z - position.z) * forwardVector.z;
	}

	/** Screen pixel (origin top left) where the world point shows. */
	public synchronized CGPoint project(Vertex v) {
		float rx = v.x - position.x, ry = v.y - position.y, rz = v.z - position.z;
		float depth = rx * forwardVector.x + ry * forwardVector.y + rz * forwardVector.z;
		if (depth <= 0)
			depth = 0.0001f;
		float ndcX = (rx * rightVector.x + ry * rightVector.y + rz * rightVector.z) / (depth * tanHalfFov * aspect);
		float ndcY = (rx * upVector.x + ry * upVector.y + rz * upVector.z) / (depth * tanHalfFov);
		return new CGPoint((ndcX + 1.0f) * 0.5f * viewportWidth, (1.0f - ndcY) * 0.5f * viewportHeight);
	}

	/** The ray from the eye through the given screen pixel, one far-plane long. */
	public synchronized Line getRay(float screenX, float screenY) {
		float ndcX = 2.0f * screenX / viewportWidth - 1.0f;
		float ndcY = 1.0f - 2.0f * screenY / viewportHeight;
		Vertex dir = forwardVector.add(rightVector.multiply(ndcX * tanHalfFov * aspect)).add(upVector.multiply(ndcY * tanHalfFov));
		Line ray = new Line();
		ray.start.set(position);
		ray.end.set(position.add(dir.multiply(frustum.farPlane)));
		return ray;
	}

	public Line getRay(Point screenPoint) {
		return getRay(screenPoint.x, screenPoint.y);
	}

	/** Where the ray through the screen pixel meets the horizontal plane at the given height. */
	public synchronized Vertex pointOnPlane(float screenX, float screenY, float planeY) {
		Line ray = getRay(screenX, screenY);
		Vertex dir = ray.end.subtract(ray.start);
		if (Math.abs(dir.y) < 1e-6f)
			return Vertex.make(target.x, planeY, target.z);
		float t = (planeY - ray.start.y) / dir.y;
		return ray.start.add(dir.multiply(t));
	}

	/**
	 * Fills the quad with a rectangle of the given size facing the camera, centred on the point and turned by
	 * angle degrees in the screen plane. Corners: 0 bottom left, 1 bottom right, 2 top right, 3 top left.
	 */
	public synchronized void cameraFacingQuad(CGPoint size, Vertex center, float angle, Quad q) {
		float hw = size.x / 2.0f, hh = size.y / 2.0f;
		float c = 1, s = 0;
		if (angle != 0) {
			double a = Math.toRadians(angle);
			c = (float) Math.cos(a);
			s = (float) Math.sin(a);
		}
		float rx = (rightVector.x * c + upVector.x * s) * hw, ry = (rightVector.y * c + upVector.y * s) * hw,
				rz = (rightVector.z * c + upVector.z * s) * hw;
		float ux = (upVector.x * c - rightVector.x * s) * hh, uy = (upVector.y * c - rightVector.y * s) * hh,
				uz = (upVector.z * c - rightVector.z * s) * hh;
		q.vertex[0].set(center.x - rx - ux, center.y - ry - uy, center.z - rz - uz);
		q.vertex[1].set(center.x + rx - ux, center.y + ry - uy, center.z + rz - uz);
		q.vertex[2].set(center.x + rx + ux, center.y + ry + uy, center.z + rz + uz);
		q.vertex[3].set(center.x - rx + ux, center.y - ry + uy, center.z - rz + uz);
		q.u[0] = 0; q.v[0] = 1;
		q.u[1] = 1; q.v[1] = 1;
		q.u[2] = 1; q.v[2] = 0;
		q.u[3] = 0; q.v[3] = 0;
	}
}
