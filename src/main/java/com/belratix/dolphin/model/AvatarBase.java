package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * A person walking on the board. x and z are tiles; orientation 0 faces +z, 1 +x, 2 -z, 3 -x.
 * Its looks come from GameContext.spriteGroupTypes: "<typeId>" -> {host: bool, textures: {"<action key>":
 * [files] or {"<orientation>": [files]}}, animationTimings: {"<action>": [{frameId, duration}]}}; itemId is the type.
 */
public abstract class AvatarBase extends DriveModel {
	public enum AvatarEmotionState {
		None, Happy, Unhappy, Waiting, WaitingForDrink, Thinking, NoMirror, NoChangingRoom
	}

	public float x;
	public float z;
	public int itemId;
	public int avatarOrientation;
	public String action = "";
	public AvatarEmotionState emotionState = AvatarEmotionState.None;
	/** Tiles walked in the last step. */
	public float lastTravelDistance;

	/**
	 * Avatars start hidden, so isActive is false until setHide(false) is called.
	 */
	protected boolean hide = true;
	protected PathFinder.Path path = new PathFinder.Path();
	protected boolean reachedDestination = true;
	/** Tiles walked along the current path. */
	protected float stepProgress;
	private String shownAction = "";

	/** Decides what to do next; true when the avatar's state changed. */
	public abstract boolean act();

	/** Key of the avatar's textures for what it is doing (walk, sit...). */
	public abstract String texturesActionKeyForCurrentState();

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public int getOrientation() {
		return avatarOrientation;
	}

	public void setOrientation(int orientation) {
		avatarOrientation = orientation;
	}

	public boolean hide() {
		return hide;
	}

	public void setHide(boolean value) {
		hide = value;
	}

	public boolean isPromoter() {
		return false;
	}

	/** A tapped customer answers with a sound. */
	public void tapped() {
		AppBase.instance().playSound("tap");
	}

	/** Whether the avatar's view moves it by itself; in the restaurant the GameController moves its avatars. */
	public boolean isActive() {
		return !hide && !AppBase.RESTAURANT_STORY();
	}

	public boolean inFight() {
		return "Fight".equals(action);
	}

	public boolean walking() {
		return !reachedDestination;
	}

	public Board associatedBoard() {
		return GameContext.instance().currentBoard();
	}

	protected StormHashMap typeData() {
		StormHashMap types = GameContext.instance().spriteGroupTypes;
		return types == null ? null : types.getDictionary(String.valueOf(itemId));
	}

	/** Type ids of the hosts (host: true) or of the customers. */
	protected List<Integer> typeIds(boolean hosts) {
		List<Integer> ids = new ArrayList<Integer>();
		StormHashMap types = GameContext.instance().spriteGroupTypes;
		if (types != null) {
			for (String key : types.keySet()) {
				StormHashMap type = types.getDictionary(key);
				if (type != null && type.getBoolean("host") == hosts) {
					ids.add(Integer.valueOf(key));
				}
			}
		}
		return ids;
	}

	/** Dresses the avatar as a random customer type. */
	public void randomizeType() {
		List<Integer> ids = typeIds(false);
		if (!ids.isEmpty()) {
			// Math.random() is below 1, so the index is always below the list size.
			itemId = ids.get((int) (Math.random() * ids.size()));
		}
	}

	/** The texture files for the current action and orientation, null when the type has none. */
	@SuppressWarnings("unchecked")
	public List<String> getTextures() {
		StormHashMap type = typeData();
		StormHashMap textures = type == null ? null : type.getDictionary("textures");
		if (textures == null) {
			return null;
		}
		Object entry = textures.get(texturesActionKeyForCurrentState());
		if (entry == null) {
			// When the current action has no textures, the walk textures are used.
			entry = textures.get("walk");
		}
		if (entry instanceof StormHashMap) {
			// Per-orientation lists are keyed by the orientation as a string ("0" to "3").
			entry = ((StormHashMap) entry).get(String.valueOf(avatarOrientation));
		}
		// An empty list counts as no textures.
		return (entry instanceof List && !((List<?>) entry).isEmpty()) ? (List<String>) entry : null;
	}

