/*
 * Supplies restaurant-specific behaviour to the shared selection framework through the
 * SelectionManagerDelegate methods, reached through one lazily created instance. selectionHandler
 * picks the handler for the board on screen, playActionSound maps a game action to a named sound,
 * and performAction carries the action out on the board. performAction first snapshots the user's
 * cash, display experience and favor amount, then checks the wrapper with ActionTransitions and
 * dispatches on the action to BoardManager or the ground and wall managers. Floating labels are
 * then built from the differences between those snapshots and the new values. Whether or not the
 * action was valid, the method ends by refreshing the modified cell and the original target cell.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.GroundFeatureManager;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.WallFeatureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class uses polymorphism along with the singleton pattern to encapsulate restaurant
 * specific code. This allows us to do things differently for restaurant, yet does so in a 
 * very isolated way.
 */
public class RestaurantSelectionManager implements SelectionManagerDelegate {
    /**
     * Starts null and is created on the first call to instance(), after which every call returns
     * the same object.
     */
    static private RestaurantSelectionManager instance = null;
    
    public static RestaurantSelectionManager instance() {
        if (instance == null) {
            instance = new RestaurantSelectionManager();
        }
        
        return instance;
    }
    
    
    /**
     * The wrapper's item is loaded only to gate sound: if its id does not load, no action plays
     * anything. Market plays the crop sound and PutInWorld the decoration sound, and actions not
     * listed play nothing.
     */
    @Override
    public void playActionSound(ActionWrapper wrapper) {
        Item item = Item.loadById(wrapper.itemId);
        if (item != null) {
            switch(wrapper.action) {
                case GameMode.GameActionMarket:
                case GameMode.GameActionPutInWorld:
                    if (wrapper.action == GameMode.GameActionMarket) {
                        AppBase.instance().playSound("plant_crop");
                    } else {    // this is a decoration
                        AppBase.instance().playSound("plant_decoration");
                    }
                    break;
                case GameMode.GameActionFertilize:
                    AppBase.instance().playSound("fertilize_crop");
                    break;
                case GameMode.GameActionWater:
                    AppBase.instance().playSound("water_crop");
                    break;
                case GameMode.GameActionStartContract:
                    // The cooking sound name gets a suffix from the target item's subcategory,
                    // kept only when it is 1, 2 or 3; any other value becomes 1, so a subcategory
                    // of 5 gives stove_cook1. With no target cell no sound plays.
                    Cell construction = ActionTransitions.getTargetCellForWrapper(wrapper);
                    if (construction != null) {
                        int storySound = construction.getItem().subcategory;
                        if (storySound < 1 || storySound > 3) {
                            storySound = 1;
                        }
                        
                        AppBase.instance().playSound("stove_cook" + storySound);
                    }
                    break;
                case GameMode.GameActionPrepare:
                    Cell loot = ActionTransitions.getTargetCellForWrapper(wrapper);
                    if (loot != null) {
                        int numPrepreStages;
                        // Pre versus post sound is chosen by comparing the cell's state with the
                        // number of preparation stages of its secondary item; a null stage list
                        // counts as zero stages, so then only a state of 0 or less plays a pre
                        // sound.
                        ArrayList<StormHashMap> stages = loot.getSecondaryItem().preparationStages;
                        
                        if (stages != null) numPrepreStages = stages.size();
                        else numPrepreStages = 0;
                        
                        // A state at or below the stage count plays a pre sound and breaks out
                        // early, skipping the post sound; with 3 stages, states 0 to 3 play pre
                        // and state 4 plays stove_prepare_post.
                        if (loot.getState() <= numPrepreStages) {
                            // Under BAKERY_STORY the pre sound takes the same clamped 1 to 3
                            // subcategory suffix as the cook sound; otherwise the unsuffixed name
                            // is used.
                            if (AppBase.BAKERY_STORY() ) {
                                int storySound = loot.getItem().subcategory;
                                if (storySound < 1 || storySound > 3) {
                                    storySound = 1;
                                }
                                
                                AppBase.instance().playSound("stove_prepare_pre" + storySound);
                            } else {
                                AppBase.instance().playSound("stove_prepare_pre");
                            }
                            
                            break;
                        }
                        
                        AppBase.instance().playSound("stove_prepare_post");
                    }
                    break;
                case GameMode.GameActionClear:
                    AppBase.instance().playSound("plow_land");
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * A ScreenShotActivity gets no handler at all; otherwise the foreign-board check decides
     * between the foreign and the regular restaurant handler.
     */
    @Override
    public SelectionHandlerDelegate selectionHandler() {
        if ( AppBase.instance().currentActivity() instanceof ScreenShotActivity) {
            return null;
        }
        
        if ( GameContext.instance().isCurrentBoardForeign() ) {
            return RestaurantForeignSelectionHandler.instance();
        }
        return RestaurantSelectionHandler.instance();
        
    }
    
    @Override
    public void performAction(ActionWrapper wrapper) {

        GameContext gc = GameContext.instance();
        // Point and target cell are read before anything changes; the cell can be null, which the
        // Clear case treats as an instant plow and placement treats as an empty spot.
        Vertex point = wrapper.getTargetPoint();        
        Cell targetCell = ActionTransitions.getTargetCellForWrapper(wrapper);
        Cell modifiedCell = null;
        
        UserInfo uinfo = GameContext.instance().userInfo;
        // These snapshots must be taken before any BoardManager call, because each label below
        // shows the difference between them and the values after the action.
        long startingCash = uinfo.cash;
        int startingExperience = uinfo.displayExperience;
        long startingKarma = uinfo.favorAmount;
        
        // An invalid action skips the switch and the tutorial update, but the refresh of
        // targetCell at the end still runs.
        if (ActionTransitions.isValidAction(wrapper)) {
        
            Item item = Item.loadById(wrapper.itemId);
            UserInfo user = gc.userInfo;
        
            switch(wrapper.action) {
                case GameMode.GameActionClear:
                    boolean success;
                    if (targetCell != null) {
                        // An existing target is cleared as a contract cell; with no target a new
                        // cell with item id 2 is added at the point, and success there means
                        // addCell returned a cell.
                        success = BoardManager.instance().clearContractCell(targetCell);
                    } else {  // instant plow
                        success = BoardManager.instance().addCell(point, 2) != null;
                    }
                    
                    if (success) {
                        GameController.instance().setSelectedCell(null);
                        
                        // Re-read after the board change so the refresh at the end sees the cell
                        // now at the target, not only the one read at the start.
                        modifiedCell = ActionTransitions.getTargetCellForWrapper(wrapper);
                        
                        // Shows the cash and experience changes since the snapshots; the two 0L
                        // slots carry nothing for this action.
                        CallCenter.getGameActivity().showAnimatedLabel(gc.userInfo.cash - startingCash,
                                         0L, 
                                         gc.userInfo.displayExperience - startingExperience,
                                         0L,
                                         point);
                        
                        // The clean sound is queued on the game loop through a named
                        // GameLoopTimerSelector instead of being played directly.
                        GameLoopTimerSelector additionalsound = new GameLoopTimerSelector("stove_clean_sound", 
                                                                                new Runnable() { public void run() {AppBase.instance().playSound("stove_clean");} }, 0.5, 0, true);
                        GameController.instance().addGameLoopTimerSelector(additionalsound);
                    }
                    break;
                    
                case GameMode.GameActionHarvest:
                    int itemId;
                    boolean status;
                    
                    // Factory cells are harvested as contracts and report their secondary item id;
                    // other cells report their own item id. That id feeds the harvest label data.
                    if (targetCell.getItem().isFactory()) {
                        itemId = targetCell.secondaryItemId;
                        status = BoardManager.instance().harvestContractCell(targetCell);
                    } else {
                        itemId = targetCell.itemId;
                        status = BoardManager.instance().harvestCell(targetCell);
                    }
                    
                    if ( status ) {
                        GameController.instance().setSelectedCell(null);
                        
                        // The helper gets the item id, the cash and experience changes, the user's
                        // level and the harvest mastery points, and returns the amount and icon
                        // list that showAnimatedLabel takes.
                        List<Long> labelData = BoardManager.setupHarvestAnimationData(itemId, gc.userInfo.cash - startingCash, gc.userInfo.displayExperience - startingExperience, user.getLevel(), gc.appConstants.masteryPointsForHarvestingItem);
                        CallCenter.getGameActivity().showAnimatedLabel(labelData, point);
                        
                        modifiedCell = ActionTransitions.getTargetCellForWrapper(wrapper);

                        // Factory harvests queue the serve sound on the game loop; other harvests
                        // play the cash sound at once.
                        if (targetCell.getItem().isFactory()) {
                            
                            GameLoopTimerSelector additionalsound = new GameLoopTimerSelector("stove_serve_sound", 
                                                                                new Runnable() { public void run() {AppBase.instance().playSound("stove_serve");} }, 0.5, 0, true);
                            GameController.instance().addGameLoopTimerSelector(additionalsound);

                        } else {
                            AppBase.instance().playSound("cash");
                        }
                    }
                    break;
                    
                case GameMode.GameActionMarket:
                case GameMode.GameActionPutInWorld:

                    // An existing target cell is updated with the new item only when neither
                    // ground tile nor wall item placing is active; in those modes, or with no
                    // target cell, the item's kind picks ground, wall or a new board cell.
                    if (targetCell != null && !CallCenter.getGameActivity().isPlacingGroundTile() && !CallCenter.getGameActivity().isPlacingWallItems()) {
                    	boolean decorationItemUpdated = BoardManager.instance().updateCell(targetCell, wrapper.itemId);
                        if (decorationItemUpdated) {
                            modifiedCell = targetCell;
                        }
                    } else if (item.isGroundTile()) {
                        // Ground replacement touches no cell, so modifiedCell stays null and only
                        // the market item views are refreshed.
                        GroundFeatureManager.instance().replaceGround(wrapper.itemId, point);
                        CallCenter.getGameActivity().marketTabView.updateItemViews();
                    } else if (item.isWallTile() || item.isWallDecoration()) {
                        // if the item is on a wall
                    	if (point.x > 0)
                    		WallFeatureManager.instance().replaceWallWithItemIdAtX(wrapper.itemId, (int)point.x);
                    	else if (point.z > 0)
                    		WallFeatureManager.instance().replaceWallWithItemIdAtZ(wrapper.itemId, (int)point.z);
                    	else {
                    		// Here neither coordinate is above zero, as at the corner 0,0, so
                    		// rotation 0 picks the x wall and any other rotation picks the z wall.
                    		if (wrapper.itemRotation == 0)
                    			WallFeatureManager.instance().replaceWallWithItemIdAtX(wrapper.itemId, (int)point.x);
                    		else
                    			WallFeatureManager.instance().replaceWallWithItemIdAtZ(wrapper.itemId, (int)point.z);
                    	}

                        CallCenter.getGameActivity().marketTabView.updateItemViews();
                    } else {
                        
                    	// Any other item is added as a new board cell, and the target is re-read
                    	// only when addCell returned a cell.
                    	Cell newcell = BoardManager.instance().addCell(point, wrapper.itemId);
                        if (newcell != null) {
                            modifiedCell = ActionTransitions.getTargetCellForWrapper(wrapper);
                        }
                    }
                    
                    // pairs of amount and icon resource id
                    List<Long> placeLabelData = new ArrayList<Long>(); 
                    // Amounts are the cash, favor and experience changes since the snapshots, each
                    // followed by its icon id, so a board call that changed nothing yields zero
                    // amounts; the label is shown either way.
                    placeLabelData.add(new Long(uinfo.cash - startingCash));
                    placeLabelData.add(new Long(2130837573L));
                    placeLabelData.add(new Long(uinfo.favorAmount - startingKarma));
                    placeLabelData.add(new Long(2130837797L));
                    placeLabelData.add(new Long(uinfo.displayExperience - startingExperience));
                    placeLabelData.add(new Long(2130837783L));
                    
                    // The mastery pair is added only for Market, when the user's level reaches
                    // minimumLevelForItemMastery and the item has mastery; PutInWorld never gets
                    // it.
                    if (wrapper.action == GameMode.GameActionMarket && user.getLevel() >= gc.appConstants.minimumLevelForItemMastery
                    		&& item.hasItemMastery()) { 
                    	placeLabelData.add(new Long(gc.appConstants.masteryPointsForPlantingItem));
                    	placeLabelData.add(new Long(2130837938L));
                    }
                    
                    CallCenter.getGameActivity().showAnimatedLabel(placeLabelData, point);
                	
                	if (CallCenter.getGameActivity().marketTabVisible()) {
                		//update the market tabs (since popular and recent tabs could change)
                		CallCenter.getGameActivity().showAllMarketTabs();
                	}
                	
                    break;
                    
                case GameMode.GameActionStorage:
                    // Success is a non-null result from unstore, after which the target is re-read
                    // and the decoration sound plays.
                    if ( BoardManager.instance().unstore(point, wrapper.itemId) != null ) {
                        modifiedCell = ActionTransitions.getTargetCellForWrapper(wrapper);
                        AppBase.instance().playSound("plant_decoration");
                    }
                    break;
                    
                case GameMode.GameActionStartContract:
                    if (targetCell != null) {
                        item = Item.loadById(wrapper.itemId);
                        
                        // On success, a cell with pre-preparation stages stays selected and the
                        // confirm model is pointed at it with Prepare suggested; a cell without
                        // them is deselected.
                        if (BoardManager.instance().startContractCell(targetCell, item.id)) {
                            modifiedCell = targetCell;
                                        
                            if (targetCell.numberOfPrePrepStages() > 0) {
                                GameController.instance().setSelectedCell(targetCell);
                                ConfirmModel.instance().setAttachedCell(targetCell);
                                ConfirmModel.instance().setSuggestedMode(GameMode.GameModePrepare);
                            } else {
                                GameController.instance().setSelectedCell(null);
                            }
                            
                            List<Long> openLabelData = new ArrayList<Long>();
                            // Cash is shown as the item's cost negated, taken from the item rather
                            // than the snapshot, followed by the mastery pair when level and item
                            // allow it.
                            openLabelData.add(new Long(-item.cost));
                            openLabelData.add(new Long(2130837573L));
                            
                            if (user.getLevel() >= gc.appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
                            	openLabelData.add(new Long(gc.appConstants.masteryPointsForPlantingItem));
                            	openLabelData.add(new Long(2130837938L));
                            }
                            
                            CallCenter.getGameActivity().showAnimatedLabel(openLabelData, point);
                        }
                    }
                    break;
                    
                case GameMode.GameActionPrepare:
                    if (targetCell != null) {
                        // Preparing runs only when the target's secondary item id is not 0.
                        if (targetCell.getSecondaryItem().id != 0) {
                            
                               List<StormHashMap> contractStages = targetCell.getSecondaryItem().preparationStages;
                                UserInfo userInfo = GameContext.instance().userInfo;
                                // The level is read before preparing, so the mastery choice below
                                // uses the level the user had before any experience from this
                                // step.
                                int beforeLevel = userInfo.getLevel();
                                
                                if (BoardManager.instance().prepareContractCell(targetCell)) {
                                    
                                    // When the state equals the stage count and the cell is fully
                                    // complete, Harvest is suggested; else, when the state equals
                                    // the pre-preparation stage count, the suggestion is dropped
                                    // and the mode reset. With 2 pre-preparation stages and state
                                    // 2 not yet complete, the mode resets.
                                    if (targetCell.getState() == contractStages.size() && targetCell.percentCompleted() == 1) {
                                        ConfirmModel.instance().setSuggestedMode(GameMode.GameModeHarvest);
                                        
                                    } else if (targetCell.numberOfPrePrepStages() == targetCell.getState()) {
                                        ConfirmModel.instance().removeSuggestion();
                                        CallCenter.getGameActivity().setMode(GameMode.GameModeNone);
                                    }
                                    
                                    int experienceGained = uinfo.displayExperience - startingExperience;
                                    
                                    AppConstants cst = gc.appConstants;
                                    List<Long> prepPrepLabelParams = new ArrayList<Long>();
                                    
                                    // Users below the mastery level see only experience; at or
                                    // above it, mastery points come first, then experience.
                                    if (beforeLevel < cst.minimumLevelForItemMastery) {
                                        prepPrepLabelParams.add(new Long(experienceGained));
                                        prepPrepLabelParams.add(new Long(2130837783L));
                                    } else {
                                        prepPrepLabelParams.add(new Long(cst.masteryPointsForPlantingItem));
                                        prepPrepLabelParams.add(new Long(2130837938L));
                                        prepPrepLabelParams.add(new Long(experienceGained));
                                        prepPrepLabelParams.add(new Long(2130837783L));
                                    }
                                    
                                    CallCenter.getGameActivity().showAnimatedLabel(prepPrepLabelParams, point);
                                }
                            }
                        }
                    break;
                    
                case GameMode.GameActionWater:
                    
                    Cell selectedCell = targetCell;
                    
                    if ((selectedCell != null) && BoardManager.instance().waterCell(selectedCell) == true) {
                        
                        // Amounts come from the configured water bonuses, not from snapshot
                        // differences, so the label shows the same values on every successful
                        // water.
                        CallCenter.getGameActivity().showAnimatedLabel(
                                                gc.appConstants.waterActionCashBonus,
                                                0L,
                                                gc.appConstants.waterActionExpBonus, 
                                                gc.appConstants.waterActionKarmaBonus, 
                                                -1L,
                                                point);
                        
                        // Watering and karma displays are refreshed and the selection cleared only
                        // after waterCell returns true.
                        CallCenter.getGameActivity().updateWateringLabel();
                        
                        CallCenter.getGameActivity().updateKarmaBar();
                        
                        GameController.instance().setSelectedCell(null);
                    }
                    break;
                    
                case GameMode.GameActionFertilize:
                    if (targetCell != null) {
                        // The cost is read before fertilizeCell runs and shown negated in the
                        // second slot once it succeeds.
                        int fertilizeCost = targetCell.getFertilizeCost();
                        if ( BoardManager.instance().fertilizeCell(targetCell) ) {
                            CallCenter.getGameActivity().showAnimatedLabel(0L, -fertilizeCost, 0L, 0L, point);
                        }
                    }
                    break;
                
                default:
                    modifiedCell = null;
                    break;
            }
            
            // After any valid action the tutorial UI is updated while the user is in the tutorial,
            // whether or not the board call succeeded.
            if (TutorialParser.instance().isUserInTutorial()) {
                TutorialParser.instance().updateTutorialUI();
            }
        }
        
        // The modified cell can be a different object from targetCell, so both are refreshed; when
        // they are the same cell it is refreshed twice.
        if (modifiedCell != null) {
            modifiedCell.refreshView();
        }
        
        // modification may entail just the initiating cell.  
        if (targetCell != null) {
            targetCell.refreshView();
        }
        
    }
    
}
