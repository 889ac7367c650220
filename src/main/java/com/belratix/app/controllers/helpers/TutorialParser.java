package com.belratix.app.controllers.helpers;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.TutorialArrowModel;

import java.util.ArrayList;

/**
 * Restaurant version of the game's tutorial parser.  See the TutorialParserBase for details on how this
 * works in the files.
 */
public class TutorialParser extends TutorialParserBase {
	private static TutorialParser instance = null;
	
    /**
     * This is added to both server coordinates. At 0, arrows sit exactly on the server point.
     */
    final private int RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET = 0;
    
	public static TutorialParser instance() {
		if (instance == null) {
			instance = new TutorialParser();
		}
		
		return instance;
	}

	@Override
	public void refreshViews() {
	    super.refreshViews();
	    
	    // The done button is enabled only when the tutorial allows it.
        if (super.doneButtonAllowed() )
            CallCenter.getGameActivity().marketTabView.buttons[9].setEnabled(true);
        else
            CallCenter.getGameActivity().marketTabView.buttons[9].setEnabled(false);
        
	}
	 
	
	 // Governs where the animated arrows get displayed.
    @Override
    public void showArrows() {      
        
        // The tools arrow starts hidden and is shown only if some entry asks for it.
        CallCenter.getGameActivity().setArrowHidden(true);
        
        clearArrowsIfNeeded();
        // The list is replaced before the empty check, so arrows from the previous step never stay
        // in play.
        arrowsInPlay = new ArrayList<TutorialArrowModel>();
        
        if (arrows == null || arrows.isEmpty())
            return;
        
        for (StormHashMap arrow : arrows) {
            if (arrow.getBoolean("tools")) {
            	
            	CallCenter.getGameActivity().setArrowHidden(false);
 
            } else if (arrow.getBoolean("upArrow")) {
            	CallCenter.getGameActivity().setUpArrowHidden(false);
            } else { 
	            // Each map arrow hides the up arrow, so a later map entry hides an up arrow shown
	            // by an earlier entry.
	            CallCenter.getGameActivity().setUpArrowHidden(true);
	            StormHashMap coords = arrow.getDictionary("coordinates");
	            
	            TutorialArrowModel model = new TutorialArrowModel(TutorialArrowModel.AnimationType.FLASH_ANIMATION);
	            model.setPosition(Vertex.serverPointToVertex(coords.getInt("x")+RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET, 
	            											 coords.getInt("z")+RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET));
	            model.setHidden(false);
	            arrowsInPlay.add(model);
            }
        }
    }

	
    /**
     * Picks through the nested "allowed" dictionary sent by the tutorial server to decide
     * whether the market may be used.
     */
    @Override
    public boolean marketAllowed() {
    	boolean marketAllowed = true;
    	
    	// Outside the tutorial the market is always allowed.
    	if (!isUserInTutorial() )
    		return true;
    	
    	if (this.allowed == null)
			marketAllowed = false;
		else {
			Object subobj = this.allowed.getDictionary("market");
			if (subobj == null)
				marketAllowed = false;
			// If there is restrictive data here, then check the category returned.
			else if ( subobj instanceof  StormHashMap ) {
				// Category 10 restricts the market to cases where the selected cell holds a stove.
				if ( ((StormHashMap)subobj).getInt("categoryId") == 10 ) {
					Cell selectedCell = GameController.instance().selectedCell;
					if (selectedCell == null || !selectedCell.getItem().isStove() )
						marketAllowed = false;
				}
			}
		}
    	return marketAllowed;
    }

    /**
     * Override of the base class's end tutorial to return to the home display when we are done
     */
    @Override
    public void endTutorial() {
        // The base class ends the tutorial first, and then the display returns to home.
        super.endTutorial();
        CallCenter.getGameActivity().setDisplayState(GameActivityBase.GameDisplayState.Home);
    }
}