	public StormHashMap animationTimings() {
		StormHashMap type = typeData();
		return type == null ? StormHashMap.EMPTY_MAP : type.getDictionary("animationTimings", StormHashMap.EMPTY_MAP);
	}

	/** True once each time the action changes, so the view restarts its animation. */
	public boolean processActionAnimation() {
		// A null action counts as "", so switching between null and "" does not restart the
		// animation.
		String current = action == null ? "" : action;
		if (current.equals(shownAction)) {
			return false;
		}
		shownAction = current;
		return true;
	}

	/** Plans a walk (tiles); the start and end tiles may be taken (a chair, a table). */
	public boolean setPath(Vertex from, Vertex to, PathFinder pathFinder) {
		path.clear();
		stepProgress = 0;
		if (pathFinder == null) {
			return false;
		}
		int x1 = (int) from.x, z1 = (int) from.z, x2 = (int) to.x, z2 = (int) to.z;
		// The start and end tiles are marked free for the search, then their previous state is put
		// back. This lets an avatar walk from or to a chair or table tile.
		boolean solid1 = pathFinder.getMap(x1, z1);
		boolean solid2 = pathFinder.getMap(x2, z2);
		pathFinder.setMap(x1, z1, false);
		pathFinder.setMap(x2, z2, false);
		boolean found = pathFinder.findPath(x1, z1, x2, z2, path);
		pathFinder.setMap(x1, z1, solid1);
		pathFinder.setMap(x2, z2, solid2);
		// With no path found, or an empty path, the avatar counts as arrived and step does
		// nothing.
		reachedDestination = !found || path.points.isEmpty();
		return found;
	}

	/** Walks avatarStepSize tiles along the path; true when the avatar moved. */
	public boolean step() {
		lastTravelDistance = 0;
		if (reachedDestination) {
			return false;
		}
		float stepSize = GameContext.instance().appConstants.avatarStepSize;
		// Falls back to 0.05 tiles per step when the constant is 0 or negative.
		stepProgress += stepSize > 0 ? stepSize : 0.05f;
		// find the point stepProgress tiles along the path
		List<PathFinder.PathPoint> points = path.points;
		float left = stepProgress;
		float newX = x, newZ = z;
		boolean arrived = true;
		for (int i = 1; i < points.size(); i++) {
			PathFinder.PathPoint a = points.get(i - 1);
			PathFinder.PathPoint b = points.get(i);
			// PathPoint.y holds the z tile. Segment length is |dx| + |dz|, which equals the
			// straight length on axis-aligned segments. Example: segments of length 1 and 2 with
			// stepProgress 1.5 put the avatar a quarter of the way along the second segment.
			float length = Math.abs(b.x - a.x) + Math.abs(b.y - a.y);
			// Zero-length segments are passed over without dividing by zero.
			if (left <= length && length > 0) {
				newX = a.x + (b.x - a.x) * left / length;
				newZ = a.y + (b.y - a.y) * left / length;
				arrived = false;
				break;
			}
			// If stepProgress passes the end, the loop finishes on the last point and arrived
			// stays true.
			left -= length;
			newX = b.x;
			newZ = b.y;
		}
		// A single-point path moves the avatar straight onto that point and counts as arrived.
		if (points.size() == 1) {
			newX = points.get(0).x;
			newZ = points.get(0).y;
		}
		float dx = newX - x;
		float dz = newZ - z;
		if (Math.abs(dx) > 0.0001f || Math.abs(dz) > 0.0001f) {
			// Faces along the larger movement axis, with ties going to z. Orientation is left
			// unchanged when the avatar did not move.
			avatarOrientation = Math.abs(dz) >= Math.abs(dx) ? (dz > 0 ? 0 : 2) : (dx > 0 ? 1 : 3);
		}
		lastTravelDistance = Math.abs(dx) + Math.abs(dz);
		x = newX;
		z = newZ;
		reachedDestination = arrived;
		refreshView();
		return lastTravelDistance > 0;
	}

	/** Stops walking and forgets the path. */
	public void reset() {
		path.clear();
		stepProgress = 0;
		reachedDestination = true;
		emotionState = AvatarEmotionState.None;
	}
}
