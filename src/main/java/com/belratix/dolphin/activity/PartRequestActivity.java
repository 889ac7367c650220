/*
 * Reuses the gift-recipient flow to request a part from neighbors. The recipients are the player's
 * group members, and sending calls StormApi.requestPart with the item id and the selected profile
 * ids. The result goes to the same response handler that gifts use. onBackPageName chooses where
 * back leads, and the back button shows only when it names a page other than the game page.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

public class PartRequestActivity extends GiftRecipientActivity
{
  public String onBackPageName = "GameActivity";
    
  @Override
  public boolean shouldRequestFromNeighbors()
  {
    return true;
  }
  
  @Override
  public void onCreate()  {
    super.onCreate();  
    if (onBackPageName.equals("GameActivity")){
		  hideBackButton();
	} else {
	  showBackButton();
	}       
  }
  
  @Override
  public void onStop() {
	  super.onStop();
	  // Resets the stored back target on stop, so the next opening returns to the game page unless
	  // a caller sets another page first.
	  CallCenter.set("PartRequestActivity", "onBackPageName", "GameActivity");
  }
  
  @Override
  public int labelImageId(){
    return R.drawable.label_request_from_neighbors;
  }
  
  @Override
  protected void setPotentialRecipients()
  {
    GameContext gameContext = GameContext.instance();
    ArrayList<StormHashMap> neighbors = gameContext.groupMembers;
    // A fresh list is built on every call; a null group member list leaves it empty.
    this.giftableNeighbors = new ArrayList();
    if (null != neighbors) {
      this.giftableNeighbors.addAll(neighbors);
    }
  }
  
  @Override
  protected void performSend() {
    StormApi.instance().requestPart(this.itemId, this.allSelectedRecipientProfileIds.keySet(), new StormApiRequestDelegate()
    {
      public void apiCalledWithResult(StormHashMap result) {
        PartRequestActivity.this.didReceiveSendGiftsResponse(result);
      }
    });
  }
  
  protected int getContentViewId()
  {
    return R.layout.part_request_activity;
  }

  protected void goBack(){
	  Intent intent = CallCenter.getActivityIntent(this, onBackPageName);
	  transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
}
