/*
 * A yes/no dialog that shows a description under a fixed confirm header and, on yes, calls a
 * method named by a string on a target object through reflection. When object is non-null, the
 * method is looked up with one parameter of type paraType and receives object; otherwise a
 * no-argument method is called. No simply dismisses. show sets the guide image first when the game
 * defines a non-empty guide.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;

import java.lang.reflect.Method;

public class ConfirmDialogView extends DialogView {
	
	/**
	 * 
	 * 
	 * 
	   Fields
	 * 
	 * 
	 */
	protected ImageView titleImage;
	protected ImageView guideImageView;
	protected TextView descriptionLabel;
	protected Button yesButton;
	protected Button noButton;
	protected Object target;
	protected String action;
	protected Object object;
	protected Class<?> paraType;

	
	/**
	 * 
	 * 
	 * 
	   Special Methods
	 * 
	 * 
	 */
	public ConfirmDialogView(Context context, String title, String description, Object target, String action, Object object, Class<?> paraType) {
		super(context);

		// get required views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceHelper.getLayout("confirm_dialog_view"), this, true);
		this.titleImage = (ImageView) view.findViewById(R.id.confirm_dialog_title);
		// Looked up without a cast check on existence; show tests it for null because the layout
		// may lack this view.
		this.guideImageView = (ImageView)this.findViewById(ResourceHelper.getId("guide_image_view"));
		this.descriptionLabel = (TextView) view.findViewById(R.id.confirm_dialog_description);
		this.yesButton = (Button) view.findViewById(R.id.confirm_dialog_yes_button);
		this.noButton = (Button) view.findViewById(R.id.confirm_dialog_no_button);
		
		this.titleImage.setImageResource(ResourceHelper.getDrawable("header_confirm"));		
		this.descriptionLabel.setText(description);
		this.target = target;
		this.action = action;
		this.object = object;
		this.paraType = paraType;

		this.yesButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ConfirmDialogView.this.confirmed();
			}
			
		});
		
		this.noButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ConfirmDialogView.this.dismiss();				
			}
			
		});

	}
	
	public void confirmed() {
		// Dismissing first means the dialog closes even when the lookup or the call fails.
		this.dismiss();

		try {
			if (this.object != null) {
				// getMethod finds only public methods with that exact parameter type, and a null
				// object always picks the no-argument form. Errors from the lookup or from inside
				// the called method are only logged.
				Method m = target.getClass().getMethod(action, new Class[] { this.paraType });
				m.invoke(this.target, new Object[] { this.object });
			} else {
				Method m = target.getClass().getMethod(action, new Class[] { });
				m.invoke(this.target, new Object[] { });				
			}
		} catch (Exception err) {
			Log.e("Storm8", "Confirm Dialog Error!", err);
		}
		
	}
	
	// ---- DialogView Methods ----

	@Override
	public void show() {
		// The guide image is set only when gameGuide() is non-null and non-empty.
		if (GameContext.instance().appConstants.gameGuide() != null && GameContext.instance().appConstants.gameGuide().length()>0) {
			if (this.guideImageView != null) {
	        	this.guideImageView.setImageResource(GameContext.instance().appConstants.guideImagePath());
			}
		}
		super.show();
	}

	
}
