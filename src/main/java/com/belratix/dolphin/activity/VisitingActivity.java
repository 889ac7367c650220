/*
 * Shows the comment wall of the profile being visited. reset takes foreignProfileInfo from
 * GameContext, titles the screen with the owner's name and puts a fresh ProfileCommentsView in the
 * container. Posting a comment keeps the processing indicator on until the reply arrives; the
 * reply hard-refreshes the comments and shows the server's dialog.
 */
package com.belratix.dolphin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ProfileCommentsView;

public class VisitingActivity extends S8Activity {

	protected TextView nameLabel;
	protected ViewGroup xibContainer;
	protected ProfileCommentsView commentsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.visiting_activity);
      nameLabel = (TextView) findViewById(R.id.name_label);
      xibContainer = (ViewGroup) findViewById(R.id.xib_container);
      
      refresh();
	}
	
	void reset() {
		String profileId = "";
		String name = "";

		// Without a foreign profile, both values stay empty strings and the comments view is built
		// for an empty profile id.
		if (GameContext.instance().foreignProfileInfo != null) {
			profileId = GameContext.instance().foreignProfileInfo.profileId;
			name = GameContext.instance().foreignProfileInfo.name;
		}
		commentsView = new ProfileCommentsView(this, profileId);

		nameLabel.setText(name + "'s Wall");
		xibContainer.removeAllViews();
		xibContainer.addView(commentsView);
		commentsView.refresh();
	}
	
	public void postComment(String wallMsg, String forProtileId) {
		ViewUtil.setProcessing(true);
		StormApi.instance().postComment(wallMsg, forProtileId, new StormApiRequestDelegate() {
                   public void apiCalledWithResult(final StormHashMap callResult) {
                      receivePostCommentResponse(callResult);
                   }                             
		});
	}
       
       void receivePostCommentResponse( StormHashMap callResult ) {
          ViewUtil.setProcessing(false);
          // commentsView is set by reset, which onCreate runs through refresh, so it exists before
          // any post can complete.
          commentsView.hardRefresh();
          DialogManager.instance().showDialog(this, callResult);
       }
	
	@Override
	public void refresh() {
		// Every refresh rebuilds the comments view instead of updating the existing one.
		reset();
	}
	
	public void goBack() {
		dismissed(null);
	}
	
	public void dismissed( View button ) {
      AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
	}
}
