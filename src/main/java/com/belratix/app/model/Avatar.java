package com.belratix.app.model;

import com.belratix.app.view.AvatarDriveStar;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.List;

/**
 * A restaurant customer (or the host standing at the host table). A customer comes in through a door, walks to the
 * host table and then to a free chair at a dining table, waits for a dish from a counter (Waiter), eats it, pays its
 * price per serving and walks out, leaving a dirty dish that the waiter clears. Waiting too long, or losing its seat,
 * sends it away unhappy. Happy customers raise the restaurant's rating (UserInfo.happiness), unhappy ones lower it.
 */
public class Avatar extends AvatarBase {
	public enum AvatarState {
		/**
		 * Out is hidden and outside; Fresh is about to enter; IsHost stands at the host table and
		 * never walks.
		 */
		Out, IsHost, Fresh, WalkingToHost, WalkingToTable, WaitingForFood, Eating, WalkingOut, Leaving
	}

	protected AvatarState state = AvatarState.Out;
	protected Wall.RestaurantDoor door;
	protected Cell chair;
	protected Cell table;
	/**
	 * Where chair and table stood when the seat was taken; if either moves, the customer leaves.
	 */
	private int chairX, chairZ, tableX, tableZ;
	protected Item food;
	protected int waitStart;
	protected int eatStart;

	public AvatarState getState() {
		return state;
	}

	public void setState(AvatarState newState) {
		state = newState;
		if (newState == AvatarState.IsHost) {
			List<Integer> hosts = typeIds(true);
			if (!hosts.isEmpty()) {
				// Math.random() is below 1, so the index is always in range; with no host types
				// the item id stays as it is.
				itemId = hosts.get((int) (Math.random() * hosts.size()));
			}
			emotionState = AvatarEmotionState.None;
		}
		action = texturesActionKeyForCurrentState();
	}

	public Cell getTable() {
		return table;
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new AvatarDriveStar(this);
	}

	@Override
	public String texturesActionKeyForCurrentState() {
		switch (state) {
			case IsHost:
				return "stand";
			case WaitingForFood:
				return "sit";
			case Eating:
				return "eat";
			default:
				return "walk";
		}
	}

	private int now() {
		return GameContext.instance().now();
	}

