/*
 * Main menu hub that routes each button tap to another page. Most handlers ask CallCenter for an
 * activity intent by page name and pass it to transitToActivity with the flip-show and flip-hide
 * animations and the flip sound. Some handlers first store arguments for the target page with
 * CallCenter.set, keyed by its page name, before the intent is built. Closing the menu, or
 * pressing back when ViewUtil does not consume the key, dismisses any dialog and slides back to
 * the game page. The bank and hospital dialogs are opened on the game activity through reflection.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MainMenuActivity extends S8Activity
{
  private DialogView dialog;
  
  
  public static HashMap<FarmDriveStar, String> currentDriveStars = new HashMap();
  public static HashMap<BillboardPrimitive, String> currentBillboards = new HashMap();
  public static HashMap<S8Activity, String> createdActivities = new HashMap();
  
  public static void printCurrentMemoryInfo()
  {
  }

  
  public void onCreate()
  {
    super.onCreate();
    setContentView(R.layout.menu_activity);
  }
  
  public void onBackPressed()
  {
    // ViewUtil gets the back key first; the menu closes itself only when that call reports the key
    // unhandled.
    if (!ViewUtil.handleBackPressed()) {
      dismissed(null);
    }
  }
  
  public void dismissed(View sender)
  {
    if (this.dialog != null) {
      this.dialog.dismiss();
    }
    AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
  }
  
  public void showProfile(View sender)
  {
    // Arguments must be stored before the intent is built; the profileId value "me" is kept under
    // the ProfileActivity page name for that page to read.
    CallCenter.set("ProfileActivity", "profileId", "me");
    Intent intent = CallCenter.getActivityIntent(this, "ProfileActivity");
    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);

  }
  
  public void showSocial(View sender)
  {
    Intent intent = CallCenter.getActivityIntent(this, "SocialActivity");
    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
  
  public void showSettings(View sender)
  {
    Intent intent = CallCenter.getActivityIntent(this, "SettingsActivity");
    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
  
  public void showHelp(View sender)
  {
    Intent intent = CallCenter.getActivityIntent(this, "HelpActivity");
    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
  
  public void showStorage(View sender)
  {
    // Stored under the StorageActivity page name so that page's back action returns to this menu.
    CallCenter.set("StorageActivity", "onBackPageName", "MainMenuActivity");
    Intent intent = CallCenter.getActivityIntent(this, "StorageActivity");
    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
  
  public void showInvite(View sender)
  {
    Intent intent = CallCenter.getActivityIntent(this, "InviteActivity");
    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
  
  public void showEnsemble(View sender)
  {
    Intent intent = CallCenter.getActivityIntent(this, "EnsembleActivity");
    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);

  }


  public void showFightView(View v){
	  Intent intent = CallCenter.getActivityIntent(this, "FightActivity");
	    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }

  
  public void showBankAccountDialog(View v) {
	    try{
	        GameActivity gameActivity = CallCenter.getGameActivity();
	        // getMethod looks up a public no-argument method by name on the runtime class, so the
	        // call reaches whatever GameActivity subclass CallCenter holds. A null game activity,
	        // a missing method or a failing invocation is caught and logged, and the menu stays
	        // open.
	        Method m = gameActivity.getClass().getMethod("showBankAccountDialog");
	        m.invoke(gameActivity);
	    } catch (Exception e){
	        Log.e("Storm8", "call MainMenuActivity.showBankAccountDialog(View) failed", e);
	    }
	  }
  
  public void showHospitalDialog(View v) {
	    try{
	        GameActivity gameActivity = CallCenter.getGameActivity();
	        Method m = gameActivity.getClass().getMethod("showHospitalDialog");
	        m.invoke(gameActivity);
	    } catch (Exception e){
	      Log.e("Storm8", "call MainMenuActivity.showHospitalDialog(View) failed", e);
	    }
	  }
  
  
  
  public void showMessageCenter(View v){

	printCurrentMemoryInfo();
    // The key names match the message center's onBackEnterAnimation and onBackExitAnimation
    // fields. Those fields drive its goBack animations, and a zero enter animation hides its back
    // button.
    CallCenter.set("MessageCenterActivity", "onBackEnterAnimation", R.anim.flip_show);
	CallCenter.set("MessageCenterActivity", "onBackExitAnimation", R.anim.flip_hide);
	
	Intent intent = CallCenter.getActivityIntent(this, "MessageCenterActivity");
	transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
  
  public void cameraButtonPressed(View v){
	  Intent intent = CallCenter.getActivityIntent(this, "ScreenShotActivity");
	  // Zeros for both animations and the sound open the screenshot page without the menu's flip
	  // transition.
	  transitToActivity(intent, 0,0, 0);
  }
  
  public void showStorageViewZoo2(View sender)
  {
    CallCenter.set("StorageActivity", "onBackPageName", "MainMenuActivity");
    CallCenter.set("StorageActivity", "onBackEnterAnimation", R.anim.flip_show);
    CallCenter.set("StorageActivity", "onBackExitAnimation", R.anim.flip_hide);
    CallCenter.set("StorageActivity", "onCloseExitAnimation", R.anim.slide_left);
    // Unlike showStorage, this jumps by page name through AppBase instead of building an intent.
    // It also stores the back and close animations for StorageActivity before leaving.
    AppBase.jumpToPage("StorageActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }

  
	  public void showMasterySetView(View sender)
	  {
	    Intent intent = CallCenter.getActivityIntent(this, "MasterySetActivity");
	    transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);

	  }
}
