/*
 * Shows a dialog for one quest in one of three states: expired, new, or neither. init inflates the
 * layout, caches its child views and wires the buttons once, and setupWithQuest then fills them
 * in. setupWithQuest must run before any button is pressed, because the buy-now, no-thanks and
 * new-quest handlers read the quest it stores. It picks one bottom panel for the state and moves
 * that panel into a shared container. Buy-now and no-thanks settle an expired quest through
 * QuestManager, the new-quest button opens the quest's part page, and every button ends by
 * dismissing the dialog.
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
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

public class QuestAlertDialogView extends DialogView{
	
	private TextView questHeaderLabel;
	private TextView questDialogLabel;
	private TextView questExpiredLabel;
	private TextView questUnlockCost;
	
	private Button noThanksButton;
	private Button buyNowButton;
	
	private Button questNewOkButton;
	private Button questLockedOkButton;
	private Button questLockedUnlockNowButton;
	
	private RelativeLayout questPrizeView;
	private RelativeLayout bottomViewContainer;
	private RelativeLayout bottomViewNewQuest;
	private RelativeLayout bottomViewQuestExpired;
	private RelativeLayout bottomViewQuestLocked;
	
	private S8ImageView hostImage;
	private S8ImageView questRewardImageView;
	/**
	 * May be null when the inflated layout has no such view; setupWithQuest then falls back to
	 * questProgressBarView, drawn by QuestHelper.
	 */
	private IncrementalProgressBar progressBarView;
	private ImageView questProgressImageView;
	private RelativeLayout questBubblesView;
	private AbsoluteLayout questProgressBarView;




	/**
	 * Holds the quest last passed to setupWithQuest; the click handlers read it at click time, so
	 * calling setupWithQuest again changes which quest they act on.
	 */
	protected Quest quest;
	
	/**
	 * Leaves quest null, so the caller must call setupWithQuest before the dialog's buttons can be
	 * used.
	 */
	public QuestAlertDialogView(Context context) {
		super(context);
		
        init(context);
	}
	
	public QuestAlertDialogView(Context context, Quest quest){
		super(context);
		
		init(context);
		
		setupWithQuest(quest);
		
		
	}
	
	protected void init(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Passing this as root with attach set to true makes the layout part of this dialog, so
	    // the findViewById calls below search inside it.
	    inflater.inflate(ResourceHelper.getLayout("quest_alert_dialog_view"), this, true);
	    
	    questHeaderLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_header_label"));
	    questDialogLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_dialog_label"));
	    questExpiredLabel = (TextView)this.findViewById(ResourceHelper.getId("quest_expired_label"));
	    questUnlockCost = (TextView)this.findViewById(ResourceHelper.getId("quest_unlocked_cost"));
	    questPrizeView = (RelativeLayout)this.findViewById(ResourceHelper.getId("quest_prize_view"));
	    bottomViewContainer = (RelativeLayout)this.findViewById(ResourceHelper.getId("bottom_view_container"));
	    bottomViewNewQuest = (RelativeLayout)this.findViewById(ResourceHelper.getId("bottom_view_new_quest"));
	    bottomViewQuestExpired = (RelativeLayout)this.findViewById(ResourceHelper.getId("bottom_view_quest_expired"));
	    bottomViewQuestLocked = (RelativeLayout)this.findViewById(ResourceHelper.getId("bottom_view_quest_locked"));
		
	    hostImage = (S8ImageView)this.findViewById(ResourceHelper.getId("host_image"));
	    questRewardImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("quest_reward_image_view"));
	    questProgressBarView = (AbsoluteLayout)this.findViewById(ResourceHelper.getId("quest_progress_bar_view"));
	    questProgressImageView = (ImageView)this.findViewById(ResourceHelper.getId("quest_progress_image_view"));
	    questBubblesView = (RelativeLayout)this.findViewById(ResourceHelper.getId("dynamic_bubbles"));
	    
	    noThanksButton = (Button)this.findViewById(ResourceHelper.getId("no_thanks_button"));
	    noThanksButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				declineClicked();
			}
		});
	    buyNowButton = (Button)this.findViewById(ResourceHelper.getId("buy_now_button"));
	    buyNowButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buyNowClicked();
			}
		});
	    
	    questLockedOkButton = (Button)this.findViewById(ResourceHelper.getId("quest_locked_ok_button"));
	    questLockedOkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	    
	    questLockedUnlockNowButton = (Button)this.findViewById(ResourceHelper.getId("quest_locked_unlock_now_button"));
	    questLockedUnlockNowButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unlockNowClicked();
			}
		});
	    
	    questNewOkButton = (Button)this.findViewById(ResourceHelper.getId("quest_new_ok_button"));
	  
	    questNewOkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getStartedClicked();
			}
		});

	    // Looked up without a null check because setupWithQuest handles its absence.
	    progressBarView = (IncrementalProgressBar)this.findViewById(ResourceHelper.getId("progress_bar_view"));
	}
	
	/**
	 * Can be called again to reuse the dialog; each call resets label and panel visibility and
	 * swaps the bottom panel.
	 */
	public void setupWithQuest(Quest newQuest)
	{
		quest = newQuest;
	
		questHeaderLabel.setText(quest.title);
		
		/*
		 * Load the quest progress bar.
		 */
		
		if(quest.isChain())
		{
			// The chain length and part are passed unchanged, e.g. part 1 of a 3-part chain is
			// drawn as 3 and 1; the completion dialog passes the part plus one.
			if (progressBarView != null)
			{
				progressBarView.setVisibility(View.VISIBLE);
				progressBarView.setBarProgress(quest.chainLength(), quest.chainPart());
			}
			else
			{
				questProgressBarView.setVisibility(View.VISIBLE);
				QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart(), questProgressImageView, questBubblesView);
			}
		}
		else
		{
			if (progressBarView != null)
				progressBarView.setVisibility(View.INVISIBLE);
			else
				questProgressBarView.setVisibility(View.INVISIBLE);
		}
		
		
	

		if (quest.isExpired())
		{

			hostImage.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(quest.expiredChainImage()));
			
			// Setup expired quest reward image and text
			String expiredChainRewardImage = quest.chainRewardImageName();
			if (expiredChainRewardImage != null)
			{
				// Names beginning with thumb resolve as item thumbnails, all others as quest
				// thumbnails.
				if (expiredChainRewardImage.startsWith("thumb"))
					expiredChainRewardImage = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(expiredChainRewardImage);
				else
					expiredChainRewardImage = ImageUtilExtensions.questThumbnailImageUrlWithFileName(expiredChainRewardImage);
				questRewardImageView.setImageUrl(expiredChainRewardImage);
			}
			
			// The reward text uses %@ placeholders; swapping them to %s lets String.format fill
			// them with the cost and then the favor-points string, e.g. "Pay %@ %@" becomes "Pay
			// %s %s".
			String expiredChainRewardText = quest.expiredChainRewardText().replace("%@", "%s");
			
			questExpiredLabel.setText(String.format(expiredChainRewardText, quest.expiredChainRewardCost(), getContext().getResources().getString(R.string.favor_points)));
			
			questPrizeView.setVisibility(View.VISIBLE);
			questExpiredLabel.setVisibility(View.VISIBLE);
			questDialogLabel.setVisibility(View.INVISIBLE);

		}
		else
		{
			
			String introImageURL = null, introText = null;

			// Image and text each fall back to detailsView separately, so an introView with text
			// but no image still takes its image from detailsView.
			if (quest.introView != null) {
				introImageURL = quest.introView.getString("image");
				introText = quest.introView.getString("text");
			}
			
			if (introImageURL == null && quest.detailsView != null){
				introImageURL = quest.detailsView.getString("image");
			}

						
			hostImage.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(introImageURL));
					
					
		
			if (introText == null && quest.detailsView != null){
				introText = quest.detailsView.getString("text");
			}
			
			questDialogLabel.setText(introText);
			
			questDialogLabel.setVisibility(View.VISIBLE);
			questExpiredLabel.setVisibility(View.INVISIBLE);
			questPrizeView.setVisibility(View.INVISIBLE);
			

		}
		
		
		// Clearing the container first leaves only the panel added below on screen.
		bottomViewContainer.removeAllViews();
		
		if (quest.isExpired())  // expired chain
		{

			// addView throws if the child still has a parent, so the panel is detached first; the
			// cast assumes that parent is a RelativeLayout.
			if (bottomViewQuestExpired.getParent() != null)
			{
				((RelativeLayout)bottomViewQuestExpired.getParent()).removeView(bottomViewQuestExpired); 
			}
			
			bottomViewContainer.addView(bottomViewQuestExpired);
			bottomViewQuestExpired.setVisibility(View.VISIBLE);
		}
		else if (quest.isNew())  // check if quest is new
		{
			if (bottomViewNewQuest.getParent() != null)
			{
				((RelativeLayout)bottomViewNewQuest.getParent()).removeView(bottomViewNewQuest);
			}
			
			bottomViewContainer.addView(bottomViewNewQuest);
			bottomViewNewQuest.setVisibility(View.VISIBLE);
		}
		else  // quest locked
		{
			// This branch only detaches the locked panel, so after removeAllViews the container
			// stays empty for this state.
			if (bottomViewQuestLocked.getParent() != null)
			{
				((RelativeLayout)bottomViewQuestLocked.getParent()).removeView(bottomViewQuestLocked);
			}
		}
	}
	
	
	public void getStartedClicked()
    {
		// The shared QuestPartActivity instance receives the quest before the page jump and is
		// released only after the jump and the dismiss.
		QuestPartActivity questActivity = S8Activity.instance(QuestPartActivity.class);
		
		questActivity.quest = quest;
		
    	AppBase.jumpToPage("QuestPartActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);
  
    	this.dismiss();
    	
    	S8Activity.releaseInstance(questActivity);
    }
	
	public void buyNowClicked()
	{
		// true marks the buy-now outcome; declineClicked makes the same call with false.
		QuestManager.instance().finishExpiredQuest(quest, true);
		this.dismiss();
	}
	
	public void declineClicked()
	{
		QuestManager.instance().finishExpiredQuest(quest, false);
		this.dismiss();
	}
	
	/**
	 * Closes the dialog, the same as the locked-panel OK button.
	 */
	public void unlockNowClicked()
	{
		this.dismiss();
	}
	

}
