/*
 * A single drive model that exposes the first billboard ad from the game's "ads" data. The model
 * tells the scene whether to show it and lets a tap be tested against it. ad() lazily caches the
 * head of the "billboard" list, and shouldShow() and the drive star both read it. popAd() removes
 * that head, clears the cache and refreshes, so the next ad() call picks up the following entry.
 * The model is also registered for "ads" data updates and for dialog closes, and each of these
 * refreshes the view again.
 */
package com.belratix.dolphin.promotion.model;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.promotion.view.PromotionAdBillboardDriveStar;

import java.util.List;

public class PromotionAdBillboardModel extends DriveModel implements DialogView.Delegate, PostGameDataUpdateDelegate {

	/**
	 * Lazily created shared instance, not synchronized, so it is meant for use from a single
	 * thread.
	 */
	private static PromotionAdBillboardModel instance = null;
	private PromotionAdBillboard cachedAd;
	public static PromotionAdBillboardModel instance() {
		if(instance == null) {
			instance = new PromotionAdBillboardModel();
		}
		return instance;
	}
	
	public PromotionAdBillboardModel() {
		super();
		// Registering in the constructor means every new instance, not only the shared one,
		// listens for "ads" updates until dealloc unregisters it.
		GameController.instance().registerPostGameDataUpdateDelegate("ads", this);
	}
	
	/**
	 * Refreshes both this billboard and the on-board expansion view so each one rechecks what it
	 * shows against the new data.
	 */
	public void gameDataDidUpdate(String updatedDataName) {
		refreshView();
		OnBoardExpansion.instance().refreshView();
	}
	
	public void dealloc() {
		if (cachedAd != null) {
			cachedAd.dealloc();
		}
		this.cachedAd = null;
		GameController.instance().unregisterPostGameDataUpdateDelegate("ads", this);
	}
	
	/**
	 * A tap counts only while shouldShow() holds. The screen point is turned into a camera ray and
	 * tested against the drive star's geometry.
	 */
	public boolean wasTapped(Point point) {
		boolean tapped = false;
		if (this.shouldShow())  {
			
			// With a factor of 1.0 the point passes through unchanged, for example (120, 45) stays
			// (120, 45).
			float billboardSizeMod = 1.0f;
			Point p = new Point((int)(billboardSizeMod * point.x), (int)(billboardSizeMod * point.y));
			
			Line castingRay = DriveEngine.currentScene.getCamera().getRay(p);
			Vertex intersectionPoint = Vertex.make();
			if(this.associatedView().intersectsWithRay(castingRay, intersectionPoint)) {
				tapped = true;
			}
		}
		return tapped;
	}
	
	public void dialogDidClose(View dialogView) {
		refreshView();
		OnBoardExpansion.instance().refreshView();
	}
	
	/**
	 * Each early return hands back cachedAd, which is still null at that point. Any exception
	 * thrown while reading the data is swallowed and also leaves the result null.
	 */
	public PromotionAdBillboard ad (){
		
		if (cachedAd == null) {
			try {
				StormHashMap ads = GameContext.instance().ads;
				if (ads == null) return cachedAd;
				StormHashMap billboardAdsDsc = ads.getDictionary("billboard");
				if (billboardAdsDsc == null) return cachedAd;
				List<PromotionAdBillboard> billboardPromotionAds = (List<PromotionAdBillboard>)billboardAdsDsc.getArray("ads");
				if (billboardPromotionAds == null || billboardPromotionAds.isEmpty()) return cachedAd;
				// The promotion gate is checked only while nothing is cached. Once an ad is
				// cached, this method returns it without asking the gate again.
				if(!GameController.instance().needsPromotionAd()) return cachedAd; 
				
				cachedAd = billboardPromotionAds.get(0);
			} catch (Exception e) {
			}
		}
		
	    return cachedAd;
	}
	
	/**
	 * Hidden while the game mode is move, sell, put-in-world (paid or free) or storage, during the
	 * tutorial, or off the home board. Calling ad() here may also fill the cache.
	 */
	public boolean shouldShow() {
		
		GameActivity gvc = CallCenter.getGameActivity();
		return (gvc.mode != GameMode.GameModeMove && gvc.mode != GameMode.GameModeSell && gvc.mode != GameMode.GameModePutInWorld && gvc.mode != GameMode.GameModePutInWorldForFree && gvc.mode != GameMode.GameModeStorage && !TutorialParser.instance().isUserInTutorial()  && GameContext.instance().isCurrentBoardHome() && this.ad()!= null);
	}
	
	/**
	 * Precondition: cachedAd must be non-null, as after a successful ad() call, or the first line
	 * throws. The dialog is built before the cached ad is deallocated.
	 */
	public PromotionAdDialogView popAd(Context context){
		
		PromotionAdDialogView adDialog = cachedAd.adDialogView(context);
		
		List<PromotionAdBillboard> billboardPromotionAds;
		try {
			billboardPromotionAds = (List<PromotionAdBillboard>)GameContext.instance().ads.getDictionary("billboard").getArray("ads");
			// Removing the list head lets the next ad() call cache the following billboard ad. A
			// failure here is ignored, and the rest of the cleanup still runs.
			billboardPromotionAds.remove(0);
		} catch (Exception e) {
			;// does nothing if fails
		}
		GameController.instance().sawPromotionAd();
		cachedAd.dealloc();
		cachedAd = null;
		refreshView();

		return adDialog;
	}
	
	
	/**
	 * Supplies the scene object that draws this model as a billboard.
	 */
	@Override
	public DriveStar driveStarInstanceForThisModel() {		
		return new PromotionAdBillboardDriveStar(this);
	}

}
