/*
 * Plays through the social, quest, collection, profile, help and camera pages by clicking what the
 * player would see. Each page is reached through next, and the tests then check the local game
 * context, the overlays shown, and the test server's world and received change events. Views are
 * found by walking the window's view tree; ListViews are measured and laid out on the way so that
 * their rows exist, and the main looper is idled before each search so that posted work has run.
 * Changes queued in the game context reach the server only when sendChanges sends them and waits
 * for the named event.
 */
package com.belratix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.GameTestSupport;
import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.*;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Gifts, part requests, quests, collections, achievements, the profile, help and screenshots. */
@RunWith(RobolectricTestRunner.class)
public class QuestsAndGiftsJobsTest extends GameTestSupport {
	@Test
	public void giftGoesToTheChosenNeighbourAndCountsForTheAchievement() throws Exception {
		int cash = GameContext.instance().userInfo.cash;
		// giftPageFor leaves Mia chosen on the recipients page, so the send works without another
		// tap.
		GiftRecipientActivity recipients = giftPageFor("Mia");
		recipients.findViewById(R.id.send_button).performClick();
		waitForMessage("You sent Potted Plant to Mia.");
		// 1002 is Mia's profile id, and 310 is the Potted Plant's item id.
		assertEquals("1002", server.world().at("/giftsSent/0/profileId").asText());
		assertEquals(310, server.world().at("/giftsSent/0/itemId").asInt());
		assertTrue(ViewUtil.showingOverlay(AchievementUnlockedDialogView.class));
		// Achievement type 30 reaches rank 1 with this first gift, and the coins rise by 50
		// alongside it.
		assertEquals(1, GameContext.instance().userAchievements().rankForType(30));
		assertEquals(cash + 50, GameContext.instance().userInfo.cash);
	}

	@Test
	public void giftNeedsARecipientAndANeighbourGetsOneADay() throws Exception {
		GiftRecipientActivity recipients = giftPageFor("Mia");
		row(recipients, RecipientsRowView.class, "Mia").performClick(); // chosen already: the tap unchooses her
		recipients.findViewById(R.id.send_button).performClick();
		// With no one chosen the send is refused, and nothing reaches the server.
		assertEquals("You must select a friend first.", shownMessage());
		assertEquals(0, server.world().get("giftsSent").size());

		row(recipients, RecipientsRowView.class, "Mia").performClick();
		recipients.findViewById(R.id.send_button).performClick();
		waitForMessage("You sent Potted Plant to Mia.");
		lastOverlay(MessageDialogView.class).findViewById(R.id.main_button).performClick();
		SocialActivity social = next(SocialActivity.class); // back to the neighbours, asked anew from the server
		// Mia got today's gift, so her gift button is GONE, while Ben's stays VISIBLE.
		assertEquals(View.GONE, waitForRow(social, NeighborRowViewBase.class, "Mia").findViewById(R.id.gift_button).getVisibility());
		assertEquals(View.VISIBLE, row(social, NeighborRowViewBase.class, "Ben").findViewById(R.id.gift_button).getVisibility());
	}

