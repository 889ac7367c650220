package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;

/**
 * Ready only once the game clock passes creation time plus the configured intro delay, the base
 * check passes, and the quest is not hidden.
 */
public class QuestIntroNotice extends QuestNotice {

    public QuestIntroNotice(Quest aQuest) {
        super(aQuest);
    }
    
    @Override
    public boolean readyToShow() {
        int intro_time = this.timeCreated + GameContext.instance().appConstants.questIntroDialogDelay;
        return super.readyToShow() && intro_time < GameContext.instance().now() && !this.quest.isHidden();
    }
    
}
