package com.belratix.dolphin.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * A small tappable reward lying on the board: shows the image of item id on the tile picked by tappableId
 * (spread over the board's tiles) until the player taps it (MicroTappableDriveStar.tapped / collect).
 */
public class MicroTappableBillboardPrimitive extends BillboardPrimitive {
	public final int tappableId;
	public final int type;
	public final int id;

	public MicroTappableBillboardPrimitive(MicroTappableDriveStar owner, int tappableId, int type, int id) {
		super(owner);
		this.tappableId = tappableId;
		this.type = type;
		this.id = id;

		width = 0.8f;
		height = 0.8f;
		setLayer(100);
		priority = 40;

		Item item = Item.loadById(id);
		String texture = "empty";
		if (item != null && item.itemView != null) {
			List<?> textures = item.itemView.getArray("textures");
			if (textures != null && !textures.isEmpty())
				texture = textures.get(0).toString();
			float w = item.itemView.getFloat("width"), h = item.itemView.getFloat("height");
			if (w > 0 && h > 0) {
				width = w;
				height = h;
			}
		}
		setTextureFile(texture);

		Board board = Board.currentBoard();
		int tilesX = board == null ? 1 : Math.max(1, board.width / 120);
		int tilesZ = board == null ? 1 : Math.max(1, board.height / 120);
		int tile = (int) Math.floorMod(tappableId * 7919L, (long) (tilesX * tilesZ));
		setPosition(Vertex.make(tile % tilesX, 0.0f, tile / tilesX));
		setOffset(0.5f, height / 2.0f, 0.5f);
	}
}
