/*
 * Lets the player choose which neighbors receive a chosen gift, then sends it. Group members
 * flagged canSendGift become giftableNeighbors, shown two per row by GiftRecipientActivityAdapter.
 * Selected profile ids are the keys of allSelectedRecipientProfileIds, and the send button is
 * dimmed while none are selected. reset, called from onCreate, refetches group data when the
 * "groupMarker" key fails GameContext's validity check, and otherwise builds the list from cached
 * members. Sending goes through the overridable performSend. Its response updates the sent-gift
 * total and achievement rank and shows the server dialog before the page closes.
 */
package com.belratix.dolphin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftRecipientActivity extends S8Activity implements DialogView.Delegate {
	/**
	 * The values are always "1". Only the presence of a key marks a selection, and the adapter
	 * checks that with get(...) != null.
	 */
	protected Map<String, Object> allSelectedRecipientProfileIds;
	protected GiftRecipientActivityAdapter tableViewAdapter;
	protected ListView tableView;
	protected List<Object> giftableNeighbors;
	public int itemId;
	public int accountId;
	public String onBackPageName;
	public String onClosePageName;
	public int onCloseEnterAnimation;
	public int onCloseExitAnimation;
	protected View backButton;
	protected View sendButton;
	
	public boolean shouldRequestFromNeighbors()
	{
		return false;
	}
	
	public GiftRecipientActivity() {
		super();
		// Create the containers for each section of the data
		allSelectedRecipientProfileIds = new HashMap<String, Object>();
		giftableNeighbors = new ArrayList<Object>();
		
		onClosePageName="";
		onBackPageName = "GiftActivity";

        // onCloseExitAnimation is also used when closeView falls back to the game page.
        onCloseEnterAnimation = 0; // default: do nothing
        onCloseExitAnimation = R.anim.slide_down;
	}
	
	/**
	 * Must run after onCreate has created tableViewAdapter and found sendButton. The send button
	 * is dimmed in one of two ways: an ImageView gets alpha 128 out of 255, and a Button gets a
	 * zero-length, fill-after animation down to 0.3.
	 */
	protected void reset() {
		allSelectedRecipientProfileIds.clear();
		giftableNeighbors.clear();

		if(sendButton instanceof ImageView){
			((ImageView)sendButton).setAlpha(128);
		}else if(sendButton instanceof Button){
			AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
			animation.setDuration(0);
			animation.setFillAfter(true);
			sendButton.startAnimation(animation);
		}		
		
	    // In the fetch branch the list is filled later, in didReceiveNeighborInfo. Because
	    // reloadData below runs at once, the table shows no rows until that response arrives.
	    if (!GameContext.instance().isKeyValid("groupMarker", 30))
	    {
	        StormApi.instance().getGroupData(new StormApiRequestDelegate(){
	            public void apiCalledWithResult(StormHashMap response)
	            {
	                didReceiveNeighborInfo(response);
	            }
	        });	 	        
	    }
	    else
	    {
	        setPotentialRecipients();
	    }
		
		tableViewAdapter.reloadData();
	}
	
	protected int getContentViewId() {
		return R.layout.gift_recipient_activity;
	}

	public int labelImageId() {
		return R.drawable.label_send_to_neighbors;
	}
	
	protected void onCreate() {
		super.onCreate();
		setContentView(getContentViewId());

		tableView = (ListView)findViewById(R.id.table_view);
		// The adapter must exist before reset() runs at the end of onCreate, since reset reloads
		// it.
		tableView.setAdapter((tableViewAdapter = new GiftRecipientActivityAdapter(this)));
		
		sendButton = findViewById(R.id.send_button);
		sendButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                sendButtonClicked();
            }
        });
		
		if (sendButton != null) {
		    // mutate() gives this view its own drawable state, so the alpha changes made on
		    // selection do not bleed into other views that share the same drawable.
		    if (sendButton instanceof ImageView && ((ImageView)sendButton).getDrawable() != null) {
 		        ((ImageView)sendButton).getDrawable().mutate();
		    } else if (sendButton.getBackground() != null) {
		        sendButton.getBackground().mutate();
    		}
		}
		
		backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        
        findViewById(R.id.close_button).setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                closeView();
            }
        });
		
		reset();
	}
	
	public void onBackPressed() {
	    goBack();
	}
	
	protected void goBack() {
        Intent intent = CallCenter.getActivityIntent(this, onBackPageName);
        transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	/**
	 * An empty close page, or one whose activity cannot be found, sends the player to the game
	 * page instead.
	 */
	public void closeView() {
	    if (onClosePageName.equals("ProfileActivity")) {
        	CallCenter.set("ProfileActivity", "currentSection", "newsfeed");
        } else if(onClosePageName.equals("SocialActivity")) {
        	CallCenter.set("SocialActivity", "currentSection", "neighborList");        	        
        }
	    
	    if (onClosePageName == null || onClosePageName.length() == 0) {
            AppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideOutSound);
        } else {
            try {
                AppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
            } catch(ActivityNotFoundException e) {
                AppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideOutSound);
            }
        }
	}
	
	/**
	 * Dismissing the server's result dialog also closes this page.
	 */
	public void dialogDidClose(View dialog) {
	    closeView();
	}
	
    /**
     * Removes the groupMarker timestamp that reset checks before reusing cached members. It also
     * clears the processing indicator that sendButtonClicked turned on. For example, a
     * totalSentGifts of 10 plus a sentGiftCount of 3 gives 13. With a null response the total is
     * left alone and the page closes at once. When the response carries a dialogMessageDictionary,
     * the page stays open until dialogDidClose.
     */
    protected void didReceiveSendGiftsResponse(final StormHashMap response) {	
        GameContext gc = GameContext.instance();
        
        gc.removeTimestampForKey("groupMarker");
        ViewUtil.setProcessing(false);
       	if (response != null) {
       	    gc.userInfo.totalSentGifts += response.getInt("sentGiftCount");
       	}
       	UserAchievement.increaseRankIfNeeded(30, true, true);
        
       	DialogManager.instance().showDialog(this, response, this);
       	if (response == null || response.get("dialogMessageDictionary") == null ) {
       	 closeView();
        }
    }
    
    /**
     * The members are read from GameContext.groupMembers rather than from the response argument.
     */
    protected void didReceiveNeighborInfo(final StormHashMap response)
    {
    	setPotentialRecipients();
    	GameContext gc = GameContext.instance();
        gc.userAchievements().checkForServerUpdate(true);
    	tableViewAdapter.reloadData();
    }
    
    /**
     * Builds a new list object instead of clearing the old one, which works because the adapter
     * reads the field each time. Existing selections are not cleared here. The neighbor whose
     * accountId equals accountId is preselected only when appConstants.giftRecipientPreSelect is
     * false.
     */
    protected void setPotentialRecipients()
    {
        ArrayList<StormHashMap> hoods = GameContext.instance().groupMembers;
        
        giftableNeighbors = new ArrayList<Object>();
        
        if (hoods != null) {
        
    	    for (int i = 0; i < hoods.size(); ++i) {
    	        StormHashMap hood = hoods.get(i);

    	        if (hood.getBoolean("canSendGift")) {
    	            giftableNeighbors.add(hood);
 
                    if (hood.getInt("accountId") == accountId && !GameContext.instance().appConstants.giftRecipientPreSelect) {
                        selectRecipient(hood.getString("profileId"));
    	            }
    	        }
    	    }
        }
    }
	
	/**
	 * With nothing selected, a failure dialog is shown and nothing is sent. Otherwise the request
	 * is issued and then the processing indicator is turned on.
	 */
	void sendButtonClicked() {
	    if (allSelectedRecipientProfileIds.size() <= 0) {
	        final MessageDialogView dialogView = MessageDialogView.getView(  
	                this, 
	                "header_failure.png", 
	                "You must select a friend first.", 
	                "", 
	                "", 
	                "");
	        dialogView.show();
	        return;
	    }
	    
	    performSend();
	    ViewUtil.setProcessing(true);
	}
	
	/**
	 * Sends the key set of the selection map, which holds exactly the selected profile ids.
	 */
	protected void performSend() {	    
	    StormApi.instance().sendGifts(itemId, allSelectedRecipientProfileIds.keySet(), new StormApiRequestDelegate(){
	        public void apiCalledWithResult(StormHashMap response)
	        {
	            didReceiveSendGiftsResponse(response);
	        }
	    });
	}
    
    /**
     * Selecting an already-selected neighbor only rewrites the same key, so calling this
     * repeatedly adds no duplicates.
     */
    public void selectAll() 
	{
		for (Object neighbor : giftableNeighbors)
		{
			selectRecipient(((StormHashMap)neighbor).getString("profileId"));
		}
	}
	
	/**
	 * Brightens the send button on every call. A zero-length animation from 0.1 to 1 with
	 * fillAfter leaves a non-ImageView fully opaque.
	 */
	public void selectRecipient(String profileId) {
		allSelectedRecipientProfileIds.put(profileId, "1");

		if (sendButton instanceof ImageView) {
			((ImageView) sendButton).setAlpha(255);
		}else {
			AlphaAnimation animation = new AlphaAnimation(0.1f, 1f);
			animation.setDuration(0);
			animation.setFillAfter(true);
			sendButton.startAnimation(animation);
		}
	}
	
	/**
	 * The button is dimmed only when the last selection is removed. Removing an id that is not
	 * selected leaves the map unchanged.
	 */
	public void deselectRecipient(String profileId) {
		allSelectedRecipientProfileIds.remove(profileId);
		if (allSelectedRecipientProfileIds.size() < 1) {
			if(sendButton instanceof ImageView){
				((ImageView)sendButton).setAlpha(128);
			}else {
				AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
				animation.setDuration(0);
				animation.setFillAfter(true);
				sendButton.startAnimation(animation);
			}
		}
	}

    /**
     * INVISIBLE keeps the button's layout space, so the rest of the layout does not shift.
     */
    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }
    
    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }
}
