/*
 * Holds a task scheduled to run once or repeatedly after a delay given in seconds. A polling loop
 * calls fireIfReady, which compares the stored absolute fire time with the wall clock and calls
 * fire. fire runs the task on the UI thread or inline, then either moves the fire time forward by
 * the repeat interval or marks the selector invalid.
 */
package com.belratix.base.controllers.helpers;

import com.belratix.base.RootAppBase;

/**
 * Single use, repeating, time based selectors.
 * 
 */
public class GameLoopTimerSelector {
    public String name;
    public Runnable task;
    public boolean isValid;
    public double fireTime;
    public double repeatInterval;
    public boolean runInUiThread;

    public static GameLoopTimerSelector timerSelectorWithNoParams(String name, Runnable task, double time, boolean runInUi) {
        return GameLoopTimerSelector.timerSelector(name, task, time, 0, runInUi);
    }
    
    public static GameLoopTimerSelector timerSelector(String name, Runnable task, double time, double interval, boolean runInUi) {
        return new GameLoopTimerSelector(name, task, time, interval, runInUi);
    }
        
    public GameLoopTimerSelector(String name, Runnable task, double time, double interval, boolean runInUi) {
        this.name = ((name == null) ? "UnnamedTimer_" + String.valueOf(hashCode()) : name);
        this.task = task;
        this.isValid = true;
        // The delay in seconds becomes an absolute millisecond timestamp; time 2.5 at clock 10000
        // gives fireTime 12500.
        this.fireTime = System.currentTimeMillis() + (time * 1000);
        this.repeatInterval = interval;
        this.runInUiThread = runInUi;
    }

    public void fire() {
        if (this.runInUiThread){
            // On the UI thread the task runs synchronously; otherwise it is posted and may run
            // after fire returns.
            if (RootAppBase.isCurrentUIThread())
                task.run();
            else
                RootAppBase.runOnUiThread(task);
                
        } else {
            task.run();
        }
        // Repetition continues only if isValid is still true after the task ran, so a task that
        // clears isValid stops a repeating timer.
        if (this.isValid && this.isRepeating()) {
            this.repeatSelector();
        } else {
            this.isValid = false;
        }
    }

    public void fireIfReady() {
        double timediff = this.fireTime - System.currentTimeMillis();
        if (timediff <= 0) {
            this.fire();
        }
    }

    public boolean isRepeating() {
        return (repeatInterval > 0);
    }

    public void repeatSelector() {
        if (this.isRepeating()) {
            this.isValid = true;
            this.fireTime = System.currentTimeMillis() + (repeatInterval * 1000);
        }
    }
}
