/*
 * Shows the reward dialog for a finished quest. init inflates the layout, caches its views and
 * wires the accept button. setupWithQuest fills in the header, chain progress, host image and
 * text, one currency reward, any experience and any item reward, then plays a sound.
 * setupWithQuest stores the granted item id in rewardItemId, the only quest data the accept path
 * reads. Accepting calls dismissed, which can open the game page to place a newly won animal
 * before the dialog closes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

public class QuestCompleteDialogView extends DialogView {
	
	public static String onCollectPageName = null;
	private TextView questHeaderLabel;
	private TextView questDialogLabel;
	
	/**
	 * The normal and item-reward panels each have their own cash and XP views; setupWithQuest
	 * writes both sets, so whichever panel is shown has the values.
	 */
	private TextView questNormalCashLabel;
	private TextView questNormalXPLabel;
	
	private TextView questItemRewardCashLabel;
	private TextView questItemRewardXPLabel;
	
	private Button acceptButton;
	
	private RelativeLayout questPrizeViewContainer;
	private RelativeLayout questNormalRewardView;
	private RelativeLayout questItemRewardView;
	
	private S8ImageView hostImage;
	private S8ImageView questItemRewardImageView;
	private S8ImageView questItemUnlockedImageView;
	
	private ImageView questNormalCashImageView;
	private ImageView questNormalXPImageView;
	
	private ImageView questItemRewardCashImageView;
	private ImageView questItemRewardXPImageView;
	
	private ImageView questProgressImageView;
	private RelativeLayout questBubblesView;
	private IncrementalProgressBar progressBarView;
	private AbsoluteLayout questProgressBarView;

	/**
	 * Item id granted by the last setupWithQuest, or 0 when there is none; dismissed uses it to
	 * decide whether to place the item on the board.
	 */
	private int rewardItemId;
	
	
	public QuestCompleteDialogView(Context context) {
		super(context);
		
        init(context);
	}
	
	public QuestCompleteDialogView(Context context, Quest quest){
		super(context);
		
		init(context);
		
		setupWithQuest(quest);
		
		
	}
	
	protected void init(Context context) {
		
		LayoutInflater li = (LayoutInflater)
		getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(ResourceHelper.getLayout("quest_complete_dialog_view"), this, true);
	    
	    questHeaderLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_header_label"));
	    questDialogLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_dialog_label"));
	    
	    questNormalCashLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_normal_cash_label"));
	    questNormalXPLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_normal_xp_label"));
	    
	    questItemRewardCashLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_item_reward_cash_label"));
	    questItemRewardXPLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_item_reward_xp_label"));
		
	    questPrizeViewContainer = (RelativeLayout)this.findViewById(ResourceHelper.getId("quest_prize_view_container"));
	    questNormalRewardView = (RelativeLayout)this.findViewById(ResourceHelper.getId("quest_normal_reward_view"));
	    questItemRewardView = (RelativeLayout)this.findViewById(ResourceHelper.getId("quests_item_reward_view"));
		
	    hostImage = (S8ImageView)this.findViewById(ResourceHelper.getId("host_image"));
	    questItemRewardImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("quest_item_reward_image_view"));
	    questItemUnlockedImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("quest_item_unlocked_image_view"));
	    
	    questNormalCashImageView = (ImageView)this.findViewById(ResourceHelper.getId("quest_normal_cash_image_view"));
	    questItemRewardCashImageView = (ImageView)this.findViewById(ResourceHelper.getId("quest_item_reward_cash_image_view"));
	    
	    questNormalXPImageView = (ImageView)this.findViewById(ResourceHelper.getId("quest_normal_xp_image_view"));
	    questItemRewardXPImageView = (ImageView)this.findViewById(ResourceHelper.getId("quest_item_reward_xp_image_view"));
	    
	    questProgressBarView = (AbsoluteLayout)this.findViewById(ResourceHelper.getId("quest_progress_bar_view"));
	    questProgressImageView = (ImageView)this.findViewById(ResourceHelper.getId("quest_progress_image_view"));
	    questBubblesView = (RelativeLayout)this.findViewById(ResourceHelper.getId("dynamic_bubbles"));

	    acceptButton = (Button)this.findViewById(ResourceHelper.getId("accept_button"));
	    acceptButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				accepted();
			}
		});
	   
	    // May stay null if the layout has no such view; setupWithQuest then uses the bar drawn by
	    // QuestHelper.
	    progressBarView = (IncrementalProgressBar)this.findViewById(ResourceHelper.getId("progress_bar_view"));

	}
	
	public void setupWithQuest(Quest quest)
	{
		
		// The header is set only when rewardView exists. A null or blank title falls back to
		// quest.title; for example, a title of three spaces trims to length 0.
		if (quest.rewardView != null) {
			String title = quest.rewardView.getString("title");
			if (title == null || title.trim().length() == 0){
				title = quest.title;
			}
			questHeaderLabel.setText(title);
		}
		
		/*
		 * Load the quest progress bar.
		 */
		
		if(quest.isChain())
		{
			if (progressBarView != null)
			{
				progressBarView.setVisibility(View.VISIBLE);
				// Passes one more than chainPart, so part 1 of a 3-part chain is drawn as 3 and 2,
				// one step past the alert dialog's bar for the same quest.
				progressBarView.setBarProgress(quest.chainLength(), quest.chainPart()+1);
			}
			else
			{
				questProgressBarView.setVisibility(View.VISIBLE);
				QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart()+1, questProgressImageView, questBubblesView);
			}
		}
		else
		{
			if (progressBarView != null)
				progressBarView.setVisibility(View.INVISIBLE);
			else
				questProgressBarView.setVisibility(View.INVISIBLE);
		}
		
		
		String  thumbImg = null, thumbText = null;
		
		if (quest.rewardView != null) {
			thumbImg = quest.rewardView.getString("image");
		}
		// The host image changes only when rewardView exists; otherwise the layout's image stays.
		if (quest.rewardView != null){
			thumbImg = ImageUtilExtensions.questThumbnailImageUrlWithFileName(thumbImg);
			hostImage.setImageUrl(thumbImg);
			
		}
		
		if (quest.rewardView != null) {
			thumbText = quest.rewardView.getString("text");
		}
		// Falls back to detailsView only when rewardView is missing or has no text.
		if (thumbText == null && quest.detailsView != null){
			thumbText = quest.detailsView.getString("text");
		}
		questDialogLabel.setText(thumbText);
		
		String rewardImage = null, rewardText = null;
		
		// Shows only one currency, chosen in the order favor points, cash, food; e.g. favor 0,
		// cash 500 and food 20 shows the coins icon with the amount text for 500 and drops the
		// food.
		if (quest.rewardFavorPoints != 0)
		{
			rewardImage = "gem_small";
			rewardText = StringUtil.stringWithAmount(quest.rewardFavorPoints);
		}
		else if(quest.rewardCash != 0)
		{
			rewardImage = "coins_small";
			rewardText = StringUtil.stringWithAmount(quest.rewardCash);
		}
		else if(quest.rewardFood != 0)
		{
			rewardImage = "food_small";
			rewardText = StringUtil.stringWithAmount(quest.rewardFood);
		}
		
		// Both panels get the same icon and label, so the panel chosen below does not change them;
		// with no currency, both icons and labels are hidden.
		if (rewardImage != null)
		{
			questNormalCashImageView.setImageResource(ResourceHelper.getDrawable(rewardImage));
			questItemRewardCashImageView.setImageResource(ResourceHelper.getDrawable(rewardImage));
		}
		else
		{
			questNormalCashImageView.setVisibility(View.INVISIBLE);
			questItemRewardCashImageView.setVisibility(View.INVISIBLE);
		}
		
		if (rewardText != null)
		{
			questNormalCashLabel.setText(rewardText);
			questItemRewardCashLabel.setText(rewardText);
		}
		else
		{
			questNormalCashLabel.setVisibility(View.INVISIBLE);
			questItemRewardCashLabel.setVisibility(View.INVISIBLE);
		}
		
		/*
		 * Set up the XP reward if there is one
		 */
		
		if(quest.rewardExperience != 0)
		{
			// Experience is shown as a plain number, unlike the currency amounts, which StringUtil
			// formats.
			String xpString = String.valueOf(quest.rewardExperience);
			
			questNormalXPLabel.setText(xpString);
			questItemRewardXPLabel.setText(xpString);
		}
		else
		{
			// Quest has no associated xp, hide the labels and images for both states
			
			questNormalXPLabel.setVisibility(View.INVISIBLE);
			questItemRewardXPLabel.setVisibility(View.INVISIBLE);
			
			questNormalXPImageView.setVisibility(View.INVISIBLE);
			questItemRewardXPImageView.setVisibility(View.INVISIBLE);
		}
		
		/*
		 * Set up the item reward if there is one
		 */
		
		if(quest.rewardItemId != 0 || quest.rewardUnlockItemId != 0)
		{
			if (quest.rewardItemId != 0) {
				// Only the granted item id is kept for dismissed; the unlocked item is shown but
				// not placed.
				rewardItemId = quest.rewardItemId;
				
				Item rewardItem = Item.loadById(quest.rewardItemId);
				
				if (rewardItem != null) {
					questItemRewardImageView.setImageUrl(
							ImageUtilExtensions.itemThumbnailImageUrlWithFileName(rewardItem.imagePath));
				}
			}
			
			if (quest.rewardUnlockItemId != 0) {
				
				Item item = Item.loadById(quest.rewardUnlockItemId);
				// The unlocked-item view is null-checked because the layout may lack it.
				if (item != null && questItemUnlockedImageView != null) {
					
					questItemUnlockedImageView.setImageUrl(
							ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
				}
			}
			
			// addView throws for a child that already has a parent, so the panel is detached
			// first; clearing the container then lets the item panel replace whatever was there.
			if (questItemRewardView.getParent() != null) {
				
				((RelativeLayout)(questItemRewardView.getParent())).removeView(questItemRewardView);
			}
			

			questItemRewardView.setVisibility(View.VISIBLE);
			questPrizeViewContainer.removeAllViews();
			questPrizeViewContainer.addView(questItemRewardView);
			
		}
		else
		{
			
			// No item, display normal reward
			rewardItemId = 0;
		}
		
		// Plays on every setup, including a repeat call on the same dialog.
		SoundEffect.play("celebratory_sfx");
	}
	
	
			/**
			 * Accept goes through dismissed so the placement check below runs before the dialog
			 * closes.
			 */
			@Override
			public void accepted() {
				dismissed();
			}
						
			public void dismissed(){
  
				// The item is loaded even when rewardItemId is 0, but the id check in the
				// condition keeps that case from acting.
				Item i = Item.loadById(rewardItemId);			
				// Opens the game page only for an animal reward while the home board is current
				// and the item is not already on it; e.g. an animal won while on another board is
				// not placed now.
				if( i != null && rewardItemId != 0 && i.isAnimal() && GameContext.instance().isCurrentBoardHome() &&
						!BoardManager.instance().isItemOnBoard(rewardItemId)){
					// jump to game view
					AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down_in, AppBase.menuSlideInSound);
					
					// The game activity is fetched after the jump, given the item id and put into
					// storage placement mode.
					GameActivity gvc = CallCenter.getGameActivity();
					gvc.setCurrentItemId(rewardItemId);
					gvc.placeItemInWorldWithGameMode(GameMode.GameModeStorage);
				}
				
				

				// Dismisses in every case, after any page jump.
				super.dismiss();
				
			
			}
		
	
}
