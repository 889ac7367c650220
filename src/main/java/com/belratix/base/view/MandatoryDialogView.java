/*
 * Shows a MandatoryNotice and keeps its showingNotice flag true from construction until dismiss().
 * The text comes from the notice's html or plain text. The button dismisses the dialog, then
 * either opens the notice's url or passes its action to DialogManager.
 */
package com.belratix.base.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.MandatoryNotice;
import com.belratix.dolphin.utilities.DialogManager;

/** A notice the player must read. Without a button it can't be closed: going back then leaves the game. */
public class MandatoryDialogView extends DialogView {
	protected MandatoryNotice notice;
	protected TextView messageLabel;
	protected TextView mainButton;

	public MandatoryDialogView(Context context, MandatoryNotice notice) {
		super(context);
		this.notice = notice;
		LayoutInflater.from(context).inflate(R.layout.mandatory_dialog_view, this, true);
		messageLabel = (TextView) findViewById(R.id.description_label);
		mainButton = (TextView) findViewById(R.id.main_button);
		// Non-empty html wins over text and is rendered as styled text.
		messageLabel.setText(notice.html != null && notice.html.length() > 0 ? Html.fromHtml(notice.html) : notice.text);
		mainButton.setVisibility(notice.hasButton ? View.VISIBLE : View.GONE);
		// An empty buttonText keeps the label from the layout.
		if (notice.buttonText != null && notice.buttonText.length() > 0) {
			mainButton.setText(notice.buttonText);
		}
		mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mainButtonClicked();
			}
		});
		// The flag is set when the view is built, not when it is shown; dismiss() clears it.
		notice.showingNotice = true;
	}

	/**
	 * Only a notice with a button reports itself as dismissable.
	 */
	public boolean isDismissable() {
		return notice.hasButton;
	}

	public void mainButtonClicked() {
		dismiss();
		// A url wins over an action when both are set; with neither, pressing only closes the
		// dialog.
		if (notice.url != null && notice.url.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.url));
			// getContext() may not be an Activity, and starting an activity from such a context
			// needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} else if (notice.action != null && notice.action.length() > 0) {
			DialogManager.instance().handleAction(getContext(), notice.action);
		}
	}

	@Override
	public void dismiss() {
		notice.showingNotice = false;
		super.dismiss();
	}
}
