/*
 * Shows a guide image and a message label as a dialog that lets touches pass through, since
 * eatTouches is false. The layout is inflated by name, the guide image is loaded from the given
 * URL, and the label text is read and written through message and setMessage.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;

public class GuideOverlayView extends DialogView {
	protected S8ImageView guideImageView;
	protected ImageView bubbleImage;
	protected TextView messageLabel;
	protected String message;
	
	public GuideOverlayView(Context context, String guideImage) {
		super(context);
		this.eatTouches = false;
		init(guideImage);
	}
	
	protected void init(String guideImage) {
		// Inflate the View
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(ResourceHelper.getLayout("guide_overlay_view"), this, true);
	
        guideImageView = (S8ImageView) this.findViewById(R.id.guide_image_view);
        
        bubbleImage = (ImageView) this.findViewById(R.id.bubble_image);
        
        messageLabel = (TextView) this.findViewById(R.id.message_label);
        
        guideImageView.setImageUrl(guideImage);
	}
	
	public String message() {
		return messageLabel.getText().toString();
	}
	
	/**
	 * Null or empty input clears the label, a different string replaces it, and an equal string
	 * leaves it untouched.
	 */
	public void setMessage( String newMessage) {
	    if (newMessage == null || newMessage.length() == 0) {
	        messageLabel.getText();
	        messageLabel.setText(null);
	    } else if (!newMessage.equals(messageLabel.getText())) {
	        messageLabel.setText(newMessage);
	    }
	}
	
	public void display() {
	    super.display();
	}
	
	public void hide() {
		this.dismiss();
	}
	
	/**
	 * Static factory equivalent to calling the constructor.
	 */
	public static GuideOverlayView viewWithGuideImage(Context context, String guideImage) {
		return new GuideOverlayView(context, guideImage);
	}
}
