/*
 * Collects a name in a text field and sends it to the server when the keyboard's Done key or OK is
 * pressed. submit checks it locally, shows the processing indicator and sends "setAccountName".
 * The reply goes to receiveSetAccountNameResponse, which shows the server's dialog and, only on
 * success, stores the name in the user info, closes the dialog and refreshes the current page if
 * it is an S8Activity. Every way of closing goes through dismiss, which hides the keyboard first.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.ApiCall;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.DialogManager;

/**
 * Asks for the player's account name (the id neighbours invite them by). The server checks it is free
 * ("setAccountName"); the page that opened the dialog hears when it closes, if it listens for dialogs.
 */
public class ChangeAccountNameDialogView extends DialogView {
	private EditText accountNameField;

	public ChangeAccountNameDialogView(Context context) {
		super(context);
		// The delegate field comes from DialogView and is only assigned here when the hosting
		// context implements Delegate.
		if (context instanceof Delegate) {
			delegate = (Delegate) context;
		}
		LayoutInflater.from(context).inflate(R.layout.change_account_name_dialog_view, this, true);
		accountNameField = (EditText) findViewById(R.id.account_name_field);
		accountNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes Done, so the keyboard does not also perform its default
				// action; other actions are passed on.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submit();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.okay_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** Asks the player to choose their account name. */
	public void setAccountName() {
		show();
	}

	protected void submit() {
		// Trimmed so that a name of only spaces counts as empty; the trimmed value is both what is
		// sent and what is stored.
		final String accountName = accountNameField.getText().toString().trim();
		if (accountName.length() == 0) {
			// Empty names never reach the server, and the dialog stays open.
			MessageDialogView.getViewWithFailureMessage(getContext(), getResources().getString(R.string.need_valid_account_name)).show();
			return;
		}
		hideKeyboard();
		// Turned off in the callback before the reply is handled.
		ViewUtil.setProcessing(true);
		StormHashMap parameters = new StormHashMap();
		parameters.put("accountName", accountName);
		StormApi.instance().send(new ApiCall("setAccountName", parameters, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				ViewUtil.setProcessing(false);
				receiveSetAccountNameResponse(accountName, result);
			}
		}));
	}

	protected void receiveSetAccountNameResponse(String accountName, StormHashMap result) {
		DialogManager.instance().showDialog(getContext(), result);
		// On failure the dialog stays open with the entered text, so the player can try another
		// name after reading the server's message.
		if (result.getBoolean("success")) {
			GameContext.instance().userInfo.accountName = accountName;
			dismiss();
			Activity page = AppBase.instance().currentActivity();
			if (page instanceof S8Activity) {
				((S8Activity) page).refresh();
			}
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public void dismiss() {
		// Without this, the soft keyboard could stay up over the page after the close button
		// dismisses the dialog.
		hideKeyboard();
		super.dismiss();
	}
}
