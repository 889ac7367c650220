/*
 * Builds the row view for one constructable part by inflating its layout. The part image, labels,
 * two buttons and completed marker are exposed as public fields for the caller to fill. Both
 * constructors run the same init.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.view.S8ImageView;

public class ConstructableItemView extends LinearLayout {
	public ConstructableItemView(Context context) {
		super(context);
		init();
	}

	public ConstructableItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public S8ImageView partImageView;
	public TextView partLabel;
	public TextView quantityLabel;
	public Button askFriendsButton;
	public Button buyOneButton;
	public ImageView completedImageView;
	
	/**
	 * In the layout editor's preview mode only a background image is added, so every public field
	 * stays null there. At run time the layout is inflated into this view and each field is looked
	 * up by id; an id absent from the layout leaves that field null.
	 */
	private void init() {
		if (isInEditMode()) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(R.drawable.constructable_backgr);
			addView(imageView);
		} else {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.constructable_item_view, this, true);
			
			partImageView = (S8ImageView) findViewById(R.id.part_image_view);
			partLabel = (TextView)findViewById(R.id.part_label);
			quantityLabel = (TextView)findViewById(R.id.quantity_label);
			askFriendsButton = (Button)findViewById(R.id.ask_friends_button);
			buyOneButton = (Button)findViewById(R.id.buy_one_button);
			completedImageView = (ImageView)findViewById(R.id.completed_image_view);
		}
	}
}
