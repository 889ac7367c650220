/*
 * Shows the quest list, using a shared static adapter (Assistant) that is created on demand as a
 * QuestMenuAssistant. onStart builds the views, binds the adapter and registers an observer that
 * calls refresh on every data change. It also starts a two-second timer that fades the progress
 * stamps of the visible rows, and the timer restarts each time scrolling stops. refresh sets the
 * tutorial arrow and the close button from the tutorial state and writes the header with the quest
 * count. onStop releases rows, the observer, the static assistant and the views, so the next
 * onStart builds all of them again.
 */
package com.belratix.dolphin.activity;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.QuestMenuAssistant;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.view.QuestMenuRowView;

import java.util.Timer;
import java.util.TimerTask;

public class QuestMenuActivity extends S8Activity {
    private ImageButton closeButton;
    public Timer timer;

    /**
     * Static, so the static helpers can reach it without an instance; onStop deallocs and clears
     * it, and the next assistant() call then builds a new QuestMenuAssistant.
     */
    private static Assistant assistant;
    private ListView questTableView;
    private DataSetObserver observer;
    private TextView questName;

    private ImageView tutorialArrow;

    public static void setAssistant(Assistant assistant) {
        QuestMenuActivity.assistant = assistant;
    }
    /**
     * Creates the default assistant when none is set, so callers always get an adapter back.
     */
    public static Assistant assistant() {
        if(assistant == null) { assistant = new QuestMenuAssistant(); }
        return assistant;
    }
    public static boolean isShownQuest(Quest quest) {
        if(assistant() != null) return assistant().shouldShowQuest(quest);
        else return false;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    private void initOutlets() {
        // Layout and most ids are looked up by name at runtime through ResourceHelper, alongside a
        // few compiled R ids.
        setContentView(ResourceHelper.getLayout("quest_menu_activity"));
        questName = (TextView)findViewById(ResourceHelper.getId("quest_name"));
        questTableView = (ListView)findViewById(R.id.quest_table_view);
        questTableView.setAdapter(assistant());

        tutorialArrow = (ImageView)findViewById(ResourceHelper.getId("tutorial_arrow"));

        closeButton = (ImageButton)findViewById(R.id.close_button);
        // The close button may be absent from the layout, so its listener is only attached when it
        // exists.
        if(closeButton != null)
            closeButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismissed();
                }
            });

        questTableView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only an idle scroll state restarts the fade timer, so rows that scroll into view
                // get their stamps faded two seconds after scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scheduleHideProgress();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
            
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart, so an assistant rebuilt in onStart gets its back-reference to this
        // activity here.
        assistant().setMaster(this);
    }

    @Override
    protected void onStop() {
        clearTimers();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // clean outlets
        for(int i = 0; i < questTableView.getCount(); i++) {
            QuestMenuRowView view = (QuestMenuRowView)questTableView.getChildAt(i);
            if(view != null) {
                view.dealloc();
            }
        }
        if(observer != null) {
            try {
                // DataSetObservable throws IllegalStateException for an observer it does not hold;
                // that case is ignored and the observer is dropped anyway.
                assistant().unregisterDataSetObserver(observer);
            }catch(Exception e) { }
            observer = null;
        }
        // Reads the field rather than calling assistant(), so teardown never creates a new
        // assistant only to dealloc it.
        if(assistant != null) {
            assistant.dealloc();
            assistant = null;
        }
        if(questTableView != null) {
            questTableView.setAdapter(null);
            questTableView.removeAllViewsInLayout();
            questTableView = null;
        }
        if(closeButton != null) {
            closeButton.setBackgroundDrawable(null);
            closeButton = null;
        }
        if(tutorialArrow != null) {
            tutorialArrow.setBackgroundDrawable(null);
            tutorialArrow = null;
        }
        super.onStop();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(questTableView != null) {
            questTableView.setAdapter(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initOutlets();
        if(observer == null) {
            observer = new DataSetObserver(){
                public void onChanged() {
                    refresh();
                }
            };
        }
        // Registers on whatever assistant() returns now, which after a previous onStop is a
        // freshly built one.
        assistant().registerDataSetObserver(observer);
        scheduleHideProgress();
        refresh();
    }


    /**
     * Timer runs its tasks on a background thread, so the task posts the fade to the UI thread.
     * Cancelling first leaves at most one pending fade, and each call starts a new timer thread.
     */
    private void scheduleHideProgress() {
        if(timer != null) {
            timer.cancel();
        }
        timer = new Timer("QuestMenuActivity.stopProgresshown()");
        timer.schedule(new TimerTask() {
            private Runnable task = new Runnable() {
                @Override
                public void run() {
                    stopProgressShown();
                }
            };
            public void run() {
                AppBase.runOnUiThread(task);
            }
        }, 2000);
    }
    
    public void stopProgressShown() {
        if(questTableView != null) {
            for(int i = 0; i < questTableView.getCount(); i++) {
                QuestMenuRowView view = (QuestMenuRowView)questTableView.getChildAt(i);
                if(view != null) {
                    view.fadeOutProgressStamp();
                }
            }
        }
    }

    public void scrollToTheTop() {
        if(questTableView != null) {
            questTableView.scrollTo(0, 0);
        }
    }

    public void onBackPressed () {
        dismissed();
    }

    public void dismissed () {
        AppBase.instance().playTapSound();
        this.clearTimers();
        // In tutorial quest mode, dismissing only plays the sound and resets the rows; the page
        // stays open.
        if(!TutorialParser.instance().isTutorialQuestMode()) {
            AppBase.jumpToPage("GameActivity", 0, ResourceHelper.getAnim("slide_left"), AppBase.menuSlideInSound);
        }
    }

    public void clearTimers() {
        if(questTableView != null) {
            for(int i = 0; i < questTableView.getCount(); i++) {
                QuestMenuRowView view = (QuestMenuRowView)questTableView.getChildAt(i);
                if(view != null) { 
                    view.reset();
                }
            }
        }
    }

    public void refresh() {
        if(TutorialParser.instance().isTutorialQuestMode()) {
            if(tutorialArrow != null) {
                tutorialArrow.setVisibility(View.VISIBLE);
                TutorialParser.flashArrow(tutorialArrow, 11);
            }
        } else {
            if(tutorialArrow != null) {
                tutorialArrow.setVisibility(View.INVISIBLE);
            }
        }

        if(closeButton != null) {
            if(TutorialParser.instance().isUserInTutorial()) {
                closeButton.setVisibility(View.INVISIBLE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        scrollToTheTop();
        int questsCount = 0;
        // Uses the field, so the count stays 0 when the assistant has been released.
        if(assistant != null) questsCount = assistant.getCount();
        int questMenuHeaderId = ResourceHelper.getString("quest_menu_header");
        // A resource id of 0 or less means the header string was not found. Otherwise the count is
        // passed as a format argument, e.g. 7 quests fills the header's placeholder with 7.
        if(questName != null && questMenuHeaderId > 0) {
            questName.setText(this.getResources().getString(questMenuHeaderId, questsCount));
        }
    }

    /**
     * Adapter contract: besides the list data, it takes the hosting activity, decides which quests
     * are shown, and frees its resources when the page stops.
     */
    public static abstract class Assistant extends BaseAdapter {
        public abstract void setMaster(QuestMenuActivity master);
        public abstract boolean shouldShowQuest(Quest quest);
        public abstract void dealloc();
    }
}
