/*
 * Feeds the recipient list as a single section, packing giftableNeighbors two to a row below a
 * header tied to the gift item. It reads the activity's fields directly on each call, so
 * reloadData is needed after the list is replaced or the selection changes.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.view.PairRecipientsRowView;
import com.belratix.dolphin.view.RecipientsHeaderView;

class GiftRecipientActivityAdapter extends TableViewAdapter {
	private GiftRecipientActivity giftRecipientActivity;
	GiftRecipientActivityAdapter(GiftRecipientActivity giftRecipientActivity) {
		this.giftRecipientActivity = giftRecipientActivity;
	}

	protected int getSections() {
		return 1;
	}

	/**
	 * Rounds up to cover an odd neighbor, for example 5 neighbors give (5+1)/2 = 3 rows, 4 give 2
	 * and 0 give none.
	 */
	protected int getRows(int section) {
		return (giftRecipientActivity.giftableNeighbors.size() + 1) / 2;
	}

	protected View getHeader(int section, View itemView, ViewGroup parent) {
	    RecipientsHeaderView headerView = null;
		if (section == 0) {
			// A recycled itemView is reused as the header when one is passed in. In every case it
			// is rebound to the current itemId.
			headerView = (RecipientsHeaderView)((itemView == null) ? new RecipientsHeaderView(giftRecipientActivity) : itemView);
			headerView.setWithItemId(giftRecipientActivity.itemId, giftRecipientActivity.shouldRequestFromNeighbors());
		}
		return headerView;
	}

	protected boolean showHeaderForEmptySection(int section)
	{
	    return false;
	}
	
	/**
	 * Row r shows neighbors 2r and 2r+1. For example, with 5 neighbors row 2 shows index 4 on the
	 * left, and since index 5 is out of range the right cell is set to GONE. Recycled rows
	 * therefore need the right cell set VISIBLE again. Each cell's checked state comes from
	 * whether its profile id is in the selection map.
	 */
	protected View getView(int section, int row, View itemView, ViewGroup parent) {
		if (itemView == null) {
			itemView = (View)new PairRecipientsRowView(giftRecipientActivity);
		}
		
		final int nthGiftableNeighbor = row * 2;
		
		StormHashMap leftNeighborItem = (StormHashMap)giftRecipientActivity.giftableNeighbors.get(nthGiftableNeighbor);
		StormHashMap rightNeighborItem = null;

		if (nthGiftableNeighbor + 1 < giftRecipientActivity.giftableNeighbors.size()) {
			rightNeighborItem = (StormHashMap)giftRecipientActivity.giftableNeighbors.get(nthGiftableNeighbor + 1);
		}

		PairRecipientsRowView prrw = (PairRecipientsRowView)itemView;
		String leftProfileId = leftNeighborItem.getString("profileId");
		String leftRecipient = (String)giftRecipientActivity.allSelectedRecipientProfileIds.get(leftProfileId);
		
		prrw.left.setUp(leftProfileId, leftNeighborItem.getInt("level"), leftNeighborItem.getString("name"), leftNeighborItem.getString("avatar"), (leftRecipient != null));

		if (rightNeighborItem == null) {
			prrw.right.setVisibility(View.GONE);
		} else {
			prrw.right.setVisibility(View.VISIBLE);
			String rightProfileId = rightNeighborItem.getString("profileId");
			String rightRecipient = (String)giftRecipientActivity.allSelectedRecipientProfileIds.get(rightProfileId);
			
			prrw.right.setUp(rightProfileId, rightNeighborItem.getInt("level"), rightNeighborItem.getString("name"), rightNeighborItem.getString("avatar"), (rightRecipient != null));
		}

		return itemView;
	}
}
