/*
 * Shows a screenshot preview with buttons to save it, send it to friends or discard it, and
 * reports the choice to a Delegate. Each tap handler first dismisses the dialog, which releases
 * the preview image, and then calls the matching Delegate method. The publish button is wired when
 * the layout has it, but it is hidden at the end of construction.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.view.DialogView;

public class SaveScreenShotDialogView extends DialogView {

	/**
	 * Receives the single choice made in this dialog; one method is called per tap, after the
	 * dialog has been dismissed.
	 */
	public interface Delegate {
		public void saveToPhotos();
		public void publishToFacebook();
        public void discard();
        public void sendToFriends();
	}
	
	private ImageView screenShotImageView;
	
	private ImageButton closeButton;
	private View saveToPhotosButton;
	private View publishToFacebookButton;
	private ImageButton sendToFriendsButton;
	
	private Delegate screenShotDelegate;
	
    /**
     * Same as the constructor; the caller still has to call show().
     */
    public static SaveScreenShotDialogView dialogWithImage(Context context, Bitmap image, Delegate delegate)
    {
    	return new SaveScreenShotDialogView(context, image, delegate);
    }
	
    public SaveScreenShotDialogView(Context context, Bitmap image, Delegate delegate) {
        super(context);
        
        screenShotDelegate = delegate;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.save_screen_shot_dialog_view, this, true);
    	
        screenShotImageView = (ImageView) findViewById(R.id.screen_shot_image_view);
        
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sender) {
				closeButtonTapped(sender);
			}
		});
        
        saveToPhotosButton = findViewById(R.id.save_to_photos_button);
        saveToPhotosButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View sender) {
        		saveToPhotosTapped(sender);
        	}
        	
        });
        
        publishToFacebookButton = findViewById(R.id.publish_to_facebook_button);
        // This button and the send-to-friends button are optional in the layout, so their
        // listeners are set only when they are found.
        if (publishToFacebookButton != null)
        {
        	publishToFacebookButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View sender) {
        			publishToFacebookTapped(sender);
        		}
        		
        	});
        }
        
        sendToFriendsButton = (ImageButton) findViewById(R.id.send_to_friends_button);
        if (sendToFriendsButton != null) {
        	sendToFriendsButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View sender) {
        			sendToFriendsTapped(sender);
        		}
        		
        	});
        }
        
        screenShotImageView.setImageBitmap(image);
        
        // Hides the publish button after its listener is set, so that tap path stays wired but
        // cannot be reached from the screen.
        publishToFacebookButton.setVisibility(View.GONE);
        
    }
    
    @Override
    public void dismiss() {
    	// Clearing the field makes the release run once; a second dismiss skips it and goes
    	// straight to super.dismiss.
    	if (screenShotImageView != null)
    	{
    		// Detaches the drawable from the view and drops the reference, so the dialog no longer
    		// holds on to the screenshot bitmap after it closes.
    		screenShotImageView.getDrawable().setCallback(null);
    		screenShotImageView.setImageDrawable(null);
    		screenShotImageView = null;
    	}
    	
    	super.dismiss();
    }
    
    /**
     * Dismisses before notifying, so the delegate acts after the dialog and its image are already
     * gone; each tap handler below uses the same order.
     */
    public void closeButtonTapped(View sender) {
    	this.dismiss();
    	this.screenShotDelegate.discard();
    }
    
	public void saveToPhotosTapped(View sender) {
		this.dismiss();
		this.screenShotDelegate.saveToPhotos();
	}
	
	public void publishToFacebookTapped(View sender) {
		this.dismiss();
		this.screenShotDelegate.publishToFacebook();
	}
	
	private void sendToFriendsTapped(View sender) {
		this.dismiss();
		this.screenShotDelegate.sendToFriends();
	}

}
