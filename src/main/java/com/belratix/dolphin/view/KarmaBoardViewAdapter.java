/*
 * Feeds the karma board ListView with one header row followed by one row per list entry. A null
 * list yields a single Loading... row and an empty list a single no-users row. Otherwise position
 * 0 shows a header string and position n shows entry n-1, drawn as a promotion row or a karma row
 * depending on its class. Two view types let the ListView recycle message rows separately from
 * entry rows.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.app.R;
import com.belratix.app.view.KarmaRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.dolphin.promotion.view.PromotionAdSocialRowView;

import java.util.ArrayList;

class KarmaBoardViewAdapter extends BaseAdapter {
	private static final int ITEM_VIEW_TYPE_EMPTY_ROW = 0;
	private static final int ITEM_VIEW_TYPE_KARMA_ROW = 1;
	private static final int NUM_ITEM_VIEW_TYPE = 2;

	private Context context;

	private ArrayList<Object> karmaList;
	/**
	 * Size taken when the list was set, -1 for no list; getView and getItemViewType choose between
	 * message and entry rows from this snapshot.
	 */
	private int karmaListSize;

	public KarmaBoardViewAdapter(Context context) {
		this.context = context;
		karmaListSize = -1;
	}

	//-----------------------------------------------------------------------------------------------------
	// set karma list
	//-----------------------------------------------------------------------------------------------------
	public void setKarmaList(ArrayList<Object> list) {
		this.karmaList = list;
		if (karmaList != null) {
			karmaListSize = karmaList.size();
		} else {
			karmaListSize = -1;
		}
	}

	//-------------------------------------------------------------------------------------------------------
	// get current number of rows (header row plus one per user)
	//-------------------------------------------------------------------------------------------------------
	@Override
	public int getCount() {
		// Example: three entries give four rows, positions 0 to 3; a null list still gives one row
		// for the loading message.
		return karmaList != null ? karmaList.size() + 1 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return NUM_ITEM_VIEW_TYPE;
	}

	//-----------------------------------------------------------------------------------------------------
	// get view type according to the position
	//--------------------------------------------------------------------------------------------------------
	@Override
	public int getItemViewType(int position) {
		// Position 0, and every position while the list is null or empty, uses the message-row
		// type.
		return (karmaListSize > 0 && position != 0) ? ITEM_VIEW_TYPE_KARMA_ROW : ITEM_VIEW_TYPE_EMPTY_ROW;
	}

	//----------------------------------------------------------------------------------------------------------------
	// get the karma list item for the position (the first row has none)
	//----------------------------------------------------------------------------------------------------------------
	@Override
	public Object getItem(int position) {
		// Position 1 maps to index 0 because the header takes position 0.
		return (position < 1 || karmaList == null) ? null : karmaList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (karmaListSize <= 0) {
			// convertView is cast directly because message-type rows are only ever built as
			// EmptyRowView.
			EmptyRowView emptyView = (EmptyRowView) ((convertView == null) ? new EmptyRowView(context) : convertView);
			view = emptyView;

			if (karmaList == null) {
				emptyView.setMessage("Loading...");
			} else {
				emptyView.setMessage("No other users are online at this moment.");
			}
		} else if (position == 0) {
			EmptyRowView emptyView = (EmptyRowView) ((convertView == null) ? new EmptyRowView(context) : convertView);
			view = emptyView;

			emptyView.setMessage(R.string.water_visit_others);
		} else {
			Object obj = karmaList.get(position - 1);

			if (obj instanceof PromotionAdSocialRow) {
				// Entry rows share one view type, so a recycled view may be either kind; it is
				// reused only when its class matches the entry, otherwise a new one is built.
				PromotionAdSocialRowView promotionAdSocialRowView = (PromotionAdSocialRowView) ((convertView == null || !(convertView instanceof PromotionAdSocialRowView)) ? new PromotionAdSocialRowView(context)
						: convertView);
				view = promotionAdSocialRowView;

				promotionAdSocialRowView.setupWithObject((PromotionAdSocialRow) obj);
			} else {
				KarmaRowView karmaRowView = (KarmaRowView) ((convertView == null || !(convertView instanceof KarmaRowView)) ? new KarmaRowView(context) : convertView);
				view = karmaRowView;

				// Entries that are not promotion rows are cast to StormHashMap karma records.
				karmaRowView.setWithKarmaItem((StormHashMap) obj);
			}
		}

		return view;
	}
}
