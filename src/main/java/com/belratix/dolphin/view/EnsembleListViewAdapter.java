/*
 * Supplies rows for an Android list from the Ensemble list given to setData, building an
 * EnsembleRowView for each entry or reusing a recycled one. While no data has been set it treats
 * the list as loading, and for an empty list it has a message row ready in place of ensemble rows.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.dolphin.model.Ensemble;

import java.util.ArrayList;

/**
 * EnsembleListViewAdapter is an adapter to associate Ensemble objects with EnsembleRowView objects
 * 
 * @see com.belratix.dolphin.model.Ensemble
 * @see com.belratix.dolphin.view.EnsembleRowView
 * @see com.belratix.dolphin.view.EnsembleListView
 * 
 */
class EnsembleListViewAdapter extends BaseAdapter {

	/**
	 * Held by reference exactly as passed to setData, so later changes the caller makes to that
	 * list show up here; null means no data has been set yet.
	 */
	private ArrayList<Ensemble> ensembles;
	
	private Context context;
	private EnsembleListView ensembleListView;
	
	public EnsembleListViewAdapter(Context aContext, EnsembleListView aEnsembleListView) {
		super();
		context = aContext;
		ensembleListView = aEnsembleListView;
	}
	
	public void setData(ArrayList<Ensemble> data) {
		ensembles = data;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows rather than failing.
		return ensembles == null ? 0:ensembles.size();
	}

	@Override
	public Object getItem(int position) {
		return ensembles == null ? null : ensembles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes whenever entries shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// Three cases: no data yet, an empty list, or real entries; in each, a recycled
		// convertView is reused where one is given instead of building a new row.
		if (ensembles == null) {
			if (convertView == null) {
				EmptyRowView emptyRowView = new EmptyRowView(context);
				emptyRowView.setMessage("Loading...");
				view = emptyRowView;
			} else {
				view = convertView;
			}
		} else if (ensembles.size() <= 0) {
			if (convertView == null) {
				view = new EmptyRowView(context);
				((EmptyRowView)view).setMessage("No Treasures Found Yet! Go Dig!");
			} else {
				view = convertView;
			}
		}
		
		else {
			if (convertView == null) {
				view = new EnsembleRowView(context);
			} else {
				view = (EnsembleRowView) convertView;
			}
			((EnsembleRowView)view).setup(ensembles.get(position));
		}

		
		return view;
	}

}
