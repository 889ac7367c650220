/*
 * A collection-type reward billboard whose target and popup come from a dialog view created
 * through reflection by class name. The constructor calls the static viewWithItem(Context, int)
 * with the current activity and this reward's value. startCollectAnimation points the animation at
 * the dialog's rewardPosition, and animationStarted shows the dialog on the UI thread once the
 * reward is collected. Reflection failures are only logged; if the view was never created, the
 * later getClass calls throw inside their try blocks and are logged too.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;

import java.lang.reflect.Method;

public class CollectionRewardBillboardPrimitive extends RewardBillboardPrimitive {

	/**
	 * 
	 * 
	 * 
	   Fields
	 * 
	 * 
	 */
	public View collectionFoundDialogView;
		
	/**
	 * 
	 * 
	 * 
	   Special methods
	 * 
	 * 
	 */
	public CollectionRewardBillboardPrimitive(DriveStar star, int itemId, Rect rect) {
		super(star, InteractiveReward.RewardType.Collection, itemId, rect);
		
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName("com.belratix.app.view.CollectionFoundDialogView");
			@SuppressWarnings("rawtypes")
			Method viewWithItemMethod = clazz.getMethod("viewWithItem", new Class[] { Context.class, int.class });
			// The first invoke argument is null because viewWithItem is called as a static method.
			this.collectionFoundDialogView = (View) viewWithItemMethod.invoke(null, new Object[]{ AppBase.instance().currentActivity(), this.value });
		} catch (Exception err) {
			Log.e("Storm8", "CollectionRewardBillboardPrimitive: Can not access CollectionFoundDialogView class.", err);
		}
	}

	@Override
	public void updateCollectionTarget() {
		// NOTE: we update the position once we show the dialog.
	}
	
	@Override
	public boolean startCollectAnimation() {
		
		// Returns true only when the base animation started and the target position was read.
		if (super.startCollectAnimation()) {
			try {
				@SuppressWarnings("rawtypes")
				Method rewardPositionMethod = this.collectionFoundDialogView.getClass().getMethod("rewardPosition", new Class[] {});
				this.getAnimation().targetScreenPoint = (CGPoint) rewardPositionMethod.invoke(this.collectionFoundDialogView);
				return true;
			} catch (Exception err) {
				Log.e("Storm8", "CollectionRewardBillboardPrimitive: Can not access CollectionFoundDialogView class.", err);
			}			
		}
		
		return false;
	}
	
	@Override
	public void animationStarted() {
		AppBase.runOnUiThread(new Runnable() {
			
			public void run() {
				// The collected flag is read when the runnable executes on the UI thread, not when
				// it is posted.
				if (CollectionRewardBillboardPrimitive.this.collected) {
					try {
						@SuppressWarnings("rawtypes")
						Method showMethod = CollectionRewardBillboardPrimitive.this.collectionFoundDialogView.getClass().getMethod("show", new Class[] {});
						showMethod.invoke(CollectionRewardBillboardPrimitive.this.collectionFoundDialogView);
					} catch (Exception err) {
						Log.e("Storm8", "CollectionRewardBillboardPrimitive: Can not access CollectionFoundDialogView class.", err);
					}
				}
			}

		});
	}
}
