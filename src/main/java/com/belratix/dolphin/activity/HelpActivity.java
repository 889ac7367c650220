/*
 * Shows the help page in a WebView with JavaScript enabled, loading userInfo.helpUrl only when the
 * active network reports CONNECTED; otherwise the web view stays empty. It also shows the app
 * version name. A back press is first offered to ViewUtil.handleBackPressed and otherwise returns
 * to the main menu.
 */
package com.belratix.dolphin.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

public class HelpActivity extends S8Activity
{
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.help_activity);
        
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null)
        {
            if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED)
            {
                WebView webView = (WebView)findViewById(R.id.web_view);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(GameContext.instance().userInfo.helpUrl);
                // Colour 0 is fully transparent ARGB, so the layout's background shows through the
                // page.
                webView.setBackgroundColor(0);
            }            
        }

        TextView versionLabel = (TextView)findViewById(R.id.version_label);
        final String versionLabelString = AppBase.getVersionName();
        versionLabel.setText(versionLabelString);
    }    
	
	public void refresh()
	{
	}
	
	
	public void onBackPressed() {
	    if (!ViewUtil.handleBackPressed()) {
	        // Passing null is fine because goBack never reads its button argument.
	        goBack(null);
	    }
	}
	
	public void goBack(View button)
	{
	    AppBase.instance().playTapSound();
	    Intent intent = CallCenter.getActivityIntent(this, "MainMenuActivity");
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}	
	
    /**
     * Skips the main menu and jumps straight to the game page with a slide.
     */
    public void dismissed(View button)
    {
    	AppBase.instance().playTapSound();
     	AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound); 
    }
}
