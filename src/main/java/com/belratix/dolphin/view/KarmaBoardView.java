/*
 * Shows the karma list in a ListView backed by KarmaBoardViewAdapter. refresh either reuses the
 * list cached in GameContext or, when the "karmaList" key check fails, asks StormApi for it. In
 * that case the adapter is first given null so it shows its loading row, and the callback later
 * reloads the list from GameContext and pushes it to the adapter. Each push is followed by
 * notifyDataSetChanged so the ListView redraws.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

public class KarmaBoardView extends FrameLayout implements Refreshable {
	ListView listView;
	/**
	 * The list last handed to the adapter; null means a request is pending.
	 */
	ArrayList<Object> karmaList;

	public KarmaBoardView(Context context) {
		super(context);
		init();
	}

	public KarmaBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	//----------------------------------------------------------------------------------------------------------------------------------
	// init the karmaBoard
	//-----------------------------------------------------------------------------------------------------------------------------
	void init() {
		System.gc();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.karma_board_view, this, true);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new KarmaBoardViewAdapter(this.getContext()));
	}

	//--------------------------------------------------------------------------------------------------------------------------------------
	// get user list
	//-------------------------------------------------------------------------------------------------------------------------------------
	void fetchKarmaList() {
		karmaList = GameContext.instance().karmaList;
		// A missing cached list becomes an empty one, which the adapter shows as the no-users
		// message instead of the loading message.
		if (karmaList == null) {
			karmaList = new ArrayList<Object>();
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------
	// get adapter
	//--------------------------------------------------------------------------------------------------------------------------------
	KarmaBoardViewAdapter getAdapter() {
		return (KarmaBoardViewAdapter) listView.getAdapter();
	}

	//-------------------------------------------------------------------------------------------------------------------------------
	// when received karma list, update the adapter
	//------------------------------------------------------------------------------------------------------------------------------
	void didReceiveKarmaList(StormHashMap attr) {
		// The result map is not read; the list comes from GameContext.
		fetchKarmaList();
		getAdapter().setKarmaList(karmaList);
		getAdapter().notifyDataSetChanged();
	}

	public void refresh() {
		if (!GameContext.instance().isKeyValid("karmaList", 20)) {
			StormApi.instance().getKarmaList(new StormApiRequestDelegate() {
				public void apiCalledWithResult(StormHashMap retVal) {
					didReceiveKarmaList(retVal);
				}
			});
			// Setting null after starting the request makes the adapter show Loading... until
			// didReceiveKarmaList runs.
			karmaList = null;
		} else {
			fetchKarmaList();
		}
		getAdapter().setKarmaList(karmaList);
		getAdapter().notifyDataSetChanged();
	}
}
