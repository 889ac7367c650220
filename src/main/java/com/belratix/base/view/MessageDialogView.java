/*
 * A one-button message dialog. The constructor inflates the layout from getLayout() and looks up
 * its optional parts. init() then fills them from a dictionary, and every static factory builds
 * such a dictionary and goes through init(). Pressing the button dismisses the dialog and hands
 * the stored action, if any, to DialogManager.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.utilities.DialogManager;

/**
 * A message with a header image, an optional title and one button. Its dictionary (as the server sends it in
 * "dialogMessageDictionary"): headerImage, title, description, buttonText, and action (done when the button is pressed).
 */
public class MessageDialogView extends DialogView {
	protected S8ImageView headerImageView;
	protected TextView titleLabel;
	protected TextView descriptionLabel;
	protected View mainButton;
	protected String action;

	public MessageDialogView(Context context) {
		super(context);
		// getLayout() is called from the constructor, so an override runs before the subclass's
		// own fields are set and must not rely on them.
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		headerImageView = (S8ImageView) findViewById(R.id.header_image);
		titleLabel = (TextView) findViewById(R.id.title_label);
		descriptionLabel = (TextView) findViewById(R.id.description_label);
		mainButton = findViewById(R.id.main_button);
		// A subclass layout may lack any of these views, so each is null-checked before use.
		if (mainButton != null) {
			mainButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mainButtonClicked();
				}
			});
		}
	}

	protected int getLayout() {
		return R.layout.message_dialog_view;
	}

	public static MessageDialogView getView(Context context, StormHashMap dict) {
		MessageDialogView view = new MessageDialogView(context);
		view.init(dict);
		return view;
	}

	public static MessageDialogView getView(Context context, String headerImage, String description, String title,
			String buttonText, String action) {
		StormHashMap dict = new StormHashMap();
		dict.put("headerImage", headerImage);
		dict.put("description", description);
		dict.put("title", title);
		dict.put("buttonText", buttonText);
		dict.put("action", action);
		return getView(context, dict);
	}

	public static MessageDialogView getViewWithFailureMessage(Context context, String description) {
		// "header_failure.png" resolves to the shipped drawable header_failure through
		// getResourceIdByName.
		return getView(context, "header_failure.png", description, null, null, null);
	}

	public static MessageDialogView getViewWithSuccessMessage(Context context, String description) {
		return getView(context, "header_success.png", description, null, null, null);
	}

	@Override
	public void init(StormHashMap dict) {
		setHeaderImage(dict.getString("headerImage"));
		setText(titleLabel, dict.getString("title"));
		setText(descriptionLabel, dict.getString("description"));
		String buttonText = dict.getString("buttonText");
		// Only a TextView button can show text; an empty buttonText leaves the layout's label.
		if (mainButton instanceof TextView && buttonText != null && buttonText.length() > 0) {
			((TextView) mainButton).setText(buttonText);
		}
		// The action is kept until the button is pressed; null when the dictionary has none.
		action = dict.getString("action");
	}

	protected void setHeaderImage(String image) {
		if (headerImageView == null) {
			return;
		}
		// Lookup order: a drawable shipped under the file name, then a url starting with "http"
		// loaded through S8ImageView, else the header is hidden. So "header_success.png" uses the
		// drawable and null hides the header.
		int resourceId = ImageUtil.getResourceIdByName(image);
		if (resourceId != 0) {
			headerImageView.setImageResource(resourceId);
		} else if (image != null && image.startsWith("http")) {
			headerImageView.setImageUrl(image);
		} else {
			headerImageView.setVisibility(View.GONE);
		}
	}

	private static void setText(TextView label, String text) {
		if (label != null) {
			label.setText(text);
			// A null or empty text hides the label, so the success and failure messages, which
			// pass a null title, show no title row.
			label.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	public void mainButtonClicked() {
		// The dialog closes before the action runs, and it closes even when there is no action.
		dismiss();
		if (action != null && action.length() > 0) {
			DialogManager.instance().handleAction(getContext(), action);
		}
	}
}
