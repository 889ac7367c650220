/*
 * Lists ensembles in a ListView backed by an EnsembleListViewAdapter. refresh and
 * didReceiveEnsembleInfo both reread the ensembles from GameContext, hand them to the adapter and
 * notify it, while reloadData only notifies with the data the adapter already holds.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.model.Ensemble;

import java.util.ArrayList;

public class EnsembleListView extends FrameLayout implements Refreshable {

	protected ListView ensemblesListTable;
	protected ArrayList<Ensemble> ensembles;
	
	public EnsembleListView(Context context) {
		super(context);
		init();
	}

	public EnsembleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	protected void init() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(ResourceHelper.getLayout("ensemble_list_view"), this, true);
		ensemblesListTable = (ListView)findViewById(R.id.ensemble_list_table);
		// The adapter must be set before refresh(), since getAdapter() casts the ListView's
		// current adapter.
		ensemblesListTable.setAdapter(new EnsembleListViewAdapter(getContext(), this));
		refresh();
	}

	
	public void fetchEnsembleData() {
		this.ensembles = GameContext.instance().ensembles;
		// A missing list is replaced by an empty one so the adapter never receives null.
		if(null == this.ensembles)
			this.ensembles = new ArrayList<Ensemble>();
	}
	
	public void didReceiveEnsembleInfo(StormHashMap data) {
		fetchEnsembleData();
		getAdapter().setData(ensembles);
		getAdapter().notifyDataSetChanged();
	}
	
	public void refresh() {
		fetchEnsembleData();
		getAdapter().setData(ensembles);
		getAdapter().notifyDataSetChanged();
	}
	
	public void reloadData() {
		getAdapter().notifyDataSetChanged();
	}
	
	public EnsembleListViewAdapter getAdapter() {
		return (EnsembleListViewAdapter) (ensemblesListTable.getAdapter());
	}
}
