/*
 * A dialog that asks the player for a user name, shown as free when the current user has no name
 * yet and as costing gems otherwise. Tapping the okay button or pressing Done on the keyboard runs
 * setUserName, which checks for non-empty text, hides the keyboard, turns on the processing
 * indicator and sends the name through StormApi. The reply turns the indicator off and goes to
 * receiveSetUserNameResponse, which shows the server's result dialog and, on success, dismisses
 * this view and refreshes the current activity. dismiss hides the keyboard and drops the view
 * references.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;

public class ChangeUserNameDialogView extends DialogView {

	
	/**
	 * 
	 * 
	 * 
	   Fields
	 * 
	 * 
	 */
	private EditText nameField;
	private View okayButton;
	private TextView freeView;
	private View paidView;
	private TextView gemCostView;
	

	
	/**
	 * 
	 * 
	 * 
	   Special Methods
	 * 
	 * 
	 */
	public ChangeUserNameDialogView(Context context) {
		// Chains to the main constructor with a null delegate.
		this(context, null);
	}
	
	public ChangeUserNameDialogView(Context context, Delegate d) {
		super(context);	
		
		delegate = d;
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this view, which is
		// what lets the findViewById calls below find them.
		inflater.inflate(R.layout.change_user_name_dialog_view, this, true);
		
		this.nameField = (EditText) this.findViewById(R.id.nameField);
		this.okayButton = this.findViewById(R.id.okayButton);
		this.freeView = (TextView) this.findViewById(R.id.freeView);
		this.paidView = this.findViewById(R.id.paidView);
		this.gemCostView = (TextView) this.findViewById(R.id.gemCostView);
		
		// A null or empty stored name selects the free panel; otherwise the paid panel shows the
		// cost, e.g. a changeNameCost of 50 shows the text "50".
		if (this.needToSetUserName()) {
			this.freeView.setVisibility(View.VISIBLE);
			this.paidView.setVisibility(View.INVISIBLE);
		}else {
			this.freeView.setVisibility(View.INVISIBLE);
			this.paidView.setVisibility(View.VISIBLE);
			this.gemCostView.setText(new Integer(GameContext.instance().appConstants.changeNameCost).toString());
		}
		
		this.nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action submits; returning false for any other action leaves it to
				// the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					setUserName();
					return true;
				}
				return false;
			}
			
		});
		
		this.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeUserNameDialogView.this.dismiss();
			}
			
		});
		
		this.okayButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				ChangeUserNameDialogView.this.setUserName();				
			}
			
		});
		
	    // An exact match on the device model string; the padding changes only on that model.
	    if("Kindle Fire".equals(Build.MODEL)){
	    	this.nameField.setPadding(4,1,0,2);
	    }
	}
	
	protected void setUserName() {
		
		// Empty text shows a failure message and sends no request.
		if ((this.nameField.getText() == null) ||
			(this.nameField.getText().toString() == null) ||
			(this.nameField.getText().toString().length() == 0)) {
			
			MessageDialogView.getViewWithFailureMessage(this.getContext(), this.getResources().getString(R.string.need_valid_name)).show();
			
		} else {
			
			// Focus is cleared and the soft keyboard hidden before the request starts.
			this.nameField.clearFocus();
			InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
	
			// The indicator stays on until the API callback switches it off, just before the
			// response is handled.
			ViewUtil.setProcessing(true);
			
			StormApi.instance().setUserName(this.nameField.getText().toString(), new StormApiRequestDelegate() {

				@Override
				public void apiCalledWithResult(StormHashMap result) {
					ViewUtil.setProcessing(false);
					ChangeUserNameDialogView.this.receiveSetUserNameResponse(result);
					
				}
				
			});

		}
		
	}
	
	/**
	 * Static check on the shared GameContext user info; true when the name is null or has length
	 * zero.
	 */
	public static boolean needToSetUserName() {
		UserInfo userInfo = GameContext.instance().userInfo;
		return (userInfo.name == null) || (userInfo.name.length() == 0);
	}
	
	protected void receiveSetUserNameResponse(StormHashMap result) {
		// The server result is shown whether or not it succeeded.
		DialogManager.instance().showDialog(this.getContext(), result);
		
		// On success the current activity must be an S8Activity, or the cast throws.
		if (result.getBoolean("success")) {
			this.dismiss();
			((S8Activity) AppBase.instance().currentActivity()).refresh();
		}
	}
	
	// ---- DialogView Methods ----
	
	public void dismiss() {
		super.dismiss();
		
		// Because nameField is set to null here, a second dismiss skips hiding the keyboard.
		if (this.nameField != null) {
			InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			this.nameField = null;
		}
		
		this.okayButton = null;
		this.freeView = null;
		this.freeView = null;
		this.gemCostView = null;
	}
	
}
