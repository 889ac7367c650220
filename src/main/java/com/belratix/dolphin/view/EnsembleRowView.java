/*
 * Renders one ensemble as a list row: its name, up to four member items, the reward it grants and
 * a mastery progress bar, with a button to redeem it. setup stores the ensemble and calls refresh,
 * which repaints the reward and item slots and then the mastery bar. Every other method reads the
 * ensemble field, so setup must run first. Redeeming checks the player's stored items against the
 * ensemble's item and quantity lists, deducts them, records a change event, credits the rewards
 * and mastery, repaints, and opens the result dialogs. If any item falls short, a failure message
 * opens instead.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.model.UserEnsembleMastery;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * EnsembleRowView displays a single row for an associated Ensemble
 *
 */
public class EnsembleRowView extends RelativeLayout {

	protected TextView        ensembleNameLabel;
	protected EnsembleItemView item1View;
	protected EnsembleItemView item2View;
	protected EnsembleItemView item3View;
	protected EnsembleItemView item4View;
	protected View             masteryView;
	protected TextView         currencyLabel;
	protected ImageView        currencyImageView;
	protected TextView         experienceLabel;
	protected ImageView        experienceImageView;
	protected S8ImageView      itemImageView;
	protected ImageView        level1MasteryImageView;
	protected ImageView        level2MasteryImageView;
	protected ImageView        level3MasteryImageView;
	protected ImageView        level4MasteryImageView; 
	protected S8ImageButton    redeemButton;
	/**
	 * Assigned only through setup and null until then.
	 */
	protected Ensemble         ensemble;
	protected TextView         masteryLevelLabel;
	protected View             masteryBarBackgr, masteryBarForegr;

	public EnsembleRowView(Context context) {
		super(context);
		initView();
	}