	@Test
	public void dailyGiftSuggestionGoesToTheSuggestedNeighbours() throws Exception {
		// The overlay list is copied because clicking okay may close overlays while the loop runs.
		for (View overlay : new java.util.ArrayList<View>(com.belratix.base.util.ViewUtil.getShowingOverlays())) {
			if (overlay instanceof com.belratix.dolphin.view.DailyBonusView) {
				overlay.findViewById(R.id.okay_button).performClick(); // the day's suggestion follows the daily bonus
			}
		}
		DailyGiftSuggestionActivity suggestion = next(DailyGiftSuggestionActivity.class);
		assertEquals("Mia", text(suggestion.findViewById(R.id.chief_friend_name)));
		// Mia is named as the chief friend, and Ben is counted as the 1 other.
		assertEquals("and 1 other neighbors would like a gift today.", text(suggestion.findViewById(R.id.other_friend_info)));
		click(suggestion, "Potted Plant");
		DailyGiftSuggestionRecipientActivity recipients = recipients(DailyGiftSuggestionRecipientActivity.class, "Ben");
		recipients.findViewById(R.id.send_button).performClick(); // both are chosen for the player
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Two gifts: one to Mia (1002) and one to Ben (1003).
				return GameContext.instance().userInfo.totalSentGifts == 2;
			}
		});
		String sent = server.world().get("giftsSent").toString();
		// The gift at index 1, the second one, is flagged as suggested.
		assertTrue(sent.contains("\"1002\"") && sent.contains("\"1003\"") && server.world().at("/giftsSent/1/suggested").asBoolean());
	}

	@Test
	public void askNeighboursForAPartOfABuilding() throws Exception {
		// Item 330 is the building with parts, and tapping it opens the building's page.
		tap(cellOf(330));
		ConstructableActivity building = next(ConstructableActivity.class);
		ViewGroup brick = (ViewGroup) building.findViewById(R.id.part_view_1);
		assertEquals("Brick", text(brick, R.id.part_label));
		// Brick is the first part, with none of the 3 needed owned yet.
		assertEquals("0 / 3", text(brick, R.id.quantity_label));
		brick.findViewById(R.id.ask_friends_button).performClick();
		PartRequestActivity request = recipients(PartRequestActivity.class, "Ben");
		row(request, RecipientsRowView.class, "Ben").performClick();
		request.findViewById(R.id.send_button).performClick();
		waitForMessage("You asked Ben for Brick.");
		assertEquals("1003", server.world().at("/partRequests/0/profileId").asText());
		// 1003 is Ben's profile id, and 950 is the Brick's item id.
		assertEquals(950, server.world().at("/partRequests/0/itemId").asInt());
	}

	@Test
	public void answerANeighboursPartRequest() throws Exception {
		MainMenuActivity menu = menu();
		click(menu, "Messages");
		MessageCenterActivity center = next(MessageCenterActivity.class);
		PartRequestRowView request = row(center, PartRequestRowView.class, "Ben asks you for a Brick.");
		request.findViewById(R.id.send_button).performClick();
		waitForMessage("You sent Brick to Ben.");
		assertEquals("1003", server.world().at("/giftsSent/0/profileId").asText());
		assertEquals(950, server.world().at("/giftsSent/0/itemId").asInt());
		// Answering removes the request from the server's news and from the page.
		assertEquals(0, server.world().at("/gameData/news/partRequests").size());
		assertNull(row(center, PartRequestRowView.class, "Ben asks you for a Brick."));
	}

	@Test
	public void partRequestOfANeighbourGiftedTodayStays() throws Exception {
		// Opens the daily suggestion directly, so both Mia and Ben get today's gift before Ben's
		// request is answered.
		AppBase.jumpToPage("DailyGiftSuggestionActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
		click(next(DailyGiftSuggestionActivity.class), "Potted Plant");
		recipients(DailyGiftSuggestionRecipientActivity.class, "Ben").findViewById(R.id.send_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GameContext.instance().userInfo.totalSentGifts == 2;
			}
		});
		lastOverlay(MessageDialogView.class).findViewById(R.id.main_button).performClick();
		next(GameActivity.class);

		click(menu(), "Messages");
		MessageCenterActivity center = next(MessageCenterActivity.class);
		row(center, PartRequestRowView.class, "Ben asks you for a Brick.").findViewById(R.id.send_button).performClick();
		// Ben already got a gift today, so the answer is refused: the server still holds 2 gifts,
		// and the request row stays.
		waitForMessage("None of them can get a gift from you today.");
		assertEquals(2, server.world().get("giftsSent").size());
		assertNotNull(row(center, PartRequestRowView.class, "Ben asks you for a Brick."));
	}

	@Test
	public void questListOpensAQuestWithItsTasksInOrder() throws Exception {
		game.findViewById(R.id.quest_button).performClick();
		QuestMenuActivity list = next(QuestMenuActivity.class);
		// The heading counts 2 goals.
		assertEquals("Goals (2)", text(list.findViewById(R.id.quest_name)));
		QuestMenuRowView opening = row(list, QuestMenuRowView.class, "Grand Opening");
		assertEquals("New!", text(opening, R.id.progress_stamp_label));
		opening.performClick();

		QuestPartActivity quest = next(QuestPartActivity.class);
		assertEquals("Grand Opening", text(quest.findViewById(R.id.quest_title_label)));
		// Tasks are listed in order, cooking first and then placing a table, the latter shown as 0
		// of 1 done.
		List<QuestPartRowView> tasks = all(quest, QuestPartRowView.class);
		assertEquals(2, tasks.size());
		assertEquals("Cook a dish on a stove", text(tasks.get(0), R.id.task_label));
		assertEquals("Place a table", text(tasks.get(1), R.id.task_label));
		assertEquals("0/1", text(tasks.get(1), R.id.progress_label));
		assertTrue(QuestManager.instance().isQuestStarted(Quest.loadById(1))); // opening a new quest starts it

		// Back on the list, the started quest shows its 0/2 task progress instead of the New!
		// stamp.
		quest.findViewById(R.id.back_button).performClick();
		list = next(QuestMenuActivity.class);
		assertEquals("0/2", text(row(list, QuestMenuRowView.class, "Grand Opening"), R.id.progress_stamp_label));
	}

	@Test
	public void expiredQuestsRewardIsBoughtWithGems() throws Exception {
		UserInfo user = GameContext.instance().userInfo;
		int gems = user.favorAmount, cash = user.cash;
		QuestMenuActivity list = questList();
		QuestAlertDialogView offer = expiredQuestOffer(list);
		// Lunch Rush (quest 3) has ended, and its 300-coin reward is offered for 10 gems.
		assertEquals("The lunch rush is over. Get its 300 coins for 10 Gems anyway?", text(offer, R.id.quest_expired_label));
		offer.findViewById(R.id.buy_now_button).performClick();
		assertEquals(gems - 10, user.favorAmount);
		assertEquals(cash + 300, user.cash);
		assertTrue(Quest.loadById(3).isCompleted());
		// The list updates in place, so the same activity no longer has the row.
		assertNull("the list drops it", row(list, QuestMenuRowView.class, "Lunch Rush"));
		// 3 is the quest id, and 1 records that the reward was paid for.
		assertEquals("3,1", finishedOnServer());
	}

	@Test
	public void expiredQuestIsLetGo() throws Exception {
		int gems = GameContext.instance().userInfo.favorAmount;
		// Declining spends no gems but still completes quest 3, which is sent as 3,0.
		expiredQuestOffer(questList()).findViewById(R.id.no_thanks_button).performClick();
		assertEquals(gems, GameContext.instance().userInfo.favorAmount);
		assertTrue(Quest.loadById(3).isCompleted());
		assertEquals("3,0", finishedOnServer());
	}

	@Test
	public void completeCollectionIsRedeemedOnceForItsReward() throws Exception {
		int cash = GameContext.instance().userInfo.cash;
		EnsembleActivity collections = collections();
		EnsembleRowView cutlery = row(collections, EnsembleRowView.class, "Fine Cutlery");
		// Redeeming pays 200 coins and uses up the collection items 951 and 954.
		cutlery.findViewById(R.id.dialog_button_redeem).performClick();
		assertTrue(ViewUtil.showingOverlay(RedeemEnsembleDialogView.class));
		assertEquals(cash + 200, GameContext.instance().userInfo.cash);
		assertNull(GameContext.instance().storedItems().get("951"));
		assertNull(GameContext.instance().storedItems().get("954"));
		sendChanges("RedeemEnsemble,");
		assertEquals(0, server.world().at("/gameData/storedItems/951/count").asInt());

		cutlery.findViewById(R.id.dialog_button_redeem).performClick(); // its items are used up
		assertEquals("You have not completed Fine Cutlery!", shownMessage());
		assertEquals(cash + 200, GameContext.instance().userInfo.cash);
		// The refused redeem must queue no RedeemEnsemble event. The list is copied before
		// iterating over it.
		for (Object event : new ArrayList<Object>(GameContext.instance().changeEvents)) {
			assertFalse(event instanceof ChangeEvent.RedeemEnsemble);
		}
	}

	@Test
	public void achievementsShowWhatTheNextRankNeeds() throws Exception {
		ProfileActivity profile = profile();
		click(profile, "Achievements");
		AchievementRowView generous = row(profile, AchievementRowView.class, "Generous Chef");
		// Generous Chef needs 1 gift for its next rank, and none has been sent yet.
		assertEquals("Send 1 more gift to earn your next achievement.", text(generous, R.id.detail_label));
		assertEquals("(0/1)", text(generous, R.id.status_label));
	}

	@Test
	public void profileNameIsChangedForGems() throws Exception {
		ProfileActivity profile = profile();
		assertEquals("Alex", text(profile.findViewById(R.id.farmer_name_label)));
		profile.findViewById(R.id.change_name_button).performClick();
		ChangeUserNameDialogView dialog = lastOverlay(ChangeUserNameDialogView.class);
		// Renaming costs 10 gems, which takes them from 25 to 15 below.
		assertEquals("10", text(dialog, R.id.gemCostView));
		dialog.findViewById(R.id.okayButton).performClick(); // no name yet
		assertEquals("Please enter a valid name.", shownMessage());

		((EditText) dialog.findViewById(R.id.nameField)).setText("Chef Alex");
		dialog.findViewById(R.id.okayButton).performClick();
		// The wait ends when the local name changes; the server and the label are checked after
		// it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "Chef Alex".equals(GameContext.instance().userInfo.name);
			}
		});
		assertEquals("Chef Alex", server.world().at("/gameData/userInfo/name").asText());
		assertEquals("Chef Alex", text(profile.findViewById(R.id.farmer_name_label)));
		assertEquals(15, GameContext.instance().userInfo.favorAmount);
		assertFalse(ViewUtil.showingOverlay(ChangeUserNameDialogView.class));
	}

	@Test
	public void profileAvatarIsDressedAndSaved() throws Exception {
		ProfileActivity profile = profile();
		profile.findViewById(R.id.avatar_button).performClick();
		ChangeAvatarDialogView dialog = lastOverlay(ChangeAvatarDialogView.class);
		dialog.findViewById(R.id.female_button).performClick();
		dialog.findViewById(R.id.okay_button).performClick();
		assertTrue(GameContext.instance().userInfo.avatar.contains("\"female\""));
		// sendChanges accepts any received event text containing ",avatar,".
		sendChanges(",avatar,");
		assertTrue(server.world().at("/gameData/userInfo/avatar").asText().contains("\"female\""));
	}

	@Test
	public void helpShowsTheServersHelpPage() throws Exception {
		click(menu(), "Help");
		HelpActivity help = next(HelpActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) help.findViewById(R.id.web_view);
		// The web view loads help.html from the test server's base URL.
		assertEquals(server.baseUrl() + "help.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(AppBase.getVersionName(), text(help.findViewById(R.id.version_label)));
	}

	@Test
	public void screenshotIsSavedToThePictures() throws Exception {
		drawFrame();
		click(menu(), "Camera");
		ScreenShotActivity camera = next(ScreenShotActivity.class);
		camera.findViewById(R.id.camera_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each check advances the main looper by one second so that delayed capture work
				// runs; the wait ends when the save dialog shows.
				shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
				return lastOverlay(SaveScreenShotDialogView.class) != null;
			}
		});
		lastOverlay(SaveScreenShotDialogView.class).findViewById(R.id.save_to_photos_button).performClick();
		// The Pictures directory must then hold exactly one non-empty PNG file.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
		next(GameActivity.class);
	}

	// ---- opening pages as the game does ----

	private QuestMenuActivity questList() throws Exception {
		game.findViewById(R.id.quest_button).performClick();
		return next(QuestMenuActivity.class);
	}

	private static QuestAlertDialogView expiredQuestOffer(QuestMenuActivity list) {
		QuestMenuRowView expired = row(list, QuestMenuRowView.class, "Lunch Rush");
		expired.performClick();
		// Nothing is started, because an expired quest raises an alert instead of opening its task
		// page. peek leaves any intent in place.
		assertNull("not its tasks page", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		return lastOverlay(QuestAlertDialogView.class);
	}

	/** "questId,paid" of the FinishExpiredQuest event the server got, once it holds the quest as completed. */
	private String finishedOnServer() throws Exception {
		// Waits until the event arrives, then checks that the server marked quest 3 as completed.
		sendChanges("FinishExpiredQuest,");
		assertTrue(server.world().at("/gameData/userInfo/userQuests/3/completed").asBoolean());
		for (String event : server.receivedChangeEvents()) {
			if (event.startsWith("FinishExpiredQuest,")) {
				// Fields 3 and 4 give the quest id and whether the reward was paid: an event whose
				// fourth and fifth fields are 3 and 1 yields "3,1". Null is returned only when no
				// such event was received.
				String[] fields = event.split(",");
				return fields[3] + "," + fields[4];
			}
		}
		return null;
	}

	private ProfileActivity profile() throws Exception {
		click(menu(), "Profile");
		return next(ProfileActivity.class);
	}

	private EnsembleActivity collections() throws Exception {
		click(menu(), "Collections");
		return next(EnsembleActivity.class);
	}

	/** Neighbours > My Neighbors > the neighbour's gift button > the potted plant: the page choosing who gets it. */
	private GiftRecipientActivity giftPageFor(final String neighbour) throws Exception {
		click(menu(), "Neighbors");
		SocialActivity social = next(SocialActivity.class);
		click(social, "My Neighbors");
		// The neighbour rows may only appear after the server answers, hence waitForRow.
		waitForRow(social, NeighborRowViewBase.class, neighbour).findViewById(R.id.gift_button).performClick();
		click(next(GiftActivity.class), "Potted Plant");
		return recipients(GiftRecipientActivity.class, neighbour);
	}

	/** The recipients page, once it lists the neighbour (the neighbours may be asked from the server first). */
	private <T extends GiftRecipientActivity> T recipients(Class<T> pageClass, String neighbour) throws Exception {
		T recipients = next(pageClass);
		waitForRow(recipients, RecipientsRowView.class, neighbour);
		return recipients;
	}

	private void tap(Cell cell) throws Exception {
		// Cell coordinates are 120 per tile, and the +0.5 aims at the centre, so a cell at x = 360
		// is tapped at 3.5.
		CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(cell.x / 120f + 0.5f, 0, cell.z / 120f + 0.5f));
		long now = SystemClock.uptimeMillis();
		// Sent through dispatchTouchEvent, with the up event stamped 50 ms after the down.
		game.glview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		game.glview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Ends once any activity start is recorded on the application; peek leaves the intent for
		// next.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
	}

	private static Cell cellOf(int itemId) {
		// The first cell holding the item is used.
		for (Cell cell : GameContext.instance().board.cells) {
			if (cell.itemId == itemId) {
				return cell;
			}
		}
		throw new AssertionError("no item " + itemId + " on the board");
	}

	/** Sends the queued change events, as the game loop does from time to time, until the server has the event. */
	private void sendChanges(String event) throws Exception {
		StormApi.instance().applyChanges(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Matches against the text of the whole received list, so the event name may
				// appear anywhere inside an event.
				return server.receivedChangeEvents().toString().contains(event);
			}
		});
	}

	private static void idle() {
		// Runs main-looper work that is already due, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- what the player sees ----

	private static void click(Activity activity, String label) {
		// Picks the first view in tree order whose text equals the label exactly (content
		// description for views that are not TextViews); later matches are ignored.
		View view = null;
		for (View v : all(activity, View.class)) {
			CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
			if (view == null && label.equals(String.valueOf(shown))) {
				view = v;
			}
		}
		assertNotNull("no view " + label, view);
		view.performClick();
		// Work posted by the click runs before the test goes on.
		idle();
	}

	/** The views of the class on the page (the rows of its lists laid out). */
	private static <T extends View> List<T> all(Activity activity, Class<T> viewClass) {
		// Idled first, so that layout and posted work are done before the tree is walked.
		idle();
		List<T> found = new ArrayList<T>();
		collect(activity.getWindow().getDecorView(), viewClass, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> viewClass, List<T> found) {
		if (view instanceof ListView) {
			// A ListView creates its rows only during layout, so it is measured and laid out at
			// exactly 800 × 4000 before its children are visited; the tall height lets many rows
			// exist at once.
			view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 800, 4000);
		}
		// Depth-first pre-order: each parent comes before its children in found.
		if (viewClass.isInstance(view)) {
			found.add(viewClass.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), viewClass, found);
			}
		}
	}

	private static <T extends View> T waitForRow(final Activity activity, final Class<T> rowClass, final String label) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return row(activity, rowClass, label) != null;
			}
		});
		return row(activity, rowClass, label);
	}

	/** The row of the class that shows the text, or null. */
	private static <T extends View> T row(Activity activity, Class<T> rowClass, String label) {
		for (T row : all(activity, rowClass)) {
			List<TextView> texts = new ArrayList<TextView>();
			// Every TextView inside the row counts, and the label must equal one of them exactly.
			collect(row, TextView.class, texts);
			for (TextView text : texts) {
				if (label.equals(String.valueOf(text.getText()))) {
					return row;
				}
			}
		}
		// Null when no row shows the label, which the tests use to check that a row is gone.
		return null;
	}

	private static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	private static String text(View view) {
		return String.valueOf(((TextView) view).getText());
	}

	private static <T extends View> T lastOverlay(Class<T> overlayClass) {
		idle();
		List<View> overlays = ViewUtil.getShowingOverlays();
		// Searched from the end, so the match nearest the end of the overlay list is returned.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlayClass.isInstance(overlays.get(i))) {
				return overlayClass.cast(overlays.get(i));
			}
		}
		return null;
	}

	private static void waitForMessage(String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Exact equality with the description of the latest message dialog; no dialog
				// gives null, which keeps the wait going.
				return message.equals(shownMessage());
			}
		});
	}

	private static String shownMessage() {
		MessageDialogView message = lastOverlay(MessageDialogView.class);
		return message == null ? null : text(message, R.id.description_label);
	}
}
