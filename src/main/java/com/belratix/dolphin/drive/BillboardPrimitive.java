package com.belratix.dolphin.drive;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured rectangle that always faces the camera. Its position is kept relative to its owner's position();
 * getPosition()/setPosition() speak world coordinates. The rectangle is centred on position + offset.
 */
public class BillboardPrimitive extends Primitive {

	/** Vertex and texture coordinate buffers for one triangle strip quad (corners bottom left, bottom right, top left, top right). */
	public static class CachedQuad {
		public final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		public final FloatBuffer texBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Shared by all billboards: they are only drawn on the GL thread. */
	protected static final CachedQuad cachedQuad = new CachedQuad();

	private final Vertex position = Vertex.make();
	protected final Vertex offset = Vertex.make();
	public final Vertex scale = Vertex.make(1, 1, 1);
	public final Color color = new Color(255, 255, 255, 255);
	public float width = 1.0f;
	public float height = 1.0f;
	public int layer = 100;
	/** Used instead of layer when 0 or more. */
	public int overrideLayer = -1;
	/** Among billboards at the same depth, higher priorities are drawn on top. */
	public int priority = 0;
	public int texKey = 0;
	public String currentTexture = null;
	protected boolean hidden = false;
	public boolean horizontalFlip = false;
	/** Keeps the same size on screen whatever the zoom. */
	public boolean constantSize = false;
	/** Fades in and out once a second. */
	public boolean pulsing = false;
	/** Turn in the screen plane, in degrees. */
	public float rotation = 0.0f;
	public float u0 = 0.0f, u1 = 1.0f, v0 = 0.0f, v1 = 1.0f;
	protected boolean dirty = true;

	/** Footprint on the board (in tiles) used to sort the billboard against others. */
	protected float cachedW = 1.0f;
	protected float cachedH = 1.0f;
	protected boolean hasCachedWH = false;
	protected boolean modelIsAvatar = false;

	int sortLayer;
	float sortDepth;
	int sortSequence;

	public BillboardPrimitive(DriveStar owner_) {
		super(owner_);
		if (owner_ != null)
			owner_.addBillboard(this);
		setOffset(0, 0, 0);
	}

	// ---------------------------------------------------------------- ownership

	@Override
	public void setOwner(DriveStar newOwner) {
		if (owner == newOwner)
			return;
		ownerClear();
		super.setOwner(newOwner);
		if (newOwner != null)
			newOwner.addBillboard(this);
	}

	@Override
	public void ownerClear() {
		if (owner != null)
			owner.removeBillboard(this);
		super.ownerClear();
	}

	public void setModelIsAvatar() {
		modelIsAvatar = true;
	}

	// ---------------------------------------------------------------- position and size

	private Vertex ownerPosition() {
		DriveStar star = owner;
		return star == null ? null : star.position();
	}

	@Override
	public Vertex getPosition() {
		return position.add(ownerPosition());
	}

	@Override
	public void setPosition(Vertex worldPosition) {
		position.set(worldPosition.subtract(ownerPosition()));
		dirty = true;
		DriveScene.instance().dirtyBillboardSort();
	}

	@Override
	public void setPosition(float x, float y, float z) {
		setPosition(Vertex.make(x, y, z));
	}

	public Vertex getOffset() {
		return Vertex.make(offset);
	}

	public void setOffset(Vertex newOffset) {
		offset.set(newOffset);
		dirty = true;
		DriveScene.instance().dirtyScene();
	}

	public void setOffset(float x, float y, float z) {
		setOffset(Vertex.make(x, y, z));
	}

	public void setWidth(float newWidth) {
		width = newWidth;
		dirty = true;
	}

	public void setHeight(float newHeight) {
		height = newHeight;
		dirty = true;
	}

	public Vertex getScale() {
		return Vertex.make(scale);
	}

	public void setScale(Vertex newScale) {
		scale.set(newScale);
		dirty = true;
	}

