/*
 * A bound service that puts views into their own windows through WindowManager, apart from any
 * activity. A client binds, gets the instance from LocalBinder, then calls show or hide. Both post
 * their work to a Handler made in onCreate, so window changes run on the thread that created the
 * service. mViewList tracks what is shown, so onDestroy can remove any views still up.
 */
package com.belratix.base.util;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* The class OnTopService is a wrapper for WindowManager to help hide/show
* components on top of the current view.
* 
* The windows managed by the OnTopService class are not part of an activity.
**/

public class OnTopService extends Service {
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only callers in this package can reach the service object through
         * the binder.
         */
        OnTopService getService() {
            return OnTopService.this;
        }
    }
    private final IBinder mBinder = (IBinder)new LocalBinder();
    private List<View> mViewList = new ArrayList<View>();
    private Handler handler;
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    // Expose to allow client application to add views to window manager directly
    public void show(View toAdd) {
        // The default window fills the screen as a translucent system overlay that watches outside
        // touches, anchored bottom-left. Adding it needs the system alert window permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        show(toAdd, params);
    }
    
    public void show(final View toAdd, final WindowManager.LayoutParams params) {
        // show and hide must come after onCreate, because handler is null until then.
        handler.post(new Runnable() {
            public void run() {
                mViewList.add(toAdd);
                final WindowManager manager = (WindowManager)OnTopService.this
                        .getSystemService("window");
                manager.addView(toAdd, params);
            }
        });
    }
    
    public void hide(final View toRemove) {
        handler.post(new Runnable() {
            public void run() {
                // hide expects a view that show added; WindowManager rejects removing a view it
                // does not hold.
                mViewList.remove(toRemove);
                final WindowManager manager = (WindowManager)OnTopService.this
                        .getSystemService("window");
                manager.removeView(toRemove);
            }
        });
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // When no view is still shown, there is nothing to remove.
        if (mViewList == null || mViewList.size() == 0) return;
        
        final WindowManager manager = (WindowManager)OnTopService.this
                .getSystemService("window");
        // Removal here happens directly rather than through the handler, and the list itself is
        // left as it is.
        Iterator<View> iterator = mViewList.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            manager.removeView(view);
        }
    }
}
