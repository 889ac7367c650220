/*
 * Header for the social invite screen that wires the invite controls and shows the player's
 * account name. A typed invite is sent from the invite button or the keyboard's done action. The
 * text and email buttons build share intents from the app constants and open them through the
 * current activity. The account-name buttons open a rename overlay, and refresh switches between
 * the account and no-account panels depending on whether an account name is set. Most handlers
 * reach outside through AppBase's current activity and GameContext.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.activity.SocialActivity;

public class SocialInviteViewHeader extends RelativeLayout {
	
	protected View accountView;
	
	protected View noAccountView;

	protected EditText inviteTextField;
	protected Button inviteWithTextButton;

	protected Button inviteWithEmailButton;
	protected Button inviteWithFBButton;
	protected Button inviteButton;
	
	protected Button chooseAccountNameButton1;
	protected Button chooseAccountNameButton2;
	
	protected View storm8IDView;
	protected TextView storm8IDLabel;
	
	public SocialInviteViewHeader(Context context) {
		super(context);
		this.init();
	}
	
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// Layout and view ids are looked up by name, so the listeners set below depend on the
		// layout defining every one of these ids.
		inflater.inflate(ResourceHelper.getLayout("social_invite_view_header"), this, true);
		
		accountView = findViewById(ResourceHelper.getId("account_view"));
		noAccountView = findViewById(ResourceHelper.getId("no_account_view"));
		
		inviteTextField = (EditText) findViewById(ResourceHelper.getId("invite_text_field"));
		inviteWithTextButton = (Button) findViewById(ResourceHelper.getId("invite_with_text_button"));
		inviteWithEmailButton = (Button) findViewById(ResourceHelper.getId("invite_with_email_button"));
		inviteWithFBButton = (Button) findViewById(ResourceHelper.getId("invite_with_fb_button"));
		inviteButton = (Button) findViewById(ResourceHelper.getId("invite_button"));
		
		chooseAccountNameButton1 = (Button) findViewById(ResourceHelper.getId("choose_account_name_button1"));
		chooseAccountNameButton2 = (Button) findViewById(ResourceHelper.getId("choose_account_name_button2"));
		
		storm8IDView = findViewById(ResourceHelper.getId("storm8IDView"));
		storm8IDLabel = (TextView) findViewById(ResourceHelper.getId("storm8IDLabel"));
		
		inviteWithTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInviteWithTextMessageView();				
			}
		});
		
		inviteWithEmailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInviteWithEmailView();
			}
		});
		
		inviteWithFBButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadInviteWithFBView();
			}
		});
		
		inviteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAccountInvite();
			}
		});
		
		inviteTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
	            // Only the done action sends the invite and reports it as handled; any other
	            // action returns false and keeps its default behavior.
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	sendAccountInvite();
	                handled = true;
	            }
	            return handled;			
			}
		});

		// Adjust the EditText padding on Kindle Fire
		if("Kindle Fire".equals(Build.MODEL)) {
			// Padding is changed only when the device model string matches exactly.
			inviteTextField.setPadding(4, 1, 0, 2);
		}
		
		chooseAccountNameButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAccountName();
			}
		});
		
		chooseAccountNameButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAccountName();
			}
		});
		
		// A null or empty account name counts as no account; INVISIBLE hides the ID view but keeps
		// its space in the layout.
		if(GameContext.instance().userInfo.accountName == null || GameContext.instance().userInfo.accountName.length() <= 0)
		{
			if(storm8IDView != null) storm8IDView.setVisibility(View.INVISIBLE);
		}else {
			if(storm8IDView != null) {
				storm8IDView.setVisibility(View.VISIBLE);
				storm8IDLabel.setText(GameContext.instance().userInfo.accountName);
			}
		}
		
	}
	
	public void updateFacebookButtonState() {
	}

	public void refresh() {
		// Uses the same no-account test as init. The account and no-account panels change only
		// here, so until the first refresh they keep the visibility set in the layout.
		if(GameContext.instance().userInfo.accountName == null || GameContext.instance().userInfo.accountName.length() <= 0)
		{
			accountView.setVisibility(View.INVISIBLE);
			noAccountView.setVisibility(View.VISIBLE);
		}else {
			accountView.setVisibility(View.VISIBLE);
			noAccountView.setVisibility(View.INVISIBLE);
			if(storm8IDView != null) {
				storm8IDView.setVisibility(View.VISIBLE);
				storm8IDLabel.setText(GameContext.instance().userInfo.accountName);
			}
		}
		
		updateFacebookButtonState();
	}

	public void chooseAccountName() {
		ChangeAccountNameDialogView view = new ChangeAccountNameDialogView(getContext());
		ViewUtil.showOverlay(view);
	}

	public void sendAccountInvite() {
		// Removes focus and hides the soft keyboard before sending, so the keyboard closes whether
		// the send came from the button or the done action.
		inviteTextField.clearFocus();
		
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		
		if(AppBase.instance().currentActivity() instanceof SocialActivity){
			SocialActivity.invite((SocialActivity)AppBase.instance().currentActivity(), inviteTextField.getText().toString().toLowerCase());
		}
		// The field is cleared even when no SocialActivity was current and nothing was sent.
		inviteTextField.setText("");
	}
	
	public boolean textFieldShouldReturn() {
		sendAccountInvite();
		return true;
	}

	public void showEmailInviteList() {		
	}

	public void loadInviteWithFBView() {	
	}

	
	private Intent intentForEmail() {
		// Returns null when app constants are not loaded, and the email button then does nothing.
		GameContext gcontext = GameContext.instance();
		AppConstants appConstants = gcontext.appConstants;
		if (appConstants == null) {
			return null;
		}
		
		String subject = appConstants.invitationEmailSubject;
		String body = appConstants.invitationEmailBody;
		
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);
		
		email.setType("text/plain");
		return email;
	}
	
	public void loadInviteWithEmailView() 
	{	
		// Requires the current activity to be an S8Activity, because the cast comes before any
		// check.
		S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
		 
		Intent email = intentForEmail();
		if (email == null) {
			return;
		}
		// Wraps the intent in a chooser so the user picks which app sends the mail.
		activity.startExternalActivity(Intent.createChooser(email, "Send invite mail..."));
	}
	
	
	private Intent intentForText() {
		GameContext gcontext = GameContext.instance();
		AppConstants appConstants = gcontext.appConstants;
		if (appConstants == null) {
			return null;
		}
		
		String body = appConstants.invitationTextBody;
		
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", ""));
		// The body is added under both the standard text extra and the sms_body key, so messaging
		// apps that read either key get it.
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra("sms_body", body); 
		sendIntent.setType("vnd.android-dir/mms-sms");
				
		return sendIntent;		
	}
	
	public void loadInviteWithTextMessageView()
	{

		S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
		 
		// Any exception while starting the messaging app, such as no app to handle the intent,
		// shows an unsupported-SMS message instead.
		try {
			activity.startExternalActivity(intentForText());
		} catch (Exception ex) {
			MessageDialogView.getViewWithFailureMessage(getContext(), "SMS is not supported on this device!").show();
		}
	}
}
