/*
 * Drives the scene's frame loop. setupNextFrame runs first: it sizes the viewport, centres the
 * camera on the board once, steps any zoom animation, rebuilds the sorted billboard list only when
 * a dirty flag is set, and lists the non-empty model groups. drawFrame then clears, draws the
 * optional sky gradient and exterior ground, and draws model groups and billboards layer by layer,
 * then the board border. Camera moves are clamped to the board plus the bounds modifiers, and zoom
 * to zoomMin..zoomMax. The star list and the group map each use their own lock; the dirty flags
 * are volatile.
 */
package com.belratix.dolphin.drive;

import android.graphics.Point;
import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The 3D scene: holds every live DriveStar (each star adds itself when made and leaves when cleared or
 * deallocated), the model groups the ModelPrimitives write their triangles into, and the camera.
 * Each frame it collects and sorts the stars' billboards and draws the model groups and billboards layer by layer.
 */
public class DriveScene {
	private static final int MAX_BILLBOARDS_PER_STAR = 64;
	/**
	 * At 60 frames a second each frame closes 8/60, about 13%, of the gap to the target zoom.
	 */
	private static final float ZOOM_ANIMATION_RATE = 8.0f;

	private static DriveScene instance;

	public static synchronized DriveScene instance() {
		if (instance == null)
			instance = new DriveScene();
		return instance;
	}

	public final Camera camera = new Camera();
	public boolean drawBorder = true;
	public volatile boolean touchInProgress = false;
	/** Colour of the sky at the top of the screen, fading into the clear colour; null for a plain clear. */
	public Color topGradientColor = null;

	/**
	 * Guarded by its own lock; stars() returns a copy, so callers never iterate while holding it.
	 */
	private final List<DriveStar> stars = new ArrayList<DriveStar>();
	/**
	 * Grows with each add, so a newer view of a model has a larger sequence than the one it
	 * replaces; isLive relies on that.
	 */
	private int nextStarSequence = 1;
	private final Map<Integer, TextureModelGroup> modelGroups = new HashMap<Integer, TextureModelGroup>();

	private volatile boolean sceneDirty = true;
	private volatile boolean billboardSortDirty = true;
	private final List<BillboardPrimitive> drawList = new ArrayList<BillboardPrimitive>();
	private final List<TextureModelGroup> groupList = new ArrayList<TextureModelGroup>();
	private final List<Integer> groupKeys = new ArrayList<Integer>();
	private final BillboardPrimitive[] starBillboards = new BillboardPrimitive[MAX_BILLBOARDS_PER_STAR];

	/**
	 * The default limits are half and twice the reference zoom, that is 100 to 400.
	 */
	private float zoomMin = Camera.REFERENCE_ZOOM / 2;
	private float zoomMax = Camera.REFERENCE_ZOOM * 2;
	/**
	 * -1 means no zoom animation; a positive value is the zoom being approached.
	 */
	private float animateToZoom = -1;
	private float maxBoundsModifier = 0;
	private float minBoundsModifier = 0;
	/**
	 * Until set, setupNextFrame centres the camera on the board as soon as a board exists.
	 */
	private boolean cameraPlaced = false;
	/**
	 * 0 means no exterior ground is drawn.
	 */
	private int exteriorTexKey = 0;

