package com.belratix.app.controllers.helpers;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.CounterActionsView;
import com.belratix.dolphin.view.FactoryActionsView;
import com.belratix.dolphin.view.FactoryExpirationView;

import java.util.List;

/**
 * Taps on the player's own restaurant. An idle stove opens the cook book, a stove that needs a preparation step,
 * has a dish ready or a spoiled dish gets that action queued, a cooking stove or a counter with food shows its
 * actions, a building waiting for its parts shows them; in the placing modes the tap queues the mode's action, and
 * in move mode it picks up and drops items.
 */
public class RestaurantSelectionHandler extends SelectionHandlerBase
{
	private static RestaurantSelectionHandler instance = null;

	public static RestaurantSelectionHandler instance()
	{
		if (instance == null)
			instance = new RestaurantSelectionHandler();
		return instance;
	}

	// A second tap on the cell with a suggestion does the suggested action
	@Override
	public boolean confirmTappedCell(Cell cell, Vertex point, Vertex gridPoint)
	{
		int action = ActionTransitions.getActionForMode(ConfirmModel.instance().getSuggestedMode());
		if (action != GameMode.GameActionNone && isActionValidOnCell(action, cell))
		{
			SelectionHelper.instance().addToQueueAction(action, point, itemIdForAction(action, cell));
		}
		ConfirmModel.instance().removeSuggestion();
		return false;
	}

	@Override
	public void tappedCell(Cell cell, Vertex point, Vertex gridPoint, boolean confirmingTap)
	{
		GameActivity gvc = CallCenter.getGameActivity();
		Vertex target = (gridPoint != null) ? gridPoint : point;

		if (gvc.mode == GameMode.GameModeMove)
		{
			tappedCellToMove(cell, target);
			return;
		}

		int action = ActionTransitions.actionAtPoint(target, gvc.mode);
		if (action != GameMode.GameActionNone)
		{
			boolean placing = action == GameMode.GameActionMarket || action == GameMode.GameActionPutInWorld
					|| action == GameMode.GameActionStartContract || action == GameMode.GameActionStorage;
			int itemId = (cell == null || placing) ? gvc.getCurrentItemId() : itemIdForAction(action, cell);
			SelectionHelper.instance().addToQueueAction(action, target, itemId);
			return;
		}

		if (cell == null || (gvc.mode != GameMode.GameModeNone && gvc.mode != GameMode.GameModeHarvest))
		{
			GameController.instance().setSelectedCell(null);
			return;
		}

		GameController.instance().setSelectedCell(cell);
		if (cell.isUnderConstruction() && cell.getItem().isConstructable())
		{
			openConstructable(cell);
			return;
		}
		action = ActionTransitions.getActionForMode(suggestedModeAtPoint(cell.getPoint(), gvc.mode));
		if (action != GameMode.GameActionNone && isActionValidOnCell(action, cell))
		{
			SelectionHelper.instance().addToQueueAction(action, cell.getPoint(), itemIdForAction(action, cell));
		}
		else if (cell.getItem().isFactory() && cell.canShowMarket())
		{
			openCookBook(cell);
		}
		else if (cell.canShowActions())
		{
			if (cell.getItem().isCounter())
				new CounterActionsView(gvc, cell).show();
			else if (cell.isDead())
				new FactoryExpirationView(gvc, cell).show();
			else
				new FactoryActionsView(gvc, cell).show();
		}
	}

	// Move mode: a tap lifts an item; a tap on empty floor puts the lifted item there, a tap on it puts it back down
	protected void tappedCellToMove(Cell cell, Vertex point)
	{
		Cursor cursor = Cursor.instance();
		Cell lifted = cursor.getAttachedCell();
		if (cell != null && cell != lifted)
		{
			if (cell.canMove())
			{
				cursor.setAttachedCell(cell);
				GameController.instance().setSelectedCell(cell);
			}
		}
		else if (lifted != null)
		{
			if (cell == null)
			{
				Vertex spot = Vertex.make(point);
				spot.snapToGrid(lifted.getItem().getXWorldPointDenominator(), lifted.getItem().getZWorldPointDenominator());
				cursor.doneMovingCellAt(spot);
			}
			else
				CallCenter.getGameActivity().confirmMove(lifted);
			GameController.instance().setSelectedCell(lifted);
		}
	}

