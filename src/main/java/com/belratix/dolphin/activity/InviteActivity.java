/*
 * Builds the invite screen, whose buttons hand the invite off to other apps: email goes through an
 * ACTION_SEND intent wrapped in a chooser, and text goes through an ACTION_VIEW sms intent. Both
 * intents are filled from the invitation strings in GameContext's AppConstants. onCreate binds the
 * four buttons, then builds each intent once only to ask AppBase.isCallable whether some app can
 * take it, and hides the button when none can. Close slides back to the game page, and back flips
 * to the main menu.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;

public class InviteActivity extends S8Activity{
	private ImageButton closeButton;
	private ImageButton backButton;
	private ImageButton inviteWithEmailButton;
	private ImageButton inviteWithTextButton;
		
	/**
	 * Returns null when GameContext has no AppConstants loaded. The strings are read fresh on
	 * every call, so the visibility check in onCreate and the intent sent on tap use the same
	 * constants.
	 */
	private Intent intentForEmail(){
		GameContext gameContext = GameContext.instance();
		AppConstants constants = gameContext.appConstants;
		if (null == constants){
			return null;
		}
		String subject = constants.invitationEmailSubject;
		String body    = constants.invitationEmailBody;
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.setType("text/plain");
		return emailIntent;
	}
	
	public void loadInviteWithEmailView(View sender){
		Intent emailIntent = intentForEmail();
		// The chooser, titled with the given text, lets the user pick which app receives the
		// plain-text intent.
		emailIntent = Intent.createChooser(emailIntent, "Send invite mail...");
		startExternalActivity(emailIntent);
	}
	
	private Intent intentForText(){
		GameContext gameContext = GameContext.instance();
		AppConstants constants = gameContext.appConstants;
		if (null == constants){
			return null;
		}
		String body    = constants.invitationTextBody;
		// The body is put under both EXTRA_TEXT and the "sms_body" extra, so a messaging app that
		// reads either key gets the text.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", ""));
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra("sms_body",body);
		sendIntent.setType("vnd.android-dir/mms-sms");
		return sendIntent;
	}
	
	public void loadInviteWithTextMessageView(View sender){
		Intent textIntent = intentForText();
		startExternalActivity(textIntent);
	}
	
	public void playTapSound(View sender){
		AppBase.instance().playTapSound();
	}
	
	public void goBack(View sender){
		AppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	public void dismissed(View sender) {
		AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
	}
	
	public int getLayout(){
		return R.layout.invite_activity;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		setContentView(getLayout());
		closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismissed(v);
			}
		});
		
		backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				goBack(v);
			}
		});
		
		inviteWithEmailButton = (ImageButton)findViewById(R.id.invite_with_email_button);
		inviteWithEmailButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				loadInviteWithEmailView(v);
			}
		});
		// This email intent is built only for the check; the button stays visible only when
		// AppBase.isCallable accepts it.
		Intent intent = intentForEmail();
		boolean canBeCalled = AppBase.isCallable(intent);
		if (!canBeCalled){
			inviteWithEmailButton.setVisibility(View.GONE);
		}
		else {
			inviteWithEmailButton.setVisibility(View.VISIBLE);
		}
		
		inviteWithTextButton = (ImageButton)findViewById(R.id.invite_with_text_button);
		inviteWithTextButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				loadInviteWithTextMessageView(v);
			}
		});
		intent = intentForText();
		canBeCalled = AppBase.isCallable(intent);
		if (!canBeCalled){
			inviteWithTextButton.setVisibility(View.GONE);
		}
		else {
			inviteWithTextButton.setVisibility(View.VISIBLE);
		}
	}
}
