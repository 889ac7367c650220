/*
 * Shows an announcement described by an AnnouncementNotice. The constructor inflates the layout
 * from getLayout, finds the subviews, wires the buttons and calls refresh, which places and sizes
 * each subview from the notice's fields scaled by screen density. The main button, and the whole
 * dialog when the notice allows screen taps, pass the notice's action to DialogManager and then
 * dismiss. Every dismissal clears notice.showingNotice first. Subclasses can supply a different
 * layout through getLayout, but it must contain the same ids.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StormUtil;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.utilities.DialogManager;

public class AnnouncementDialogView extends DialogView {

	// Data
	public AnnouncementNotice notice;
	
	// Subviews
	protected Button fullDialogButton;
	protected S8ImageView imageView;
	/**
	 * Sized to the notice's width and height. The background image and the full-dialog button
	 * reuse the same layout params.
	 */
	protected View dynamicPositionView;
	protected TextView labelView;
	protected S8ImageButton mainButton;
	protected S8ImageButton closeButton;
	
	// Methods
	public AnnouncementDialogView(Context context, AnnouncementNotice notice_) {
		super(context);
		
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates directly into this view, so findViewById below searches the inflated tree.
		// refresh uses all six subviews without null checks.
		inflater.inflate(getLayout(), this, true);
		
		fullDialogButton = (Button) findViewById(ResourceHelper.getId("full_dialog_button"));
		imageView = (S8ImageView) findViewById(ResourceHelper.getId("image_view"));
		labelView = (TextView) findViewById(ResourceHelper.getId("label_view"));
		dynamicPositionView = findViewById(ResourceHelper.getId("dynamic_position_view"));
		mainButton = (S8ImageButton) findViewById(ResourceHelper.getId("main_button"));
		closeButton = (S8ImageButton) findViewById(ResourceHelper.getId("close_button"));
		
		if ( closeButton != null ) {
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeButtonTapped();					
				}
			});
		}
		
		if ( mainButton != null ) {
			mainButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mainButtonClicked();
				}
			});
		}

		// Must be set before refresh, which reads notice fields throughout.
		notice = notice_; 
		refresh();
	}
	
	protected int getLayout() {
		return ResourceHelper.getLayout("announcement_dialog_view");
	}
	
	public void mainButtonClicked() 
	{
		DialogManager.instance().handleAction( getContext(), notice.action );
		dismiss();
	}
	
	public void closeButtonTapped() 
	{
		dismiss();
	}
	
	@Override
	public void dismiss()
	{
		// Clears the notice's showing flag before the base class removes the dialog.
		notice.showingNotice = false;
		super.dismiss();
	}

	/**
	 * Converts layout units to pixels by multiplying by density and truncating. At density 1.5, x
	 * = 10 and w = 101 give a leftMargin of 15 and a width of 151 (151.5 truncated).
	 */
	protected static RelativeLayout.LayoutParams layoutParams(int x, int y, int w, int h) {
		final float s = ScreenMetrics.density;
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(w*s), (int)(h*s));
		params.leftMargin = (int)(x*s);
		params.topMargin = (int)(y*s);
		return params;
	}
	
	public void refresh() {
		final RelativeLayout.LayoutParams dialogLayoutParams = layoutParams(0, 0, notice.width, notice.height);
		dynamicPositionView.setLayoutParams(dialogLayoutParams);
		
		// Background
		if (notice.backgroundImageUrl != null && notice.backgroundImageUrl.length() > 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageUrl(notice.backgroundImageUrl);
			imageView.setLayoutParams(dialogLayoutParams);
		} else {
			StormUtil.S8Assert(false, "Error! Invalid backgroundImageUrl sent down for announcement dialog");
			dismiss();
		}
		
		// Label View (text inside portal with image specific settings)
		if (notice.text != null && notice.text.length() > 0) {
			labelView.setVisibility(View.VISIBLE);
			labelView.setText(notice.text);
			labelView.setLayoutParams(layoutParams(notice.textX, notice.textY, notice.textW, notice.textH));
			// A font size of zero or less keeps the size from the layout.
			if (notice.textFontSize > 0) {
				labelView.setTextSize(notice.textFontSize);
			}
			Color textColor = new Color(notice.textR, notice.textG, notice.textB, notice.textA);
			labelView.setTextColor(textColor.toARGB());
		} else {
			labelView.setVisibility(View.INVISIBLE);
		}
		
		// Main button
		mainButton.setVisibility(View.VISIBLE);
		mainButton.setLayoutParams(layoutParams(notice.buttonX, notice.buttonY, notice.buttonW, notice.buttonH));
	
		// CloseButton
		if (notice.closeButtonVisible) {
			closeButton.setVisibility(View.VISIBLE);
			// A null or blank URL keeps the layout's default image. A non-blank one is set as the
			// original, untrimmed string.
			if (notice.closeButtonImageUrl != null) {
				String buttonUrl = notice.closeButtonImageUrl.trim();
				if (buttonUrl.length() > 0) {
					closeButton.setImageUrl(notice.closeButtonImageUrl);
				}
			}
			closeButton.setLayoutParams(layoutParams(notice.closeX, notice.closeY, notice.closeW, notice.closeH));

			// closeDelay is in seconds, so 2.5 becomes a 2500 ms start offset for the fade-in.
			// With no delay, the button is shown at full alpha at once.
			if (notice.closeDelay > 0) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_fade_in);
				animation.setStartOffset((long)(notice.closeDelay*1000));
				closeButton.startAnimation(animation);
			} else {
				closeButton.setAlpha(255);
			}
		} else {
			closeButton.setVisibility(View.INVISIBLE);
		}
		
		// Full dialog clickable button
		fullDialogButton.setLayoutParams(dialogLayoutParams);
		if (notice.isScreenTappable) {
			fullDialogButton.setVisibility(View.VISIBLE);
			fullDialogButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mainButtonClicked();
				}
			});
		} else {
			fullDialogButton.setVisibility(View.INVISIBLE);
		}
	}
}
