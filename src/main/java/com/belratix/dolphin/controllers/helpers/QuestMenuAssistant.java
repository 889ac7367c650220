/*
 * Builds the quest menu's rows from the quests map in the shared GameContext, keeping only those
 * that pass shouldShowQuest. reload clears, refills and sorts the list. setMaster stores the
 * activity, reloads and notifies the adapter so the list redraws. dealloc drops both the activity
 * and the rows.
 */
package com.belratix.dolphin.controllers.helpers;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.view.QuestMenuRowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Lists the quests the player can work on in the quest menu, most recently touched first.
public class QuestMenuAssistant extends QuestMenuActivity.Assistant {
	/**
	 * Used only as the context for new rows; it is null before setMaster and after dealloc, and
	 * getView then uses the parent's context.
	 */
	private QuestMenuActivity master;
	private final List<Quest> quests = new ArrayList<Quest>();

	public QuestMenuAssistant() {
		// Fills the list at once, so the adapter has rows even before setMaster is called.
		reload();
	}

	public void reload() {
		// Clearing first keeps out quests that no longer qualify; a null quests map leaves the
		// list empty.
		quests.clear();
		StormHashMap allQuests = GameContext.instance().quests;
		if (allQuests != null) {
			for (Object object : allQuests.values()) {
				if (object instanceof Quest && shouldShowQuest((Quest) object)) {
					quests.add((Quest) object);
				}
			}
		}
		Collections.sort(quests, Quest.LastTouchedComparator.instance);
	}

	@Override
	public void setMaster(QuestMenuActivity master) {
		this.master = master;
		reload();
		notifyDataSetChanged();
	}

	// A quest shows once it is released, unlocked by level and by its finished parent, until it is done.
	@Override
	public boolean shouldShowQuest(Quest quest) {
		if (quest == null || quest.isHidden() || quest.isMasterySet() || quest.isCompleted()) {
			return false;
		}
		GameContext gameContext = GameContext.instance();
		// Hidden while there is no user info, while the level is below minLevel, or while a
		// positive releaseTime is still ahead; a releaseTime of 0 or less never blocks.
		if (gameContext.userInfo == null || quest.minLevel > gameContext.userInfo.getLevel()
				|| (quest.releaseTime > 0 && quest.releaseTime > gameContext.now())) {
			return false;
		}
		if (quest.parentId != 0) {
			Quest parent = Quest.loadById(quest.parentId);
			// Only a parent that loads and is unfinished blocks the quest; a parent that cannot be
			// loaded does not.
			if (parent != null && !parent.isCompleted()) {
				return false;
			}
		}
		return !quest.isCostlessExpiredQuest();
	}

	@Override
	public void dealloc() {
		master = null;
		quests.clear();
	}

	@Override
	public int getCount() {
		return quests.size();
	}

	@Override
	public Object getItem(int position) {
		return quests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return quests.get(position).questId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestMenuRowView row = (convertView instanceof QuestMenuRowView) ? (QuestMenuRowView) convertView
				: new QuestMenuRowView((master != null) ? master : parent.getContext());
		row.setQuest(quests.get(position));
		return row;
	}
}
