/*
 * Binds a row to one request map from news.partRequests and, when Send is tapped, gifts the
 * requested item id to the requester's profile id. The reply goes to didSendPart. On success it
 * updates the gift count and achievements and drops the request from the news list. In every case
 * it then shows the server's dialog and refreshes the hosting page.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Collections;
import java.util.List;

/** A neighbour's request for a construction part (news.partRequests): send them the part as a gift. */
public class PartRequestRowView extends LinearLayout {
	/**
	 * Set by setWithRequestItem and read by sendPart, so a row must be bound before its button is
	 * tapped.
	 */
	protected StormHashMap requestItem;
	protected S8ImageView avatarImageView;
	protected S8ImageView itemImageView;
	protected TextView messageLabel;

	public PartRequestRowView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.part_request_row_view, this, true);
		avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		messageLabel = (TextView) findViewById(R.id.message_label);
		findViewById(R.id.send_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendPart();
			}
		});
	}

	public void setWithRequestItem(StormHashMap request) {
		requestItem = request;
		// If the item id is unknown, the message gets an empty item name and the image gets an
		// empty URL instead of failing.
		Item item = Item.loadById(request.getInt("itemId"));
		messageLabel.setText(getResources().getString(R.string.part_request_message, request.getName("name"), item == null ? "" : item.name));
		itemImageView.setImageUrl(item == null ? "" : ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(request.getString("avatar")));
	}

	void sendPart() {
		// Captured in a final local so the callback handles the request that was actually sent,
		// even if the row is bound to another request in the meantime.
		final StormHashMap request = requestItem;
		ViewUtil.setProcessing(true);
		StormApi.instance().sendGifts(request.getInt("itemId"), Collections.singleton(request.getString("profileId")),
				new StormApiRequestDelegate() {
					public void apiCalledWithResult(StormHashMap result) {
						ViewUtil.setProcessing(false);
						didSendPart(request, result);
					}
				});
	}

	protected void didSendPart(StormHashMap request, StormHashMap result) {
		GameContext gc = GameContext.instance();
		if (result.getBoolean("success")) {
			// The stored "groupMarker" timestamp is cleared only after a successful send.
			gc.removeTimestampForKey("groupMarker");
			// Adds the count reported in the reply rather than assuming one gift.
			gc.userInfo.totalSentGifts += result.getInt("sentGiftCount");
			UserAchievement.increaseRankIfNeeded(30, true, true);
			List<?> requests = gc.news == null ? null : gc.news.getArray("partRequests");
			if (requests != null) {
				// Removes the very map this row was bound to, so the refresh below no longer lists
				// it.
				requests.remove(request);
			}
		}
		// Shown whether or not the send succeeded, so failures reach the player too.
		DialogManager.instance().showDialog(getContext(), result);
		if (getContext() instanceof Refreshable) {
			((Refreshable) getContext()).refresh();
		}
	}
}
