/*
 * Builds an overlay from the title_screen_view layout, keeps its title image and progress bar for
 * subclasses, and claims every touch it receives so the views beneath stay inert while it is
 * shown.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belratix.base.util.ResourceHelper;

public class TitleScreenView extends FrameLayout {
	protected ImageView titleImage;
	protected ProgressBar progressBar;

	public TitleScreenView (Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this frame makes the inflated views its children, so the lookups below find
		// them.
		li.inflate(ResourceHelper.getLayout("title_screen_view"), this, true);
		titleImage = (ImageView) findViewById(ResourceHelper.getId("title_image"));
		progressBar = (ProgressBar) findViewById(ResourceHelper.getId("progress_bar"));
	}
	
	// consume all touches so they don't reach views underneath
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		return true;
    }
	
}
