/*
 * Shared waiter that serves food from counters. orderFood picks a random non-empty counter, copies
 * its dish onto the table, takes one serving and clears the counter when none remain; cleanup
 * later empties the table.
 */
package com.belratix.app.model;

import java.util.List;

public class Waiter {
    protected static Waiter instance = null;
    
    protected int lastItemServed;
    
    
    public Item orderFood(Cell table) {
        Item ret = null;
        
        List<Cell> allCounters = BoardManager.instance().nonEmptyCounters();
        if (allCounters.size() > 0) {
            // Math.random() is below 1, so the index stays within 0..size-1.
            int itemIndex = (int) (Math.random() * allCounters.size());
            Cell theCounter = allCounters.get(itemIndex);
            ret = theCounter.getSecondaryItem();
            if (table != null) {
                table.secondaryItemId = ret.id;
            }
            
            BoardManager.instance().updateCounter(theCounter, theCounter.getState() - 1);
        
            // Reads the state again after the update, so the counter is cleared only once its
            // servings reach 0.
            if (theCounter.getState() <= 0) {
                theCounter.secondaryItemId = 0;
                theCounter.refreshView();
            }
        }
        
        return ret;        
    }
    
    
    public void cleanup(Cell table) {
        if (table != null) {
            table.secondaryItemId = 0;
            // Clears only bit 0x2000 of the table flags and leaves the others.
            table.flags &= ~0x2000;
            table.refreshView();
        }
    }    
    
    public boolean canServeCustomer() {
        return BoardManager.instance().nonEmptyCounters().size() > 0;
    }
    
    
    public static Waiter instance() {
        if (instance == null) {
            instance = new Waiter();
        }
        return instance;
    }
}
