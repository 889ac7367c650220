/*
 * Full-screen tutorial overlay showing a guide image chosen by placement, a message and two
 * buttons. The constructor inflates whatever layout getLayout returns, so subclasses can swap the
 * layout, and then binds the views. Continue calls accepted and close calls dismiss, both
 * inherited from TutorialDialogView. viewWithMessage is a static factory for the same constructor.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class FullScreenGuideOverlayView extends TutorialDialogView {

    protected S8ImageView guideImageView;
    protected TextView messageLabel;
    protected Button continueButton;
    protected ImageButton closeButton;
    
    public FullScreenGuideOverlayView(Context context, String message, String placement) 
    {
        super(context);
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        // getLayout is called from the constructor, so an override runs before the subclass's own
        // field initializers and must not depend on them.
        li.inflate(getLayout(), this, true);
          
        // Fills the arrow view field inherited from TutorialDialogView.
        tutorialArrowImageView = (ImageView)findViewById(R.id.tutorial_arrow_image_view);        
        guideImageView = (S8ImageView)findViewById(R.id.imageView1);
        messageLabel = (TextView)findViewById(R.id.message_label);
        continueButton = (Button)findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                accepted();
            }});
        closeButton = (ImageButton)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                dismiss();
            }});
        
        // The image URL is derived from the placement string alone.
        guideImageView.setImageUrl(ImageUtilExtensions.guideFullScreenImageUrl(placement));

        messageLabel.setText(message);
    }
    
    static public FullScreenGuideOverlayView viewWithMessage(Context context, String message, String placement){
        return new FullScreenGuideOverlayView(context, message, placement);
    }
    
    protected int getLayout()
    {
        return ResourceHelper.getLayout("fullscreen_guide_overlay_view");
    }
}
