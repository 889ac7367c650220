/*
 * Shows a countdown to expiredTime on six single-digit text views, with two digits each for hours,
 * minutes and seconds. init inflates the layout, collects the digit views and posts a Runnable on
 * the handler. The Runnable recomputes the remaining time from GameContext's clock and reposts
 * itself every 900 ms until cleanup removes it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;

public class TimerView extends FrameLayout {
    protected TextView[] timerTexts;
    protected int expiredTime;
    
    public TimerView(Context context) {
        super(context);
        init();
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        Context context = this.getContext();
        Resources res = this.getResources();
        final String packageName = context.getPackageName();
        final LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.timer_view, this, true);

        // Looks up timer_text_1 through timer_text_6 by name, so index 0 holds the seconds ones
        // digit and index 5 the hours tens digit.
        timerTexts = new TextView[6];
        for (int i = 0; i < 6; i++) {
            timerTexts[i] = (TextView)this.findViewById(res.getIdentifier("timer_text_"+(i+1), "id", packageName));
        }

        // Removing before posting keeps a single tick loop running for this view.
        tickHandler.removeCallbacks(updateTimer);
        tickHandler.post(updateTimer);
    }
    
    public void cleanup() {
        tickHandler.removeCallbacks(updateTimer);
    }

    private Handler tickHandler = new Handler();

    private Runnable updateTimer = new Runnable() {

        public void run() {
        	int timeleft = expiredTime - GameContext.instance().now();
        
        	// Clamped so an expired timer reads all zeros.
        	if (timeleft < 0) {
        		timeleft = 0;
        	}
        	
            // Example: 3725 seconds left gives hours 1, minutes 2 and seconds 5, so the digits
            // read 01:02:05.
            int hours = timeleft / 3600;
            TimerView.setNumberText(hours, timerTexts, 4);

            timeleft = timeleft % 3600;
            int minutes = timeleft / 60;
            TimerView.setNumberText(minutes, timerTexts, 2);

            timeleft = timeleft % 60;
            int seconds = timeleft;
            TimerView.setNumberText(seconds, timerTexts, 0);
            
            tickHandler.postDelayed(this, 900);
        }
    };

    // texts[index] gets the ones digit, texts[index + 1] the rest
    protected static void setNumberText(int number, TextView[] texts, int index) {
        int value = number % 10;
        texts[index].setText(String.valueOf(value));
        number = number / 10;
        texts[index + 1].setText(String.valueOf(number));
    }
    
    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }
}
