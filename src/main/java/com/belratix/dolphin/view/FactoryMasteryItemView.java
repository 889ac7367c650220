package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemMasteryDialogView;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;

import java.util.ArrayList;

public class FactoryMasteryItemView extends FactoryItemView {

    public FactoryMasteryItemView(Context context) {
        super(context);

        // Setup various views
        masteryBarView = findViewById(R.id.mastery_progress);
        masteryLevelLabel = (TextView) findViewById(R.id.mastery_level_label);
        itemMasteryView = findViewById(R.id.item_mastery_view);
        level1MasteryImageView = (ImageView) findViewById(R.id.level1_mastery_image);
        level2MasteryImageView = (ImageView) findViewById(R.id.level2_mastery_image);
        level3MasteryImageView = (ImageView) findViewById(R.id.level3_mastery_image);
        level4MasteryImageView = (ImageView) findViewById(R.id.level4_mastery_image);
    }

    protected int getLayout() {
        return R.layout.factory_mastery_item_view;
    }

    /* 
     * Special overrides to be able to add Mastery Levels to the image
     */
    public void setup(Object obj) {
        super.setup(obj);

        if (item != null) {
            // Check if item can be mastered, if it can, show the item mastery UI, otherwise hide it
            setupItemMasteryProgressBarView(item);
        }
    }

    /*
     * Shows the item's mastery progress in the item view. 
     */
    protected void setupItemMasteryProgressBarView(Item item) {
        int masteryLevel = 0;
        float progress = 0.1f; // Start off with a small bar that doesn't look empty
        boolean shouldHide = true;
        int maxMasteryLevel = 0;
        UserItemMastery userItemMastery = null;

        if (GameContext.instance().userInfo.getLevel() >= GameContext.instance().appConstants.minimumLevelForItemMastery) {
            if (GameContext.instance().itemMastery != null) {
                ArrayList<ItemMastery> itemMastery = GameContext.instance().itemMastery.get(String.valueOf(item.id));
                if (itemMastery != null) {
                    shouldHide = false;
                    masteryLevel = 0; // Show no gold stars by default 
                    maxMasteryLevel = 1; // Show that the next goal is level 1

                    if (GameContext.instance().userItemMastery != null) {
                        userItemMastery = GameContext.instance().userItemMastery.get(String.valueOf(item.id));
                    }

                    if (userItemMastery != null) {
                        if (userItemMastery.masteryLevel > 3) {
                            // If already mastered everything, show as full mastery everything
                            masteryLevel = 4;
                            progress = 1.0f;
                            maxMasteryLevel = 4;
                        }
                        else {
                            masteryLevel = userItemMastery.masteryLevel;
                            maxMasteryLevel = userItemMastery.masteryLevel + 1;

                            ItemMastery current = null;

                            if (userItemMastery.masteryLevel < itemMastery.size()) {
                                current = itemMastery.get(userItemMastery.masteryLevel); // don't have to - 1 because masteryLevel will be 1 more than the actual index
                            }

                            // We leave 10% of line from leveling up to next level for "show of completion"
                            if (current != null) {
                                progress += (Math.min(((float)Math.max(userItemMastery.masteryProgress, 0) + 0.0f)/ Math.max(current.masteryThreshold, 1), 1.0f) * 9.0f / 10.0f);
                            }
                        }
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)masteryBarView.getLayoutParams();
                    params.width = (int)((87.0f * getResources().getDisplayMetrics().density) * progress);
                    masteryBarView.setLayoutParams(params);

                    if (level1MasteryImageView != null && level2MasteryImageView != null && level3MasteryImageView != null && level4MasteryImageView != null) {
                        ItemMasteryDialogView.updateMasteryRatingIcons(masteryLevel, level1MasteryImageView, level2MasteryImageView, level3MasteryImageView, level4MasteryImageView, "");
                    }

                    masteryLevelLabel.setText(String.valueOf(maxMasteryLevel));
                }
            }
        }

        if (shouldHide) {
            if (itemMasteryView != null) {
                itemMasteryView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (itemMasteryView != null) {
                itemMasteryView.setVisibility(View.VISIBLE);
            }
        }
    }

    // UI for mastery
    protected View itemMasteryView;
    protected View masteryBarView;
    protected TextView masteryLevelLabel;
    protected ImageView level1MasteryImageView;
    protected ImageView level2MasteryImageView;
    protected ImageView level3MasteryImageView;
    protected ImageView level4MasteryImageView;

}
