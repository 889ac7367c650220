/*
 * Builds the item-mastery dialog. When the item behind the user's mastery record loads, it shows a
 * rank caption out of a fixed cap of 4, the item's name and a promotion image picked by level.
 */
package com.belratix.app.view;

import android.content.Context;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.view.ItemMasteryDialogViewBase;

public class ItemMasteryDialogView extends ItemMasteryDialogViewBase
{
    protected ImageView promotionImageView;
    
	public ItemMasteryDialogView(Context context, UserItemMastery userMastery, ItemMastery mastery)
	{
		super(context, userMastery, mastery);
        this.promotionImageView = (ImageView)this.findViewById(R.id.promotion_image_view);

        Item item = Item.loadById(userMastery.itemId);
        // If the item lookup returns null, the labels and promotion image keep whatever the base
        // dialog set up.
        if (item != null) {
            firstMessageLabel.setText(String.format("Rank %d of %d", userMastery.masteryLevel, 4));
            itemNameLabel.setText(item.name);
            
            // Only the image index is capped. Level 2 gives "mastery_promotion_2.png", and level 6
            // gives "mastery_promotion_4.png", while the caption still shows the raw level.
            int imageLevel = Math.min(userMastery.masteryLevel, 4);
            String promoImageName = String.format("mastery_promotion_%d.png", imageLevel);
            this.promotionImageView.setImageResource(ImageUtil.getResourceIdByName(promoImageName));
        }
    }
}
