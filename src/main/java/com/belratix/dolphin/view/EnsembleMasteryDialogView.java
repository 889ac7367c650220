/*
 * Shows a dialog announcing a mastery rank reached for an ensemble, built from an EnsembleMastery
 * record. The constructor inflates the layout and looks up its child views. It then fills them
 * with the ensemble's name and its rank out of the top rank, and with either a reward item
 * thumbnail or a favor point or cash amount plus experience. It also shows thumbnails of up to
 * four member items and a rank badge, then plays a level-up sound. Pressing OK dismisses it, and
 * dismissing leads on to an item dialog when the mastery grants a reward item.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class EnsembleMasteryDialogView
extends DialogView {

	/**
	 * Kept for dismiss, which reads rewardItemId after the dialog closes.
	 */
	public  EnsembleMastery ensembleMastery;

	public TextView             itemNameLabel;
	public S8ImageView          itemImageView;
	public TextView             firstMessageLabel;
	public TextView             secondMessageLabel;
	public TextView             thirdMessageLabel;
	public TextView			   coinsLabel;
	public View                 coinsView;
	public TextView			   gemsLabel;
	public View                 gemsView;
	public TextView			   experienceLabel;
	public View                 experienceView;
	public S8ImageView		   ensembleImageView;
	public ImageView            rankImageView;
	public S8ImageView		   item1ImageView;
	public S8ImageView		   item2ImageView;
	public S8ImageView		   item3ImageView;
	public S8ImageView		   item4ImageView;
	public ImageView            coinsImageView;
	public ImageView            gemsImageView;
	public ImageView            experienceImageView;
	public ImageView            level1MasteryImageView;
	public ImageView            level2MasteryImageView;
	public ImageView            level3MasteryImageView;
	public ImageView            level4MasteryImageView;
	public TextView             rewardItemLabel;
	public ImageButton          okButton;
	

	/**
	 * Static factory that only forwards to the constructor; EnsembleRowView passes its result to
	 * ViewUtil.showOverlay.
	 */
	public static EnsembleMasteryDialogView view(Context  aContext,

			EnsembleMastery aEnsembleMastery) {

		EnsembleMasteryDialogView view = new EnsembleMasteryDialogView(aContext, aEnsembleMastery);

		return view;

	}

	public EnsembleMasteryDialogView(Context aContext, EnsembleMastery aEnsembleMastery) {

		super(aContext);

		init(aEnsembleMastery);

	}

	protected void init(EnsembleMastery aEnsembleMastery) {

		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Attaches the inflated layout directly to this view, so the findViewById calls below
		// search it.
		li.inflate(ResourceHelper.getLayout("ensemble_mastery_dialog_view"), this, true);

		itemNameLabel =
				(TextView)findViewById(ResourceHelper.getId("item_name_label"));

		itemImageView =
				(S8ImageView)findViewById(ResourceHelper.getId("item_image_view"));

		firstMessageLabel =
				(TextView)findViewById(ResourceHelper.getId("first_message_label"));

		secondMessageLabel =
				(TextView)findViewById(ResourceHelper.getId("second_message_label"));

		thirdMessageLabel =
				(TextView)findViewById(ResourceHelper.getId("third_message_label"));

		// Some ids come from the generated R class and others are resolved by name through
		// ResourceHelper; these views must exist in the layout, since the code below uses
		// coinsView, gemsView, experienceView and their labels without null checks.
		coinsView = findViewById(R.id.coins_view);

		coinsLabel =
				(TextView)findViewById(R.id.coins_label);

		gemsView = findViewById(R.id.gems_view);

			gemsLabel =
					(TextView)findViewById(R.id.gems_label);

		experienceView = findViewById(R.id.experience_view);

		experienceLabel =
				(TextView)findViewById(R.id.experience_label);
		
		ensembleImageView =
				(S8ImageView)findViewById(ResourceHelper.getId("ensemble_image_view"));
		
		rankImageView =
				(ImageView)findViewById(ResourceHelper.getId("rank_image_view"));
		
		item1ImageView =
				(S8ImageView)findViewById(ResourceHelper.getId("item_1_image_view"));
		
		item2ImageView =
				(S8ImageView)findViewById(ResourceHelper.getId("item_2_image_view"));
		
		item3ImageView =
				(S8ImageView)findViewById(ResourceHelper.getId("item_3_image_view"));
		
		item4ImageView =
				(S8ImageView)findViewById(ResourceHelper.getId("item_4_image_view"));

		okButton =
				(ImageButton)findViewById(ResourceHelper.getId("ok_button"));

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				EnsembleMasteryDialogView.this.dismiss();

			}

		});

		// Stored before the lookup so dismiss can still use it when the ensemble is not found; in
		// that case the layout keeps its default contents and no sound plays.
		ensembleMastery = aEnsembleMastery;
		Ensemble ensemble = Ensemble.loadById(ensembleMastery.ensembleId);
		if (ensemble != null) {
			int rank = ensembleMastery.masteryLevel;
			itemNameLabel.setText(ensemble.name);
			// Mastery levels are zero-based, so one is added to both numbers: a masteryLevel of 0
			// in an ensemble whose top mastery level is 3 reads "Rank 1 of 4".
			firstMessageLabel.setText("Rank " + (rank+1) + " of " + (ensemble.getMasteryAtMaxLevel().masteryLevel+1));
			if (secondMessageLabel != null) {
				secondMessageLabel.setText("You've Earned");
			}
			if (thirdMessageLabel != null) {
				thirdMessageLabel.setVisibility(View.INVISIBLE);
			}
			// Each reward panel starts hidden, and only the one matching this mastery's reward is
			// shown below.
			coinsView.setVisibility(View.INVISIBLE);
			gemsView.setVisibility(View.INVISIBLE);
			experienceView.setVisibility(View.INVISIBLE);
			itemImageView.setVisibility(View.INVISIBLE);


			if (rewardItemLabel != null) {
				rewardItemLabel.setVisibility(View.INVISIBLE);
			}

			// A reward item takes precedence: when rewardItemId is positive, neither currency nor
			// experience is shown, even if those fields hold amounts; if the item cannot be
			// loaded, no reward is shown at all.
			if (ensembleMastery.rewardItemId > 0) {
				Item item = Item.loadById(ensembleMastery.rewardItemId);
				if (item != null) {
					itemImageView.setUsePrivateDrawable(true);
					itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
					itemImageView.setVisibility(View.VISIBLE);
				}
			}
			else {
				// Favor points win over cash, and the singular string is used for amounts of 1 or
				// less, so a rewardFP of 1 reads "+1" followed by the favor_point string, while 5
				// uses favor_points.
				if (ensembleMastery.rewardFP > 0) {
					gemsView.setVisibility(View.VISIBLE);
					gemsLabel.setText(String.format("+%d %s", ensembleMastery.rewardFP,
							    						 ensembleMastery.rewardFP <= 1 ? getResources().getString(R.string.favor_point) 
							    								                        : getResources().getString(R.string.favor_points)));
				}
				else {
					coinsView.setVisibility(View.VISIBLE);
					coinsLabel.setText("+" + StringUtil.stringWithAmount(ensembleMastery.rewardCash));
				}
				experienceView.setVisibility(View.VISIBLE);
				experienceLabel.setText("+" + StringUtil.stringWithAmount(ensembleMastery.rewardExperience) + " XP");
			}
			S8ImageView[] itemImageViews = {item1ImageView,item2ImageView,item3ImageView,item4ImageView};
			// Fills at most four slots and stops early if the ensemble has fewer items; each entry
			// is turned into an id through its string form, so entries may be boxed numbers or
			// numeric strings. A slot whose item fails to load keeps whatever the layout gave it.
			for (int i=0; i<4 && i<ensemble.items.size(); i++) {
				int itemId = Integer.parseInt(ensemble.items.get(i).toString());
				Item item = Item.loadById(itemId);
				if (item == null) {
					continue;
				}
				itemImageViews[i].setUsePrivateDrawable(true);
				itemImageViews[i].setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
			}
			// The badge name uses the one-based rank, so a masteryLevel of 2 selects
			// collection_mastery_rank_3.png.
			int rankImageResourceNameIndex = rank+1;
			rankImageView.setImageResource(ImageUtil.getResourceIdByName(String.format("collection_mastery_rank_%d.png",
					                                                                     rankImageResourceNameIndex)));
			SoundEffect.play("level_up");
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

		if (this.ensembleMastery.rewardItemId != 0) {
			ItemMasteryItemDialogView itemMasteryItemDialogView = new ItemMasteryItemDialogView(this.getContext(),
					                                                                  this.ensembleMastery.rewardItemId);
			ViewUtil.showOverlay(itemMasteryItemDialogView);
		}
	}

}