	private WallFeature wallFeature() {
		Board board = associatedBoard();
		return board == null ? null : (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
	}

	@Override
	public boolean act() {
		switch (state) {
			case Fresh:
				return enter();
			case WalkingToHost:
				// A chair or table taken away or moved on the way in makes the customer leave
				// unhappy.
				if (!seatIsThere()) {
					return leave(false);
				}
				if (reachedDestination) {
					// The door closes once the host table is reached, not before.
					closeDoor();
					return walkToTable();
				}
				return false;
			case WalkingToTable:
				if (!seatIsThere()) {
					return leave(false);
				}
				if (reachedDestination) {
					sitDown();
					return true;
				}
				return false;
			case WaitingForFood:
				if (!seatIsThere()) {
					return leave(false);
				}
				// Being served is checked before the wait limit, so food on the last tick still
				// counts.
				if (Waiter.instance().canServeCustomer()) {
					food = Waiter.instance().orderFood(table);
					if (food != null) {
						setState(AvatarState.Eating);
						eatStart = now();
						emotionState = AvatarEmotionState.Happy;
						chair.refreshView();
						table.refreshView();
						return true;
					}
				}
				// maxAvatarWaitTime is measured from sitting down, in the game context's time
				// units.
				if (now() - waitStart >= GameContext.instance().appConstants.maxAvatarWaitTime) {
					return leave(false);
				}
				return false;
			case Eating:
				if (!seatIsThere()) {
					return leave(false);
				}
				return finishEatingIfDone();
			case WalkingOut:
				if (reachedDestination) {
					arriveOutside();
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/** Called a few times a second: the seated customer eats (its chair shows it), and pays when done. */
	public void eat() {
		if (state == AvatarState.Eating && chair != null) {
			chair.refreshView();
			finishEatingIfDone();
		}
	}

	private boolean finishEatingIfDone() {
		// Done after avatarEatingTime from being served; until then nothing happens.
		if (state != AvatarState.Eating || now() - eatStart < GameContext.instance().appConstants.avatarEatingTime) {
			return false;
		}
		GameContext context = GameContext.instance();
		// Cash is given only when the board is not foreign, and the price per unit is cut to an
		// int.
		if (!context.isCurrentBoardForeign() && food != null) {
			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int) food.getIncomePerUnit(), table);
		}
		// The table is marked dirty even when no food was held, so the waiter clears it.
		table.flags |= Cell.FLAG_DIRTY;
		table.refreshView();
		return leave(true);
	}

	/** Comes in through a random usable door when a table with a chair is free for it. */
	protected boolean enter() {
		Board board = associatedBoard();
		WallFeature walls = wallFeature();
		door = walls == null ? null : walls.findARandomUsableDoor();
		if (door == null) {
			return stayOut();
		}
		// The tables-with-chairs list is filled when missing, in general or for this door.
		if (board.getTablesWithChairs() == null || board.tablesWithChairs(door) == null) {
			board.fillTablesWithChairs();
		}
		Cell[] seat = board.tablesWithChairs(door) == null ? null : BoardManager.instance().findFreeTable(door);
		if (seat == null) {
			return stayOut();
		}
		chair = seat[0];
		table = seat[1];
		chairX = chair.x;
		chairZ = chair.z;
		tableX = table.x;
		tableZ = table.z;
		// The table stays reserved until goneOut frees it.
		table.setTableReserved(true);

		Vertex entrance = walls.locationForDoor(door);
		x = entrance.x;
		z = entrance.z;
		openDoorToEnter(true);
		emotionState = AvatarEmotionState.None;
		setHide(false);
		Cell hostTable = board.findClosestHostTable(entrance);
		// With no host table, or no path to one, the customer goes straight to its chair; with no
		// path to the chair it leaves unhappy, and true is still returned.
		if (hostTable != null && walkTo(hostTable, true)) {
			setState(AvatarState.WalkingToHost);
		} else {
			closeDoor();
			if (!walkToTable()) {
				return true;
			}
		}
		refreshView();
		return true;
	}

	private boolean stayOut() {
		door = null;
		setState(AvatarState.Out);
		setHide(true);
		refreshView();
		return false;
	}

	/** Plans the walk to the cell (its tile, or next to it). */
	private boolean walkTo(Cell cell, boolean nextToIt) {
		Board board = associatedBoard();
		// Cells are in units of 120 per tile, avatars in tiles: a cell at x 360 is tile 3.
		boolean found = setPath(Vertex.make(x, 0, z), Vertex.make(cell.x / 120, 0, cell.z / 120), board.getPathFinder());
		// Next to it: the last point is dropped so the walk stops beside the cell, only when the
		// path has more than one point.
		if (found && nextToIt && path.points.size() > 1) {
			path.points.remove(path.points.size() - 1);
		}
		return found;
	}

	private boolean walkToTable() {
		if (!walkTo(chair, false)) {
			return leave(false);
		}
		setState(AvatarState.WalkingToTable);
		refreshView();
		return true;
	}

	private void sitDown() {
		// The seated customer is hidden; the chair it is set on draws it.
		x = chair.x / 120;
		z = chair.z / 120;
		avatarOrientation = chair.getItem().getRotation();
		setHide(true);
		refreshView();
		setState(AvatarState.WaitingForFood);
		waitStart = now();
		emotionState = AvatarEmotionState.Waiting;
		chair.setAvatar(this);
	}

	/** Its chair and table are still where they were. */
	private boolean seatIsThere() {
		Board board = associatedBoard();
		// The seat counts only while both cells are still on this board at the places they had
		// when it was taken.
		return chair != null && table != null && board != null && board.getCells().contains(chair)
				&& board.getCells().contains(table) && chair.x == chairX && chair.z == chairZ && table.x == tableX
				&& table.z == tableZ;
	}

	/** Gets up and walks out, happy (it ate) or not (the rating goes down). */
	protected boolean leave(boolean happy) {
		GameContext context = GameContext.instance();
		emotionState = happy ? AvatarEmotionState.Happy : AvatarEmotionState.Unhappy;
		if (!context.isCurrentBoardForeign() && !context.isCurrentBoardRival()) {
			// The rating moves by one and is kept within baseRating..maxRating, on the player's
			// own board only: at maxRating a happy customer leaves it as it is.
			int rating = context.userInfo.happiness + (happy ? 1 : -1);
			context.userInfo.happiness = Math.max(context.appConstants.baseRating, Math.min(context.appConstants.maxRating, rating));
		}
		// The chair is only released if this customer is the one on it.
		if (chair != null && chair.getAvatar() == this) {
			chair.setAvatar(null);
		}
		return walkOut();
	}

	public boolean walkOut() {
		WallFeature walls = wallFeature();
		Board board = associatedBoard();
		setHide(false);
		// With no walls, door or board to walk through, it is out at once.
		if (walls == null || door == null || board == null) {
			arriveOutside();
			return true;
		}
		Vertex exit = walls.locationForDoor(door);
		// With no path to the door it is put at the door and counts as arrived.
		if (!setPath(Vertex.make(x, 0, z), exit, board.getPathFinder())) {
			x = exit.x;
			z = exit.z;
			reachedDestination = true;
		}
		openDoorToEnter(false);
		setState(AvatarState.WalkingOut);
		refreshView();
		return true;
	}

	/** Out of the restaurant: the door closes, the waiter clears its table. */
	protected void arriveOutside() {
		closeDoor();
		// The waiter is called only for a dirty table or one still holding a second item.
		if (table != null && ((table.flags & Cell.FLAG_DIRTY) != 0 || table.secondaryItemId > 0)) {
			Waiter.instance().cleanup(table);
		}
		goneOut();
		emotionState = AvatarEmotionState.None;
		refreshView();
	}

	/** Out of the restaurant: its table is free again, it holds no seat, food or door and is hidden. */
	private void goneOut() {
		if (table != null) {
			table.setTableReserved(false);
		}
		chair = null;
		table = null;
		food = null;
		door = null;
		setState(AvatarState.Out);
		setHide(true);
	}

	private Wall doorWall() {
		WallFeature walls = wallFeature();
		if (walls == null || door == null) {
			return null;
		}
		return door.wallType == Wall.WALL_TYPE_X ? walls.wallx() : walls.wallz();
	}

	public void openDoorToEnter(boolean enter) {
		Wall wall = doorWall();
		if (wall != null) {
			// Orientation 0 to 3: entering faces 0 on an X wall and 1 on a Z wall, leaving faces
			// the other way (2 or 3).
			avatarOrientation = door.wallType == Wall.WALL_TYPE_X ? (enter ? 0 : 2) : (enter ? 1 : 3);
			Wall.RestaurantWallTile tile = wall.getWallTile(door.indexOnWall);
			if (tile != null) {
				tile.setOpenDoor(true);
				wall.refreshView();
			}
		}
	}

	public void closeDoor() {
		shutDoor();
	}

	private void shutDoor() {
		Wall wall = doorWall();
		Wall.RestaurantWallTile tile = wall == null ? null : wall.getWallTile(door.indexOnWall);
		// Only an open door is shut and redrawn.
		if (tile != null && tile.isOpenDoor()) {
			tile.setOpenDoor(false);
			wall.refreshView();
		}
	}

	/** Leaves the restaurant at once (a new board, or the promoter going away): its seat is freed. */
	@Override
	public void reset() {
		// The door is shut before goneOut clears the door it needs.
		super.reset();
		shutDoor();
		if (chair != null && chair.getAvatar() == this) {
			chair.setAvatar(null);
		}
		goneOut();
	}
}
