/*
 * Full-screen title view with a progress bar; it picks a splash image by device model and free
 * memory and swallows every touch.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belratix.app.R;
import com.belratix.base.activity.S8ActivityBase;

public class TitleScreenView extends FrameLayout {
    protected ImageView titleImage;
    protected ProgressBar progressBar;

    public TitleScreenView(Context context) {
        super(context);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.title_screen_view, this, true);
        this.titleImage = (ImageView) this.findViewById(R.id.title_image);
        // Available memory converted from bytes to megabytes.
        double avail = S8ActivityBase.getAvailableMemory() / 1048576.;
        if (this.titleImage != null) {
            if ("Nexus 10".equals(Build.MODEL)) {
                // nexus 10 splash screen
                this.titleImage.setImageResource(R.drawable.title_landscape_xxlarge);
            } else {
                // Above 35 MB uses the extra-large image and above 30 MB the large one; otherwise
                // the image set in the layout stays.
                if (avail > 35)
                    this.titleImage.setImageResource(R.drawable.title_landscape_xlarge);
                else if (avail > 30)
                    this.titleImage.setImageResource(R.drawable.title_landscape_large);
            }
        }
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
    }

    /**
     * Consumes every touch, so taps do not pass through to views beneath the title screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
