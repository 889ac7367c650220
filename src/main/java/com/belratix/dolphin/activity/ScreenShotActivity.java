/*
 * Runs a camera mode over the game: a tap on the camera button queues a capture on the game loop,
 * the frame is read on the GL thread, and the bitmap is handed back to the UI thread for a white
 * flash and then a save-or-share dialog. The captured bitmap and the dialog live in fields shared
 * by these steps. discard and onPause dismiss the dialog and recycle the bitmap, while
 * exitCameraMode only dismisses the dialog before jumping back to GameActivity. Touches on this
 * screen are forwarded to the game's GL view.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.view.SaveScreenShotDialogView;

import java.io.File;
import java.util.Date;

public class ScreenShotActivity extends S8Activity implements Refreshable, SaveScreenShotDialogView.Delegate    
{
    private ImageButton cameraButton;
    private ImageButton closeButton;
    /**
     * Set on the UI thread once the GL thread returns a capture; discard and onPause recycle it
     * and set it to null, so any read after those calls sees null.
     */
    private Bitmap screenShotImage;
    /**
     * Full-screen white overlay built in onCreate; it is visible only while the flash animation
     * runs.
     */
    private ImageView flashView;
    private DialogView screenShotDialogView;
    
    public int getLayout() {
        return R.layout.screen_shot_activity;
    }
    
    @Override
    public void refresh() {
        // Clears the board's selected cell, suggestion and cursor attachment, and puts the camera
        // button back to enabled at full opacity (255); onResume calls this each time the screen
        // returns.
        GameController.instance().setSelectedCell(null);
        ConfirmModel.instance().removeSuggestion();
        Cursor.instance().setAttachedCell(null);
        this.cameraButton.setEnabled(true);
        this.cameraButton.setAlpha(255);
        OnBoardExpansion.instance().refreshView();
        CallCenter.getGameActivity().showTeamLavaView(false);
    }
    
    public void closeButtonTapped(View sender) {
        this.exitCameraMode();
    }
        
    public void cameraButtonTapped(View sender) {
        // The button is disabled and dimmed to half opacity (127 of 255) until the flash ends or
        // the mode exits, so a second tap cannot start another capture.
        DriveEngine.currentScene.dirtyScene();
        this.cameraButton.setEnabled(false);
        this.cameraButton.setAlpha(127);
        // The capture is not taken in the tap handler; it is handed to the game loop as a named
        // timer selector that later calls takeScreenShotInGLThread.
        GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("ScreenShotActivity.takeScreenShotInGLThread", new Runnable() {
            public void run() { ScreenShotActivity.this.takeScreenShotInGLThread(); }} , 0.2, 0, false));
    }
    
    private void takeScreenShotInGLThread() {
    	// The GL framebuffer can only be read on the GL thread, and each result goes back to the
    	// UI thread because the views and the dialog are touched there.
    	AppBase.runOnGLThread(new Runnable() {
			public void run() {
				final Bitmap image = DriveEngine.takeScreenShotGivenOrientation(CallCenter.getGameActivity().glview.orientation);
		        // A null capture exits camera mode and shows a message, so no dialog is ever built
		        // without an image.
		        if (image == null)
		        {
				AppBase.runOnUiThread(new Runnable() {
					public void run() {
						exitCameraMode();
						System.gc();
						CallCenter.getGameActivity().showInfoMessage(
								"Unable to take a screen shot at this time. Please try again later.",
								1, 2);
				}});
		        }
		        else {
					AppBase.runOnUiThread(new Runnable() {
						public void run() {
						    screenShotImage = image;
						    // Marking the bitmap as 160 dpi (DENSITY_DEFAULT) sets how views that
						    // draw it scale it.
						    screenShotImage.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				        	startFlashAnimation();
						}
					});
		        }
			}
		});
    }
    
    private void startFlashAnimation() {
        flashView.setVisibility(View.VISIBLE);
        // Fades the overlay from opaque to clear over 750 ms; fillAfter keeps the final
        // transparent state, and the end callback moves on to the dialog.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(750);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationEnd(Animation animation) { cameraFlashDidStop(animation); }
        });
        flashView.startAnimation(animation);
        AppBase.instance().playSound("camera_snap");
    }
    
    /**
     * Runs only after the flash: hides the overlay, shows the dialog with this activity as its
     * delegate, and enables the camera button again.
     */
    private void cameraFlashDidStop(Animation animation) {
        this.flashView.setVisibility(View.GONE);
        this.screenShotDialogView = SaveScreenShotDialogView.dialogWithImage(this, this.screenShotImage, this);
        ViewUtil.showOverlay(this.screenShotDialogView);
        this.cameraButton.setEnabled(true);
        this.cameraButton.setAlpha(255);
    }
    
    /**
     * Frees the dialog and the bitmap but, unlike exitCameraMode, does not leave camera mode, so
     * the user can take another shot.
     */
    public void discard() {
        if (this.screenShotDialogView != null) {
            this.screenShotDialogView.dismiss();
            this.screenShotDialogView = null;
        }
        if (this.screenShotImage != null) {
            this.screenShotImage.recycle();
            this.screenShotImage = null;
        }   
        System.gc();
    }
    
    public File saveToSdCard() {
        // The app name is lowercased and each run of whitespace becomes one underscore, so "My
        // App" gives "my_app"; a null name falls back to "captured", and a timestamp is then
        // appended.
        String appName = this.getResources().getString(R.string.app_name);
        if ( appName != null) {
        	appName = appName.toLowerCase().replaceAll("\\s+","_");
        }
        else {
        	appName = "captured";
        }
        String fileName = appName + "-" + DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());
        fileName = fileName.replaceAll("\\:","");
        Log.e("AppLog", fileName);
        // Callers treat a null result as a failed save.
        return ImageUtil.storeBitmapInPublicPictureDirectory(this, this.screenShotImage, fileName, true);
    }
    
    public void saveToPhotos() {
        // Camera mode is exited whether the save worked or not; only the message differs.
        File savedFile = this.saveToSdCard();
        if (savedFile != null) {
            CallCenter.getGameActivity().showInfoMessage("Your photo has been saved!", 0, 2);
        }
        else {
            CallCenter.getGameActivity().showInfoMessage("Unable to save the photo to your SD card. Please make sure the SD card is mounted.", 0, 2);
        }
        this.exitCameraMode();
    }
    
    public void publishToFacebook() {
        Log.e("AppLog", "publishToFacebook has not been implemented yet.");
    }
    
    /**
     * Returns null unless both the app constants and the file are present; otherwise builds an
     * ACTION_SEND intent carrying the subject, body and file URI as a PNG.
     */
    private Intent intentForEmail(File savedFile) {
        AppConstants constants = GameContext.instance().appConstants;
        Intent intent = null;
        if (constants != null && savedFile != null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, constants.invitationEmailSubject);
            
            Uri uri = Uri.fromFile(savedFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            
            intent.putExtra(Intent.EXTRA_TEXT, constants.invitationEmailBody);
            intent.setType("image/png");
        }
        return intent;
    }
    
    public void sendToFriends() {
        File savedFile = this.saveToSdCard();
        // On a failed save the mode is exited with a message; on success a chooser opens and
        // camera mode is left as it is.
        if (savedFile == null) {
            CallCenter.getGameActivity().showInfoMessage("Unable to save the photo to your SD card. Please make sure the SD card is mounted.", 1, 2);
            this.exitCameraMode();
        }
        else {
            Intent emailIntent = this.intentForEmail(savedFile);
            startExternalActivity(Intent.createChooser(emailIntent, "Send screen shot..."));
        }
    }
    
    /**
     * Does not release the bitmap; that happens in discard or onPause.
     */
    private void exitCameraMode() {
        if (this.screenShotDialogView != null) {
            this.screenShotDialogView.dismiss();
            this.screenShotDialogView = null;
        }
        AppBase.jumpToPage("GameActivity", 0, 0, 0);
        this.cameraButton.setEnabled(true);
        this.cameraButton.setAlpha(255);
    }
    
    public void showSaleDialog() {
        
    }
    
    @Override
    public void onCreate()
	{
		super.onCreate();
        
		setContentView(this.getLayout());
		
	    this.cameraButton = (ImageButton)findViewById(R.id.camera_button);
	    this.cameraButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) { ScreenShotActivity.this.cameraButtonTapped(v); } });
	    
	    this.closeButton = (ImageButton)findViewById(R.id.close_button);
	    this.closeButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) { ScreenShotActivity.this.closeButtonTapped(v); } });    

        // Added with addContentView after the layout, so it sits on top of every layout view and
        // fills the screen.
        this.flashView = new ImageView(this);
        flashView.setBackgroundColor(0xFFFFFFFF);
        flashView.setAlpha(0);
        flashView.setVisibility(View.GONE);
        
	    // Any of these five views missing from the layout is skipped by the null check; the rest
	    // are drawn at half opacity.
	    int viewIds[] = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5 };
	    
	    for( int viewId: viewIds )
	    {
    	    ImageView forthSlice = (ImageView)findViewById(viewId);
    	    
    	    if( forthSlice != null )
    	    {
    	        forthSlice.setAlpha(127);
    	    }
	    }
	    
        addContentView(flashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Marks the game activity active while this screen is in front.
        CallCenter.getGameActivity().active = true;
	}

    @Override
	protected void onResume() {
	    super.onResume();
        this.refresh();
        // Sets the game update rate to 30 while this mode is showing.
        GameController.instance().setUpdateRate(30);
    }
    
    @Override
	protected void onPause() {
	    super.onPause();

        // Pausing frees the dialog and the bitmap as discard does, without calling System.gc.
        if (this.screenShotDialogView != null) {
            this.screenShotDialogView.dismiss();
            this.screenShotDialogView = null;
        }
        if (this.screenShotImage != null) {
            this.screenShotImage.recycle();
            this.screenShotImage = null;
        }   
    }

    @Override
	protected void onDestroy() {
	    super.onDestroy();
	    OnBoardExpansion.instance().refreshView();
    }
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The GL view's own return value decides whether the touch counts as handled.
		return CallCenter.getGameActivity().getGLView().onTouchEvent(event);
	}    
	
    @Override
	public void onBackPressed() {
	    // An open overlay gets the back press first; only if it declines does camera mode exit.
	    if( ViewUtil.handleBackPressed()) {
	        // The overlay view handled the back press message, so we're done here.
	    }
	    else {
	        this.exitCameraMode();
	    }
	}
}