	public void setScale(float newScale) {
		scale.set(newScale, newScale, newScale);
		dirty = true;
	}

	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);
		dirty = true;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int newLayer) {
		if (layer != newLayer) {
			layer = newLayer;
			DriveScene.instance().dirtyBillboardSort();
		}
	}

	/** Takes offset (offsetX, offsetZ) and, when setSize, width and height from an item view. */
	public void setupWithView(StormHashMap view, boolean setSize) {
		if (view == null)
			return;
		setOffset(view.getFloat("offsetX"), 0.0f, view.getFloat("offsetZ"));
		if (setSize) {
			float w = view.getFloat("width");
			float h = view.getFloat("height");
			if (w != 0)
				setWidth(w);
			if (h != 0)
				setHeight(h);
		}
	}

	// ---------------------------------------------------------------- appearance

	public void setTextureFile(String textureFile) {
		currentTexture = textureFile;
		int newKey = TextureManager.instance.texKeyForTexFile(textureFile);
		if (newKey != texKey) {
			texKey = newKey;
			DriveScene.instance().dirtyScene();
		}
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean newHidden) {
		if (hidden != newHidden) {
			hidden = newHidden;
			DriveScene.instance().dirtyScene();
		}
	}

	public void setColor(Color newColor) {
		color.set(newColor);
		DriveScene.instance().dirtyScene();
	}

	public void setColor(int r, int g, int b) {
		color.set(r, g, b);
		DriveScene.instance().dirtyScene();
	}

	public void setAlpha(short alpha) {
		color.a = alpha;
		DriveScene.instance().dirtyScene();
	}

	/** Whether the billboard changes by itself from frame to frame. */
	public boolean needsRedraw() {
		return pulsing;
	}

	// ---------------------------------------------------------------- geometry

	/** World point the rectangle is centred on. */
	public Vertex billboardCenter() {
		return getPosition().add(offset);
	}

	public Size billBoardSize(Vertex center) {
		float k = constantSize ? DriveScene.instance().getCamera().zoomFactor() : 1.0f;
		return new Size(width * scale.x * k, height * scale.y * k);
	}

	public Quad billboardQuad() {
		Vertex center = billboardCenter();
		Size size = billBoardSize(center);
		Quad q = new Quad();
		DriveScene.instance().billboard(new CGPoint(size.width, size.height), center, rotation, q);
		return q;
	}

	/** Distance from the camera of the middle of the billboard's footprint; larger is drawn first. */
	public float getFarDistance() {
		Vertex p = getPosition();
		p.x += cachedW / 2.0f;
		p.z += cachedH / 2.0f;
		return DriveScene.instance().getCamera().depthOf(p);
	}

	public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {
		if (hidden)
			return false;
		return ray.intersectsQuad(billboardQuad(), intersectionPoint, null);
	}

	// ---------------------------------------------------------------- drawing

	public void draw() {
		if (hidden || owner == null)
			return;
		if (texKey == 0) {
			if (currentTexture == null)
				return;
			setTextureFile(currentTexture);
			if (texKey == 0)
				return;
		}
		TextureManager.instance.use(texKey);
		if (TextureManager.instance.textureExistsForKey(texKey)) {
			if (pulsing) {
				float pct = (System.currentTimeMillis() % 1000) / 1000.0f;
				Color c = new Color(color);
				c.a = (short) (color.a * 2 * Math.min(pct, 1 - pct));
				drawQuad(c, rotation);
			} else {
				drawQuad(color, rotation);
			}
		}
	}

	/** Draws the rectangle with the bound texture, tinted by the colour and turned by angle degrees. */
	public void drawQuad(Color c, float angle) {
		Vertex center = billboardCenter();
		Size size = billBoardSize(center);
		Quad q = Quad.sharedQuad;
		DriveScene.instance().billboard(new CGPoint(size.width, size.height), center, angle, q);
		float left = horizontalFlip ? u1 : u0, right = horizontalFlip ? u0 : u1;

		FloatBuffer vb = cachedQuad.vertexBuffer, tb = cachedQuad.texBuffer;
		int[] order = { 0, 1, 3, 2 };
		for (int i = 0; i < 4; i++) {
			Vertex v = q.vertex[order[i]];
			vb.put(i * 3, v.x);
			vb.put(i * 3 + 1, v.y);
			vb.put(i * 3 + 2, v.z);
		}
		tb.put(0, left); tb.put(1, v1);
		tb.put(2, right); tb.put(3, v1);
		tb.put(4, left); tb.put(5, v0);
		tb.put(6, right); tb.put(7, v0);
		vb.position(0);
		tb.position(0);

		GL10 gl = GLWrapper.gl;
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(c.r / 255.0f, c.g / 255.0f, c.b / 255.0f, c.a / 255.0f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tb);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		dirty = false;
	}

	// ---------------------------------------------------------------- copy

	@Override
	public Primitive deepCopy() {
		BillboardPrimitive copy = new BillboardPrimitive(owner);
		copyInto(copy);
		return copy;
	}

	protected void copyInto(BillboardPrimitive copy) {
		copy.position.set(position);
		copy.offset.set(offset);
		copy.scale.set(scale);
		copy.color.set(color);
		copy.width = width;
		copy.height = height;
		copy.layer = layer;
		copy.overrideLayer = overrideLayer;
		copy.priority = priority;
		copy.texKey = texKey;
		copy.currentTexture = currentTexture;
		copy.hidden = hidden;
		copy.horizontalFlip = horizontalFlip;
		copy.constantSize = constantSize;
		copy.pulsing = pulsing;
		copy.rotation = rotation;
		copy.u0 = u0;
		copy.u1 = u1;
		copy.v0 = v0;
		copy.v1 = v1;
		copy.cachedW = cachedW;
		copy.cachedH = cachedH;
		copy.hasCachedWH = hasCachedWH;
		copy.modelIsAvatar = modelIsAvatar;
	}
}