	// The cook book (ProductionActivity) for an idle stove; the stove's tap is replayed once a dish is chosen
	protected void openCookBook(Cell stove)
	{
		SelectionHelper.instance().cachedCellForMarket = stove;
		SelectionHelper.instance().setCachedPointForMarket(stove.getPoint());
		CallCenter.set("ProductionActivity", "factoryCell", stove);
		CallCenter.set("ProductionActivity", "onClosePageName", "GameActivity");
		AppBase.jumpToPage("ProductionActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
	}

	// A building waiting for its parts shows them: each can be bought or asked of the neighbours, then it is built
	protected void openConstructable(Cell cell)
	{
		CallCenter.set("ConstructableActivity", "cell", cell);
		CallCenter.set("ConstructableActivity", "onClosePageName", "GameActivity");
		AppBase.jumpToPage("ConstructableActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
	}

	// The queued item: the dish for what is done to a stove's food, else the cell's own item
	protected int itemIdForAction(int action, Cell cell)
	{
		boolean onFood = action == GameMode.GameActionHarvest || action == GameMode.GameActionPrepare
				|| action == GameMode.GameActionFertilize;
		return (onFood && cell.getItem().isFactory() && cell.secondaryItemId > 0) ? cell.secondaryItemId : cell.itemId;
	}

	// A stove whose dish waits for a preparation step (before or after cooking)
	protected boolean needsPreparation(Cell cell)
	{
		if (!cell.getItem().isStove() || cell.secondaryItemId <= 0 || cell.isDead())
			return false;
		List<StormHashMap> stages = cell.getSecondaryItem().preparationStages;
		int stageCount = (stages != null) ? stages.size() : 0;
		return !cell.isPreprocessingCompleted()
				|| (cell.percentCompleted() >= 1.0f && !cell.readyToServe() && cell.getState() < stageCount);
	}

	@Override
	public boolean isActionValidOnCell(int action, Cell cell)
	{
		if (cell == null || cell.isUnderConstruction())
			return false;
		switch (action)
		{
		case GameMode.GameActionHarvest:
			return cell.getItem().isFactory() ? cell.canHarvestContract() : cell.canHarvest();
		case GameMode.GameActionStartContract: // a dish still cooking may be swapped for another (FactoryActionsView's cancel)
			return cell.getItem().isFactory() && (cell.secondaryItemId <= 0 || cell.canCancelContract());
		case GameMode.GameActionPrepare:
			return needsPreparation(cell);
		case GameMode.GameActionClear:
			return cell.canClean();
		case GameMode.GameActionFertilize:
			return cell.getItem().isFactory() && cell.secondaryItemId > 0 && (cell.isDead() || cell.percentCompleted() < 1.0f);
		case GameMode.GameActionMarket:
		case GameMode.GameActionPutInWorld:
			return BoardManager.instance().canUpdateCell(cell, CallCenter.getGameActivity().getCurrentItemId());
		default:
			return false;
		}
	}

	@Override
	public int suggestedModeAtPoint(Vertex point, int mode)
	{
		Cell cell = Board.currentBoard().getCell(point);
		if (cell == null || cell.isUnderConstruction())
			return GameMode.GameModeNone;
		if (needsPreparation(cell))
			return GameMode.GameModePrepare;
		if (cell.getItem().isFactory() ? cell.canHarvestContract() : cell.canHarvest())
			return GameMode.GameModeHarvest;
		if (cell.canClean() && !cell.canShowActions()) // outside the tutorial a spoiled dish may be recovered or trashed
			return GameMode.GameModeClear;
		return GameMode.GameModeNone;
	}
}
