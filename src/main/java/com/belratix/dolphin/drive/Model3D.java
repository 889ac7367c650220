package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Triangle;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/** A list of triangles (three InterleavedVertex each), as read from an .obj model file. */
public class Model3D {
	public InterleavedVertex[] vertices;
	public int vertexCount;
	/** Interleaved x, y, z, u, v, r, g, b, a floats for GL; built by populateBuffers(). */
	public FloatBuffer vertexBuffer;
	private int bufferedCount = -1;

	public Model3D() {
		vertices = new InterleavedVertex[0];
	}

	/** An empty model with room for the given number of vertices. */
	public Model3D(int capacity) {
		vertices = new InterleavedVertex[capacity];
	}

	/** A copy sharing nothing with the source. */
	public Model3D(Model3D source) {
		vertexCount = source.vertexCount;
		vertices = new InterleavedVertex[source.vertices.length];
		for (int i = 0; i < vertexCount; i++)
			vertices[i] = copyOf(source.vertices[i]);
	}

	private static InterleavedVertex copyOf(InterleavedVertex v) {
		InterleavedVertex c = new InterleavedVertex();
		c.x = v.x; c.y = v.y; c.z = v.z;
		c.u = v.u; c.v = v.v;
		c.r = v.r; c.g = v.g; c.b = v.b; c.a = v.a;
		return c;
	}

	/** Takes the triangles of the model file (from Model3DManager's cache). Returns false when it can't be read. */
	public boolean loadWithFileName(String fileName) {
		Model3D loaded = Model3DManager.instance().loadWithFileName(fileName);
		if (loaded == null)
			return false;
		vertices = loaded.vertices;
		vertexCount = loaded.vertexCount;
		vertexBuffer = null;
		bufferedCount = -1;
		return true;
	}

	/** Appends the quad v0 v1 v2 v3 as the triangles (v0, v1, v2) and (v0, v2, v3). */
	public void addQuad(InterleavedVertex[] quad) {
		ensureCapacity(vertexCount + 6);
		int[] order = { 0, 1, 2, 0, 2, 3 };
		for (int i : order)
			vertices[vertexCount++] = quad[i];
		bufferedCount = -1;
	}

	private void ensureCapacity(int capacity) {
		if (vertices.length < capacity) {
			InterleavedVertex[] grown = new InterleavedVertex[Math.max(capacity, vertices.length * 2)];
			System.arraycopy(vertices, 0, grown, 0, vertexCount);
			vertices = grown;
		}
	}

	/** Fills vertexBuffer from the vertices when they changed. */
	public void populateBuffers() {
		if (vertexBuffer != null && bufferedCount == vertexCount)
			return;
		if (vertexCount <= 0) {
			vertexBuffer = null;
			return;
		}
		FloatBuffer buffer = ByteBuffer.allocateDirect(vertexCount * GLWrapper.kStrideBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < vertexCount; i++) {
			InterleavedVertex v = vertices[i];
			buffer.put(v.x).put(v.y).put(v.z).put(v.u).put(v.v)
					.put(v.r / 255.0f).put(v.g / 255.0f).put(v.b / 255.0f).put(v.a / 255.0f);
		}
		buffer.position(0);
		vertexBuffer = buffer;
		bufferedCount = vertexCount;
	}

	/** Draws the triangles with the bound texture; with colorArray the vertex colours tint them. */
	public void draw(boolean colorArray) {
		populateBuffers();
		if (vertexBuffer != null)
			GLWrapper.glDrawArraysWithVertexArray(vertexBuffer, GL10.GL_TRIANGLES, 0, vertexCount, colorArray);
	}

	/** Whether the line hits one of the triangles with the model placed at position; the hit point goes to intersect. */
	public boolean intersectedLine(Line line, Vertex position, Vertex intersect) {
		Triangle t = new Triangle();
		for (int i = 0; i + 2 < vertexCount; i += 3) {
			for (int k = 0; k < 3; k++) {
				InterleavedVertex v = vertices[i + k];
				t.vertex[k] = Vertex.make(v.x + position.x, v.y + position.y, v.z + position.z);
			}
			if (line.intersectsTriangle(t, intersect))
				return true;
		}
		return false;
	}

	public void dealloc() {
		vertices = new InterleavedVertex[0];
		vertexCount = 0;
		vertexBuffer = null;
		bufferedCount = -1;
	}
}
