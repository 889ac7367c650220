package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * A quest in the quest menu: icon, title, a stamp ("New!" or tasks done) that fades once the list settles, and the
 * time left of a timed quest, counting down. Tapping it opens the quest's tasks (an expired quest's offer).
 */
public class QuestMenuRowView extends LinearLayout {
	protected Quest quest;
	protected S8ImageView questImageView;
	protected TextView titleLabel;
	protected TextView progressStampLabel;
	protected TextView timeLabel;

	private final Runnable countdown = new Runnable() {
		public void run() {
			showTimeLeft();
		}
	};

	public QuestMenuRowView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.quest_menu_row_view, this, true);
		questImageView = (S8ImageView) findViewById(R.id.quest_image_view);
		titleLabel = (TextView) findViewById(R.id.title_label);
		progressStampLabel = (TextView) findViewById(R.id.progress_stamp_label);
		timeLabel = (TextView) findViewById(R.id.time_label);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openQuest();
			}
		});
	}

	public void setQuest(Quest quest) {
		reset();
		this.quest = quest;
		titleLabel.setText(quest.title);
		questImageView.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(quest.icon()));
		if (quest.displaysAsNew()) {
			progressStampLabel.setText(R.string.quest_new);
		} else {
			int done = 0, total = 0;
			if (quest.tasks != null) {
				for (Object task : quest.tasks.values()) {
					total++;
					if (((QuestTask) task).displayComplete()) {
						done++;
					}
				}
			}
			progressStampLabel.setText(done + "/" + total);
		}
		progressStampLabel.setAlpha(1f);
		progressStampLabel.setVisibility(VISIBLE);
		showTimeLeft();
	}

	/** Seconds until a timed quest runs out, or -1 for a quest without a time limit (or not started). */
	protected int secondsLeft() {
		int end = quest.expirationTime;
		if (end <= 0 && quest.timeLimit > 0) {
			int start = QuestManager.instance().startTimeForQuest(quest);
			end = start > 0 ? start + quest.timeLimit : 0;
		}
		return end > 0 ? Math.max(0, end - GameContext.instance().now()) : -1;
	}

	protected void showTimeLeft() {
		int left = quest == null ? -1 : secondsLeft();
		timeLabel.setVisibility(left < 0 ? GONE : VISIBLE);
		if (left >= 0) {
			timeLabel.setText(StringUtil.shortTimeRemainingString(left));
			if (left > 0) {
				postDelayed(countdown, 1000);
			}
		}
	}

	protected void openQuest() {
		AppBase.instance().playTapSound();
		if (quest.isExpired()) {
			// its time ran out: the offer to buy its chain's reward or let it go, then the list without it
			new QuestAlertDialogView(getContext(), quest).show(new DialogView.Delegate() {
				public void dialogDidClose(View dialog) {
					QuestMenuActivity.assistant().setMaster((QuestMenuActivity) getContext());
				}
			});
			return;
		}
		CallCenter.set("QuestPartActivity", "quest", quest);
		AppBase.jumpToPage("QuestPartActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	public void fadeOutProgressStamp() {
		progressStampLabel.animate().alpha(0f).setDuration(500);
	}

	/** Stops the countdown. */
	public void reset() {
		removeCallbacks(countdown);
	}

	public void dealloc() {
		reset();
		quest = null;
		ImageUtil.deallocImageView(questImageView);
	}
}