	/**
	 * Direct native-order buffers sized for four points, reused by the border, gradient and
	 * exterior draws.
	 */
	private final FloatBuffer lineVertices = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private final FloatBuffer quadVertices = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private final FloatBuffer quadTexCoords = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private final FloatBuffer quadColors = ByteBuffer.allocateDirect(4 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

	protected DriveScene() {
	}

	// ---------------------------------------------------------------- stars

	/** Puts the star into the scene (done by every DriveStar when it is made). */
	public void addStar(DriveStar star) {
		synchronized (stars) {
			// A star that is already present keeps its first sequence number.
			if (!stars.contains(star)) {
				star.sceneSequence = nextStarSequence++;
				stars.add(star);
			}
		}
		dirtyScene();
	}

	/** Takes the star out of the scene (done by DriveStar.clear and dealloc). */
	public void removeStar(DriveStar star) {
		synchronized (stars) {
			stars.remove(star);
		}
		dirtyScene();
	}

	public List<DriveStar> stars() {
		synchronized (stars) {
			return new ArrayList<DriveStar>(stars);
		}
	}

	/** A star is shown while it is its model's current view; an older view left behind by its model is dropped. */
	private boolean isLive(DriveStar star) {
		if (star.deallocated)
			return false;
		DriveModel model = star.model;
		// A star with no model, or whose model has no current view, counts as live.
		if (model == null || model.associatedView == null || model.associatedView == star)
			return true;
		// Only a star older than its model's current view leaves the scene; a newer one is skipped
		// this frame but kept.
		if (model.associatedView.sceneSequence > star.sceneSequence)
			removeStar(star);
		return false;
	}

	// ---------------------------------------------------------------- dirty state

	public void dirtyScene() {
		sceneDirty = true;
	}

	/** Whether a frame should be drawn; always while a finger is down, so drags show at once. */
	public boolean isSceneDirty() {
		return sceneDirty || touchInProgress;
	}

	public void dirtyBillboardSort() {
		billboardSortDirty = true;
		// A sort change also needs a redraw, so both flags are set.
		sceneDirty = true;
	}

	// ---------------------------------------------------------------- model groups

	public TextureModelGroup modelGroupForTexKey(int texKey) {
		synchronized (modelGroups) {
			TextureModelGroup group = modelGroups.get(texKey);
			if (group == null) {
				group = new TextureModelGroup();
				modelGroups.put(texKey, group);
			}
			return group;
		}
	}

	/** The GL context went away: model group buffers are rebuilt on the next draw and the stars hear about their billboards. */
	public void releaseResource() {
		synchronized (modelGroups) {
			for (TextureModelGroup group : modelGroups.values())
				group.cacheIsDirty = true;
		}
		// Walks a copy, so stars may leave the scene while being told.
		for (DriveStar star : stars()) {
			for (BillboardPrimitive billboard : star.billboardList())
				if (billboard != null)
					star.billboardClearedByGLRefresh(billboard);
		}
		dirtyScene();
	}

	// ---------------------------------------------------------------- camera

	public Camera getCamera() {
		return camera;
	}

	public void setFovD(float fovD) {
		camera.setFovD(fovD);
		dirtyScene();
	}

	public void setZoom(float zoom) {
		camera.setZoom(clampZoom(zoom));
		dirtyScene();
	}

	public void setAnimateToZoom(float zoom) {
		animateToZoom = clampZoom(zoom);
		dirtyScene();
	}

	/** Pinch zoom: a scale above 1 zooms in. */
	public void zoomBy(float scale) {
		// Ignores scales of 0 or less and cancels any zoom animation; a scale of 2 takes zoom 200
		// to 100 before clamping.
		if (scale > 0) {
			animateToZoom = -1;
			setZoom(camera.getZoom() / scale);
		}
	}

	/** The closest zoom allowed, as a ratio of the normal zoom. */
	public void setZoomMinByRatio(float ratio) {
		if (ratio > 0) {
			// The minimum can't pass zoomMax; a ratio of 0.75 gives 150, and the current zoom is
			// clamped again to it.
			zoomMin = Math.min(Camera.REFERENCE_ZOOM * ratio, zoomMax);
			setZoom(camera.getZoom());
		}
	}

	private float clampZoom(float zoom) {
		return Math.max(zoomMin, Math.min(zoomMax, zoom));
	}

	/** How far past the board's far edges (+x, +z) the camera may look. */
	public void setMaxBoundsModifier(float modifier) {
		maxBoundsModifier = modifier;
	}

	/** How far before the board's near edges (-x, -z) the camera may look. */
	public void setMinBoundsModifier(float modifier) {
		minBoundsModifier = modifier;
	}

	public void centerOn(Vertex point) {
		cameraPlaced = true;
		setCameraTarget(point.x, point.z);
	}

	/** Drags the ground under the finger from one screen point to another. */
	public void moveCamera(CGPoint fromScreenPoint, CGPoint toScreenPoint) {
		Vertex from = worldPointFromScreenPoint(fromScreenPoint);
		Vertex to = worldPointFromScreenPoint(toScreenPoint);
		cameraPlaced = true;
		// Shifting the target by from minus to puts the ground point that was under the finger
		// back under it. For example, dragging from ground x 4 to x 5 moves the target 1 unit
		// toward -x.
		setCameraTarget(camera.target.x + from.x - to.x, camera.target.z + from.z - to.z);
	}

	private void setCameraTarget(float x, float z) {
		Board board = currentBoard();
		if (board != null) {
			// Board sizes are divided by 120 to get world units, so a board 1200 wide lets x run
			// from -minBoundsModifier to 10 + maxBoundsModifier. With no board the target is not
			// clamped.
			x = Math.max(-minBoundsModifier, Math.min(board.width / 120.0f + maxBoundsModifier, x));
			z = Math.max(-minBoundsModifier, Math.min(board.height / 120.0f + maxBoundsModifier, z));
		}
		camera.setTarget(x, z);
		dirtyScene();
	}

	private static Board currentBoard() {
		GameContext context = GameContext.instance();
		return context == null ? null : context.currentBoard();
	}

	public Line getCameraRay(Point screenPoint) {
		return camera.getRay(screenPoint);
	}

	public CGPoint screenCoordinatesForVertex(Vertex vertex) {
		return camera.project(vertex);
	}

	/** The ground point (y = 0) under the screen point. */
	public Vertex worldPointFromScreenPoint(CGPoint screenPoint) {
		return camera.pointOnPlane(screenPoint.x, screenPoint.y, 0.0f);
	}

	/** The point under the screen point on the plane at the given height, shifted by offsetX/offsetZ. */
	public Vertex worldPointFromScreenPoint(CGPoint screenPoint, float offsetX, float offsetZ, float planeY) {
		Vertex v = camera.pointOnPlane(screenPoint.x, screenPoint.y, planeY);
		v.x += offsetX;
		v.z += offsetZ;
		return v;
	}

	/** Fills the quad with a camera-facing rectangle of the given size around the point. */
	public void billboard(CGPoint size, Vertex point, float angle, Quad quad) {
		camera.cameraFacingQuad(size, point, angle, quad);
	}

	/** A tiled ground texture drawn under the whole scene. */
	public void setCustomExteriorBackground(String textureFile) {
		exteriorTexKey = TextureManager.instance.texKeyForTexFile(textureFile);
		dirtyScene();
	}

	// ---------------------------------------------------------------- frame

	public void setupNextFrame(double timePassed) {
		// Falls back to the native screen size until GL reports a surface size.
		int width = GLWrapper.width > 0 ? GLWrapper.width : ScreenMetrics.nativeWidth;
		int height = GLWrapper.height > 0 ? GLWrapper.height : ScreenMetrics.nativeHeight;
		camera.setViewport(width, height);

		if (!cameraPlaced) {
			Board board = currentBoard();
			if (board != null) {
				// Half of width / 120 is width / 240; centerOn marks the camera placed, so this
				// happens only once.
				centerOn(Vertex.make(board.width / 240.0f, 0.0f, board.height / 240.0f));
			}
		}

		if (animateToZoom > 0) {
			float zoom = camera.getZoom();
			// The step is capped at 1, so a long frame lands on the target, and within 0.5 of it
			// the animation snaps and ends. For example, zoom 200 heading to 100 with timePassed
			// 0.05 gives a step of 0.4 and a next zoom of 160.
			float step = (float) Math.min(1.0, timePassed * ZOOM_ANIMATION_RATE);
			float next = zoom + (animateToZoom - zoom) * step;
			if (Math.abs(animateToZoom - next) < 0.5f) {
				next = animateToZoom;
				animateToZoom = -1;
			}
			camera.setZoom(next);
			// Zoom changes depths, so billboards must be sorted again.
			billboardSortDirty = true;
		}

		TextureManager.instance.resetLoadTimer();

		// Both flags are cleared before collecting, so a mark made during the rebuild causes
		// another rebuild next frame.
		boolean rebuild = sceneDirty || billboardSortDirty;
		sceneDirty = false;
		billboardSortDirty = false;
		if (rebuild)
			collectBillboards();
		// Model groups are listed every frame, whether or not billboards were rebuilt.
		collectModelGroups();
	}

	private void collectBillboards() {
		// Identity set, so a billboard reached through both of a star's lists, or from two stars,
		// is drawn once.
		IdentityHashMap<BillboardPrimitive, Boolean> seen = new IdentityHashMap<BillboardPrimitive, Boolean>();
		drawList.clear();
		for (DriveStar star : stars()) {
			if (!isLive(star))
				continue;
			try {
				int count = star.billboardList(starBillboards);
				for (int i = 0; i < count; i++)
					addToDrawList(starBillboards[i], seen);
				for (BillboardPrimitive billboard : star.ownedBillboards())
					addToDrawList(billboard, seen);
			} catch (RuntimeException e) {
				Log.e("Storm8", "DriveScene: could not collect billboards of " + star.getClass().getSimpleName(), e);
			} finally {
				// Emptied after each star, so the scratch array keeps no billboards alive between
				// frames.
				java.util.Arrays.fill(starBillboards, null);
			}
		}
		int sequence = 0;
		for (BillboardPrimitive billboard : drawList) {
			// Keys are computed once per billboard here instead of on every comparison.
			// sortSequence keeps the collection order as the last tie-break.
			billboard.sortLayer = billboard.overrideLayer >= 0 ? billboard.overrideLayer : billboard.layer;
			billboard.sortDepth = billboard.getFarDistance();
			billboard.sortSequence = sequence++;
		}
		Collections.sort(drawList, BILLBOARD_ORDER);
	}

	private void addToDrawList(BillboardPrimitive billboard, IdentityHashMap<BillboardPrimitive, Boolean> seen) {
		if (billboard == null || billboard.isHidden() || seen.containsKey(billboard))
			return;
		seen.put(billboard, Boolean.TRUE);
		drawList.add(billboard);
	}

	/** Back to front: by layer, then farthest first, then by priority (higher on top). */
	private static final Comparator<BillboardPrimitive> BILLBOARD_ORDER = new Comparator<BillboardPrimitive>() {
		@Override
		public int compare(BillboardPrimitive a, BillboardPrimitive b) {
			if (a.sortLayer != b.sortLayer)
				return a.sortLayer < b.sortLayer ? -1 : 1;
			// Larger depth is drawn first, so a billboard at depth 12 goes before one at depth 9.
			if (a.sortDepth != b.sortDepth)
				return a.sortDepth > b.sortDepth ? -1 : 1;
			if (a.priority != b.priority)
				return a.priority < b.priority ? -1 : 1;
			// The collection order breaks ties, so equal billboards keep a fixed order.
			return a.sortSequence - b.sortSequence;
		}
	};

	private void collectModelGroups() {
		groupList.clear();
		groupKeys.clear();
		synchronized (modelGroups) {
			List<Map.Entry<Integer, TextureModelGroup>> entries = new ArrayList<Map.Entry<Integer, TextureModelGroup>>(modelGroups.entrySet());
			Collections.sort(entries, new Comparator<Map.Entry<Integer, TextureModelGroup>>() {
				@Override
				public int compare(Map.Entry<Integer, TextureModelGroup> a, Map.Entry<Integer, TextureModelGroup> b) {
					// Groups are ordered by layer, then by texture key, so the order is fixed.
					return a.getValue().layer != b.getValue().layer ? (a.getValue().layer < b.getValue().layer ? -1 : 1)
							: a.getKey().compareTo(b.getKey());
				}
			});
			for (Map.Entry<Integer, TextureModelGroup> entry : entries) {
				// Texture key 0 and groups with no points are not drawn.
				if (entry.getKey() != 0 && entry.getValue().pointCount > 0) {
					groupKeys.add(entry.getKey());
					groupList.add(entry.getValue());
				}
			}
		}
	}

	public void drawFrame(double timePassed) throws Exception {
		GL10 gl = GLWrapper.gl;
		if (gl == null)
			return;

		GLWrapper.ResetClearColor();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		if (topGradientColor != null)
			drawGradient(gl);

		// Loaded after the gradient, which sets both matrices to identity.
		camera.applyToGL(gl);
		if (exteriorTexKey != 0)
			drawExterior(gl);

		// A running zoom animation, or any pulsing billboard drawn, marks the scene dirty at the
		// end so the next frame is drawn.
		boolean keepAnimating = animateToZoom > 0;
		RuntimeException failure = null;
		int group = 0;
		beginBillboards(gl);
		// Iterates a copy, so a rebuild of drawList can't break the loop.
		for (BillboardPrimitive billboard : new ArrayList<BillboardPrimitive>(drawList)) {
			// Before a billboard, every group at or below its layer is drawn; a group of layer 100
			// goes before a billboard of layer 100. The billboard GL state is then set again.
			if (group < groupList.size() && groupList.get(group).layer <= billboard.sortLayer) {
				while (group < groupList.size() && groupList.get(group).layer <= billboard.sortLayer)
					drawGroup(group++);
				beginBillboards(gl);
			}
			// Skips billboards that lost their owner, were hidden after collection, or whose
			// bounding sphere is outside the frustum.
			if (billboard.owner == null || billboard.isHidden() || !isVisible(billboard))
				continue;
			try {
				billboard.draw();
				keepAnimating |= billboard.needsRedraw();
			} catch (RuntimeException e) {
				// Only the last failure is kept and logged once after the frame, so the remaining
				// billboards are still drawn.
				failure = e;
			}
		}
		// Groups above every billboard's layer are drawn last.
		while (group < groupList.size())
			drawGroup(group++);

		if (drawBorder)
			drawBoardBorder(gl);

		gl.glColor4f(1, 1, 1, 1);
		if (failure != null)
			Log.e("Storm8", "DriveScene: a billboard could not be drawn", failure);
		TextureManager.instance.garbageCollect();
		if (keepAnimating)
			dirtyScene();
	}

	private boolean isVisible(BillboardPrimitive billboard) {
		// Takes the larger scaled side, times the zoom factor for constant-size billboards, plus
		// one unit: width 2, height 3 and scale 1 give 4.
		float radius = Math.max(billboard.width * Math.abs(billboard.scale.x), billboard.height * Math.abs(billboard.scale.y))
				* (billboard.constantSize ? camera.zoomFactor() : 1.0f) + 1.0f;
		return camera.frustum.intersectsSphere(billboard.billboardCenter(), radius);
	}

	private void drawGroup(int index) {
		TextureManager.instance.use(groupKeys.get(index));
		groupList.get(index).draw();
	}

	/** GL state the billboards expect: textured, alpha blended, no depth test, no colour array. */
	private void beginBillboards(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDepthMask(false);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	private void drawGradient(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// Covers the whole screen in clip space, since both matrices are identity.
		putQuad(quadVertices, -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0);
		// opaque at the top, fading into the clear colour at the bottom
		float r = topGradientColor.r / 255f, g = topGradientColor.g / 255f, b = topGradientColor.b / 255f;
		quadColors.position(0);
		// One colour per corner in strip order: the bottom two at alpha 0, the top two at alpha 1.
		quadColors.put(new float[] { r, g, b, 0, r, g, b, 0, r, g, b, 1, r, g, b, 1 });
		quadColors.position(0);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadVertices);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, quadColors);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// Restores texture coordinates and texturing for the draws that follow.
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	private void drawExterior(GL10 gl) {
		final float extent = 200.0f, tile = 2.0f;
		TextureManager.instance.use(exteriorTexKey);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_BLEND);
		// A 400 by 400 square centred on the origin, just under the ground at y -0.05.
		putQuad(quadVertices, -extent, -0.05f, -extent, extent, -0.05f, -extent, -extent, -0.05f, extent, extent, -0.05f, extent);
		quadTexCoords.position(0);
		// Texture coordinates run from 0 to 200, so the texture repeats every 2 world units.
		quadTexCoords.put(new float[] { 0, 0, 2 * extent / tile, 0, 0, 2 * extent / tile, 2 * extent / tile, 2 * extent / tile });
		quadTexCoords.position(0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quadTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void drawBoardBorder(GL10 gl) {
		Board board = currentBoard();
		if (board == null)
			return;
		// Board sizes divided by 120 give world units; the loop sits 0.02 above the ground so it
		// shows over it.
		float w = board.width / 120.0f, h = board.height / 120.0f, y = 0.02f;
		lineVertices.position(0);
		lineVertices.put(new float[] { 0, y, 0, w, y, 0, w, y, h, 0, y, h });
		lineVertices.position(0);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(1, 1, 1, 0.5f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lineVertices);
		// Half-transparent white loop from the origin to (w, h).
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	private static void putQuad(FloatBuffer buffer, float... xyz) {
		// Rewinds before and after the put, so GL reads from the first value.
		buffer.position(0);
		buffer.put(xyz);
		buffer.position(0);
	}
}
