/*
 * Settings screen with five image toggles, for music, effects and three notification kinds, each
 * backed by a flag in the shared UserInfo. A tap sends the inverted flag through
 * ClientApi.setUserInfo under the flag's field name, then reads the flag back from UserInfo to
 * pick the checked or unchecked image. updateSettings sets all five images at once when the screen
 * is created. Back goes to the main menu with a flip animation, unless an overlay handles it
 * first.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ClientApi;

public class SettingsActivity extends S8Activity {
    
    private CheckBox blockConfirmationSwitch;
    private CheckBox blockOnstartPingSwitch;
    private CheckBox blockOurServerSwitch;
    protected ImageButton musicSwitch;
    protected ImageButton effectsSwitch;
    protected ImageButton notifyCropSwitch;
    protected ImageButton notifyWaterSwitch;
    protected ImageButton notifyCommentsSwitch;
    protected Button resetButton;
    private View iapDebugView;

    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.settings_activity);
        
        musicSwitch = (ImageButton)findViewById(R.id.music_switch);
        musicSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SettingsActivity.this.changeMusicState(v); }});
        effectsSwitch = (ImageButton)findViewById(R.id.effects_switch);
        effectsSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SettingsActivity.this.changeEffectsState(v); }});
        notifyCropSwitch = (ImageButton)findViewById(R.id.notify_crop_switch);
        notifyCropSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SettingsActivity.this.changeNotifyCropState(v); }});
        notifyWaterSwitch = (ImageButton)findViewById(R.id.notify_water_switch);
        notifyWaterSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SettingsActivity.this.changeNotifyWaterState(v); }});
        notifyCommentsSwitch = (ImageButton)findViewById(R.id.notify_comments_switch);
        notifyCommentsSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { SettingsActivity.this.changeNotifyCommentsState(v); }});
        // SDK level 7 or lower (Android 2.1 and earlier) hides the whole notification section.
        if (Build.VERSION.SDK_INT <= 7) {
            findViewById(R.id.notification_view).setVisibility(View.GONE);
        }
        resetButton = (Button)findViewById(R.id.reset_button);
        // INVISIBLE rather than GONE, so the reset button still takes its space in the layout.
        resetButton.setVisibility(View.INVISIBLE);
        this.updateSettings();
        // The view is looked up by name at runtime, and a layout without it yields null, hence the
        // check; when it is present it is hidden.
        iapDebugView  = findViewById(ResourceHelper.getId("iap_debug_view"));
        if (iapDebugView != null) {
            iapDebugView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs GameContext's userInfo to be non-null; each flag selects dialog_checkbutton_selected
     * when true and dialog_checkbutton when false.
     */
    public void updateSettings() {
        UserInfo info = GameContext.instance().userInfo;
        this.musicSwitch.setImageResource(info.isMusicSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
        this.effectsSwitch.setImageResource(info.isEffectsSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
        this.notifyCropSwitch.setImageResource(info.isNotifyCropsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
        this.notifyWaterSwitch.setImageResource(info.isNotifyCropsWateredEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
        this.notifyCommentsSwitch.setImageResource(info.isNotifyCommentsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

    void changeMusicState(final View v) {
        UserInfo info = GameContext.instance().userInfo;
        // The image is chosen from info after the call, so it shows the value UserInfo now holds,
        // not the value computed here.
        ClientApi.instance().setUserInfo(!info.isMusicSoundEnabled, "isMusicSoundEnabled");
        // Only the music toggle resyncs MusicController; the other toggles just store their flag.
        MusicController.instance().syncMusicSettings();
        this.musicSwitch.setImageResource(info.isMusicSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }
    
    void changeEffectsState(final View v) {
        UserInfo info = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!info.isEffectsSoundEnabled, "isEffectsSoundEnabled");
        this.effectsSwitch.setImageResource(info.isEffectsSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

    void changeNotifyCropState(final View v) {
        UserInfo info = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!info.isNotifyCropsEnabled, "isNotifyCropsEnabled");
        this.notifyCropSwitch.setImageResource(info.isNotifyCropsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }
    
    void changeNotifyWaterState(final View v) {
        UserInfo info = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!info.isNotifyCropsWateredEnabled, "isNotifyCropsWateredEnabled");
        this.notifyWaterSwitch.setImageResource(info.isNotifyCropsWateredEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }

    void changeNotifyCommentsState(final View v) {
        UserInfo info = GameContext.instance().userInfo;
        ClientApi.instance().setUserInfo(!info.isNotifyCommentsEnabled, "isNotifyCommentsEnabled");
        this.notifyCommentsSwitch.setImageResource(info.isNotifyCommentsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton);
    }
    
    @Override
    public void onBackPressed() {
        if( ViewUtil.handleBackPressed()) {
            // The overlay view handled the back press message, so we're done here.  
        }
        else {
            // Passes null because goBack does not use its view argument.
            this.goBack(null);
        }
     }
    
    /**
     * Leaves by way of an intent for MainMenuActivity, with flip-in and flip-out animations and
     * the menu flip sound.
     */
    public void goBack(View button) {
        Intent intent = CallCenter.getActivityIntent(this, "MainMenuActivity");
        this.transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }
    
    /**
     * Goes back to GameActivity with a slide-left animation and the menu slide-in sound.
     */
    public void dismissed(View dialogView) {
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }
}
