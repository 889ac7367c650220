/*
 * Builds the rank-up dialog: it inflates its layout, puts the mastery's rewardRecurringPercent
 * into the bonus text, lights the rank icons through the static helper and plays a sound, all in
 * the constructor. The static icon helper takes any four ImageViews and a size suffix, so it does
 * not depend on this dialog's layout.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;

/** Tells that a dish reached a new mastery rank: its rank icons and the income bonus the rank brings. */
public class ItemMasteryDialogViewBase extends DialogView {
	protected TextView firstMessageLabel;
	protected TextView secondMessageLabel;
	protected TextView itemNameLabel;

	public ItemMasteryDialogViewBase(Context context, UserItemMastery userMastery, ItemMastery mastery) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_mastery_dialog_view, this, true);
		firstMessageLabel = (TextView) findViewById(R.id.first_message_label);
		secondMessageLabel = (TextView) findViewById(R.id.second_message_label);
		itemNameLabel = (TextView) findViewById(R.id.item_name_label);
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// getString formats the percent into the string resource's placeholder, so how the number
		// looks is set by that resource.
		secondMessageLabel.setText(getResources().getString(R.string.mastery_income_bonus, mastery.rewardRecurringPercent));
		updateMasteryRatingIcons(userMastery.masteryLevel, (ImageView) findViewById(R.id.level1_mastery_image),
				(ImageView) findViewById(R.id.level2_mastery_image), (ImageView) findViewById(R.id.level3_mastery_image),
				(ImageView) findViewById(R.id.level4_mastery_image), "_large");
		// The sound plays when the dialog is built, not when it is shown.
		SoundEffect.play("level_up");
	}

	/** Fills the first masteryLevel of the four rank icons; size "" for the small icons, "_large" for the big ones. */
	public static void updateMasteryRatingIcons(int masteryLevel, ImageView level1, ImageView level2, ImageView level3,
			ImageView level4, String size) {
		// Both drawable names are built from the suffix: "_large" gives
		// "leaf_mastery_large_active" and "leaf_mastery_large_inactive".
		int filled = ResourceHelper.getDrawable("leaf_mastery" + size + "_active");
		int empty = ResourceHelper.getDrawable("leaf_mastery" + size + "_inactive");
		ImageView[] icons = { level1, level2, level3, level4 };
		for (int i = 0; i < icons.length; i++) {
			// Icon i is filled when masteryLevel > i. Level 2 fills icons 0 and 1 and leaves 2 and
			// 3 empty, 0 or less leaves all four empty, and 4 or more fills all four.
			icons[i].setImageResource(masteryLevel > i ? filled : empty);
		}
	}
}
