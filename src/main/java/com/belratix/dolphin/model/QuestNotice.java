package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.DisplayNotice;

/**
 * Ties a notice to a quest and stamps its creation time from the game clock for subclasses to time
 * display; readiness defers to DisplayNotice.
 */
public class QuestNotice extends DisplayNotice {

    public int timeCreated;
    public Quest quest;
    
    public QuestNotice(Quest aQuest) {
        quest = aQuest;
        timeCreated = GameContext.instance().now();
    }
    
    @Override
    public boolean readyToShow() {
        return super.readyToShow();
    }
    
}