	protected void initView() {
		LayoutInflater li = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this layout so the lookups below find the row's own children.
		li.inflate(ResourceHelper.getLayout("ensemble_row_view"), this, true);

		item1View =
				(EnsembleItemView)findViewById(ResourceHelper.getId("item_view_1"));

		item2View =
				(EnsembleItemView)findViewById(ResourceHelper.getId("item_view_2"));

		item3View =
				(EnsembleItemView)findViewById(ResourceHelper.getId("item_view_3"));

		item4View =
				(EnsembleItemView)findViewById(ResourceHelper.getId("item_view_4"));

		masteryView                      = findViewById(R.id.mastery_view);

		masteryBarBackgr                 = findViewById(R.id.mastery_bar_backgr);
		masteryBarForegr                 = findViewById(R.id.mastery_bar_foregr);

		masteryLevelLabel                = (TextView)findViewById(R.id.mastery_level_label);

		currencyLabel =
				(TextView)findViewById(R.id.currency_label);

		currencyImageView =
				(ImageView)findViewById(ResourceHelper.getId("currency_image_view"));

		experienceLabel   =
				(TextView)findViewById(R.id.experience_label);

		experienceImageView               = (ImageView)findViewById(R.id.experience_image_view);

		itemImageView                     = (S8ImageView)findViewById(R.id.item_image_view);
		
		redeemButton =
				(S8ImageButton)findViewById(ResourceHelper.getId("dialog_button_redeem"));
		redeemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				redeemEnsemble();
			}
		});

		ensembleNameLabel =
				(TextView)findViewById(R.id.ensemble_name_label);
	}

	public void setup(Ensemble aEnsemble) {
		ensemble = aEnsemble;
		refresh();
	}

	/**
	 * Makes two passes over the ensemble's items. The first only checks, so nothing is deducted
	 * unless every item is held in full quantity. items and quantities are parallel lists read at
	 * the same index.
	 */
	public void redeemEnsemble() {

		boolean canRedeem = true;
		
		// Stored items are keyed by the item id as a decimal string, so item 12 is found under
		// "12".
		HashMap<String,UserItem> storedItems = GameContext.instance().storedItems();
		
		for (int i = 0; i < ensemble.items.size(); i++) {
			int itemId = Integer.parseInt(ensemble.items.get(i).toString());
			UserItem ui = storedItems.get(Integer.toString(itemId));
			// Check if a row exists for this item and if it's count is sufficient
			if (ui == null || (ui.count < (Integer) ensemble.quantities.get(i))) {
				canRedeem = false;
				break;
			}
		}
		
		if (canRedeem) {
			// Deducts each required quantity; an entry whose count equals that quantity is removed
			// outright rather than left at zero. For a need of 3, a stored count of 5 drops to 2,
			// while a count of 3 removes the entry.
			for (int i = 0; i < ensemble.items.size(); i++) {
				UserItem ui;
				int itemId = Integer.parseInt(ensemble.items.get(i).toString());
				ui = GameContext.instance().storedItems().get(Integer.toString(itemId));
				if (ui.count == (Integer) ensemble.quantities.get(i))
					GameContext.instance().storedItems().remove(Integer.toString(itemId));
				else
					ui.count -= (Integer) ensemble.quantities.get(i);
			}

			// Records the redemption with the current game time and the ensemble id in
			// GameContext's change events.
			ChangeEvent.RedeemEnsemble rec = new ChangeEvent.RedeemEnsemble();
			rec.time = GameContext.instance().now();
			rec.ensembleId = ensemble.id;
			GameContext.instance().addChangeEvent(rec);

			UserInfo userInfo = GameContext.instance().userInfo;
			// Cash and favor points are added to the fields directly, while experience goes
			// through setExperience with the new total.
			userInfo.cash += ensemble.rewardCash;
			userInfo.favorAmount += ensemble.rewardFp;
			userInfo.setExperience(userInfo.experience + ensemble.rewardExperience); 
			// storeItem is called with rewardItemId whatever its value.
			BoardManager.instance().storeItem(ensemble.rewardItemId);

			// Mastery is gained before refresh so the repainted bar includes it; the mastery
			// dialog overlay is requested before the redeem dialog overlay.
			earnMasteryReward();
			refresh();
			SoundEffect.play("redeem_treasure");
			RedeemEnsembleDialogView view = RedeemEnsembleDialogView.view(getContext(), ensemble);
			ViewUtil.showOverlay(view);
		} else {
			StormHashMap dict = new StormHashMap();
			dict.put("headerImage", "header_failure.png");
			dict.put("description", "You have not completed " + ensemble.name + "!");
			MessageDialogView view = MessageDialogView.getView(getContext(), dict);
			ViewUtil.showOverlay(view);
		}
	}

	public void earnMasteryReward() {
		// Adds one unit of mastery for this ensemble; a dialog opens only when a non-null
		// EnsembleMastery comes back.
		EnsembleMastery masteryEarned = GameContext.instance().userInfo.gainMasteryForEnsemble(ensemble, 1);
		if (masteryEarned != null) {
			ViewUtil.showOverlay(EnsembleMasteryDialogView.view(getContext(), masteryEarned));
		}
	}

	/**
	 * An item reward hides currency and experience and shows the item's thumbnail. Otherwise the
	 * single currency slot prefers favor points over cash, and experience shows separately when
	 * positive.
	 */
	public void refresh() {
		ensembleNameLabel.setText(ensemble.name);
		if (ensemble.rewardItemId > 0) {
			itemImageView.setVisibility(View.VISIBLE);
			currencyLabel.setVisibility(View.INVISIBLE);
			currencyImageView.setVisibility(View.INVISIBLE);
			experienceLabel.setVisibility(View.INVISIBLE);
			experienceImageView.setVisibility(View.INVISIBLE);
			itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(Item.loadById(ensemble.rewardItemId).imagePath));
		}
		else {
			itemImageView.setVisibility(View.INVISIBLE);
			if (ensemble.rewardFp > 0) {
				currencyLabel.setVisibility(View.VISIBLE);
				currencyImageView.setVisibility(View.VISIBLE);
				currencyLabel.setText(StringUtil.stringWithAmount(ensemble.rewardFp));
				currencyImageView.setImageResource(ImageUtil.getResourceIdByName("gem_small.png"));
			}
			else if (ensemble.rewardCash > 0) {
				currencyLabel.setVisibility(View.VISIBLE);
				currencyImageView.setVisibility(View.VISIBLE);
				currencyLabel.setText(StringUtil.stringWithAmount(ensemble.rewardCash));
				currencyImageView.setImageResource(ImageUtil.getResourceIdByName("coins_small.png"));
			}
			else {
				currencyLabel.setVisibility(View.INVISIBLE);
				currencyImageView.setVisibility(View.INVISIBLE);
			}
			if (ensemble.rewardExperience > 0) {
				experienceLabel.setVisibility(View.VISIBLE);
				experienceImageView.setVisibility(View.VISIBLE);
				experienceLabel.setText(StringUtil.stringWithAmount(ensemble.rewardExperience));
				experienceImageView.setImageResource(ImageUtil.getResourceIdByName("exp_small.png"));
			}
			else {
				experienceLabel.setVisibility(View.INVISIBLE);
				experienceImageView.setVisibility(View.INVISIBLE);
			}
		}
		
		ArrayList<EnsembleItemView> ensembleItemViews = new ArrayList<EnsembleItemView>();
		ensembleItemViews.add(item1View);
		ensembleItemViews.add(item2View);
		ensembleItemViews.add(item3View);
		ensembleItemViews.add(item4View);
		int ensembleSize = ensemble.items.size();
		ArrayList<Object> items = ensemble.items;
		int ensembleItemViewsSize = ensembleItemViews.size();
		// There are four fixed slots: each slot below the ensemble's item count is shown and bound
		// to its item, and the rest are hidden, so an ensemble with two items leaves slots three
		// and four invisible.
		for (int i = 0; i < ensembleItemViewsSize; i++) {
			EnsembleItemView ensembleItemView = ensembleItemViews.get(i);
			if (i < ensembleSize) {
				ensembleItemView.setVisibility(View.VISIBLE);
				int itemId = Integer.parseInt(items.get(i).toString());
				ensembleItemView.setup(Item.loadById(itemId));
			} else {
				ensembleItemView.setVisibility(View.INVISIBLE);
			}
		}
		refreshMasteryView();
	}
	
	public void refreshMasteryView() {

		String ensembleIdString = Integer.toString(ensemble.id);

		// The bar is hidden entirely for ensembles without masteries. Otherwise it always shows at
		// least 10%: a player with no mastery record sees 0.1, and one past the top level sees a
		// full bar.
		if (ensemble.masteries != null && ensemble.masteries.size() > 0) {

			masteryView.setVisibility(View.VISIBLE);

			float progress = 0.1f;

			UserEnsembleMastery userEnsembleMastery = null;

			if (GameContext.instance().userEnsembleMastery != null)
			userEnsembleMastery = GameContext.instance().userEnsembleMastery.get(ensembleIdString); 

			if (userEnsembleMastery != null) {

				int masteryLevel = userEnsembleMastery.masteryLevel;

				// Only a level strictly above the top mastery level fills the bar. Otherwise the
				// fill uses the mastery at the player's current level, and stays at 0.1 if none is
				// returned.
				if (masteryLevel > ensemble.getMasteryAtMaxLevel().masteryLevel)
				progress = 1.0f;

				else {

					EnsembleMastery nextMastery = ensemble.getMasteryAtLevel(masteryLevel);

					if (nextMastery != null) {

						// The threshold is raised to at least 1 so it can never divide by zero,
						// and the ratio is capped at 1. With progress 5 and threshold 10 the ratio
						// is 0.5 and the fill becomes 0.1 + 0.45 = 0.55, so a 200-pixel background
						// gives a 110-pixel foreground.
						float nextProgress = Math.min((float)userEnsembleMastery.masteryProgress /
								Math.max(nextMastery.masteryThreshold, 1), 1.0f);

						progress += (nextProgress * 9.0 / 10.0);

					}


				}

			}

			LayoutParams params = (LayoutParams)masteryBarForegr.getLayoutParams();
			LayoutParams params2 = (LayoutParams)masteryBarBackgr.getLayoutParams();

			// The foreground width is derived from the background's layout-params width, so that
			// width has to be set as a fixed size in the layout.
			params.width = (int)(params2.width * progress);

			masteryBarForegr.setLayoutParams(params);

			// With no record the label shows 0; otherwise it shows the stored level as is, without
			// the +1 used by the mastery dialog.
			if (userEnsembleMastery == null) {

				masteryLevelLabel.setText(Integer.toString(0));

			}

			else {

				masteryLevelLabel.setText(Integer.toString(userEnsembleMastery.masteryLevel));

			}


		}

		else {

			masteryView.setVisibility(View.INVISIBLE);

		}
	}
	
	public void playTapSound() {
		AppBase.instance().playTapSound();
	}


	
	/**
	 * Toggles the redeem button together with every reward indicator, so showing makes all of them
	 * visible regardless of which ones refresh had hidden.
	 */
	public void hideRedeemButton(boolean hide) {
		
		int visibility = hide ? View.INVISIBLE : View.VISIBLE;
		
		redeemButton.setVisibility(visibility);
		currencyLabel.setVisibility(visibility);
		currencyImageView.setVisibility(visibility);
		experienceLabel.setVisibility(visibility);
		experienceImageView.setVisibility(visibility);
		itemImageView.setVisibility(visibility);
		
	}
	
	/**
	 * Only masteryView is toggled, and refreshMasteryView sets its visibility again on the next
	 * refresh.
	 */
	public void hideEnsembleMastery(boolean hide) {
		
		int visibility = hide ? View.INVISIBLE : View.VISIBLE;
		
		masteryView.setVisibility(visibility);
		
	}


}
