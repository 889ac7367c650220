/*
 * Hosts one EnsembleListView inside the layout's xib_container, refreshing it when it is created
 * and whenever the activity is refreshed. It offers two exits: back to the main menu with a flip,
 * or straight to the game page with a slide. Both button handlers play the tap sound before the
 * transition.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.EnsembleListView;

public class EnsembleActivity extends S8Activity
{
    protected ViewGroup xibContainer;
    protected Refreshable currentView;
    
    public void onCreate()
    {
        super.onCreate();
        setContentView(getLayout());
        xibContainer = (ViewGroup)findViewById(R.id.xib_container);
        loadEnsembleListView();
    }
    
    public int getLayout() {
        return ResourceHelper.getLayout("ensemble_activity");
    }
    
    /**
     * The container is emptied before the new list view is added, so repeated calls leave exactly
     * one child. The view is kept in currentView so that refresh() can forward to it.
     */
    protected void loadEnsembleListView()
    {
        EnsembleListView xibView = new EnsembleListView(this);
        xibContainer.removeAllViews();
        xibContainer.addView(xibView);
        currentView = (Refreshable)xibView;
        currentView.refresh();
        
        System.gc();
    }
    
    /**
     * Does nothing until loadEnsembleListView has run, because currentView starts out null.
     */
    public void refresh()
    {
        if(currentView != null)
        {
            currentView.refresh();
        }
    }
    
    public void goBack(View button)
    {
    	playTapSound(button);
        Intent intent = CallCenter.getActivityIntent(this, "MainMenuActivity");
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void dismissed(View button)
    {
    	playTapSound(button);
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }
    
    public void playTapSound(View button)
	{
        AppBase.instance().playTapSound();
	}
}
