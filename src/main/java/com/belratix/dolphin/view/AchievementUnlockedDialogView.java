/*
 * Shows a dialog announcing that the user reached a given rank of an achievement. The constructor
 * stores the achievement and rank, inflates the layout and wires the okay button to dismiss. It
 * then fills the views through configureView and plays the level_up sound. configureView writes
 * the unlock sentence and the icon and badge images. It then reveals reward slots: the center slot
 * for an item reward, or otherwise the left slot for favor points or cash and the right slot for
 * experience. viewWithAchievement returns null instead of a dialog when the achievement is null.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.AchievementRank;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class AchievementUnlockedDialogView extends DialogView {
    protected Achievement achievement;
    protected int rank;
    
    protected TextView achievementDetailLabel;
    protected S8ImageView achievementImageView;
    protected S8ImageView badgeImageView;
    protected View okayButton;
    
    protected View rewardViewLeft;
    protected View rewardViewRight;
    protected View rewardViewCenter;

    public AchievementUnlockedDialogView(Context context, Achievement achievement, int rank) {
        super(context);
        init(achievement, rank);
    }
    
    protected void init(Achievement achievement, int rank) {
        this.achievement = achievement;
        // Both fields must be set before configureView runs at the end of init, because it reads
        // them.
        this.rank = rank;
        
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(ResourceHelper.getLayout("achievement_unlocked_dialog_view"), this,true);

        achievementDetailLabel = (TextView)this.findViewById(ResourceHelper.getId("achievement_detail_label"));
        achievementImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("achievement_image_view"));
        badgeImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("badge_image_view"));
        okayButton = this.findViewById(R.id.okay_button);
        rewardViewLeft = this.findViewById(ResourceHelper.getId("reward_view_left"));
        rewardViewRight = this.findViewById(ResourceHelper.getId("reward_view_right"));
        rewardViewCenter = this.findViewById(ResourceHelper.getId("reward_view_center"));

        okayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // Runs after every findViewById above, because configureView writes to those views.
        configureView();
        SoundEffect.play("level_up");
    }
    
    /**
     * Reveals a reward slot with a drawable resource and a caption. rewardView must contain
     * children with the ids reward_image and reward_label.
     */
    public void setupRewardViewWithImage(View rewardView, int imageResourceId, String label) {
        rewardView.setVisibility(View.VISIBLE);
        S8ImageView image = (S8ImageView)rewardView.findViewById(ResourceHelper.getId("reward_image"));
        image.setImageResource(imageResourceId);
        TextView name = (TextView)rewardView.findViewById(ResourceHelper.getId("reward_label"));
        name.setText(label);
    }
    
    /**
     * Works like setupRewardViewWithImage but loads the picture from a URL, and skips the caption
     * when the slot has no reward_label child.
     */
    public void setupRewardViewWithImageUrl(View rewardView, String imageUrl, String label) {
        rewardView.setVisibility(View.VISIBLE);
        S8ImageView image = (S8ImageView)rewardView.findViewById(ResourceHelper.getId("reward_image"));
        image.setImageUrl(imageUrl);
        TextView name = (TextView)rewardView.findViewById(ResourceHelper.getId("reward_label"));
        if (name != null) name.setText(label);
    }
    
    public static AchievementUnlockedDialogView viewWithAchievement(Context context, Achievement achievement,int rank) {
        // Returns null for a null achievement, so callers must check the result before showing it.
        return (achievement == null) ? null : new AchievementUnlockedDialogView(context, achievement, rank);
    }

    private void configureView() {
        if (achievement != null) {
            // The record for the unlocked rank supplies the threshold, the rank-name index and the
            // rewards used below.
            AchievementRank curRank = achievement.achievementRank(rank);

            // unlockText is a format string filled with the rank's threshold as a formatted
            // amount. The result ends the message after "by".
            String detailText = String.format(achievement.unlockText, StringUtil.stringWithAmount(curRank.threshold));
            // Rank names are indexed from zero, so a curRank.rank of 1 picks the first name. The
            // word for "achievement" comes from a string resource.
            achievementDetailLabel.setText(String.format("You earned the %s %s %s by %s!",
                    GameContext.instance().appConstants.achievementRankNames.get(curRank.rank - 1),
                    achievement.name,
                    this.getContext().getResources().getString(ResourceHelper.getString("achievement")),
                    detailText));
            
            String achievementImageName = String.format("icon_%d.png", achievement.type());
            achievementImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(achievementImageName));
            
            String badgeImageName = String.format("rank_%d.png", rank);
            badgeImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(badgeImageName));
            
            // All three slots start hidden, and only the branches below reveal the ones that
            // apply.
            rewardViewLeft.setVisibility(View.INVISIBLE);
            rewardViewCenter.setVisibility(View.INVISIBLE);
            rewardViewRight.setVisibility(View.INVISIBLE);
            
            // An item reward takes precedence: when rewardItemId is positive, currency and
            // experience rewards are not shown even if set. If the item does not load, no slot is
            // shown at all.
            if (curRank.rewardItemId > 0) {
                Item reward = Item.loadById(curRank.rewardItemId);
                if (reward != null) {
                    setupRewardViewWithImageUrl(rewardViewCenter,
                            ImageUtilExtensions.itemThumbnailImageUrlWithFileName(reward.imagePath),
                            reward.name
                            );
                    rewardViewCenter.setVisibility(View.VISIBLE);
                }
            } else {
                // Favor points take the left slot ahead of cash, so at most one of the two
                // appears. Experience goes in the right slot independently of them.
                if (curRank.rewardFavorPoints > 0) {
                    setupRewardViewWithImage(rewardViewLeft, R.drawable.gem_small, 
                             StringUtil.stringWithAmount(curRank.rewardFavorPoints));
                    rewardViewLeft.setVisibility(View.VISIBLE);
                } else if (curRank.rewardCash > 0) {
                    setupRewardViewWithImage(rewardViewLeft, R.drawable.coins_small, 
                            StringUtil.stringWithAmount(curRank.rewardCash));
                    rewardViewLeft.setVisibility(View.VISIBLE);
                }
                
                if (curRank.rewardExperience > 0) {
                    setupRewardViewWithImage(rewardViewRight, R.drawable.exp_small, 
                            StringUtil.stringWithAmount(curRank.rewardExperience));
                    rewardViewRight.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
