package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTaskType;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;
import com.belratix.dolphin.view.RewardBillboardPrimitive;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Touches from RawInputHandler wait in a queue until the game loop processes them: a tap selects (a reward, a
 * micro-tappable, the promoter, else the cell under it), a drag pans the camera or moves the item held in move mode,
 * a pinch zooms.
 */
public class GameInputHandlerBase {
	/**
	 * Input types as passed to enqueueInput.
	 */
	public static final int INPUT_TOUCH_DOWN = 0;
	public static final int INPUT_TAP = 1;
	public static final int INPUT_DRAG = 3;
	public static final int INPUT_DRAG_END = 4;
	public static final int INPUT_PINCH = 5;

	protected static class Input {
		final int type;
		final CGPoint point;
		final CGPoint secondPoint;
		final float scale;

		Input(int type, CGPoint point, CGPoint secondPoint, float scale) {
			this.type = type;
			this.point = point;
			this.secondPoint = secondPoint;
			this.scale = scale;
		}
	}

	/**
	 * A concurrent queue, because touches are added by RawInputHandler while the game loop drains
	 * them.
	 */
	private final Queue<Input> inputQueue = new ConcurrentLinkedQueue<Input>();

	// The screen point of the touch being processed
	public CGPoint currentlyProcessingScreenTouchPoint = null;
	// A drag that began on the item held in move mode moves that item instead of the camera
	protected boolean draggingCell = false;

	public void enqueueInput(int type, CGPoint point, CGPoint secondPoint, float scale) {
		// Each queued input gets its own CGPoint objects built from the caller's points.
		inputQueue.add(new Input(type, (point != null) ? new CGPoint(point) : null, (secondPoint != null) ? new CGPoint(secondPoint) : null, scale));
	}

	/** Called from the game loop. */
	public void processInputQueue() {
		Input input;
		// Drains everything queued, including inputs added while this loop runs.
		while ((input = inputQueue.poll()) != null) {
			// Inputs with no board, no game activity or no point are dropped, not kept for later.
			if (Board.currentBoard() == null || CallCenter.getGameActivity() == null || input.point == null) {
				continue;
			}
			currentlyProcessingScreenTouchPoint = input.point;
			switch (input.type) {
			case INPUT_TOUCH_DOWN:
				touchDown(input.point);
				break;
			case INPUT_TAP:
				tap(input.point);
				break;
			case INPUT_DRAG:
				drag(input.point, input.secondPoint);
				break;
			case INPUT_DRAG_END:
				dragEnded(input.point);
				break;
			case INPUT_PINCH:
				pinch(input.point, input.scale);
				break;
			default:
				break;
			}
		}
	}

	protected void touchDown(CGPoint point) {
		GameActivity gameActivity = CallCenter.getGameActivity();
		// Decided once per touch: the later drag moves the cell only if the touch began on the
		// held cell in move mode.
		draggingCell = gameActivity.mode == GameMode.GameModeMove
				&& Cursor.instance().isTouchOnAttachedCell(DriveEngine.currentScene.worldPointFromScreenPoint(point));
	}

	protected void tap(CGPoint point) {
		// A tap ends any cell drag.
		draggingCell = false;
		// Order of precedence is reward, micro-tappable, avatar, then cell. The first hit uses up
		// the tap.
		RewardBillboardPrimitive reward = InteractiveReward.instance().interactiveRewardDriveStar().selectRewardAtScreenPoint(point);
		if (reward != null) {
			reward.collect();
			return;
		}
		MicroTappableBillboardPrimitive tappable = (MicroTappableBillboardPrimitive) GameController.instance().microTappables.tapped(point);
		if (tappable != null) {
			GameController.instance().microTappables.collect(tappable);
			// The reward pops from a 1×1 area at the tappable's x and z.
			InteractiveReward.instance().addReward(tappable.rewardType(), tappable.id, new Rect(tappable.getPosition().x, tappable.getPosition().z, 1, 1));
			ChangeEvent.CollectMicroTappable event = new ChangeEvent.CollectMicroTappable();
			event.time = GameContext.instance().now();
			event.tappableId = tappable.tappableId;
			GameContext.instance().addChangeEvent(event);
			QuestManager.instance().taskProgressed(QuestTaskType.CollectMicrotappable, null, 1);
			return;
		}
		Avatar avatar = GameController.instance().tappableAvatarAtScreenPoint(point);
		if (avatar != null) {
			SelectionHelper.instance().tappedAvatar(avatar, point);
			return;
		}
		Vertex worldPoint = DriveEngine.currentScene.worldPointFromScreenPoint(point);
		// SelectionHelper receives null when the tap hits no ground or no cell.
		Cell cell = (worldPoint != null) ? Board.currentBoard().getCell(worldPoint) : null;
		SelectionHelper.instance().tappedCell(cell, point);
	}

	protected void drag(CGPoint from, CGPoint to) {
		if (to == null) {
			return;
		}
		// A cell drag also needs a cell still attached; otherwise the drag pans the camera.
		if (draggingCell && Cursor.instance().getAttachedCell() != null) {
			Cursor.instance().moveCursorTo(to);
		} else {
			DriveEngine.currentScene.moveCamera(from, to);
		}
	}

	protected void dragEnded(CGPoint point) {
		if (draggingCell) {
			draggingCell = false;
			// With the move buttons the player confirms the drop; otherwise letting go drops the item
			if (!ConfigManager.instance().boolValue("NEW_ITEM_MOVE_MODE")) {
				Cursor.instance().doneMovingCell();
			}
		}
	}

	// RawInputHandler's scale is the old finger distance over the new one: below 1 when the fingers spread
	protected void pinch(CGPoint center, float scale) {
		// Zero or negative scales are ignored, which also keeps the division below from failing.
		if (scale <= 0) {
			return;
		}
		Vertex pinchedPoint = DriveEngine.currentScene.worldPointFromScreenPoint(center);
		// A scale of 0.5 (fingers spread to twice the distance) zooms by 2.
		DriveEngine.currentScene.zoomBy(1.0f / scale);
		// Keep the ground under the fingers where it was
		if (pinchedPoint != null) {
			// Moves the camera from where the pinched point now appears on screen back to the
			// pinch center.
			DriveEngine.currentScene.moveCamera(DriveEngine.currentScene.screenCoordinatesForVertex(pinchedPoint), center);
		}
	}
}
