/*
 * Shows one QuestTask: its text and hint, an item thumbnail when the task names an image, and
 * either a check mark or a progress-over-target count. The row is built once and refilled by
 * setupWithQuestTask, so each call sets every view's visibility explicitly. dealloc frees the
 * thumbnail.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/** One task of a quest: what to do, a hint, and its progress (a check mark once done). */
public class QuestPartRowView extends LinearLayout {
	protected S8ImageView taskImageView;
	protected TextView taskLabel;
	protected TextView hintLabel;
	protected TextView progressLabel;
	protected ImageView checkImageView;

	public QuestPartRowView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.quest_part_row_view, this, true);
		taskImageView = (S8ImageView) findViewById(R.id.task_image_view);
		taskLabel = (TextView) findViewById(R.id.task_label);
		hintLabel = (TextView) findViewById(R.id.hint_label);
		progressLabel = (TextView) findViewById(R.id.progress_label);
		checkImageView = (ImageView) findViewById(R.id.check_image_view);
	}

	public void setupWithQuestTask(QuestTask task) {
		taskLabel.setText(task.text);
		hintLabel.setText(task.hint);
		String image = task.image();
		// INVISIBLE keeps the image's space so the text sits in the same place in every row. A
		// null image also skips the URL load, so an earlier picture stays set but hidden.
		taskImageView.setVisibility(image == null ? INVISIBLE : VISIBLE);
		if (image != null) {
			taskImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(image));
		}
		boolean complete = task.displayComplete();
		checkImageView.setVisibility(complete ? VISIBLE : INVISIBLE);
		progressLabel.setVisibility(complete ? INVISIBLE : VISIBLE);
		// The count is written even when the label is hidden behind the check mark. A task with
		// progress 2 and target 5 reads "2/5".
		progressLabel.setText(task.displayProgress() + "/" + task.displayTarget());
	}

	public void dealloc() {
		ImageUtil.deallocImageView(taskImageView);
	}
}
