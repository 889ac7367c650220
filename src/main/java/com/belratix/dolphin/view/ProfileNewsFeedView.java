/*
 * A profile wall view that inflates a layout holding a list and binds it to a news-feed adapter
 * created for the given profile id. Refreshing the view only asks that adapter to refresh.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.view.Refreshable;

public class ProfileNewsFeedView extends FrameLayout implements Refreshable {

	public String profileId;
	protected ListView wallTable; 
	protected NewsFeedListViewAdapter wallTableAdapter;

	public ProfileNewsFeedView(Context context, String newProfileId) {
		super(context);

		profileId = newProfileId;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

		li.inflate(R.layout.profile_newsfeed_view, this, true);

		wallTable = (ListView) findViewById(R.id.newsfeed_table);
	    // The adapter receives the same profile id, so the list shows that profile's feed.
	    wallTableAdapter =  new NewsFeedListViewAdapter(context, profileId);
	    wallTable.setAdapter(wallTableAdapter);
	}

	/**
	 * Factory that does nothing beyond calling the constructor.
	 */
	public static ProfileNewsFeedView viewWithProfileId(Context context, String profileId) {
		return new ProfileNewsFeedView(context,profileId);
	}

	@Override
	public void refresh() {
	    // All reloading is left to the adapter; the list view itself is not touched.
	    wallTableAdapter.refresh();

	}	
	
	
	public void playTapSound(){
	}
}
