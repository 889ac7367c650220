/*
 * Fills one row of an achievement list with the user's progress on a single achievement. init
 * inflates the row layout into this FrameLayout and caches its child views. setWithAchievement
 * then fills those views from an Achievement and from the user's rank for its type, which it reads
 * from GameContext. At the top rank the row shows a congratulation and hides the status label.
 * Below it, the row shows the amount left to reach the next rank and a current/threshold figure.
 * The icon and the rank badge are loaded by URL from file names built from the type and the rank.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class AchievementRowView extends FrameLayout {
    protected S8ImageView achievementImageView;
    protected TextView nameLabel;
    protected TextView detailLabel;
    protected TextView statusLabel;
    protected S8ImageView badgeImageView;
    protected ImageView separatorView;

    public AchievementRowView(Context context) {
        super(context);
        // init must run before setWithAchievement, because it assigns every view field that method
        // writes to.
        init();
    }
    
    protected void init() {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the findViewById calls below search the row's
        // own children.
        li.inflate(ResourceHelper.getLayout("achievement_row_view"), this,true);

        achievementImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("achievement_image_view"));
        nameLabel = (TextView)this.findViewById(R.id.name_label);
        detailLabel = (TextView)this.findViewById(R.id.detail_label);
        statusLabel = (TextView)this.findViewById(R.id.status_label);
        badgeImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("badge_image_view"));
        separatorView = (ImageView)this.findViewById(R.id.separator_view);
    }
    
    public void setWithAchievement(Achievement achievement) {
        int type = achievement.type();
        // The user's current rank for this type chooses between the two branches below and also
        // names the badge image.
        int rank = GameContext.instance().userAchievements().rankForType(type);
        
        String achievementImageName = String.format("icon_%d.png", type);
        achievementImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(achievementImageName));
        
        nameLabel.setText(achievement.name);
        // Fits the name into a width of 150 scaled by screen density, with 18 passed as the text
        // size to adjustTextSizeToFitString.
        ScreenMetrics.adjustTextSizeToFitString(this.nameLabel, ScreenMetrics.density * 150, 
                achievement.name, 18);
        
        int maxRank = achievement.maxRank();
        String text;
        
        // At the top rank there is no next rank, so achievementRank(rank + 1) in the else branch
        // only runs when rank is below maxRank. Rank names are indexed from zero, hence rank - 1:
        // rank 3 reads the third name.
        if (maxRank == rank) {
            text = String.format("Congrats! You've earned the %s badge!", 
                    GameContext.instance().appConstants.achievementRankNames.get(rank - 1));
            this.detailLabel.setText(text);
            statusLabel.setVisibility(View.INVISIBLE);
        } else {
            int nextThreshold = achievement.achievementRank(rank + 1).threshold;
            int currentValue = GameContext.instance().userAchievements.currentValueForType(type);
            // Example: a next threshold of 50 and a current value of 47 give a delta of 3.
            int delta = nextThreshold -  currentValue;
            
            text = String.format(achievement.statusText, StringUtil.stringWithAmount(delta));
            
            // statusText carries plural markers. With a delta of 1, "(s)" and "(es)" are removed,
            // so "fish(es)" becomes "fish". Otherwise only the parentheses are removed, so
            // "fish(es)" becomes "fishes".
            if (delta == 1) {
                text = text.replace("(s)", "");
                text = text.replace("(es)", "");
            } else {
                text = text.replace("(", "");
                text = text.replace(")", "");
            }
            
            text = text + " to earn your next "
                    + getContext().getResources().getString(ResourceHelper.getString("achievement")) + ".";
            this.detailLabel.setText(text);
            
            ScreenMetrics.adjustTextSizeToFitString(this.detailLabel, 280 * ScreenMetrics.density, 
                    text, 13);
            
            statusLabel.setVisibility(View.VISIBLE);

            // Shows progress such as "(47/50)" for the example above.
            statusLabel.setText("(" + StringUtil.stringWithAmount(currentValue) + "/"
                    + StringUtil.stringWithAmount(nextThreshold) + ")");
        }
        
        // The badge file name uses the raw rank, so rank 2 gives rank_2.png. It is set in both
        // branches.
        String badgeImageName = String.format("rank_%d.png", rank);
        badgeImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(badgeImageName));
    }

}
