package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.ApiCall;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The wall of a profile ("me" for the player): the comments and news the server keeps for it, newest as it sends
 * them. Fetched with "getComments" (profileId, left out for the player's own wall), reply {comments:[{name, message, time}]}.
 */
public class NewsFeedListViewAdapter extends BaseAdapter {
	private final Context context;
	private final String profileId;
	private List<?> entries = new ArrayList<Object>();
	private boolean loaded;

	public NewsFeedListViewAdapter(Context context, String profileId) {
		this.context = context;
		this.profileId = profileId;
	}

	/** Shows the wall, fetching it the first time. */
	public void refresh() {
		if (loaded) {
			notifyDataSetChanged();
		} else {
			hardRefresh();
		}
	}

	/** Fetches the wall again, e.g. after a comment was posted. */
	public void hardRefresh() {
		StormHashMap parameters = new StormHashMap();
		if (profileId != null && !profileId.equals("me")) {
			parameters.put("profileId", profileId);
		}
		StormApi.instance().send(new ApiCall("getComments", parameters, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				entries = result.getArray("comments", new ArrayList<Object>());
				loaded = true;
				notifyDataSetChanged();
			}
		}));
	}

	public int getCount() {
		return Math.max(entries.size(), 1);
	}

	public Object getItem(int position) {
		return position < entries.size() ? entries.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		Object entry = getItem(position);
		if (entry instanceof StormHashMap) {
			StormHashMap comment = (StormHashMap) entry;
			int age = GameContext.instance().now() - comment.getInt("time");
			row.setText(context.getString(R.string.wall_entry, comment.getName("name"), comment.getName("message"),
					StringUtil.shortTimeRemainingString(age)));
		} else {
			row.setText(loaded ? R.string.wall_empty : R.string.wall_loading);
		}
		return row;
	}
}
