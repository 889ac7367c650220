/*
 * Shows one quest's details: a header row, one row per task, reward labels and navigation buttons.
 * The public quest field must be set before the page starts, because refresh and the adapter read
 * it directly. onStart builds the views and refreshes. onResume subscribes to QuestManager
 * notifications, refreshes again, leaves at once if the quest is already complete, and tells the
 * tutorial the quest was opened. onPause unsubscribes, cancels the arrow timer and reports the
 * quest as viewed. Notifications redraw the rows when one of this quest's tasks progresses and
 * leave the page when the quest completes.
 */
package com.belratix.dolphin.activity;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.QuestPartHeaderView;
import com.belratix.dolphin.view.QuestPartRowView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuestPartActivity extends S8Activity implements QuestManager.NotificationObserver {

    public Timer timer;
    /**
     * Public so the caller can assign the quest before starting the page; nothing here checks it
     * for null before use.
     */
    public Quest quest;

    private ListView questPartTableView;
    private TextView questTitleLabel;
    private TextView questRewardLabel;

    private ImageView questCashImageView;
    private TextView questPartCashLabel;

    private ImageView questXPImageView;
    private TextView questPartXPLabel;

    private Handler handler;

    private ImageButton backButton;
    private ImageButton closeButton;

    private ImageView tutorialArrowImageView;

    @Override
    public void onCreate() {
        super.onCreate();
    } 

    private void initOutlets() {
        setContentView(ResourceHelper.getLayout("quest_part_activity"));
        questTitleLabel = (TextView)findViewById(ResourceHelper.getId("quest_title_label"));
        questPartTableView = (ListView)findViewById(ResourceHelper.getId("quest_part_table_view"));
        // A new adapter is bound on each start; it reads the quest field at draw time, so later
        // data changes only need notifyDataSetChanged.
        questPartTableView.setAdapter(new Adapter());
        questRewardLabel = (TextView)findViewById(ResourceHelper.getId("quest_reward_view"));

        questPartCashLabel = (TextView)findViewById(ResourceHelper.getId("quest_part_cash_label"));
        questPartXPLabel = (TextView)findViewById(ResourceHelper.getId("quest_part_xp_label"));
        questCashImageView = (ImageView)findViewById(ResourceHelper.getId("quest_cash_image_view"));
        questXPImageView = (ImageView)findViewById(ResourceHelper.getId("quest_xp_image_view"));
        backButton = (ImageButton)findViewById(ResourceHelper.getId("back_button"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View src) {
                goBack();
            }
        });

        closeButton = (ImageButton)findViewById(ResourceHelper.getId("close_button"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View src) {
                dismissed();
            }
        });

        tutorialArrowImageView = ((ImageView)findViewById(ResourceHelper.getId("tutorial_arrow_image_view")));
    }

    private Adapter getAdapter() {
        return (Adapter)questPartTableView.getAdapter();
    }

    @Override
    public void onStart() {
        // initOutlets has to run before refresh, because refresh writes into the views it looks
        // up.
        this.initOutlets();
        this.refresh();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Subscribing on resume and unsubscribing on pause means notifications arrive only while
        // the page is in the foreground.
        QuestManager.instance().addObserver(this);
        this.refresh();
        // A quest that completed while the page was away sends the user straight back.
        if(QuestManager.instance().isCompletedQuest(quest)) {
            this.goBack();
        }

        TutorialParser.instance().questOpened(quest);

        super.onResume();
    }

    @Override
    public void onPause() {
        QuestManager.instance().removeObserver(this);

        // The field is cleared because a cancelled Timer throws IllegalStateException on schedule;
        // refresh then creates a new one when needed.
        if(this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;

        TutorialParser.instance().questViewed(quest);

        super.onPause();
    }

    @Override
    protected void onStop() {
        if(this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        
        for (int i = 0; i < questPartTableView.getCount(); i++) {
          View view = questPartTableView.getChildAt(i);
          // Header and task rows share the list, so each child is checked for its type before
          // being deallocated.
          if(view != null && view instanceof QuestPartRowView) {
            ((QuestPartRowView)view).dealloc();
          }
          if(view != null && view instanceof QuestPartHeaderView) {
              ((QuestPartHeaderView)view).dealloc();
            }
        }
        if(questPartTableView != null) {
            questPartTableView.removeAllViewsInLayout();
            questPartTableView.setAdapter(null);
            questPartTableView = null;
        }

        if(questCashImageView != null) {
            questCashImageView.setBackgroundDrawable(null);
            questCashImageView = null;
        }
        if(questXPImageView != null) {
            questXPImageView.setBackgroundDrawable(null);
            questXPImageView = null;
        }
        if(backButton != null) {
            backButton.setBackgroundDrawable(null);
            backButton = null;
        }
        if(closeButton != null) {
            closeButton.setBackgroundDrawable(null);
            closeButton = null;
        }
        if(tutorialArrowImageView != null) {
            tutorialArrowImageView.setBackgroundDrawable(null);
            tutorialArrowImageView = null;
        }

        super.onStop();
        System.gc();
    }

    // quest management

    @Override
    public void questManagerNotification(QuestManager.Notification notification) {
        // Notifications are told apart by name, and the payload is read from info under the same
        // key.
        if(notification.name().equals("progressedQuestTasks")) {
            List<QuestTask> questTasks = (List<QuestTask>)notification.info().getArray("progressedQuestTasks");
            // One matching task is enough to redraw the whole list, so the loop stops at the first
            // task that belongs to this quest.
            for(QuestTask task: questTasks) {
                if(task.quest().equals(this.quest)) {
                    this.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }
        if(notification.name().equals("completedQuests")) {
            List<Quest> completedQuests = (List<Quest>)notification.info().getArray("completedQuests");
            // Leaves immediately and again after one second. The page name QuestMenuActivity is
            // stored on QuestCompleteDialogView first.
            if(completedQuests.contains(this.quest)) {
                this.dismissed();
                
                QuestCompleteDialogView.onCollectPageName = "QuestMenuActivity";
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                       dismissed();
                    }
                };
                // new Handler() binds to the looper of the thread calling this method, and the
                // handler is kept for later notifications.
                if(handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(callback, 1000);
            }
        }
    }

    public void refresh() {
        // Tasks are refreshed before anything is drawn, so the rows show current progress.
        QuestManager.instance().refreshTasks();

        // Opening a new quest starts it, unless it is the tutorial quest (matched by questId),
        // which is left as it is.
        if(this.quest.isNew()) {
            if(GameContext.instance().tutorialQuest == null ||
                    this.quest.questId != GameContext.instance().tutorialQuest.questId) {
                QuestManager.instance().startQuest(this.quest, true);
            }
        }

        questTitleLabel.setText(this.quest.title);

        questRewardLabel.setText("Rewards:");
        questPartCashLabel.setVisibility(View.VISIBLE);
        questCashImageView.setVisibility(View.VISIBLE);
        // Only one currency reward is shown, in the order favor points, cash, food. For example,
        // rewardFavorPoints 0 and rewardCash 500 show "+" plus the formatted 500 with the coin
        // icon. With none of the three, the label and icon are hidden.
        if(this.quest.rewardFavorPoints > 0) {
            questPartCashLabel.setText("+"+StringUtil.stringWithAmount(this.quest.rewardFavorPoints));
            questCashImageView.setImageResource(R.drawable.gem_small);
        } else if(this.quest.rewardCash > 0) {
            questPartCashLabel.setText("+"+StringUtil.stringWithAmount(this.quest.rewardCash));
            questCashImageView.setImageResource(R.drawable.coins_small);
        } else if(this.quest.rewardFood > 0) {
            questPartCashLabel.setText("+"+StringUtil.stringWithAmount(this.quest.rewardFood));
            questCashImageView.setImageResource(ResourceHelper.getDrawable("food_small"));
        }
        else {
            questPartCashLabel.setVisibility(View.INVISIBLE);
            questCashImageView.setVisibility(View.INVISIBLE);
        }

        questXPImageView.setVisibility(View.VISIBLE);
        questPartXPLabel.setVisibility(View.VISIBLE);
        // Experience is shown separately from the currency reward and is hidden when it is zero or
        // less.
        if(this.quest.rewardExperience > 0) {
            questPartXPLabel.setText("+"+StringUtil.stringWithAmount(this.quest.rewardExperience));
        } else {
            questPartXPLabel.setVisibility(View.INVISIBLE);
            questXPImageView.setVisibility(View.INVISIBLE);
        }

        questPartTableView.scrollTo(0, 0);
        this.getAdapter().notifyDataSetChanged();

        if(TutorialParser.instance().isUserInTutorial()) {
            backButton.setVisibility(View.INVISIBLE);
            // The timer is reused, so each refresh during the tutorial schedules another arrow
            // flash two seconds later.
            if(this.timer == null) {
                this.timer = new Timer();
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run off the UI thread, so the arrow is shown through the UI
                    // thread.
                    RootAppBase.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTutorialArrow();
                        }
                    });
                }
            };
            timer.schedule(task, 2000);
        } else {
            backButton.setVisibility(View.VISIBLE);
            if(tutorialArrowImageView != null) {
                tutorialArrowImageView.clearAnimation();
                tutorialArrowImageView.setVisibility(View.GONE);
            }
        }
        
        // This runs after the tutorial branch and sets the back button's final state: hidden only
        // for guided quests, even during the tutorial.
        if(quest != null && quest.isGuided()) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    public void showTutorialArrow() {
        if(tutorialArrowImageView != null) {
            tutorialArrowImageView.setVisibility(View.VISIBLE);
            TutorialParser.flashArrow(tutorialArrowImageView, 10);
        }
    }

    /**
     * Position 0 is the header and the positions after it are tasks. For example, a quest with 3
     * tasks gives a count of 4, and a missing quest or task list gives only the header.
     */
    class Adapter extends BaseAdapter {
        public int getCount() {
            return QuestPartActivity.this.quest != null && QuestPartActivity.this.quest.tasks != null?
            QuestPartActivity.this.quest.tasks.size() + 1 : 1;
        }
        public Object getItem(int position) {
            return position == 0?
                QuestPartActivity.this : QuestPartActivity.this.quest.tasks.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            if(position == 0) {
                View view = null;
                // No view types are declared, so a recycled view may be of either kind; it is
                // reused only when it has the kind this position needs.
                if(convertView != null && convertView instanceof QuestPartHeaderView) {
                    view = (QuestPartHeaderView)convertView;
                }
                if(view == null) {
                    view = new QuestPartHeaderView(QuestPartActivity.this.getContext());
                }
                ((QuestPartHeaderView)view).setQuest(QuestPartActivity.this.quest);
                return view;
            } else {
                View view = null;
                if(convertView != null && convertView instanceof QuestPartRowView) {
                    view = (QuestPartRowView)convertView;  
                }
                if(view == null) {
                    view = new QuestPartRowView(QuestPartActivity.this.getContext());
                }
                // The task is fetched with the raw list position, header slot included.
                QuestTask questTask = QuestPartActivity.this.quest.taskAtIndex(position);
                ((QuestPartRowView)view).setupWithQuestTask(questTask);
                return view;
            }
        }
    }

    /**
     * A guided quest becomes the active guided quest before the page returns to the game screen.
     */
    private void dismissed() {
        if(this.quest.isGuided()) {
            QuestManager.instance().setActiveGuidedQuest(this.quest);
        }
        AppBase.jumpToPage("GameActivity", 0, ResourceHelper.getAnim("slide_left"), 0);
    }

    private void goBack() {
        // Guided quests always go back to the game screen; other quests flip back to the quest
        // menu with a tap sound.
        if(this.quest.isGuided()) {
            this.dismissed();
        } else {
            AppBase.instance().playTapSound();
            AppBase.jumpToPage("QuestMenuActivity", ResourceHelper.getAnim("flip_show"), ResourceHelper.getAnim("flip_hide"), 0);
        }
    }
}
