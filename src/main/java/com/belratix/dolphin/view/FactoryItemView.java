/*
 * Market list cell for factory items that adds a quantity label and, after the parent's setup,
 * fills the income, experience and cost fields from the item. Apart from quantityLabel and
 * itemButton, the labels are null-checked, so a layout returned by getLayout() can leave them out.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class FactoryItemView extends MarketItemView {

    public FactoryItemView(Context context) {
        super(context);

        // quantity_label must exist in the layout, because setup writes to it without a null
        // check.
        quantityLabel = (TextView)findViewById(R.id.quantity_label);
    }

    protected int getLayout() {
        return R.layout.factory_item_view;
    }

    public void setup(Object obj) {
        super.setup(obj);

        if (item != null) {
            // When the quantity is zero, neither the quantity nor the income text is set here.
            if (item.quantity > 0) {
                quantityLabel.setText("x" + StringUtil.stringWithAmount(item.quantity));

                if (incomeLabel != null) {
                    // The cast applies to the multiplier before multiplying, so the product is
                    // computed as a long. A multiplier of 2 and an income of 50 shows "+100".
                    incomeLabel.setText("+" + StringUtil.stringWithAmount((long) UserItemMastery.incomeMultiplier(item.id) * item.income));
                }
            }

            if (experienceLabel != null) {
                // The two experience values are shown as one sum: 10 and 5 give "+15 XP".
                // INVISIBLE hides a zero total but keeps its space in the layout.
                if (item.experience + item.harvestExperience > 0) {
                    experienceLabel.setVisibility(View.VISIBLE);
                    experienceLabel.setText("+" + StringUtil.stringWithAmount(item.experience + item.harvestExperience) + " XP");
                }
                else {
                    experienceLabel.setVisibility(View.INVISIBLE);
                }
            }

            // A favor cost takes precedence over the coin cost: an item with favorCost 3 and cost
            // 100 shows the gems icon and "3".
            if (item.favorCost > 0) {
                if (costImage != null) {
                    costImage.setImageResource(R.drawable.factory_item_gems);
                }

                if (costLabel != null) {
                    costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
                }
            }
            else {
                if (costImage != null) {
                    costImage.setImageResource(R.drawable.factory_item_coins);
                }

                if (costLabel != null) {
                    costLabel.setText(StringUtil.stringWithAmount(item.cost));
                }
            }

            itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
    }

    protected TextView quantityLabel;

    public int getBackgroundImageId() {
        return R.drawable.thumbnail_backgr_cookfront;
    }

}
