/*
 * Loads a background scene from a binary asset and turns its records into drawable primitives held
 * in three lists: 2D billboards, 3D billboards and models. The constructor picks the file, and
 * loadFromLocalDrive reads a header, a block of library records that are parsed but not kept, a
 * block of asset records that are built, and finally a ground plane. Each record goes through
 * readObject to a type-specific reader, then readHeader, and then instantiate, which places deep
 * copies on the map's expansion bounding box. The map's pixel bounds are divided by 120 to get
 * world units throughout.
 */
package com.belratix.dolphin.view;

import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.Primitive;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.utilities.DataReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackgroundSceneDriveStarBase extends DriveStar {

	/**
	 * Per-record placement data, filled field by field by readHeader. type is set by the caller,
	 * not read from the file.
	 */
	public static class Header {
		public String name;
		public int lod;
		public int type;
		public int uniqueId;

		public int anchoredX;
		public int anchoredZ;
		public int sortInFront;
		public float x;
		public float y;
		public float z;
		public float mapOffsetX;
		public float mapOffsetY;
		public float mapOffsetZ;

		public int runtimeFlags;

		public int instanceArray_enabled;

		public int instanceArray_limitToMapWidth;
		public int instanceArray_limitToMapHeight;

		public int instanceArray_count;

		public float instanceArray_stepSizeX;
		public float instanceArray_stepSizeZ;
	}

	public static final int BILLBOARD = 0;
	public static final int CUSTOM_BILLBOARD = 1;
	public static final int MODEL_3D = 2;
	public static final int MODEL_PRIMITIVE = 3;

	protected List<Primitive> billboards;
	protected List<Primitive> billboards3d;
	protected List<Primitive> models;

	public boolean drawBillboards = true;
	public boolean draw3dBillboards = true;
	public boolean drawModels = true;

	/**
	 * On the ANIMAL_STORY build with a device that is not high end, only 3D billboards are drawn.
	 * The flags must be set before loading, because the readers check them while building.
	 */
	public BackgroundSceneDriveStarBase(DriveModel model) {
		super(model);

		if (AppBase.ANIMAL_STORY()) {
			if (GameContext.instance().isHighEndDevice() == 0) {
				this.drawBillboards = false;
				this.draw3dBillboards = true;
				this.drawModels = false;
			}
		}

		setPosition(0, 0, 0);
		billboards = new ArrayList<Primitive>();
		billboards3d = new ArrayList<Primitive>();
		models = new ArrayList<Primitive>();

		String backgroundName = Board.currentBoard().background;

		// A board background that is non-empty and not "empty" (any case) names its own asset,
		// e.g. "beach" loads "beach.s8s". Otherwise the weather-based default is used.
		if (backgroundName != null && backgroundName.length() > 0 && !backgroundName.toLowerCase().equals("empty")) {
			loadFromLocalDrive(String.format("%s.s8s", backgroundName));
		} else {
			loadFromLocalDrive(this.backgroundFileName());
		}

	}

	protected String backgroundFileName() {
		if (Board.currentBoard().weather == 0) {
			return "backgroundDay.s8s";
		} else {
			return "backgroundNight.s8s";
		}
	}

	protected Rect groundBoundingBox() {
		return BoardManager.instance().expansionBoundingBox();
	}

	public Color nightColor() {
		return new Color(110, 110, 128, 255);
	}

	/**
	 * Each primitive is released by its owner and then deallocated. The list is then set to null,
	 * so a second call returns at once.
	 */
	public void clearBillboards() {
		if (billboards == null) {
			return;
		}

		Iterator<Primitive> it = billboards.iterator();
		while (it.hasNext()) {
			Primitive bp = it.next();
			bp.ownerRelease();
			bp.dealloc();
		}
		billboards.clear();
		billboards = null;
	}

	public void clearModels() {
		if (models == null) {
			return;
		}

		Iterator<Primitive> it = models.iterator();
		while (it.hasNext()) {
			Primitive mp = it.next();
			mp.ownerRelease();
			mp.dealloc();
		}
		models.clear();
		models = null;
	}

	public void clearBillboard3ds() {
		if (billboards3d == null) {
			return;
		}

		Iterator<Primitive> it = billboards3d.iterator();
		while (it.hasNext()) {
			Primitive mp = it.next();
			mp.ownerRelease();
			mp.dealloc();
		}
		billboards3d.clear();
		billboards3d = null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void dealloc() {
		clearBillboards();
		billboards = null;

		clearBillboard3ds();
		billboards3d = null;

		clearModels();
		models = null;

		super.dealloc();
	}

	/**
	 * The read order here is the on-disk layout of a record header. Changing it would misalign
	 * every later read from the stream.
	 */
	protected void readHeader(Header header, DataReader dataReader)
			throws IOException {
		header.name = dataReader.readLine();
		header.lod = dataReader.readInt();
		header.uniqueId = dataReader.readInt();

		header.instanceArray_enabled = dataReader.readInt();

		header.instanceArray_limitToMapWidth = dataReader.readInt();
		header.instanceArray_limitToMapHeight = dataReader.readInt();

		header.instanceArray_count = dataReader.readInt();

		header.instanceArray_stepSizeX = dataReader.readFloat();
		header.instanceArray_stepSizeZ = dataReader.readFloat();

		header.anchoredX = dataReader.readInt();
		header.anchoredZ = dataReader.readInt();

		header.sortInFront = dataReader.readInt();

		header.x = dataReader.readFloat();
		header.y = dataReader.readFloat();
		header.z = dataReader.readFloat();

		header.mapOffsetX = dataReader.readFloat();
		header.mapOffsetY = dataReader.readFloat();
		header.mapOffsetZ = dataReader.readFloat();

		header.runtimeFlags = 0;
	}

	/**
	 * The caller keeps ownership of object and must release it itself, because only deep copies
	 * are stored in array.
	 */
	protected void instantiate(Primitive object, Header header, List<Primitive> array) {
		Primitive copy = object.deepCopy();
		if (copy == null) {
			return;
		}

		Rect boundingBox = BoardManager.instance().expansionBoundingBox();
		Vertex position = copy.getPosition();

		// An anchored axis is moved to the far edge of the bounding box plus the map offset. For
		// example, with box x 240 and width 1200, x becomes 2 + 10 + mapOffsetX.
		if (header.anchoredX != 0) {
			position.x = (boundingBox.x / 120.0f) + (boundingBox.width / 120.0f) + header.mapOffsetX;
		}
		if (header.anchoredZ != 0) {
			position.z = (boundingBox.y / 120.0f) + (boundingBox.height / 120.0f) + header.mapOffsetZ;
		}

		copy.setPosition(position);

		if (header.instanceArray_enabled != 0) {
			if (header.instanceArray_count > 0) {
				// Instance i sits at the anchored position plus i steps, at header.y. With start x
				// 2, step 4 and a 1200-wide box (limit 10), x runs 2, 6, 10. The third instance
				// reaches the limit, so two are kept.
				for (int i = 0; i < header.instanceArray_count; i++) {
					Primitive instance = copy.deepCopy();

					if (instance != null) {
						float finalX = position.x + i * header.instanceArray_stepSizeX;
						float finalZ = position.z + i * header.instanceArray_stepSizeZ;

						instance.setPosition(finalX, header.y, finalZ);

						boolean passInstanceLogic = true;
						if (header.instanceArray_limitToMapWidth != 0 && instance.getPosition().x >= boundingBox.width / 120.0f) {
							passInstanceLogic = false;
						}

						if (header.instanceArray_limitToMapHeight != 0 && instance.getPosition().z >= boundingBox.height / 120.0f) {
							passInstanceLogic = false;
						}

						// The first instance past a map limit ends the whole array. Instances
						// already added stay in the list, and the working copy is freed before
						// returning.
						if (!passInstanceLogic) {

							instance.ownerRelease();
							instance.dealloc();

							copy.ownerRelease();
							copy.dealloc();

							return;
						}

						array.add(instance);
					}
				}
			}
			// In array mode only the per-step copies are stored, so the intermediate copy is freed
			// here.
			copy.ownerRelease();
			copy.dealloc();

		} else {
			array.add(copy);
		}
	}

	/**
	 * Keeps the text after the last '/', e.g. "tex/a/rock.png" gives "rock.png". Text with no
	 * slash comes back as it is.
	 */
	protected String stringWithPathRemoved(String string) {

		int lastSlashIndex = string.lastIndexOf('/');

		if (-1 != lastSlashIndex) {
			return string.substring(lastSlashIndex + 1);
		} else {
			return string;
		}

	}

	/**
	 * These id checks only match on the ZOO2_STORY build. isWall covers ids 12 to 15 inclusive.
	 */
	private boolean isWall(int ownerId) {
		return ownerId >= 12 && ownerId <= 15 && RootAppBase.ZOO2_STORY();
	}

	private boolean isEntrance(int ownerId) {
		return ownerId == 7 && RootAppBase.ZOO2_STORY();
	}

	private boolean isFlower(int ownerId) {
		return ownerId == 3 && RootAppBase.ZOO2_STORY();
	}
	
	protected void readBillboard(DataReader reader, boolean shouldInstantiate) throws IOException {

		Header header = new Header();
		header.type = BILLBOARD;
		readHeader(header, reader);
		
		// Two trailing ints belong to the record but are unused. They are still read so the stream
		// stays aligned, even when nothing is built.
		reader.readInt();
		reader.readInt();

		if (drawBillboards && shouldInstantiate) {

			BillboardPrimitive billboard = new BillboardPrimitive(this);

			// sortInFront 1 puts the billboard on layer 101, and any other value puts it on layer
			// 100.
			if (header.sortInFront == 1) {
				billboard.setLayer(101);
			} else {
				billboard.setLayer(100);
			}

			billboard.priority = 0;
			billboard.setPosition(header.x, header.y, header.z);
			billboard.setOffset(0, 0, 0);

			instantiate(billboard, header, billboards);

			// The template is no longer needed once instantiate has stored its copies.
			billboard.ownerRelease();
			billboard.dealloc();
		}
	}

	protected void readCustomBillboard(DataReader reader, boolean shouldInstantiate) throws IOException {
		Header h = new Header();
		h.type = CUSTOM_BILLBOARD;
		readHeader(h, reader);

		String texture = reader.readLine();
		float offsetX = reader.readFloat();
		float offsetY = reader.readFloat();
		float offsetZ = reader.readFloat();

		// Offsets stored in the file are shifted by 0.65 on x and z and by 0.5 on y before use.
		offsetX += 0.65f;
		offsetZ += 0.65f;
		offsetY += 0.5f;

		float width = reader.readFloat();
		float height = reader.readFloat();
		int r = reader.readInt();
		int g = reader.readInt();
		int b = reader.readInt();
		int a = reader.readInt();
		int id = h.uniqueId;

		// Wall, entrance and flower ids are built even when billboards are turned off.
		if ((drawBillboards || this.isWall(id) || this.isEntrance(id) || this.isFlower(id) ) && shouldInstantiate) {
			String titleWithoutPath = stringWithPathRemoved(texture);

			BillboardPrimitive billboard = new BillboardPrimitive( this);

			if (h.sortInFront == 1) {
				billboard.setLayer(101);
			} else {
				billboard.setLayer(100);
			}

			billboard.priority = 0;
			billboard.setTextureFile(titleWithoutPath);
			billboard.setPosition(h.x, h.y, h.z);
			billboard.setOffset(offsetX, offsetY, offsetZ);
			billboard.setWidth(width);
			billboard.setHeight(height);
			billboard.color.set(r, g, b, a);

			instantiate(billboard, h, billboards);

			billboard.ownerRelease();
			billboard.dealloc();
		}
	}

	public void readModel(DataReader reader, boolean shouldInstantiate)
			throws IOException {
		Header header = new Header();
		readHeader(header, reader);

		String texture = reader.readLine();
		String model = reader.readLine();

		float offsetX = reader.readFloat();
		float offsetY = reader.readFloat();
		float offsetZ = reader.readFloat();
		float scale = reader.readFloat();

		// This record-level sortInFront picks the kind of primitive: 1 gives a 3D billboard,
		// anything else a ModelPrimitive. The header's own sortInFront then sets the layer of a 3D
		// billboard.
		int sortInFront = reader.readInt();

		if (shouldInstantiate) {

			String textureWithoutPath = stringWithPathRemoved(texture);
			String modelWithoutPath = stringWithPathRemoved(model);

			if (sortInFront == 1) {

				if (draw3dBillboards) {
					// create a billboard3d
					header.type = MODEL_3D;
					Billboard3DPrimitive primitive = new Billboard3DPrimitive( this);

					if (header.sortInFront == 1) {
						primitive.setLayer(101);
					} else {
						primitive.setLayer(100);
					}

					primitive.priority = 0;
					Model3D m = new Model3D();
					m.loadWithFileName(modelWithoutPath);
					primitive.addModel(m);

					primitive.setTextureFile(textureWithoutPath);
					primitive.setPosition(header.x, header.y, header.z);
					primitive.setOffset(offsetX, offsetY, offsetZ);
					primitive.setScale(scale);

					instantiate(primitive, header, billboards3d);


					primitive.ownerRelease();
					primitive.dealloc();
				}
			} else {

				if (drawModels) {
					// create a ModelPrimitive
					header.type = MODEL_PRIMITIVE;

					ModelPrimitive primitive = new ModelPrimitive(modelWithoutPath);
					primitive.setOwner(this);

					// Model primitives shift their offset by -0.5 on x and z. No layer is set on
					// them.
					offsetX -= 0.5f;
					offsetZ -= 0.5f;

					primitive.setTextureFile(textureWithoutPath);

					primitive.setPosition(header.x, header.y, header.z);

					primitive.setOffset(offsetX, offsetY, offsetZ);
					primitive.setScale(scale);

					instantiate(primitive, header, models);


					primitive.ownerRelease();
					primitive.dealloc();
				}
			}
		}
	}

	protected void readObject(DataReader reader, boolean shouldInstantiate) throws IOException
	{
		// The leading int chooses the reader. For MODEL_PRIMITIVE or any unknown value, nothing
		// more is read for the record.
		int type = reader.readInt();
		switch (type) {

		case BILLBOARD:
			readBillboard(reader, shouldInstantiate);
			break;

		case CUSTOM_BILLBOARD:
			readCustomBillboard(reader, shouldInstantiate);
			break;

		case MODEL_3D:
			this.readModel(reader, shouldInstantiate);
			break;

		default:
			break;
		}
	}

	protected void readAndInstanceObject(DataReader reader) throws IOException
	{
		readObject(reader, true);
	}

	/**
	 * The ground model is stretched over the ground bounding box in world units and centred on it,
	 * just below y = 0. For a box 0, 0, 2400, 1200: scale 20 × 1 × 10, position (10, -0.01, 5),
	 * and texture scale X is the file value × 20, so the texture repeats per unit.
	 */
	protected void loadGroundPlot(DataReader reader) throws Exception
	{
		String texture = reader.readLine();
		float textureScaleX = reader.readFloat();
		float textureScaleY = reader.readFloat();

		Billboard3DPrimitive primitive = new Billboard3DPrimitive(this);
		primitive.setLayer(1);
		Model3D model3D = new Model3D();
		model3D.loadWithFileName("ground.obj");
		primitive.addModel(model3D);

		String textureNoPath = stringWithPathRemoved(texture);
		primitive.setTextureFile(textureNoPath);

		Rect groundRect = groundBoundingBox();

		float x, y, width, height;

		x = groundRect.x / 120.0f;
		y = groundRect.y / 120.0f;
		width = groundRect.width / 120.0f;
		height = groundRect.height / 120.0f;

		primitive.setTextureScaleX(textureScaleX * width);
		primitive.setTextureScaleY(textureScaleY * height);
		primitive.setScale(width, 1, height);
		primitive.setPosition(x + width / 2, -0.01f, y + height / 2);

		// Weather 1 tints the ground with nightColor, except on arena boards.
		if (Board.currentBoard().weather == 1 && !GameContext.instance().isCurrentBoardArena()) {
			primitive.setColor(nightColor());
		}

		// The ground is added directly rather than through instantiate, so no copy is made.
		billboards3d.add(primitive);
	}

	public void loadFromLocalDrive(String filename) {
		try {

			InputStream assetInputStream = CallCenter.getGameActivity().getAssets().open(filename);
			DataInputStream dis = new DataInputStream(assetInputStream);

			if (dis != null) {
				DataReader reader = new DataReader(dis);

				// The label, version and texture counts are read only to step past them in the
				// stream.
				@SuppressWarnings("unused")
				String label = reader.readLine();
				@SuppressWarnings("unused")
				int drive_version = reader.readInt();
				@SuppressWarnings("unused")
				int num_textures_1024 = reader.readInt();
				@SuppressWarnings("unused")
				int num_textures_512 = reader.readInt();
				int num_library_entries = reader.readInt();

				for (int i = 0; i < num_library_entries; i++) {
					// Library records are parsed with building turned off, which only advances the
					// reader past them.
					readObject(reader, false);
				}

				int num_asset_entries = reader.readInt();

				for (int i = 0; i < num_asset_entries; i++) {
					readAndInstanceObject(reader);
				}

				loadGroundPlot(reader);
			}
		} catch (Exception e) {
			Log.e("Storm8",
					"BackgroundSceneDriveStar.loadFromLocalDrive failed! File not found.",
					e);
		}
	}

}
