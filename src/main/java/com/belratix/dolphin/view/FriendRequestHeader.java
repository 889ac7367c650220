/*
 * Header for the friend-invite list that lets the player send an invite by account name and shows
 * the player's own account name. init inflates the layout, finds the views and sends both the
 * keyboard's done action and the invite button to sendAccountInvite. refresh shows either the
 * stored account name or a button to choose one. Sending requires an account name: without one the
 * choose-name dialog opens instead, and with one the typed text goes to the hosting
 * SocialActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.model.UserInfo;

public class FriendRequestHeader extends RelativeLayout {

    protected EditText inviteField;
    protected TextView accountNameLabel;
    protected TextView accountTextLabel;
    protected Button chooseAccountNameButton;
    protected TextView chooseAccountNameLabel;

    public FriendRequestHeader(Context context)
    {
        super(context);
        init();
    }
    
    void init()
    {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        li.inflate(R.layout.friend_request_header, this, true);
        
        inviteField = (EditText)findViewById(R.id.invite_field);
        accountNameLabel = (TextView)findViewById(R.id.account_name_label);
        chooseAccountNameButton = (Button)findViewById(R.id.choose_account_name_button);
                
        //
        // Kindle fire fine-tunning
        //
        if ("Kindle Fire".equals(Build.MODEL))
        {
        	// Compared exactly against Build.MODEL; only that one model gets this adjusted padding
        	// on the invite field.
        	this.inviteField.setPadding(4,1,0,2);
        }
        
        
        // Only the IME done action is consumed; returning false for other actions leaves them to
        // the default handling.
        inviteField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    sendAccountInvite();
                    return true;
                }
                
                return false;
            }});
        
        chooseAccountNameButton.setOnClickListener(new OnClickListener(){
            public void onClick(View button) {
                chooseAccountName();
            }});
        

        // Kept as a local, since it is needed only to attach the listener.
        Button sendAccountNameButton = (Button)findViewById(R.id.invite_friend_button);
        sendAccountNameButton.setOnClickListener(new OnClickListener(){
            public void onClick(View button) {
                sendAccountInvite();
            }});
    }
    
    /**
     * A null or empty account name hides the label and shows the choose button; otherwise the name
     * is shown and the button hidden. INVISIBLE keeps each view's space in the layout, so
     * switching does not shift neighbouring views.
     */
    void refresh()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.accountName == null || userInfo.accountName.length() <= 0)
        {
            accountNameLabel.setVisibility(View.INVISIBLE);
            chooseAccountNameButton.setVisibility(View.VISIBLE);
        }
        else
        {
            accountNameLabel.setText(userInfo.accountName);
            accountNameLabel.setVisibility(View.VISIBLE);
            chooseAccountNameButton.setVisibility(View.INVISIBLE);
        }        
        
    }
    
    void chooseAccountName()
    {
        // A new dialog is built on each call, and refresh runs after showOverlay so the dialog is
        // filled once it is displayed.
        ChangeAccountNameDialogView changeAccountNameDialog = new ChangeAccountNameDialogView(getContext());
        
        ViewUtil.showOverlay(changeAccountNameDialog);

        changeAccountNameDialog.refresh();
    }
    
    void sendAccountInvite()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        // Without an account name no invite is sent: the name dialog opens and the typed text
        // stays in the field.
        if (userInfo.accountName == null || userInfo.accountName.length() == 0)
        {
            chooseAccountName();
        }
        else
        {
            // The invite reaches only a hosting SocialActivity, but the field is cleared and
            // unfocused whether or not it was delivered.
            if(getContext() instanceof SocialActivity)
                ((SocialActivity)getContext()).invite(inviteField.getText().toString());
            
            inviteField.clearFocus();
            inviteField.setText("");
        }
    }

}
