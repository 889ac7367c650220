/*
 * Fills the header of a quest's task list from a Quest: a thumbnail URL built from its icon name,
 * its description text, and, for chains only, a progress bar with bubbles that QuestHelper draws
 * from the chain length and current part. The constructor looks up the views once, so setQuest can
 * be called again to show another quest. dealloc releases the image and removes the bubbles.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

/** Top of a quest's task list: its picture and story, and for a quest chain how far along the chain it is. */
public class QuestPartHeaderView extends LinearLayout {
	protected S8ImageView questImageView;
	protected TextView descriptionLabel;
	protected View chainView;
	protected ImageView chainProgressBar;
	protected RelativeLayout chainBubblesView;

	public QuestPartHeaderView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.quest_part_header_view, this, true);
		questImageView = (S8ImageView) findViewById(R.id.quest_image_view);
		descriptionLabel = (TextView) findViewById(R.id.description_label);
		chainView = findViewById(R.id.chain_view);
		chainProgressBar = (ImageView) findViewById(R.id.chain_progress_bar);
		chainBubblesView = (RelativeLayout) findViewById(R.id.chain_bubbles_view);
	}

	public void setQuest(Quest quest) {
		questImageView.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(quest.icon()));
		// A quest without a detailsView gets an empty description, so the previous quest's text
		// does not stay on screen.
		descriptionLabel.setText(quest.detailsView == null ? "" : quest.detailsView.getString("text"));
		if (quest.isChain()) {
			chainView.setVisibility(VISIBLE);
			QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart(), chainProgressBar, chainBubblesView);
		} else {
			// GONE rather than INVISIBLE, so a single quest leaves no empty space where the chain
			// row would be.
			chainView.setVisibility(GONE);
		}
	}

	public void dealloc() {
		ImageUtil.deallocImageView(questImageView);
		chainBubblesView.removeAllViews();
	}
}
