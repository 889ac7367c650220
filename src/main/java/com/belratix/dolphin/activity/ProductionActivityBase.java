package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.view.FactoryItemView;

/**
 * The cook book of a stove (factoryCell): the dishes it can cook, in pages, by recipe group. Choosing a dish
 * starts cooking it on that stove.
 */
public class ProductionActivityBase extends MarketActivity {
	/** The stove the dishes are for (set by the opener). */
	public Cell factoryCell;

	protected S8ImageButton subcategoryAllButton;

	@Override
	public int getLayout() {
		return R.layout.production_activity;
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		subcategoryAllButton = bindSubcategoryButton(R.id.subcategory_all_button);
	}

	@Override
	protected Class<? extends View> getDefaultItemViewClass() {
		return FactoryItemView.class;
	}

	@Override
	public void setToCropCategory() {
		currentCategory = Item.ITEM_CATEGORY_CONTRACT;
		currentSubcategory = 0;
	}

	@Override
	public float getItemHeight() {
		return 150;
	}

	/** The dish is queued to start cooking on the stove (paid when it starts), and the book closes. */
	@Override
	public void itemSelected(int itemId, boolean fromCustomize) {
		Item dish = Item.loadById(itemId);
		if (factoryCell == null || !checkIfUserCanBuyItem(dish, 1, true, this)) {
			return;
		}
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().marketSelectedItem(itemId);
		}
		SelectionHelper.instance().addToQueueAction(GameMode.GameActionStartContract, factoryCell.getPoint(), itemId);
		if (CallCenter.getGameActivity() != null) {
			CallCenter.getGameActivity().marketViewDidClose();
		}
		finish(R.anim.slide_down, AppBase.menuSlideInSound);
	}
}
