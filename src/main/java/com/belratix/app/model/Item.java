/*
 * Game item definition layered on ItemBase. Category and subcategory codes classify each item as a
 * table, chair, wall or ground tile, decoration, stove, counter, contract or collection. Derived
 * values split income and harvest experience and pick a maturity multiplier, and Cell calls these
 * predicates to decide behavior and drawing.
 */
package com.belratix.app.model;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.dolphin.model.ItemBase;

public class Item extends ItemBase {
	public static final int ITEM_CATEGORY_PERISHABLE = -1;
	
	public static final int ITEM_CATEGORY_TABLE = 1;
	public static final int ITEM_CATEGORY_COLLECTION = 70;	
	public static final int ITEM_CATEGORY_CHAIR = 2;
	public static final int ITEM_CATEGORY_DECORATION = 4;
	public static final int ITEM_CATEGORY_WALL_DECORATION = 3;
	public static final int ITEM_CATEGORY_FACTORY = 7;
	public static final int ITEM_CATEGORY_COUNTER = 8;
	public static final int ITEM_CATEGORY_GROUND_TILE = 6;
    public static final int ITEM_CATEGORY_CONTRACT = 10;	
	public static final int ITEM_CATEGORY_WALL_TILE = 5;
    public static final int ITEM_CATEGORY_FEATURED = 97;	
    /**
     * Stoves share the factory category 7, so isStove, isFactory and isAppliance always agree.
     */
    public static final int ITEM_CATEGORY_STOVE = ITEM_CATEGORY_FACTORY;	
	public static final int ITEM_CATEGORY_CONSTRUCTABLE_PART = 22;	
	
	/**
	 * Subcategories are read together with a category: 2 means host table under the table category
	 * and door under the wall-decoration category.
	 */
	public static final int ITEM_SUBCATEGORY_DINING_TABLE = 1;			
	public static final int ITEM_SUBCATEGORY_HOST_TABLE = 2;			
	public static final int ITEM_SUBCATEGORY_DOOR = 2;
	
	public static final int FOOD_FRAME_PREP = 0;
    public static final int FOOD_FRAME_COOKING = 1;
    public static final int FOOD_FRAME_COOKED = 2;    
    public static final int FOOD_FRAME_COUNTER = 3;
    public static final int FOOD_FRAME_TABLE = 4;
    public static final int FOOD_FRAME_DIRTY = 5;
    public static final int FOOD_FRAME_SPOILED = 6;
	
	public boolean canWater() {
		return this.isDiningTable();
	}

	public boolean isChair() {
		return this.category == Item.ITEM_CATEGORY_CHAIR;
	}
	
	public boolean isContract() {
		return this.category == Item.ITEM_CATEGORY_CONTRACT;
	}
	
	public boolean isCounter() {
		return this.category == Item.ITEM_CATEGORY_COUNTER;
	}	
	
	public boolean isCrop() {
		return this.category == Item.ITEM_CATEGORY_PERISHABLE;
	}
	
	public boolean isDiningTable() {
		return this.category == Item.ITEM_CATEGORY_TABLE && this.subcategory == Item.ITEM_SUBCATEGORY_DINING_TABLE;
	}
	
	public boolean isFactory() {
		return this.category == Item.ITEM_CATEGORY_FACTORY;
	}
    
    public boolean isAppliance() {
        return this.isFactory();
    }    
	
	public boolean isGroundTile() {
		return this.category == Item.ITEM_CATEGORY_GROUND_TILE;
	}
	
	public boolean isDoor() {
		return this.category ==Item.ITEM_CATEGORY_WALL_DECORATION && this.subcategory == Item.ITEM_SUBCATEGORY_DOOR;
	}
	
	public boolean isHostTable() {
		return this.category == Item.ITEM_CATEGORY_TABLE && this.subcategory == Item.ITEM_SUBCATEGORY_HOST_TABLE;
	}

	/**
	 * Depends only on the tutorial state, not on the item, so nothing is sellable during the
	 * tutorial.
	 */
	public boolean isSellable() {
		return TutorialParser.instance().isUserInTutorial() == false;
	}
	
	public boolean isStove() {
		return this.category == Item.ITEM_CATEGORY_FACTORY;
	}
	
	public boolean isTable() {
		return this.category == Item.ITEM_CATEGORY_TABLE;
	}

	public boolean isWallDecoration() {
		return this.category == Item.ITEM_CATEGORY_WALL_DECORATION;
	}
	
	public boolean isWallTile() {
		return this.category == Item.ITEM_CATEGORY_WALL_TILE;
	}
	
    public boolean isCollection() {
    	return this.category == Item.ITEM_CATEGORY_COLLECTION;
    }	
	
	public boolean updatesFrame() {
		return this.isStove();
	}
    
    /**
     * A quantity of 0 or less gives 0 instead of dividing; integer division truncates, so income
     * 100 over quantity 3 gives 33.
     */
    public long getIncomePerUnit() {
        return this.quantity > 0 ? this.income / this.quantity : 0;
    }
    
    /**
     * A third of harvestExperience is spread evenly over the preparation stages with integer
     * division: 90 experience and 3 stages give 90 / 3 / 3 = 10 per stage. The stage list must be
     * non-empty.
     */
    public int getPreparationExperience() {
        return this.harvestExperience / 3 / this.preparationStages.size();
    }

    /**
     * What remains after all preparation stages: with 90 experience and 3 stages, 90 - 10 * 3 =
     * 60.
     */
    public int getNetHarvestExperience() {
        return this.harvestExperience - this.getPreparationExperience() * this.preparationStages.size();
    }    
    
    public float getMaturityMultiplier() {
    	// Item flag 0x40 switches to the app-wide fastItemMultiplier, the same bit
    	// Cell.readyToServe uses to scale maturity.
    	return (this.flags & 0x40) != 0 ? GameContext.instance().appConstants.fastItemMultiplier : super.getMaturityMultiplier();
    }
}
