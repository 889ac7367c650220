package com.belratix.dolphin.drive;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads .obj model files from the assets once and hands out the shared Model3D; also keeps models made in code
 * under a name. Only positions (v), texture coordinates (vt) and faces (f, polygons are fanned into triangles) are read.
 */
public class Model3DManager {
	private static Model3DManager instance;

	public static synchronized Model3DManager instance() {
		if (instance == null)
			instance = new Model3DManager();
		return instance;
	}

	private final Map<String, Model3D> models = new HashMap<String, Model3D>();

	public synchronized void registerModel3D(Model3D model, String name) {
		models.put(name, model);
	}

	/** The model of the file, read on first use; null when the file is missing or holds no triangles. */
	public synchronized Model3D loadWithFileName(String fileName) {
		if (fileName == null)
			return null;
		Model3D model = models.get(fileName);
		if (model == null) {
			JFile file = new JFile();
			if (!file.openFromResource(fileName, null)) {
				Log.w("Storm8", "Model3DManager: model file not found: " + fileName);
				return null;
			}
			String text = file.readObj();
			file.close();
			model = parseObj(text);
			if (model == null) {
				Log.w("Storm8", "Model3DManager: no triangles in " + fileName);
				return null;
			}
			models.put(fileName, model);
		}
		return model;
	}

	static Model3D parseObj(String text) {
		List<float[]> positions = new ArrayList<float[]>();
		List<float[]> texCoords = new ArrayList<float[]>();
		List<InterleavedVertex> triangles = new ArrayList<InterleavedVertex>();
		for (String rawLine : text.split("\n")) {
			String[] parts = rawLine.trim().split("\\s+");
			if (parts.length < 2)
				continue;
			try {
				if (parts[0].equals("v") && parts.length >= 4) {
					positions.add(new float[] { Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]) });
				} else if (parts[0].equals("vt") && parts.length >= 3) {
					texCoords.add(new float[] { Float.parseFloat(parts[1]), Float.parseFloat(parts[2]) });
				} else if (parts[0].equals("f") && parts.length >= 4) {
					for (int i = 2; i + 1 < parts.length; i++) {
						triangles.add(faceVertex(parts[1], positions, texCoords));
						triangles.add(faceVertex(parts[i], positions, texCoords));
						triangles.add(faceVertex(parts[i + 1], positions, texCoords));
					}
				}
			} catch (RuntimeException e) {
				Log.w("Storm8", "Model3DManager: bad line in model file: " + rawLine);
			}
		}
		if (triangles.isEmpty())
			return null;
		Model3D model = new Model3D(triangles.size());
		model.vertexCount = triangles.size();
		triangles.toArray(model.vertices);
		return model;
	}

	/** One "position/texcoord/normal" face entry (1-based, negative counts from the end). Image rows run top down, so v is flipped. */
	private static InterleavedVertex faceVertex(String entry, List<float[]> positions, List<float[]> texCoords) {
		String[] idx = entry.split("/");
		float[] p = positions.get(index(idx[0], positions.size()));
		InterleavedVertex v = new InterleavedVertex();
		v.x = p[0];
		v.y = p[1];
		v.z = p[2];
		if (idx.length > 1 && idx[1].length() > 0) {
			float[] t = texCoords.get(index(idx[1], texCoords.size()));
			v.u = t[0];
			v.v = 1.0f - t[1];
		}
		v.r = v.g = v.b = v.a = 255;
		return v;
	}

	private static int index(String s, int count) {
		int i = Integer.parseInt(s);
		return i < 0 ? count + i : i - 1;
	}
}
