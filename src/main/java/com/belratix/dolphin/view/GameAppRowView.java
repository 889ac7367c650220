/*
 * Row advertising another game app with its icon, name and an action button. setup binds a
 * GameAppDescription and picks a play icon when the app can be launched, or a download icon
 * otherwise. Pressing the button passes the description's launch URL to the game activity's
 * startGameApp. setup must run before a press, since the handler reads the stored description.
 */
package com.belratix.dolphin.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.GameAppDescription;

public class GameAppRowView extends RelativeLayout {

    protected S8ImageView gameAppImageView;
    protected TextView gameAppNameLabel;
    protected ImageButton actionButton;
    protected GameAppDescription appDescription;
    
    public GameAppRowView(Context context) 
    {
        super(context);
        init();
    }
    protected void init()
    {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        li.inflate(ResourceHelper.getLayout("game_app_row_view"), this, true);
        
        gameAppImageView = (S8ImageView)findViewById(ResourceHelper.getId("game_app_image_view"));
        gameAppNameLabel = (TextView)findViewById(ResourceHelper.getId("game_app_name_label"));
        actionButton = (ImageButton)findViewById(ResourceHelper.getId("action_button"));
        
        actionButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v)
            {
                actionButtonPressed();
            }
        });
    }
    
    public void setup(GameAppDescription desc)
    {
        appDescription = desc;
        gameAppNameLabel.setText(desc.name);
        gameAppImageView.setImageUrl(desc.iconImagePath);
        // Visibility and the enabled state are reset on every setup, because an earlier bind may
        // have disabled the button.
        actionButton.setVisibility(VISIBLE);
        actionButton.setEnabled(true);
        try {
            // launchable decides the icon. If it throws ActivityNotFoundException, the button
            // stays visible but is disabled and keeps its previous icon.
            if(desc.launchable(getContext()))
            {
                actionButton.setImageResource(R.drawable.dialog_button_play);
            }
            else
            {
                actionButton.setImageResource(R.drawable.dialog_button_download);
            }
        }
        catch(ActivityNotFoundException e) 
        {
            actionButton.setEnabled(false);
        }
    }
    
    protected void actionButtonPressed()
    {
    	// The play and the download icon both lead here with the same launch URL.
    	CallCenter.getGameActivity().startGameApp(appDescription.appLaunchUrl);
        
    }
}
