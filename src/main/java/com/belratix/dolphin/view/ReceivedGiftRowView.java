/*
 * Shows one received gift and routes its buttons. Accept and ignore go to the GiftReceiver
 * singleton and then ask the page to refresh. Use and send-gift store arguments in CallCenter and
 * jump to the storage or gift page. setWithReceivedGiftItem must run before any tap, because every
 * handler reads giftItem. pageSource must be set before a use or send-gift tap, since both ask it
 * for the return page.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftReceiver;
import com.belratix.dolphin.model.GiftSender;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * A gift in the message center: accept it (it goes to storage) or ignore it; once accepted, use it from storage or
 * send the sender a gift back.
 */
public class ReceivedGiftRowView extends LinearLayout {
	/**
	 * Passed to the page source together with the tapped button when asking for a return page, so
	 * each action can name its own page.
	 */
	public static enum ActionType {
		Use, SendGift
	}

	/** The page showing the row: where the player comes back to after an action. */
	public static interface PageSource {
		String pageNameToReturn(View sender, ActionType actionType);
	}

	/**
	 * Set by the owner after construction. While it is null, use and send-gift throw
	 * NullPointerException, and accept and ignore skip the refresh. The refresh runs only if the
	 * source is also Refreshable.
	 */
	public PageSource pageSource;
	protected ReceivedGiftItem giftItem;
	protected S8ImageView itemImageView;
	protected TextView messageLabel;
	protected View acceptButton;
	protected View ignoreButton;
	protected View useButton;
	protected View sendGiftButton;

	public ReceivedGiftRowView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.received_gift_row_view, this, true);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		messageLabel = (TextView) findViewById(R.id.message_label);
		acceptButton = findViewById(R.id.accept_button);
		ignoreButton = findViewById(R.id.ignore_button);
		useButton = findViewById(R.id.use_button);
		sendGiftButton = findViewById(R.id.send_gift_button);
		acceptButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GiftReceiver.instance().acceptGift(giftItem.giftId);
				refreshPage();
			}
		});
		ignoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GiftReceiver.instance().ignoreGift(giftItem.giftId);
				refreshPage();
			}
		});
		useButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				use(v);
			}
		});
		sendGiftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendGift(v);
			}
		});
	}

	public void setWithReceivedGiftItem(ReceivedGiftItem receivedGiftItem) {
		giftItem = receivedGiftItem;
		Item item = Item.loadById(giftItem.itemId);
		String itemName = item == null ? "" : item.name;
		// The count prefixes the name only when it is above one: quantity 3 of an item named Cake
		// shows "3 x Cake". An unknown item leaves the name empty and the image URL empty.
		if (giftItem.itemQuantity > 1) {
			itemName = giftItem.itemQuantity + " x " + itemName;
		}
		messageLabel.setText(getResources().getString(R.string.received_gift_message,
				giftItem.senderName == null ? "" : giftItem.senderName, itemName));
		itemImageView.setImageUrl(item == null ? "" : ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

		// A gift not yet accepted shows only accept and ignore. An accepted gift shows use, and
		// shows send-gift only when GiftSender reports the sender as a possible recipient.
		boolean accepted = giftItem.hasAcceptedGift;
		acceptButton.setVisibility(accepted ? GONE : VISIBLE);
		ignoreButton.setVisibility(accepted ? GONE : VISIBLE);
		useButton.setVisibility(accepted ? VISIBLE : GONE);
		sendGiftButton.setVisibility(accepted && GiftSender.instance().isPotentialGiftRecipient(giftItem.senderAccountId) ? VISIBLE : GONE);
	}

	/** The gift is in storage: open storage to serve it, coming back to the page the source names. */
	void use(View sender) {
		// The return page is stored under StorageActivity's key before the jump, so that page can
		// read it when it opens.
		CallCenter.set("StorageActivity", "onBackPageName", pageSource.pageNameToReturn(sender, ActionType.Use));
		AppBase.jumpToPage("StorageActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	/** Opens the gift catalogue with the sender chosen as the recipient. */
	void sendGift(View sender) {
		// Both values are stored before the jump: the gift page opens with the sender as recipient
		// and knows which page to show on close.
		CallCenter.set("GiftActivity", "recipientAccountId", giftItem.senderAccountId);
		CallCenter.set("GiftActivity", "onClosePageName", pageSource.pageNameToReturn(sender, ActionType.SendGift));
		AppBase.jumpToPage("GiftActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	private void refreshPage() {
		if (pageSource instanceof Refreshable) {
			((Refreshable) pageSource).refresh();
		}
	}
}
