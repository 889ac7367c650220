/*
 * Guide overlay whose continue button can also open a follow-up dialog: when detailsDialogView is
 * set, accepted shows it before the inherited accept handling runs.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.view.DialogView;

public class FullScreenIntroView extends FullScreenGuideOverlayView 
{    
    public DialogView detailsDialogView;
    
    /**
     * Hides the parent's static factory, so callers of this class get an intro instance.
     */
    static public FullScreenGuideOverlayView viewWithMessage(Context context, String message, String placement){
        return new FullScreenIntroView(context, message, placement);
    }
    
    public FullScreenIntroView(Context context, String message, String placement) 
    {
        super(context, message, placement);   
    }

    @Override
    public void accepted()
    {
        if(detailsDialogView != null)
        {
            detailsDialogView.show();
        }
        
        super.accepted();
    }

}
