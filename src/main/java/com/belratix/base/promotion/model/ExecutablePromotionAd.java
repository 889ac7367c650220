/*
 * Decides and performs what happens when a promoted app's ad is touched. launchable asks the
 * package manager whether the package named by appHandler has a launcher activity. If it does, the
 * touch action reports the engagement URL, with an optional location parameter, through a
 * background GET and then starts that app. Otherwise it opens installUrl in a viewing activity.
 * Subclasses add the display fields for each kind of placement.
 */
package com.belratix.base.promotion.model;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExecutablePromotionAd {
    public String  appHandler;
    public String  engagementUrl;
    public String  installUrl;

    public boolean launchable() {

        boolean launchable = false;

        // create a general "launch app" intent and check for 
        // activities that can handle it
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.LAUNCHER");
        i.setPackage(this.appHandler);
        // Any activity answering MAIN with the LAUNCHER category inside the package counts; a null
        // or empty result means the app is treated as not launchable.
        List<ResolveInfo> ris = CallCenter.getGameActivity().getPackageManager().queryIntentActivities(i, 0);

        // if we are not returned any activities that can handle
        // a general launch intent for this package, the we cannot
        // launch the app.
        if (ris != null && ris.size() > 0)
            launchable = true;
        
        return launchable;
    }

    public void executeTouchAction() {
        this.executeTouchActionFromLocation("");
    }

    /**
     * Sends a fire-and-forget GET on a new thread; a null link sends nothing, and every exception
     * from the request is discarded, so callers get no result.
     */
    public void accessUrl(String engagementLink) {
        final HttpClient httpClient = new DefaultHttpClient();

        final String url = engagementLink;

        if (url != null) {
            final HttpUriRequest request = new HttpGet(url);
            Thread t = new Thread(){
                public void run(){
                    try {
                        httpClient.execute(request);
                    } catch(Exception e) {
                    }                    
                }
            };
            t.start();
        }
    }

    public void executeTouchActionFromLocation(String location) {
        String url = null;
        Intent intent = null;
        if (this.launchable()) {
            // Without an engagement url nothing is reported
            if (this.engagementUrl != null && this.engagementUrl.length() != 0) {
                url = this.engagementUrl;
                if (location != null && location.length() != 0) {
                    // Does the engagement link have query parameters?
                    int index = this.engagementUrl.indexOf('?');
                    // Example: engagement URL "track?id=3" with location "bar" becomes
                    // "track?id=3&location=bar"; with no '?' after the first character, "track"
                    // would become "track?location=bar".
                    if (index > 0) {
                        url = String.format("%s&location=%s", url, location);
                    } else {
                        url = String.format("%s?location=%s", url, location);
                    }
                }
            }

            // url is still null here when engagementUrl is empty, and in that case accessUrl sends
            // nothing.
            accessUrl(url);
            
            intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(this.appHandler);
            
            List<ResolveInfo> ris = RootAppBase.instance().getPackageManager().queryIntentActivities(intent, 0);
            // The first resolved launcher activity becomes the intent's explicit target.
            if (ris != null && ris.size() > 0) {
                ResolveInfo ri = ris.get(0);
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        } else {
            url = this.installUrl;
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        
        try
        {
            // NEW_TASK starts the activity in a new task; any failure to start it, including no
            // matching activity, is silently ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RootAppBase.instance().startActivity(intent);
        }
        catch(Exception e)
        {
        }

    }
}
