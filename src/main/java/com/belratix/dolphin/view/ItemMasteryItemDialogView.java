/*
 * Builds a one-button dialog that looks up the reward item by id and shows its name and thumbnail;
 * the OK button only dismisses it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** Shows the item a mastery reward gave (it was put in storage). */
public class ItemMasteryItemDialogView extends DialogView {
	protected S8ImageView itemImageView;
	protected TextView nameLabel;

	public ItemMasteryItemDialogView(Context context, int itemId) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_mastery_item_dialog_view, this, true);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		nameLabel = (TextView) findViewById(R.id.name_label);
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		Item item = Item.loadById(itemId);
		// For an unknown id the name and image stay as the layout defines them, and the dialog
		// still works with just its OK button.
		if (item != null) {
			nameLabel.setText(item.name);
			itemImageView.setUsePrivateDrawable(true);
			itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		}
	}
}
