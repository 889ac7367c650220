package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** An item of a market page's list: its picture as a button that picks the item. */
public class MarketItemViewBase extends RelativeLayout implements Setupable {
	protected Item item;
	protected S8ImageButton itemButton;

	public MarketItemViewBase(Context context) {
		super(context);
		// getLayout() and getBackgroundImageId() are called from the constructor, so subclass
		// overrides must not read the subclass's fields.
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		itemButton = (S8ImageButton) findViewById(R.id.item_button);
		itemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sender) {
				itemButtonPressed(sender);
			}
		});
		int backgroundId = getBackgroundImageId();
		if (backgroundId != 0) {
			itemButton.setBackgroundResource(backgroundId);
		}
	}

	protected int getLayout() {
		return R.layout.market_item_view;
	}

	/** The tile behind the item's picture, 0 for the button's own. */
	public int getBackgroundImageId() {
		return 0;
	}

	public void setup(Object object) {
		// Anything that is not an Item clears the item, but the button keeps its earlier picture.
		item = object instanceof Item ? (Item) object : null;
		if (item != null) {
			itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
			itemButton.setContentDescription(item.name);
		}
	}

	/** The item is picked on the page showing it. */
	protected void itemButtonPressed(View sender) {
		// Taps do nothing unless the view sits in a MarketActivityBase.
		if (item != null && getContext() instanceof MarketActivityBase) {
			AppBase.instance().playTapSound();
			((MarketActivityBase) getContext()).itemSelected(item.id);
		}
	}
}
