/*
 * Builds the coin-pack dialog. The constructor inflates the layout and wires the close button, but
 * only refresh() fills the pack row, so refresh must run before the store shows anything
 * (DialogManager calls it just before show()).
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.DialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The cash store: packs of coins bought with gems (the items of appConstants.cashStoreCategory). */
public class CashStoreView extends DialogView {
	protected ViewGroup itemsLayout;

	public CashStoreView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cash_store_view, this, true);
		itemsLayout = (ViewGroup) findViewById(R.id.cash_store_items);
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void refresh() {
		// Clearing first lets refresh run again without duplicating pack views.
		itemsLayout.removeAllViews();
		GameContext context = GameContext.instance();
		int category = context.appConstants.cashStoreCategory;
		List<Item> packs = new ArrayList<Item>();
		// A category of 0, or no item table, leaves the store empty.
		if (category != 0 && context.items != null) {
			for (Item item : context.items.values()) {
				if (item.category == category) {
					packs.add(item);
				}
			}
		}
		// Cheapest gem cost first, with item id breaking ties: costs 10 (id 7), 10 (id 3) and 5
		// (id 9) list as id 9, id 3, id 7.
		Collections.sort(packs, new Comparator<Item>() {
			public int compare(Item a, Item b) {
				return a.favorCost != b.favorCost ? a.favorCost - b.favorCost : a.id - b.id;
			}
		});
		for (Item pack : packs) {
			CashStoreItemView itemView = new CashStoreItemView(getContext());
			itemView.setItem(pack);
			itemsLayout.addView(itemView);
		}
	}
}
