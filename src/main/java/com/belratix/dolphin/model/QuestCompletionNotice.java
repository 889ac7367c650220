package com.belratix.dolphin.model;

/**
 * A quest notice that is always ready, without the base readiness check.
 */
public class QuestCompletionNotice extends QuestNotice {

    public QuestCompletionNotice(Quest aQuest) {
        super(aQuest);
    }
    
    @Override
    public boolean readyToShow() {
        return true;
    }
    
}
