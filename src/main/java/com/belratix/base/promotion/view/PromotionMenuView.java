package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belratix.base.RootAppBase;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.ViewUtil;

import java.util.List;

/** The list of other games promoted to the player, each with a play or install button. */
public class PromotionMenuView extends FrameLayout {

	public PromotionMenuView(Context context, List<PromotionAdMenuItem> items) {
		super(context);
		setBackgroundColor(0xC0000000);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (final PromotionAdMenuItem item : items) {
			TextView label = new TextView(context);
			label.setText(item.title + "\n" + item.description);
			list.addView(label);
			Button button = new Button(context);
			button.setText(item.launchable() ? item.playButtonText : item.installButtonText);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					item.executeTouchActionFromLocation("menu");
				}
			});
			list.addView(button);
		}
		Button close = new Button(context);
		close.setText(android.R.string.cancel);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeButtonPressed();
			}
		});
		list.addView(close);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		addView(scroll);
	}

	public void show() {
		ViewUtil.showOverlay(this);
	}

	public void closeButtonPressed() {
		RootAppBase.instance().playTapSound();
		ViewUtil.hideOverlay(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
