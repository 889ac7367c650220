package com.belratix.dolphin.controllers.InputHandling;

import android.graphics.Point;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.utilities.DialogManager;

import java.lang.reflect.Method;

/**
 * Routes taps on cells, empty land, walls and avatars to the current selection handler. It also
 * checks placement and cost before queueing actions.
 */
public class SelectionHelper {
	private static SelectionHelper instance = null;
	
	//Contains a reference to the manager delegate that provides the selection handler
	public SelectionManagerDelegate managerDelegate = null;

	//When a market tap is replayed we need the cell that was tapped. Phantom cells are replayed as empty land
	public Cell cachedCellForMarket = null;
	protected Vertex cachedPointForMarket = null;
	
	//The very latest tap point, not confirmed. This is a world point, not relative to any particular cell
	protected Vertex lastExactPoint = null;
	
	public static SelectionHelper instance() {
		if (instance == null) {
			instance = new SelectionHelper();
		}
		
		return instance;
	}
	
	public void tappedCell(Cell cell, CGPoint point) {
		SelectionHandlerDelegate handler;
		Vertex vertex = null;
		
		// managerDelegate must be set before any tap arrives. A null handler drops the tap
		// silently.
		handler = this.managerDelegate.selectionHandler();
		if (null == handler) {
			return;
		}
		
		GameActivity gvc = CallCenter.getGameActivity();
		boolean isConfirmingTap = false;
		
		//First, save the latest tap point
		setLastExactPoint(DriveEngine.currentScene.worldPointFromScreenPoint(point));
		
		if (null != cell) {
			vertex = cell.getPoint();
		} else {
			// Empty land uses the world point under the tap, snapped to the grid. A cell tap uses
			// the cell's own point.
			vertex = DriveEngine.currentScene.worldPointFromScreenPoint(point);
			vertex.snapToGrid();
		}
		
		if (!TutorialParser.instance().clickAllowedForPoint(vertex))
			return;
				
		if (cell != null) {
			GameController.instance().playTapSoundIfNeeded(cell);
		}
		
		boolean tappedWall = false;
		Vertex wallPoint = null;
		
		// This applies only to empty taps outside the board. Outside market tab mode this path
		// always returns. In market tab mode, only a tap near a wall goes on.
		if (cell == null && (vertex.x < 0 || vertex.z < 0 ||
				vertex.x >= Board.currentBoard().width/120 || vertex.z >= Board.currentBoard().height/120)) {
			ConfirmModel.instance().removeSuggestion();
			
			if (!gvc.isMarketTabMode()) {
				PromotionAdBillboardModel pa = PromotionAdBillboardModel.instance();
					
				//First, we need to see if I'm expanding the current board.
				if (OnBoardExpansion.instance().expandIfNeeded(point)) {
					//We tapped an outside board tile, and it expanded
					return;
				} else if (pa.wasTapped(new Point((int)point.x, (int)point.y))) {
					//Tapped an ad. Pop it up
					PromotionAdDialogView pv = pa.popAd(CallCenter.getGameActivity());
					pv.show(pa);
				} else {
					//The handler may optionally implement tappedOutsideBoardAtPoint
					try {
		                // The method is looked up by name so handlers need not declare it. A
		                // missing method or any failure inside it is swallowed.
		                Class<?> selectionHandlerClazz = handler.getClass();
		                Method myMethod = selectionHandlerClazz.getMethod("tappedOutsideBoardAtPoint", Vertex.class);
		                if (null != myMethod) {
		                    myMethod.invoke(handler, vertex);
		                }
	                } catch (Exception e) {
                    	//Do nothing
	                }
				}
				
				//Clear the selection unless a confirmation is still attached to a cell
				if (ConfirmModel.instance().getAttachedCell() == null) {
					clearUserSelection();
				}
				
				return;
			}
			
			CGPoint oldPoint = new CGPoint(point);
			CGPoint newPoint = WallFeatureManager.instance().pointForGroundNextToWall(oldPoint);
			// An unchanged point means the tap is not near any wall.
			if (newPoint.x == oldPoint.x && newPoint.y == oldPoint.y) {
				if (ConfirmModel.instance().getAttachedCell() == null) {
					clearUserSelection();
				}
				
				return;	//Off board, not near wall
			} else {
				tappedWall = true;
			}
			
			wallPoint = DriveEngine.currentScene.worldPointFromScreenPoint(newPoint);
			// Truncated to whole units.
			wallPoint.x = (int)wallPoint.x;
			wallPoint.z = (int)wallPoint.z;
		}
		
		Vertex pointToUse = vertex;
		
		if (tappedWall) {
			pointToUse = wallPoint;
		} else if (null == cell) {
			Item item = Item.loadById(gvc.getCurrentItemId());
			if (null != item) {
				int xDenominator = item.getXWorldPointDenominator();
				int zDenominator = item.getZWorldPointDenominator();
				// pointToUse is the same object as vertex here, so this snap also changes the
				// point handed to the handler as point.
				pointToUse.snapToGrid(xDenominator, zDenominator);	//Snap to the current item's grid
			}
		}

		
		// This is a second tap on the cell holding the confirmation. The handler may veto it;
		// otherwise it proceeds as a confirming tap.
		if (cell != null && cell == ConfirmModel.instance().getAttachedCell()) {
			if (!handler.confirmTappedCell(cell, vertex, pointToUse)) {
				return;
			}
			
			isConfirmingTap = true;
		}
		
		// Removed only after the confirm check, so a vetoed confirm leaves the suggestion in
		// place.
		ConfirmModel.instance().removeSuggestion();
		
		//Let the tutorial know if we are in a tutorial
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().tapThatDidNotConfirm(pointToUse);
			
			if (cell != null) {
				// In prepare mode, cell taps are not reported to the tutorial as cell taps.
				if (ConfirmModel.instance().suggestedMode != GameMode.GameModePrepare) {
					TutorialParser.instance().tappedOnCell(cell);
				}
			} else {
				TutorialParser.instance().tappedOnEmptyLand(pointToUse);
			}
		}
				
