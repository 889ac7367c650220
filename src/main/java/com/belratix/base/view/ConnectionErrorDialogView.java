/*
 * Dialog with a retry button and a hidden button. Retry dismisses the dialog and starts a new
 * login through the RootAppBase stored under "AppBase" in ConfigManager. It then shows the
 * processing overlay if the game activity is initialized. The hidden button shows the stored
 * message as a toast.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;

public class ConnectionErrorDialogView extends DialogView {
	
	protected String message;
	protected Button mainButton;
	protected ImageView hiddenButton;
	
	public ConnectionErrorDialogView(Context context) {
		super(context);
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added as a child at the end of the constructor, so both
		// buttons are looked up inside v.
		final View v = inflater.inflate(ResourceHelper.getLayout("connection_error_dialog_view"), null, false);
		mainButton = (Button)(v.findViewById(ResourceHelper.getId("main_button")));
		hiddenButton = (ImageView)(v.findViewById(ResourceHelper.getId("hidden_button")));
		
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tryAgain();				
			}
		});
		
		hiddenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenButtonPressed();			
			}			
		});
		
		addView(v);
	}
	
	/**
	 * getView calls this right after construction. Until then, message is null.
	 */
	public void init(String message) {
		this.message = message;
	}
	
	public void tryAgain() {
		this.dismiss();
		
		// Log in again using the app specific RootAppBase implementation
		RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");
		// The cast requires ConfigManager to hold a RootAppBase under "AppBase".
		appBase.login();
		
		if (CallCenter.getGameActivity().isInitialized()) {
			ViewUtil.setProcessing(true);
		}
	}
	
	public void hiddenButtonPressed() {
		RootAppBase.toast(message);
	}
	
	public static ConnectionErrorDialogView getView(Context context, String message) {
		ConnectionErrorDialogView cedv = new ConnectionErrorDialogView(context);
		cedv.init(message);
		return cedv;
	}

}
