/*
 * Runs a fixed-rate game loop on a background thread and posts each tick to the UI thread. It also
 * tracks whether the game is stopped and whether the screen is off, and uses these to pause and
 * resume that loop and related services. GameControllerTimer sleeps until the next cycle, measures
 * the elapsed seconds and has the UI thread call GameController.instance().updateGameState. If the
 * scene is dirty, it then renders a frame. The stop and resume entry points change their flags
 * only on a real transition and then call the gameDidStop or gameDidResume hooks. A list of
 * GameLoopTimerSelector objects, looked up by name, is guarded by locking the list itself.
 */
package com.belratix.base.controllers;

import android.content.Context;
import android.os.PowerManager;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormApiBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.ImageLoader;
import com.belratix.dolphin.drive.DriveEngine;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class RootGameController {
	/**
	 * Thread that paces the loop; updateCycle is the tick period in milliseconds, derived from a
	 * rate in ticks per second.
	 */
	public static class GameControllerTimer extends Thread {

		long updateCycle = 0; // MS
		long lastUpdateTime = 0; // MS
		private boolean isPaused = false;
		private boolean isStopped = false;

		@Override
		public void run() {
			setName("GCT-" + GameContext.instance().userInfo.id);
			lastUpdateTime = System.currentTimeMillis();

			while (!isStopped) {

				// While paused, the thread blocks on this object's monitor until resumeUpdate
				// clears isPaused and notifies; the inner loop keeps it waiting if it wakes while
				// still paused.
				if (isPaused) {
					synchronized(this) {
						try {
							while (isPaused) {
								this.wait();
							}
						} catch (InterruptedException e) {
						}

					}
				}

				// Example: updateCycle 33 (30 per second), lastUpdateTime 1000 and now 1010 give a
				// 23 ms sleep; if the last tick overran, sleepTime is zero or negative and no
				// sleep happens.
				long nextUpdateTime = lastUpdateTime + updateCycle;

				long sleepTime = nextUpdateTime - System.currentTimeMillis();

				if (sleepTime > 0) {					
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException ie) {
						// NOOP
					}
				}

				long currentTime = System.currentTimeMillis();
				
				// The interval is measured, not assumed to be updateCycle, so a late wake is
				// reported truly, e.g. 40 ms becomes 0.04.
				final double secondsPassed = (currentTime - lastUpdateTime) / 1000.0;
								
                // Game state and GL rendering run on the UI thread; this thread only posts a new
                // Runnable each tick and does not wait for it.
                RootAppBase.runOnUiThread( new Runnable(){
            	@Override
            	public void run() {
            		GameController.instance().updateGameState(secondsPassed);
            		if ((DriveEngine.currentScene.isSceneDirty()) && (CallCenter.getGameActivity() != null))
            		{
            			CallCenter.getGameActivity().renderGLFrame();
            		}
            	}});
										
				// The next deadline counts from this tick's wake time, measured before the post.
				lastUpdateTime = currentTime;
			}
		}

		void setUpdateRate(float updateRate) {
			// Rate to period, truncated: 30 gives 33 ms and 6 gives 166 ms.
			updateCycle = (long) (1000.f / updateRate);
		}

		float getUpdateRate() {
			// Computed from the truncated period, so a rate set to 30 reads back as about 30.3.
			return 1000.f / updateCycle;
		}

		void pauseUpdate() {
			// Only sets the flag; run checks it at the top of its next iteration, so one more tick
			// may still be posted.
			isPaused = true;
		}

		void resumeUpdate() {
			// Locks the timer so notify is called while holding the monitor that run waits on.
			synchronized(this) {
				if (isPaused) {
					isPaused = false;
					this.notify();
				}
			}
		}
	}
	
	protected GameControllerTimer timer;
	/**
	 * True while the game is stopped; it starts true and gameResumed clears it.
	 */
	protected boolean isGameStopped;
	/**
	 * Mirrors the screen state so screenOff and screenOn run their hooks only when the state
	 * changes.
	 */
	protected boolean isScreenOff;
	/**
	 * Rate in force before the last setUpdateRate call; zero until that call.
	 */
	private float previousUpdateRate;
	/**
	 * Set by the first real stop, so gameDidResume reloads the playlist only after a stop has
	 * saved it.
	 */
	private boolean gameStoppedBefore;	
	protected float currentZoomMinRatio;

	public List<GameLoopTimerSelector> timedSelectors = new LinkedList<GameLoopTimerSelector>();

	public static final float NORMAL_UPDATE_RATE = 30;
	public static final float BACKGROUND_UPDATE_RATE = 6;
	public static boolean firstPre = true;
	public static boolean firstPost = true;

	
	protected RootGameController() {
		setupGameLoopTimer();
		timer = null;
		isGameStopped = true; // game is considered stopped until screen is ready.
		
		
		PowerManager pm = (PowerManager)((RootAppBase)ConfigManager.instance().getValue("AppBase")).getSystemService(Context.POWER_SERVICE);
		
		// Screen state is read once here and afterwards tracked only through screenOff and
		// screenOn.
		isScreenOff = !pm.isScreenOn();
		
		// The timer is created and given the normal rate; the constructor does not start its
		// thread.
		timer = new GameControllerTimer();
		timer.setUpdateRate(NORMAL_UPDATE_RATE);
	}

	/**
	 * Add a game loop selector into the game loop timedSelectors list. If a selector has the same name, we simply 
	 * replace it.
	 * 
	 * @param gameLoopTimerSelector
	 * @param isUnique - if true, we do not go through the name check. This is for selector instances that are generated
	 * by timerSelector(). 
	 */
	public void addGameLoopTimerSelector(
			GameLoopTimerSelector gameLoopTimerSelector, boolean isUnique) {
		if (gameLoopTimerSelector != null) {
			synchronized(timedSelectors) {
				// Replacing keeps the entry's place in the list and stops at the first match; with
				// isUnique true, several entries may share one name.
				if (!isUnique) {
					// Replace the existing selector object if the name already exists.
					ListIterator<GameLoopTimerSelector> itr = timedSelectors.listIterator();

					while (itr.hasNext()) {												
						GameLoopTimerSelector timerSelector = itr.next();

						if (timerSelector.name.equals(gameLoopTimerSelector.name)) {
							itr.set(gameLoopTimerSelector);
							return;
						}
					}
				}
				// A new name, or a unique selector, goes to the end of the list.
				timedSelectors.add(gameLoopTimerSelector);
			}
		}
	}
	
	public void addGameLoopTimerSelector(
			GameLoopTimerSelector gameLoopTimerSelector) {
		addGameLoopTimerSelector(gameLoopTimerSelector, false);
	}

	// Stop a timerSelector.
	public void removeGameLoopTimerSelector(String name) {
		// Every entry with the name is marked invalid but stays in the list, so
		// isInGameLoopTimedSelector still returns true for it.
		synchronized(timedSelectors) {
			Iterator<GameLoopTimerSelector> itr = timedSelectors.iterator();
			
			while(itr.hasNext()) {				
				GameLoopTimerSelector timerSelector = itr.next();
				
				if (timerSelector.name.equals(name)) {
					timerSelector.isValid = false;
				}
			}
			
		} // synched.
	}

	/**
	 * Returns the first entry with the name, valid or not, or null when there is none.
	 */
	protected GameLoopTimerSelector getGameLoopTimedSelector(String selectorName) {
		synchronized(timedSelectors) {
			Iterator<GameLoopTimerSelector> itr = timedSelectors.iterator();
			
			while(itr.hasNext()) {
				GameLoopTimerSelector timerSelector = itr.next();
				
				if (timerSelector.name.equals(selectorName)) {
					return timerSelector;
				}
			}
		}
		return null;
	}
	
	public boolean isInGameLoopTimedSelector(String selectorName) {
		return (getGameLoopTimedSelector(selectorName) != null);
	}
	
	public void fireGameLoopTimedSelector(String selectorName) {
		GameLoopTimerSelector timerSelector = getGameLoopTimedSelector(selectorName);
		if (timerSelector != null && timerSelector.isValid) {
			timerSelector.fire();
		}
	}
	
	public void setUpdateRate(float updateRate) {
		// Each call overwrites the saved rate, so two calls in a row lose the older rate.
		previousUpdateRate = timer.getUpdateRate();
		timer.setUpdateRate(updateRate);
	}
	
	public void setUpdateRateToPreviousRate(){
		// Example: at 30, setUpdateRate(6) saves 30; this call then sets 30 and saves 6, so
		// repeated calls swap between the two rates.
		if(previousUpdateRate == 0) previousUpdateRate = NORMAL_UPDATE_RATE;
		setUpdateRate(previousUpdateRate);
	}
	
	public void updateGameState(double secondsPassed) {}
	
	public void performTimedOutAdRequest() {
		((StormApiBase)ConfigManager.instance().getValue("StormApi")).getAds(null);
	}

	public void setupGameLoopTimer() {}

	/**
	 * Pauses the loop first so no ticks run while music is saved, pending changes are flushed,
	 * image tasks and overlays are cleared and change events are sent.
	 */
	protected void gameDidStop() {
		timer.pauseUpdate();
		MusicController.instance().savePlaylistToDisk();
		MusicController.instance().releaseResource();
		flushPendingStateChanges();
		ImageLoader.instance().clearTasks();
		ViewUtil.popAllOverlays();
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		
        C2DMBaseReceiver.gameStopped( appBase.getApplicationContext() );
        
        GameController.instance().flushPendingStateChanges();
        
        RootGameContext gameContext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
        if (gameContext.hasChangeEvents()) {
        	((StormApiBase)ConfigManager.instance().getValue("StormApi")).applyChanges(null);
        }
	}
	
	public void flushPendingStateChanges() {}
	
	public void gameStopped() {
		// Repeat calls do nothing until gameResumed clears the flag.
		if (!isGameStopped) {
			isGameStopped = true;
			gameStoppedBefore = true;
			gameDidStop();
		}
	}

	protected void gameDidResume() {
		if (gameStoppedBefore) {
			MusicController.instance().loadPlaylistFromDisk();
		}
		
		// Added with isUnique false, so each resume replaces the same-named selector instead of
		// adding another.
		addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("MusicController.checkAudioStatus()", new Runnable() {
				@Override
				public void run() {
					MusicController.instance().checkAudioStatus();
				}
			}, 0, 1, true));
        RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        C2DMBaseReceiver.gameStarted( appBase.getApplicationContext() );
        // Shows the connection error dialog only when the network is down and the dialog is not
        // already showing.
        if (!RootAppBase.isNetworkAlive && !ViewUtil.isConnectionErrorShowing())
        {
        	ConnectionErrorDialogView.getView(appBase.currentActivity(), "").show();
        }
        timer.resumeUpdate();
        // IAP support is reset and then queried again on every resume.
        StoreManager.instance().resetIAPSupported();
        StoreManager.instance().isIAPSupported();
	}
	
	public void gameResumed() {
		if (isGameStopped) {
			// The flag is cleared even while the screen is off; in that case screenIsOn later runs
			// gameDidResume.
			isGameStopped = false;
			
			if (!isScreenOff()) {
				gameDidResume();
			}
		}
	}
	
	protected void openGLDidResume(){
	}
	
	public boolean isGameStopped() {
		return isGameStopped;
	}
		
	public boolean isScreenOff() {
		return isScreenOff;
	}
	
	public void screenOff() {
		if (!isScreenOff) {				
			isScreenOff = true;
			screenIsOff();
		}
	}

	protected void screenIsOff() {
		gameStopped();
	}
	
	public void screenOn() {
		if (isScreenOff) {
			isScreenOff = false;
			screenIsOn();
		}
	}
	
	protected void screenIsOn() {
		// Resumes if the game was resumed while the screen was off, or if the game activity exists
		// and is active; the flag is cleared so a later gameStopped runs its stop path.
		if ((!isGameStopped) || (CallCenter.getGameActivity() != null && CallCenter.getGameActivity().isActive()))
		{
			isGameStopped = false;
			gameDidResume();
		}		
	}	
	
	public static void initiateMusic() {
		MusicController.instance().loadPlaylistFromDisk();
	}

	/**
	 * Check a feature to see if it is turned on.
	 * @param featureKey The feature key to be checked
	 * @return true if the feature is turned on; false otherwise.
	 */
	public boolean checkFeature(String featureKey) {
		return checkFeature(featureKey, false);
	}
	
	public boolean checkFeature(String featureKey, boolean warn){
		// In this class every key is reported as on, whatever the value of warn.
		return true;
	}
	
	public void setCurrentZoomMinRatio(float newZoomMinRatio) {
		currentZoomMinRatio = newZoomMinRatio;
		DriveEngine.currentScene.setZoomMinByRatio(newZoomMinRatio);
	}

	public void resetCurrentZoomMinRatio() {
		RootGameContext gameContext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
		// Only updates the field; unlike setCurrentZoomMinRatio, it does not apply the ratio to
		// the scene.
		currentZoomMinRatio = gameContext.getZoomMinRatio();
	}

	public void mainDialogButtonClicked(){}
}
