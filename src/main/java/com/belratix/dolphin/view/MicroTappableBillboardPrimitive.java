package com.belratix.dolphin.view;

import com.belratix.app.model.Board;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * A small tappable reward lying on the board: shows its reward (type: an InteractiveReward.RewardType's ordinal;
 * id: the reward's value, an item id for Item) as the reward billboards do, on the tile picked by tappableId (spread
 * over the board's tiles), until the player taps it (MicroTappableDriveStar.tapped / collect).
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
		setTextureFile(InteractiveRewardDriveStar.texture(rewardType(), id));

		Board board = Board.currentBoard();
		int tilesX = board == null ? 1 : Math.max(1, board.width / 120);
		int tilesZ = board == null ? 1 : Math.max(1, board.height / 120);
		long tiles = tilesX * tilesZ;
		int tile = (int) ((tappableId * 7919L % tiles + tiles) % tiles);
		setPosition(Vertex.make(tile % tilesX, 0.0f, tile / tilesX));
		setOffset(0.5f, height / 2.0f, 0.5f);
	}

	public InteractiveReward.RewardType rewardType() {
		return InteractiveReward.RewardType.values()[type];
	}
}
