/*
 * Dialog that can reveal and flash a tutorial arrow image when shown, either at once or after
 * tutorialDelay seconds using a java.util.Timer. With a negative delay, the default, show does not
 * reveal the arrow. dealloc releases the image and cancels any pending timer.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.Deallocable;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.AppBase;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialDialogView extends DialogView implements Deallocable {
	protected ImageView tutorialArrowImageView;
	public float tutorialDelay = -1.0f;
	private Timer timer;
	
	public TutorialDialogView (Context context) {
		super(context);
	}
	
	@Override
	public void dealloc() {
		ImageUtil.deallocImageView(tutorialArrowImageView);
		tutorialArrowImageView =null;
		clearTimer();
	}
	
	private void doTimer (Timer timer){
		// Clears the fired timer so a later dealloc or show has nothing left to cancel.
		clearTimer();
		if (this.tutorialArrowImageView != null) {
			this.tutorialArrowImageView.setVisibility(View.VISIBLE);
			TutorialParser.flashArrow(tutorialArrowImageView,20.5f);
		}
	}
	
	public void flashTutorialArrow(){
		if (this.tutorialArrowImageView != null) {
			this.tutorialArrowImageView.setVisibility(View.VISIBLE);
			TutorialParser.instance();
			TutorialParser.flashArrow(tutorialArrowImageView,20.5f);
		}
	}
	
	private void clearTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}
	
	@Override
	public void show(Delegate delegate) {
		if (this.tutorialDelay > 0) {
			this.clearTimer();
			// Any earlier timer is cancelled first, so only one is pending. Its task runs off the
			// UI thread, so the arrow work is posted back to the UI thread. A delay of 1.5 waits
			// 1500 ms.
			this.timer = new Timer("TutorialDialog - " + hashCode());
			this.timer.schedule(new TimerTask() {

				@Override
				public void run() {
					AppBase.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TutorialDialogView.this.doTimer(null);
						}
					});
				}

			}, (long)(this.tutorialDelay * 1000));
		} else if(this.tutorialDelay == 0){
			doTimer(null);
		}
		super.show(delegate);
	}
	
}
