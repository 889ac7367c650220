/*
 * Shows the player's profile, one section at a time, inside xibContainer. onCreate() reads
 * currentSection, which CallCenter filled in, and clears the stored value so that it applies to
 * this opening only. showSection() releases the old view, swaps in the new one and refreshes it,
 * and refresh() forwards to whichever section is showing. Back closes an overlay first, otherwise
 * it returns to the main menu.
 */
package com.belratix.dolphin.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.Deallocable;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.view.AchievementRowView;
import com.belratix.dolphin.view.ProfileNewsFeedView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The player's profile ("me"): details with name and avatar, the news feed (wall) and the achievements. */
public class ProfileActivity extends S8Activity {
	public static final String DETAILS = "details";
	public static final String NEWSFEED = "newsfeed";
	public static final String ACHIEVEMENTS = "achievements";

	/**
	 * Passed to the details and news-feed views; an opener can change it through CallCenter
	 * because the field is public.
	 */
	public String profileId = "me";
	/**
	 * On entry this holds the section an opener asked for; after showSection it tracks the section
	 * on screen.
	 */
	public String currentSection;

	protected ViewGroup xibContainer;
	protected Refreshable currentView;

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.profile_activity);
		xibContainer = (ViewGroup) findViewById(R.id.xib_container);
		// a section asked for by the page we came from is shown this time only
		CallCenter.set("ProfileActivity", "currentSection", null);
		// A null or unknown section falls back to the details section.
		jumpToSection(currentSection);
	}

	@Override
	public void refresh() {
		if (currentView != null) {
			currentView.refresh();
		}
	}

	@Override
	public void jumpToSection(String section) {
		if (NEWSFEED.equals(section)) {
			loadNewsFeedView(null);
		} else if (ACHIEVEMENTS.equals(section)) {
			loadAchievementsView(null);
		} else {
			loadDetailsView(null);
		}
	}

	public void loadDetailsView(View v) {
		showSection(DETAILS, new ProfileDetailsView(this, profileId));
	}

	public void loadNewsFeedView(View v) {
		showSection(NEWSFEED, ProfileNewsFeedView.viewWithProfileId(this, profileId));
	}

	public void loadAchievementsView(View v) {
		showSection(ACHIEVEMENTS, new AchievementListView(this));
	}

	protected void showSection(String section, View view) {
		// Only Deallocable sections are released; other views are just removed.
		if (currentView instanceof Deallocable) {
			((Deallocable) currentView).dealloc();
		}
		currentSection = section;
		xibContainer.removeAllViews();
		xibContainer.addView(view);
		// Every section view must implement Refreshable, or this cast fails.
		currentView = (Refreshable) view;
		currentView.refresh();
	}

	@Override
	public void onBackPressed() {
		// handleBackPressed() returning true means an overlay took the back press, so the page
		// stays.
		if (!ViewUtil.handleBackPressed()) {
			goBack(null);
		}
	}

	public void goBack(View button) {
		// Back always leads to the main menu, with a flip, whatever page opened the profile.
		AppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	public void dismissed(View button) {
		AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
	}

	/** Dresses the player's avatar (its JSON) and tells the server; the page on screen shows it. */
	public static void setAvatar(S8Activity currentActivity, String avatar) {
		GameContext gc = GameContext.instance();
		ChangeEvent.UserInfo event = new ChangeEvent.UserInfo();
		// The change event is stamped with the game clock and queued before the local avatar is
		// changed.
		event.time = gc.now();
		event.setting = "avatar";
		event.value = avatar;
		gc.addChangeEvent(event);
		gc.userInfo.avatar = avatar;
		if (currentActivity != null) {
			// The page passed in, which need not be a profile, redraws with the new avatar.
			currentActivity.refresh();
		}
	}

	/** The game's achievements with the player's rank in each. */
	static class AchievementListView extends ListView implements Refreshable {
		private final List<Achievement> achievements = new ArrayList<Achievement>();

		AchievementListView(Context context) {
			super(context);
			setAdapter(new BaseAdapter() {
				public int getCount() {
					return achievements.size();
				}

				public Object getItem(int position) {
					return achievements.get(position);
				}

				public long getItemId(int position) {
					return position;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					// Rows are reused when the recycled view is already an AchievementRowView.
					AchievementRowView row = convertView instanceof AchievementRowView ? (AchievementRowView) convertView
							: new AchievementRowView(getContext());
					row.setWithAchievement(achievements.get(position));
					return row;
				}
			});
		}

		public void refresh() {
			achievements.clear();
			// Missing achievement data gives an empty list instead of an error.
			if (GameContext.instance().achievements != null) {
				achievements.addAll(GameContext.instance().achievements.values());
			}
			Collections.sort(achievements, new Comparator<Achievement>() {
				public int compare(Achievement a, Achievement b) {
					// Rows are ordered by achievement type, lowest first.
					return a.type() - b.type();
				}
			});
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}
}
