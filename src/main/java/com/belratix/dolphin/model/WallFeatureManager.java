package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Changes to the restaurant's two walls: the x wall runs along z = 0 (tile index = x), the z wall along x = 0
 * (tile index = z). Each tile has a wall item and may hold a decoration (a window, a door...).
 */
public class WallFeatureManager {
	/** How far behind a wall (in tiles) a tap on the ground plane still hits the wall standing there. */
	private static final float WALL_REACH = 3.0f;

	private static WallFeatureManager instance;

	public static WallFeatureManager instance() {
		if (instance == null) {
			instance = new WallFeatureManager();
		}
		return instance;
	}

	private WallFeature wallFeature() {
		Board board = Board.currentBoard();
		return board == null ? null : (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
	}

	public boolean canPlaceOnWall(Vertex point, int itemId, int wallType) {
		return BoardManager.instance().canPlaceOnWall(point, itemId, wallType);
	}

	public boolean replaceWallWithItemIdAtX(int itemId, int x) {
		return replaceWall(itemId, x, Wall.WALL_TYPE_X);
	}

	public boolean replaceWallWithItemIdAtZ(int itemId, int z) {
		return replaceWall(itemId, z, Wall.WALL_TYPE_Z);
	}

	/** Puts the wall tile or decoration itemId (from storage, else bought) at index; what it replaces is stored. */
	private boolean replaceWall(int itemId, int index, int wallType) {
		WallFeature feature = wallFeature();
		Wall wall = feature == null ? null : (wallType == Wall.WALL_TYPE_X ? feature.wallx() : feature.wallz());
		Item item = Item.loadById(itemId);
		BoardManager manager = BoardManager.instance();
		// Refused when there is no wall, an unknown item, an index off the wall, a foreign current
		// board, or an item that is neither a tile nor a decoration.
		if (wall == null || item == null || !wall.hasItemAt(index) || GameContext.instance().isCurrentBoardForeign()
				|| !(item.isWallTile() || item.isWallDecoration())) {
			return false;
		}
		int oldId = item.isWallTile() ? wall.getItemId(index) : wall.getDecorationItemId(index);
		// The same item again succeeds with no cost and no event.
		if (oldId == itemId) {
			return true;
		}
		// Checked first so that nothing is taken from storage or cash when placement cannot
		// happen.
		if (!manager.canUnstoreOrBuyItemId(itemId)) {
			return false;
		}
		boolean charged = manager.unstoreOrBuyItemId(itemId);
		// An id of 0 means an empty slot, so nothing is stored for it.
		if (oldId > 0 && Item.loadById(oldId) != null) {
			manager.storeItem(oldId, 1);
		}
		if (item.isWallTile()) {
			// Only the layer being replaced changes; the other is kept.
			wall.setItem(itemId, wall.getDecorationItemId(index), index);
		} else {
			wall.setItem(wall.getItemId(index), itemId, index);
		}

		ChangeEvent.ReplaceWall event = new ChangeEvent.ReplaceWall();
		event.time = GameContext.instance().now();
		// The event carries tile indices: the index on its own axis and 0 on the other.
		event.x = wallType == Wall.WALL_TYPE_X ? index : 0;
		event.z = wallType == Wall.WALL_TYPE_X ? 0 : index;
		event.itemId = itemId;
		event.charged = charged;
		GameContext.instance().addChangeEvent(event);

		// Only a charged placement earns experience and counts as gaining the item; placing always
		// counts.
		if (charged) {
			Rect rect = new Rect(event.x, event.z, 1, 1);
			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.experience, rect);
			QuestManager.instance().gainItem(item, 1);
		}
		QuestManager.instance().placeItem(item);
		wallsChanged(wall);
		return true;
	}

	/** Sells the decoration at index of the wall (wallType); the last door can't be sold. */
	public boolean sellWallDecoration(int index, int wallType) {
		WallFeature feature = wallFeature();
		Wall wall = feature == null ? null : (wallType == Wall.WALL_TYPE_X ? feature.wallx() : feature.wallz());
		Item item = wall == null ? null : Item.loadById(wall.getDecorationItemId(index));
		// A non-null item implies that wall and feature exist.
		if (item == null || GameContext.instance().isCurrentBoardForeign() || (item.isDoor() && feature.doorCount() <= 1)) {
			return false;
		}
		wall.setItem(wall.getItemId(index), 0, index);
		GameContext.instance().userInfo.cash += item.sellingPrice;

		ChangeEvent.SellCell event = new ChangeEvent.SellCell();
		event.time = GameContext.instance().now();
		// SellCell takes board units of 120 per tile, while ReplaceWall takes tile indices; index
		// 3 is sent as 360.
		event.x = wallType == Wall.WALL_TYPE_X ? index * 120 : 0;
		event.z = wallType == Wall.WALL_TYPE_X ? 0 : index * 120;
		event.itemId = item.id;
		GameContext.instance().addChangeEvent(event);
		wallsChanged(wall);
		return true;
	}

	private void wallsChanged(Wall wall) {
		wall.refreshView();
		Board board = Board.currentBoard();
		// Walls and doors change routes, so path finding is rebuilt.
		board.refreshPathFindingInfo();
	}

	/** Which wall (Wall.WALL_TYPE_X or _Z) a screen point near the corner is on. */
	public int wallTypeForWallIntersection(CGPoint screenPoint) {
		Vertex world = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
		// This point is closer to the z = 0 line than to x = 0. For example, x 2 and z 0.5 gives
		// the x wall.
		return (world != null && world.z < world.x) ? Wall.WALL_TYPE_X : Wall.WALL_TYPE_Z;
	}

	/**
	 * A tap on a wall picks the ground behind it: returns the screen point of the board tile in front of that wall
	 * spot, or the same point when the tap is not on a wall.
	 */
	public CGPoint pointForGroundNextToWall(CGPoint screenPoint) {
		Board board = Board.currentBoard();
		Vertex world = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
		if (board == null || world == null) {
			return screenPoint;
		}
		float tilesX = board.width / 120.0f;
		float tilesZ = board.height / 120.0f;
		Vertex ground = null;
		// A tap up to WALL_REACH tiles behind the x wall and within the board width maps to the
		// front-row tile. World (2.7, 0, -1.2) gives (2.5, 0, 0.5).
		if (world.z < 0 && world.z >= -WALL_REACH && world.x >= 0 && world.x < tilesX) {
			ground = Vertex.make((float) Math.floor(world.x) + 0.5f, 0, 0.5f);
		} else if (world.x < 0 && world.x >= -WALL_REACH && world.z >= 0 && world.z < tilesZ) {
			ground = Vertex.make(0.5f, 0, (float) Math.floor(world.z) + 0.5f);
		}
		return ground == null ? screenPoint : DriveEngine.currentScene.screenCoordinatesForVertex(ground);
	}
}
