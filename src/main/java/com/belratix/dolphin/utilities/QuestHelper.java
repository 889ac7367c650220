/*
 * Lays out a quest chain's progress inside a RelativeLayout. setBarProgress spaces numberOfParts
 * bubbles evenly along a fixed-length bar and uses addBubble to place filled, empty or glowing art
 * for each one. It then stretches the bar image so it ends at the last finished bubble.
 */
package com.belratix.dolphin.utilities;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.base.util.ResourceHelper;

// Draws a quest chain's progress: one bubble per quest of the chain, filled for the finished ones,
// along a bar as long as the finished part.
public class QuestHelper {
	/**
	 * Length in dip from the first bubble to the last; it is multiplied by the screen density to
	 * get pixels.
	 */
	private static final float BAR_LENGTH_DIP = 248f;

	public static void setBarProgress(int numberOfParts, int completedParts, ImageView progressBar, RelativeLayout bubblesView) {
		if (bubblesView == null || numberOfParts <= 0) {
			return;
		}
		Context context = bubblesView.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// Example: 5 parts at density 2 gives 248 * 2 / 4 = 124 px between bubbles. A single part
		// gives 0, so its bubble sits at the start and the bar gets width 0.
		float distForEach = (numberOfParts > 1) ? BAR_LENGTH_DIP * density / (numberOfParts - 1) : 0f;

		// Cleared first, so a repeated call replaces the bubbles instead of adding a second set.
		bubblesView.removeAllViews();
		for (int i = 0; i < numberOfParts; i++) {
			// Each bubble is shifted 8 px left of its point on the bar; with 124 px spacing,
			// bubble 1 gets a left margin of 116.
			addBubble(bubblesView, (i < completedParts) ? "progress_bubble_fill" : "progress_bubble_empty", (int) (i * distForEach - 8f));
			// The next bubble to finish glows
			if (i == completedParts) {
				// Added after the empty bubble at the same spot, so it draws on top of it. No glow
				// appears once completedParts reaches numberOfParts.
				addBubble(bubblesView, "progress_bubble_glow", (int) (i * distForEach - 8f));
			}
		}

		if (progressBar != null) {
			// Example with 5 parts at 124 px: 2 completed gives 2 segments and a width of 248 px,
			// ending at bubble 2. Five completed gives 4 segments, 496 px, which is the whole bar.
			int numberSegments = (completedParts < numberOfParts) ? completedParts : (completedParts - 1);
			ViewGroup.LayoutParams params = progressBar.getLayoutParams();
			params.width = (int) (numberSegments * distForEach);
			progressBar.setLayoutParams(params);
		}
	}

	private static void addBubble(RelativeLayout bubblesView, String drawableName, int left) {
		ImageView bubble = new ImageView(bubblesView.getContext());
		bubble.setImageResource(ResourceHelper.getDrawable(drawableName));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The bubbles have no layout rules, so each sits at the layout's top-left and only its
		// left margin places it along the bar.
		params.setMargins(left, 0, 0, 0);
		bubble.setLayoutParams(params);
		bubblesView.addView(bubble);
	}
}
