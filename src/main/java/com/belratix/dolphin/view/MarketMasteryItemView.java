/*
 * Extends the market item view with a mastery panel of four leaf icons and a progress bar. setup
 * runs the base setup and then checks two conditions: the user's level must reach the configured
 * minimum, and the game context must hold mastery tiers for the item. If both hold, it looks up
 * the user's mastery record by item id, derives a level from 0 to 4 and a fill fraction, sizes the
 * bar and updates the leaves. Otherwise the panel stays invisible. The static icon helper is
 * public so other views can reuse it with small or large leaves.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;

import java.util.ArrayList;

public class MarketMasteryItemView extends MarketItemView {

    protected ImageView level1MasteryImageView;
    protected ImageView level2MasteryImageView;
    protected ImageView level3MasteryImageView;
    protected ImageView level4MasteryImageView;
    protected ImageView masteryProgress;
    protected View itemMasteryView;
    protected ImageView foregroundImageView;
    protected ImageView backgroundImageView;

    public MarketMasteryItemView(Context context) {
        super(context);
        itemMasteryView = findViewById(ResourceHelper.getId("item_mastery_view"));
        level1MasteryImageView = (ImageView) findViewById(ResourceHelper.getId("level1_mastery_image"));
        level2MasteryImageView = (ImageView) findViewById(ResourceHelper.getId("level2_mastery_image"));
        level3MasteryImageView = (ImageView) findViewById(ResourceHelper.getId("level3_mastery_image"));
        level4MasteryImageView = (ImageView) findViewById(ResourceHelper.getId("level4_mastery_image"));
        masteryProgress = (ImageView) findViewById(R.id.progress_bar);
    }

    @Override
    protected int getLayout() {
        return ResourceHelper.getLayout("market_mastery_item_view");
    }

    @Override
    public int getBackgroundImageId() {
    	return R.drawable.thumbnail_mastery_backgr;
    }

    @Override
    public void setup(Object object) {
        super.setup(object);

        if (item != null) {
            // check mastery value
            int visibility = View.INVISIBLE;

            if (GameContext.instance().userInfo.getLevel() >= GameContext
                    .instance().appConstants.minimumLevelForItemMastery) {
                // Tiers are keyed by the item id as a string; a null result means the item has no
                // mastery data.
                ArrayList<ItemMastery> itemMasteryArray = GameContext
                        .instance().itemMastery.get(String.valueOf(item
                                .id));
                if (itemMasteryArray != null) {
                    visibility = View.VISIBLE;

                    UserItemMastery userItemMastery = null;
                    // The user's record map may itself be null, which is treated like having no
                    // record: level 0 with the minimal bar.
                    if (GameContext.instance().userItemMastery != null) {
                        userItemMastery = GameContext.instance().userItemMastery
                                .get(String.valueOf(item.id));
                    }

                    int masteryLevel = 0;
                    // The bar has a 10% floor so it never collapses to zero width; the other 90%
                    // reflects progress within the current tier.
                    float progressBarPercentage = 1.0f / 10.0f;
                    if (userItemMastery != null) {
                        // Any level above 3 is capped at 4 with a full bar, regardless of stored
                        // progress.
                        if (userItemMastery.masteryLevel > 3) {
                            masteryLevel = 4;
                            progressBarPercentage = 1.0f;
                        } else {
                            masteryLevel = userItemMastery.masteryLevel;
                            ItemMastery itemMastery = null;
                            // The target for the current level is the tier at index masteryLevel;
                            // if the array is too short, itemMastery stays null and only the 10%
                            // floor is shown.
                            if (userItemMastery.masteryLevel < itemMasteryArray
                                    .size()) {
                                itemMastery = itemMasteryArray
                                        .get(userItemMastery.masteryLevel);
                            }

                            if (itemMastery != null) {
                                // Negative progress is clamped to 0 and a threshold below 1 is
                                // raised to 1. The ratio is then capped at 1 and scaled to 90%.
                                // Example: progress 50 with threshold 200 gives 0.25 × 0.9 =
                                // 0.225, for a fraction of 0.325.
                                progressBarPercentage += Math.min(
                                        ((float) Math
                                                .max(userItemMastery.masteryProgress,
                                                        0))
                                                / Math
                                                .max(
                                                        itemMastery.masteryThreshold,
                                                        1), 1.0f)
                                        * 9.0f
                                        / 10.0f;
                            }
                        }
                    }

                    RelativeLayout.LayoutParams progressBarParams = (RelativeLayout.LayoutParams) masteryProgress
                            .getLayoutParams();
                    // The full bar is 70 dp, and multiplying by display density converts it to
                    // pixels. At density 2.0 and fraction 0.325 the width is (int)(70 × 2 × 0.325)
                    // = 45 px.
                    float gMasteryProgressWidthDIP = 70.0f;
                    progressBarParams.width = (int) (gMasteryProgressWidthDIP
                            * getResources().getDisplayMetrics().density * progressBarPercentage);

                    // Setting the params back requests a new layout, which applies the changed
                    // width.
                    masteryProgress.setLayoutParams(progressBarParams);
                    // mastery level image
                    updateMasteryRatingIcons(masteryLevel,
                            level1MasteryImageView, level2MasteryImageView,
                            level3MasteryImageView, level4MasteryImageView,
                            false);

                }

            }

            // itemMasteryView is used without a null check, so the layout must contain
            // item_mastery_view.
            itemMasteryView.setVisibility(visibility);
        }
    }

    /**
     * Leaves fill from the left. A level n from 1 to 3 fills the first n, anything above 3 fills
     * all four, and 0 or a negative value leaves all four empty. bigIcon picks the large drawable
     * pair, and all four image views must be non-null.
     */
    public static void updateMasteryRatingIcons(final int masteryLevel,
                                                final ImageView level1MasteryImageView,
                                                final ImageView level2MasteryImageView,
                                                final ImageView level3MasteryImageView,
                                                final ImageView level4MasteryImageView,
                                                boolean bigIcon) {
        int filledActiveDrawableId;
        if (bigIcon) {
            filledActiveDrawableId = R.drawable.leaf_mastery_large_active;
        } else {
            filledActiveDrawableId = R.drawable.leaf_mastery_active;
        }
        int notFilledActiveDrawableId;
        if (bigIcon) {
            notFilledActiveDrawableId = R.drawable.leaf_mastery_large_inactive;
        } else {
            notFilledActiveDrawableId = R.drawable.leaf_mastery_inactive;
        }

        if (masteryLevel > 3) {
            level1MasteryImageView.setImageResource(filledActiveDrawableId);
            level2MasteryImageView.setImageResource(filledActiveDrawableId);
            level3MasteryImageView.setImageResource(filledActiveDrawableId);
            level4MasteryImageView.setImageResource(filledActiveDrawableId);
        } else if (masteryLevel > 2) {
            level1MasteryImageView.setImageResource(filledActiveDrawableId);
            level2MasteryImageView.setImageResource(filledActiveDrawableId);
            level3MasteryImageView.setImageResource(filledActiveDrawableId);
            level4MasteryImageView.setImageResource(notFilledActiveDrawableId);
        } else if (masteryLevel > 1) {
            level1MasteryImageView.setImageResource(filledActiveDrawableId);
            level2MasteryImageView.setImageResource(filledActiveDrawableId);
            level3MasteryImageView.setImageResource(notFilledActiveDrawableId);
            level4MasteryImageView.setImageResource(notFilledActiveDrawableId);
        } else if (masteryLevel > 0) {
            level1MasteryImageView.setImageResource(filledActiveDrawableId);
            level2MasteryImageView.setImageResource(notFilledActiveDrawableId);
            level3MasteryImageView.setImageResource(notFilledActiveDrawableId);
            level4MasteryImageView.setImageResource(notFilledActiveDrawableId);
        } else {
            level1MasteryImageView
                    .setImageResource(notFilledActiveDrawableId);
            level2MasteryImageView
                    .setImageResource(notFilledActiveDrawableId);
            level3MasteryImageView
                    .setImageResource(notFilledActiveDrawableId);
            level4MasteryImageView
                    .setImageResource(notFilledActiveDrawableId);
        }
    }
}
