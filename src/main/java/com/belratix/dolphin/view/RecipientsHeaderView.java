/*
 * Fills the top of the recipient chooser: a label image chosen by the hosting
 * GiftRecipientActivity, and the item's name and thumbnail. The select-all button tells that
 * activity to select every recipient, then redraws the list the header sits in. The context must
 * therefore be a GiftRecipientActivity, and the redraw needs a parent AdapterView.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** Top of the recipient list: what is sent (or asked for) and a button choosing every neighbour. */
public class RecipientsHeaderView extends LinearLayout {
	protected ImageView labelImageView;
	protected S8ImageView itemImageView;
	protected TextView itemNameLabel;

	public RecipientsHeaderView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.recipients_header_view, this, true);
		labelImageView = (ImageView) findViewById(R.id.label_image_view);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		itemNameLabel = (TextView) findViewById(R.id.item_name_label);
		findViewById(R.id.select_all_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectAll();
			}
		});
	}

	public void setWithItemId(int itemId, boolean requestFromNeighbors) {
		labelImageView.setImageResource(((GiftRecipientActivity) getContext()).labelImageId());
		Item item = Item.loadById(itemId);
		String name = item == null ? "" : item.name;
		// The quantity prefix applies only when sending. It is read from the player's gift items,
		// keyed by the item id as a string. A gift item of Flour with quantity 2 shows "2 x
		// Flour"; a request shows the bare name.
		if (!requestFromNeighbors) {
			GiftItem giftItem = GameContext.instance().giftItems == null ? null : GameContext.instance().giftItems.get(String.valueOf(itemId));
			if (giftItem != null && giftItem.quantity > 1) {
				name = giftItem.quantity + " x " + name;
			}
		}
		itemNameLabel.setText(name);
		itemImageView.setImageUrl(item == null ? "" : ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
	}

	void selectAll() {
		((GiftRecipientActivity) getContext()).selectAll();
		ViewParent list = getParent();
		// Notifying the adapter lets the rows be rebound with the new selection. If the parent is
		// not an AdapterView with a BaseAdapter, the selection still changes but nothing is
		// redrawn here.
		if (list instanceof AdapterView && ((AdapterView<?>) list).getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) ((AdapterView<?>) list).getAdapter()).notifyDataSetChanged();
		}
	}
}