		handler.tappedCell(cell, vertex, pointToUse, isConfirmingTap);
	
		//Minimize the market tabs if they are showing and the tutorial allows it
		if (CallCenter.getGameActivity().marketTabVisible() && TutorialParser.instance().canMinimizeMarket()) {
			CallCenter.getGameActivity().minimizeMarketTabs();
		}
	}
	
	public void tappedAvatar(AvatarBase avatar, CGPoint point) {
		SelectionHandlerDelegate handler = this.managerDelegate.selectionHandler();
		if (null == handler) {
			return;
		}
		
		//The tutorial may block this tap
		if (!TutorialParser.instance().clickAllowedForScreenPoint(point)) {
			return;
		}
		
		Vertex pointToUse = DriveEngine.currentScene.worldPointFromScreenPoint(point);
		setLastExactPoint(pointToUse);	
		
		//Let the implementer handle it
		handler.tappedAvatar(avatar);
	}
	
	/**
	 * Only the cell is cleared. marketReplayTouch keys on the cell, so the stale point is never
	 * used.
	 */
	public void cancelMarketReplay() {
		this.cachedCellForMarket = null;
	}
	
	public void marketReplayTouch() {
		if (cachedCellForMarket != null) {
			//Phantom cells are replayed as a tap on empty land
			Cell goodCell;
			if (cachedCellForMarket.phantom) {
				goodCell = null;
			} else {
				goodCell = cachedCellForMarket;
			}
			
			// Cleared before the handler runs, so each cached tap replays at most once. The cached
			// point serves as both point and exact point.
			this.cachedCellForMarket = null;
			SelectionHandlerDelegate handler = this.managerDelegate.selectionHandler();
			if (null != handler) {
				handler.tappedCell(goodCell, getCachedPointForMarket(), getCachedPointForMarket(), false);
			}
		}
	}

	/**
	 * Returns 2 in every other mode.
	 */
	public int getSuggestedCursorId() {
		GameActivity gvc = CallCenter.getGameActivity();
		
		//Only these modes use the current item as the cursor
		return (gvc.mode != GameMode.GameModePutInWorld && gvc.mode != GameMode.GameModePutInWorldForFree && gvc.mode != GameMode.GameModeStorage) ? 2 : gvc.getCurrentItemId();
	}
	
	//These methods queue the action perform
	public void addToQueueAction(int action, Vertex point, int queueItemId, String info, float time) {
		// The action is queued only if its target can take the item and the user can pay. Items
		// already in storage skip both cost checks. If placement fails, nothing happens and no
		// dialog is shown.
		int potentialItemId;
		Method getItemOrientationMethod;
		
		ActionQueue queue = ActionQueue.instance();
		
		ActionWrapper wrapper = new ActionWrapper(action, point, queueItemId, info, time);
				
		Cell confirmCell = ConfirmModel.instance().getAttachedCell();
		
		// The rotation is read only when the attached cell's view is that class. A null attached
		// cell or any lookup failure leaves itemRotation as the wrapper set it.
		try {
			Class<?> cl = Class.forName("com.belratix.dolphin.view.GroundAndWallDriveStar");
			if (cl.isInstance(confirmCell.associatedView())){
				getItemOrientationMethod = cl.getMethod("getItemOrientation");
				wrapper.itemRotation = (Integer)getItemOrientationMethod.invoke(confirmCell.associatedView());
			}
		}
		catch (Exception e){
		}
		
		Board currentBoard = Board.currentBoard();
		
		potentialItemId = queue.getPotentialItemId(wrapper);
		Item item = Item.loadById(queueItemId);
	
		WallFeature wallFeature = (WallFeature)currentBoard.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		
		// A potential item id of -1 passes the placement check unconditionally.
		if (potentialItemId == -1 ||
				BoardManager.instance().canOccupyCell(wrapper.getTargetPoint(), potentialItemId, null) ||
				(AppBase.HAS_WALLS_AND_GROUND() && item != null &&
						((item.isGroundTile() && currentBoard.isOnBoard(wrapper.getTargetPoint(), item)) ||
						((item.isWallTile() || item.isWallDecoration()) && wallFeature != null && wallFeature.
								isValidWallPoint(wrapper.getTargetPoint()))))
				) {
			UserInfo userInfo = GameContext.instance().userInfo;
			
			//Items in storage don't have to be paid for
			int itemCount = BoardManager.instance().numberOfItemsInStorage(queueItemId);
	
			// Cash is checked before favor, so at most one dialog is shown.
			if ((item != null) && (userInfo.cash < item.getCostForAction(action)) && (itemCount == 0)) {
				DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientCash");
			} else if ((item != null) && (userInfo.favorAmount < item.getFavorCostForAction(action)) && (itemCount == 0)) {
				//Not enough User Favor Points
				DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientFP");
			} else {
				queue.enqueueWrapper(wrapper);
				return;
			}
		}
	}
	
	public void addToQueueAction(int action, Vertex point, int queueItemId, String info) {
		addToQueueAction(action, point, queueItemId, info, 0.0f);
	}
	
	public void addToQueueAction(int action, Vertex point, int queueItemId) {
		addToQueueAction(action, point, queueItemId, "");
	}
	
	public void setCachedPointForMarket(Vertex point) {
		this.cachedPointForMarket = Vertex.make(point);
	}
	
	public Vertex getCachedPointForMarket() {
		return Vertex.make(this.cachedPointForMarket);
	}
	
	//Stuff that has to be done when we clear the user selection
	public void clearUserSelection() {
		ConfirmModel.instance().removeSuggestion();
		Cursor.instance().setAttachedCell(null);
		GameController.instance().setSelectedCell(null);
	}
	
	protected void setLastExactPoint(Vertex point)
	{
		// Stored as given. It is the latest tap and is not confirmed.
		this.lastExactPoint = point;
	}
	
	public Vertex lastExactPoint()
	{
		return this.lastExactPoint;
	}
	
}
