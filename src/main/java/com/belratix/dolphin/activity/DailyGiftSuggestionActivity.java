/*
 * Shows the gift screen for the login's daily gift suggestion. The header shows the first
 * suggested friend found among group members, plus how many other friends were suggested. The item
 * list is limited to suggested item ids that exist in the game context's gift items. Choosing an
 * item forwards it and the close settings to the recipient screen.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyGiftSuggestionActivity extends GiftActivity {

	protected S8ImageView chiefFriendAvatar;
	protected TextView chiefFriendName;
	protected TextView otherFrinedInfo;
	
	@Override
    public void onCreate() 
    {
    	super.onCreate();
    	
		chiefFriendAvatar = (S8ImageView) findViewById(R.id.chief_friend_avatar);	
		chiefFriendName = (TextView) findViewById(R.id.chief_friend_name);
		otherFrinedInfo = (TextView) findViewById(R.id.other_friend_info);
    	StormHashMap dailyGiftSuggestion =  GameContext.instance().loginInfo.dailyGiftSuggestion;

    	// Without a suggestion, the header keeps its layout defaults.
    	if(dailyGiftSuggestion != null)
    	{
			List<Integer> accountIds = (List<Integer>)dailyGiftSuggestion.getArray("dailyGiftSuggestionAccountIds");
			ArrayList<StormHashMap> groupMembers = GameContext.instance().groupMembers;
			for(StormHashMap neighbor : groupMembers)
			{
				// Only the first suggested account is matched; the other-friend count is size
				// minus one, so 4 ids show 3. If no member matches, the header is left unchanged.
				if(neighbor.getInt("accountId") == accountIds.get(0).intValue())
				{
					String avatar = neighbor.getString("avatar");
					chiefFriendAvatar.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
					chiefFriendName.setText(neighbor.getString("name"));
					otherFrinedInfo.setText((getResources()).getString(ResourceHelper.getString("daily_gift_suggestion_other_friend_info"), accountIds.size() - 1));
					break;
				}
			}

    	}
    }
    
	@Override
	public int getLayout() {
		return ResourceHelper.getLayout("daily_gift_suggestion_activity");
	}
	
	@Override
	public void fetchGiftItems()
	{
		// Builds new GiftItem copies with id and quantity, so setting displayOrder here leaves the
		// shared game-context entries untouched. Order follows the suggestion list starting at 1;
		// ids missing from gift items are skipped and use no number.
		giftItems = new HashMap<String, GiftItem>();
    	StormHashMap dailyGiftSuggestion =  GameContext.instance().loginInfo.dailyGiftSuggestion;
    	int itemIndex = 1;
    	for(Object itemId : dailyGiftSuggestion.getArray("dailyGiftSuggestionItemIds"))
    	{
    		if(GameContext.instance().giftItems.containsKey(itemId.toString()))
    		{
    			GiftItem gcGiftItem = GameContext.instance().giftItems.get(itemId.toString());
    			GiftItem giftItem = new GiftItem();
    			giftItem.id = gcGiftItem.id;
    			giftItem.quantity = gcGiftItem.quantity;
    			giftItem.displayOrder = itemIndex++;
    			giftItems.put(itemId.toString(), giftItem);
    		}
    	}		
	}
	
	/**
	 * fromCustomizeDialog is not used; the selection goes straight to the recipient screen along
	 * with this screen's close page and animations.
	 */
	@Override
	public void itemSelected(int itemId, boolean fromCustomizeDialog)
	{
		selectedItemId = itemId;
			
    	CallCenter.set("DailyGiftSuggestionRecipientActivity", "itemId", itemId);
    	CallCenter.set("DailyGiftSuggestionRecipientActivity", "onClosePageName", onClosePageName);
    	CallCenter.set("DailyGiftSuggestionRecipientActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
    	CallCenter.set("DailyGiftSuggestionRecipientActivity", "onCloseExitAnimation", onCloseExitAnimation);
    	Intent intent = CallCenter.getActivityIntent(this, "DailyGiftSuggestionRecipientActivity");
    	transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}
}
