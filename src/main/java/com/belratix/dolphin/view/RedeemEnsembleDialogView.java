/*
 * Builds the dialog shown when an ensemble is redeemed. It shows up to four member item thumbnails
 * and the ensemble name, then either a reward item or the cash, fp and experience amounts, and
 * plays a sound. The constructor does all the work in one pass through init. Afterwards only the
 * OK button acts, and it dismisses the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class RedeemEnsembleDialogView extends DialogView {
	public S8ImageView 	ensemble1ImageView;
	public S8ImageView 	ensemble2ImageView;
	public S8ImageView 	ensemble3ImageView;
	public S8ImageView 	ensemble4ImageView;
	public TextView 	ensembleNameLabel;
	public TextView 	rewardCashLabel;
	public View			rewardCashView;
	public TextView 	rewardFpLabel;
	public View			rewardFpView;
	public TextView 	rewardXpLabel;
	public View			rewardXpView;
	public S8ImageView	itemImageView;
	public TextView		itemNameLabel;
	public ImageButton	okButton;
	
	public RedeemEnsembleDialogView(Context context, Ensemble ensemble) {
		super(context);
		init(ensemble);
	}

	public static RedeemEnsembleDialogView view(Context context, Ensemble ensemble){
		return new RedeemEnsembleDialogView(context, ensemble);
	}

	/**
	 * The layout must be inflated into this view before the findViewById lookups, or every lookup
	 * comes back empty and the casts and listener calls below fail.
	 */
	protected void init(Ensemble ensemble) {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(ResourceHelper.getLayout("redeem_ensemble_dialog_view"), this, true);

		ensembleNameLabel = (TextView) findViewById(ResourceHelper.getId("ensemble_name"));
		rewardCashLabel = (TextView) findViewById(R.id.coins_label);
		rewardCashView = findViewById(R.id.coins_view);
		rewardFpLabel = (TextView) findViewById(R.id.gems_label);
		rewardFpView = findViewById(R.id.gems_view);
		rewardXpLabel = (TextView) findViewById(R.id.experience_label);
		rewardXpView = findViewById(R.id.experience_view);
		ensemble1ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_1_image_view"));
		ensemble2ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_2_image_view"));
		ensemble3ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_3_image_view"));
		ensemble4ImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_4_image_view"));
		itemNameLabel = (TextView) findViewById(ResourceHelper.getId("item_reward_name"));
		itemImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_reward_image"));
		okButton = (ImageButton) findViewById(ResourceHelper.getId("ok_button"));
		okButton.setOnClickListener(new View.OnClickListener() { public void onClick(View button) { dismiss(); }});

		ArrayList<S8ImageView> ensembleImageViews = new ArrayList<S8ImageView>();
		ensembleImageViews.add(ensemble1ImageView);
		ensembleImageViews.add(ensemble2ImageView);
		ensembleImageViews.add(ensemble3ImageView);
		ensembleImageViews.add(ensemble4ImageView);

		// Fills at most four slots and stops early for shorter lists. With two items, slots 3 and
		// 4 keep whatever the layout gives them. An item that fails to load leaves its slot
		// unchanged.
		for(int i = 0; i < 4 && i < ensemble.items.size(); i++){
            // Each list entry is turned into text and parsed, so an entry that is not a decimal
            // integer throws NumberFormatException.
            int itemId = Integer.parseInt(ensemble.items.get(i).toString());
		    Item item = Item.loadById(itemId);
		    if (item == null) {
		        continue;
		    }
		    ensembleImageViews.get(i).setUsePrivateDrawable(true);
		    ensembleImageViews.get(i).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		}

		ensembleNameLabel.setText(ensemble.name);
		// A positive reward item id wins over all currency rewards, and every currency view is
		// hidden.
		if (ensemble.rewardItemId > 0) {
			rewardCashView.setVisibility(View.INVISIBLE);
			rewardFpView.setVisibility(View.INVISIBLE);
			rewardXpView.setVisibility(View.INVISIBLE);
            Item item = Item.loadById(ensemble.rewardItemId);
			itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
			itemNameLabel.setText(item.name);
		}
		else {
			itemImageView.setVisibility(View.INVISIBLE);
			itemNameLabel.setVisibility(View.INVISIBLE);
			// Fp and cash exclude each other: with rewardFp 5 and rewardCash 100, only "+5" is
			// shown and the cash view is hidden. Experience is decided separately below.
			if (ensemble.rewardFp > 0) {
				rewardFpLabel.setText("+" + ensemble.rewardFp);
				rewardCashView.setVisibility(View.INVISIBLE);
			}
			else {
				rewardFpView.setVisibility(View.INVISIBLE);
				if (ensemble.rewardCash > 0) {
					rewardCashLabel.setText("+" + StringUtil.stringWithAmount(ensemble.rewardCash));
				}
				else {
					rewardCashView.setVisibility(View.INVISIBLE);
				}
			}
			if (ensemble.rewardExperience > 0) {
				rewardXpLabel.setText("+" + StringUtil.stringWithAmount(ensemble.rewardExperience));
			}
			else {
				rewardXpView.setVisibility(View.INVISIBLE);
			}
		}

		// Plays once per dialog built, whichever reward branch ran.
		SoundEffect.play("level_up");
	}
}
