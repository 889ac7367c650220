/*
 * Base for drive stars that redraw themselves on the game loop. A nonzero refresh frequency
 * registers a repeating timer under a per-instance name, and each tick calls the abstract
 * selfRefresh. A frequency of 0 means no timer, and clear or dealloc remove the timer.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.GameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

abstract public class SelfRefreshDriveStar extends DriveStar {
	protected GameLoopTimerSelector timerSelector;

	protected int refreshFrequency;
	protected String timerName;
	
	protected SelfRefreshDriveStar(DriveModel model)
	{
		// Starts with frequency 0, so no timer exists until setRefreshFrequency is called with a
		// positive value.
		this(model, 0);
	}
	
	protected SelfRefreshDriveStar(DriveModel model, int refreshFrequency) {
		super(model);
		// The timer name comes from hashCode(), so each instance gets its own name to remove
		// itself from the game loop.
		this.timerName = "SRDS_" + String.valueOf(this.hashCode());
		
		this.setRefreshFrequency(refreshFrequency);
	}
	
	public void clearTimerSelector()
	{
		if (this.timerSelector != null)
		{
			GameController.instance().removeGameLoopTimerSelector(this.timerName);
			this.timerSelector = null;
		}
	}
	
	public void initTimerSelector()
	{
		if (this.timerSelector == null && this.refreshFrequency > 0) {
			// The interval is the inverse of the frequency: a frequency of 4 gives a tick every
			// 0.25, and 1 gives a tick every 1.0.
			this.timerSelector = new GameLoopTimerSelector(timerName, this.getTimerTask(), 1, 1.0/(double)this.refreshFrequency, true);
			GameController.instance().addGameLoopTimerSelector(this.timerSelector, true);
		}
		
	}
	
	protected Runnable getTimerTask() {
		return new Runnable() {
			@Override
			public void run() {
				selfRefresh();
			}
		};
	}
	
	public int refreshFrequency() {
		return this.refreshFrequency;
	}
	
	public void setRefreshFrequency(int refreshFrequency)
	{
		// Always removes the old timer before storing the new value, so a change of frequency
		// re-registers the timer with the new interval and never leaves two timers running.
		this.clearTimerSelector();
		this.refreshFrequency = refreshFrequency;
		this.initTimerSelector();
	}
	
	public void clear() {
		
		// Setting the frequency to 0 removes the timer and stops later ticks before the base class
		// clears.
		this.setRefreshFrequency(0);
		
		super.clear();
	}
	
	public void dealloc() {
		this.clearTimerSelector();
		
		super.dealloc();
	}
	
	abstract protected void selfRefresh();
}
