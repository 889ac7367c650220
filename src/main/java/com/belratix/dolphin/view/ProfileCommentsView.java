/*
 * Builds a neighbour's comment wall from a layout: a list fed by an adapter keyed to the profile
 * id, and a text field whose post button passes the trimmed message to the hosting activity. Both
 * refresh calls go straight to the adapter, and the view keeps no list state of its own.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.activity.VisitingActivity;

/** A visited neighbour's wall: their comments, and a field to leave one (posted by VisitingActivity). */
public class ProfileCommentsView extends LinearLayout implements Refreshable {
	protected String profileId;
	protected EditText commentField;
	protected NewsFeedListViewAdapter commentsAdapter;

	public ProfileCommentsView(Context context, String profileId) {
		super(context);
		this.profileId = profileId;
		LayoutInflater.from(context).inflate(R.layout.profile_comments_view, this, true);
		commentField = (EditText) findViewById(R.id.comment_field);
		commentsAdapter = new NewsFeedListViewAdapter(context, profileId);
		((ListView) findViewById(R.id.comments_table)).setAdapter(commentsAdapter);
		findViewById(R.id.post_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				postComment();
			}
		});
	}

	/**
	 * Empty or whitespace-only input returns with the field left as it is. Otherwise the field is
	 * cleared and the keyboard hidden before posting. The context must be a VisitingActivity, or
	 * the cast throws ClassCastException.
	 */
	protected void postComment() {
		String message = commentField.getText().toString().trim();
		if (message.length() == 0) {
			return;
		}
		commentField.setText("");
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		((VisitingActivity) getContext()).postComment(message, profileId);
	}

	public void refresh() {
		commentsAdapter.refresh();
	}

	public void hardRefresh() {
		commentsAdapter.hardRefresh();
	}
}
