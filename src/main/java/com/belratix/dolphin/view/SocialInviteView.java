/*
 * Inflates the social invite layout by resource name and keeps its friends list view.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belratix.base.util.ResourceHelper;

public class SocialInviteView extends RelativeLayout {

	protected ListView friendsListTable;
	
	public SocialInviteView(Context context) {
		super(context);
		this.init();
	}
	
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceHelper.getLayout("social_invite_view"), this, true);
		
		// The id is resolved by name through ResourceHelper, so the layout must define
		// friends_list_table.
		friendsListTable = (ListView) findViewById(ResourceHelper.getId("friends_list_table"));
		
	}
		
}
