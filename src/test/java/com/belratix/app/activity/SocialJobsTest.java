/*
 * Drives the game's social screens end to end under Robolectric. Each test opens the main menu,
 * clicks through to the message center or the neighbors screen, and acts on list rows. It then
 * checks both the client model and the server's world data. Rows are found by laying each ListView
 * out by hand so its children exist, then searching the view tree for visible text. Changes the
 * client only queues reach the server once flushChanges sends them. Requests the server answers at
 * once end in an overlay that waitForShown waits for and closes, so the next step starts with no
 * dialog open.
 */
package com.belratix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.GameTestSupport;
import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.activity.VisitingActivity;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ChangeAccountNameDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Gifts, neighbours, invites, the karma board and visits, from the main menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends GameTestSupport {
	@Test
	public void acceptedGiftGoesToStorage() throws Exception {
		MessageCenterActivity center = messageCenter();
		ListView list = (ListView) center.findViewById(R.id.main_view);
		// row throws an AssertionError when no row shows the text, so the gift from Mia must
		// already be in the player's received news.
		View gift = row(list, "Mia");
		gift.findViewById(R.id.accept_button).performClick();
		// Accepting fills local storage at once, while the server count for item 310 is checked
		// only after the queued change events are sent.
		assertEquals(1, BoardManager.instance().numberOfItemsInStorage(310));
		// The row is looked up again because rows lays the list out anew after the click.
		assertEquals(View.VISIBLE, row(list, "Mia").findViewById(R.id.use_button).getVisibility());
		flushChanges();
		assertEquals(1, server.world().at("/gameData/storedItems/310/count").asInt());
		assertEquals(0, server.world().at("/gameData/news/receivedGifts").size());
	}

	@Test
	public void ignoredGiftIsGone() throws Exception {
		MessageCenterActivity center = messageCenter();
		ListView list = (ListView) center.findViewById(R.id.main_view);
		row(list, "Mia").findViewById(R.id.ignore_button).performClick();
		// findContaining matches part of a label, so any remaining text that mentions Mia would
		// fail this.
		assertTrue(findContaining(list, "Mia") == null);
		flushChanges();
		assertEquals(0, server.world().at("/gameData/news/receivedGifts").size());
		// A missing node, rather than a count of zero, shows that ignoring never created a storage
		// entry for item 310.
		assertTrue(server.world().at("/gameData/storedItems/310").isMissingNode());
	}

	@Test
	public void acceptedNeighborRequestMakesANeighbor() throws Exception {
		MessageCenterActivity center = messageCenter();
		ListView list = (ListView) center.findViewById(R.id.main_view);
		row(list, "Zoe").findViewById(R.id.accept_button).performClick();
		// find matches a label's whole text, so only a row whose label is exactly Zoe counts here.
		assertTrue(find(list, "Zoe") == null);
		flushChanges();
		// The neighbor ids are compared as JSON text, so the order matters: the new id 1004
		// follows the existing 1002 and 1003.
		assertEquals("[\"1002\",\"1003\",\"1004\"]", server.world().get("neighbors").toString());
	}

	@Test
	public void neighborListDeclinesRequestsAndRemovesNeighbors() throws Exception {
		SocialActivity social = social();
		click(social, R.id.my_neighbors_button);
		ListView list = (ListView) social.findViewById(R.id.neighbors_list_table);
		assertNotNull(row(list, "Mia"));
		assertNotNull(row(list, "Ben"));
		// Declining is answered by the server straight away, which is why neighborRequests is
		// checked without flushChanges.
		row(list, "Zoe").findViewById(R.id.decline_button).performClick();
		waitForShown("You declined Zoe's neighbor request.");
		assertEquals(0, server.world().get("neighborRequests").size());
		assertTrue(find(list, "Zoe") == null);

		// The edit button is looked up inside the list, and Ben's remove button is clicked only
		// after it.
		list.findViewById(R.id.edit_button).performClick();
		row(list, "Ben").findViewById(R.id.remove_button).performClick();
		waitForShown("Ben is no longer your neighbor.");
		// Only 1002 (Mia) remains once Ben is removed.
		assertEquals("[\"1002\"]", server.world().get("neighbors").toString());
		assertTrue(find(list, "Ben") == null);
		assertNotNull(row(list, "Mia"));
	}

	@Test
	public void inviteRefusedForUnknownNamesNeighborsAndInvitedPlayers() throws Exception {
		ListView list = inviteList();
		// The order matters: the second sam_diner invite must come after the first has succeeded,
		// or it would not be refused.
		invite(list, "nobody_here", "There is no player named nobody_here.");
		invite(list, "mia_cooks", "Mia is already your neighbor.");
		invite(list, "sam_diner", "You invited Sam to be your neighbor.");
		assertEquals(View.VISIBLE, row(list, "Sam").findViewById(R.id.pending_label).getVisibility());
		invite(list, "sam_diner", "You already invited Sam.");
		// Only the one successful invite is recorded; the three refusals add nothing.
		assertEquals("[\"1005\"]", server.world().get("invitesSent").toString());
		assertEquals("[\"1002\",\"1003\"]", server.world().get("neighbors").toString());
	}

	@Test
	public void aNewPlayerChoosesAnAccountNameBeforeInviting() throws Exception {
		startAsNewPlayer();
		ListView list = inviteList();
		((EditText) list.findViewById(R.id.invite_text_field)).setText("lea_cafe");
		list.findViewById(R.id.invite_button).performClick();
		idle();
		View dialog = null;
		// Keeps the last ChangeAccountNameDialogView among the showing overlays, or null when
		// there is none.
		for (View overlay : ViewUtil.getShowingOverlays()) {
			dialog = overlay instanceof ChangeAccountNameDialogView ? overlay : dialog;
		}
		assertNotNull("the game asks for an account name first", dialog);
		EditText name = (EditText) dialog.findViewById(R.id.account_name_field);
		name.setText("Mia_Cooks");
		dialog.findViewById(R.id.okay_button).performClick();
		waitForShown("The account name Mia_Cooks is taken.");
		// After the refusal the local account name stays the empty string.
		assertEquals("", GameContext.instance().userInfo.accountName);

		name.setText("new_chef");
		dialog.findViewById(R.id.okay_button).performClick();
		waitForShown("Your account name is new_chef.");
		// The dialog closes only once a free name has been accepted.
		assertFalse(ViewUtil.getShowingOverlays().contains(dialog));
		assertEquals("new_chef", server.world().at("/gameData/userInfo/accountName").asText());
		// then the invitation that waited for it goes out
		waitForShown("You invited Lea to be your neighbor.");
		assertEquals("[\"1006\"]", server.world().get("invitesSent").toString());
	}

	private ListView inviteList() throws Exception {
		// The neighbors screen's list serves both modes; the invite button switches it to the
		// invite field and rows.
		SocialActivity social = social();
		click(social, R.id.invite_friends_button);
		return (ListView) social.findViewById(R.id.neighbors_list_table);
	}

	private void invite(ListView list, String accountName, String reply) throws Exception {
		// Laying the list out first creates its child views, so that findViewById can reach the
		// invite field and button inside it.
		rows(list);
		((EditText) list.findViewById(R.id.invite_text_field)).setText(accountName);
		list.findViewById(R.id.invite_button).performClick();
		waitForShown(reply);
	}

	@Test
	public void karmaBoardListsTheTopHelpers() throws Exception {
		SocialActivity social = social();
		// The karma board is the list shown when the neighbors screen opens; its rows arrive
		// later, so the test waits for the last expected name.
		ListView list = (ListView) social.findViewById(R.id.list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(list, "Alex") != null;
			}
		});
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			TextView name = (TextView) row.findViewById(R.id.name_label);
			// Rows without a name label are skipped, so only player rows make up the ranking.
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		// The order is checked as well as the names: the top helper comes first.
		assertEquals("[Mia, Ben, Alex]", names.toString());
	}

	@Test
	public void visitHelpCommentAndGoHome() throws Exception {
		SocialActivity social = social();
		click(social, R.id.my_neighbors_button);
		row((ListView) social.findViewById(R.id.neighbors_list_table), "Mia").findViewById(R.id.visit_button).performClick();
		next(GameActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The game screen opens before the neighbor's board has loaded, so the test waits
				// until the current board is the foreign one.
				return GameContext.instance().isCurrentBoardForeign();
			}
		});
		assertEquals("Mia", ((TextView) game.findViewById(R.id.visit_name_label)).getText().toString());
		assertEquals(View.VISIBLE, game.findViewById(R.id.home_button).getVisibility());

		// help at a dining table: a tap chooses it, a second tap helps
		final int water = GameContext.instance().foreignProfileInfo.water;
		int karma = GameContext.instance().userInfo.karmaAmount;
		int cash = GameContext.instance().userInfo.cash;
		Cell table = null;
		// Keeps the last dining table on the neighbor's board.
		for (Cell cell : GameContext.instance().foreignBoard.cells) {
			if (cell.getItem().isDiningTable()) {
				table = cell;
			}
		}
		// A frame is drawn so that screenCoordinatesForVertex in tap projects through the current
		// scene.
		drawFrame();
		final Cell chosen = table;
		tap(table);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first tap only attaches the confirm model to the table; nothing is spent
				// yet.
				return ConfirmModel.instance().getAttachedCell() == chosen;
			}
		});
		tap(table);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The second tap spends one unit of the neighbor's water.
				return GameContext.instance().foreignProfileInfo.water == water - 1;
			}
		});
		// Helping raises karma and cash by exactly the bonuses in appConstants.
		assertEquals(karma + GameContext.instance().appConstants.waterActionKarmaBonus, GameContext.instance().userInfo.karmaAmount);
		assertEquals(cash + GameContext.instance().appConstants.waterActionCashBonus, GameContext.instance().userInfo.cash);
		// a table already helped can't be helped again
		GameInputHandler.instance().currentlyProcessingScreenTouchPoint = null;
		tap(table);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameInputHandler.instance().currentlyProcessingScreenTouchPoint != null;
			}
		});
		idle();
		// The third tap leaves the water where the second one put it.
		assertEquals(water - 1, GameContext.instance().foreignProfileInfo.water);

		// the neighbour's wall: leave a comment (the help goes to the server first)
		game.findViewById(R.id.wall_button).performClick();
		VisitingActivity wall = next(VisitingActivity.class);
		((EditText) wall.findViewById(R.id.comment_field)).setText("Lovely tables!");
		wall.findViewById(R.id.post_button).performClick();
		waitForShown("Your comment is on Mia's wall.");
		assertEquals("Lovely tables!", server.world().at("/comments/1002/0/message").asText());
		// The help's change event was sent along with the comment request, so the server has seen
		// it.
		assertTrue(server.receivedChangeEvents().toString().contains("WaterCell"));
		ListView comments = (ListView) wall.findViewById(R.id.comments_table);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return findContaining(comments, "Lovely tables!") != null;
			}
		});

		// Closing the wall returns to the game screen, where the home button brings back the home
		// board and hides itself.
		click(wall, "Close");
		next(GameActivity.class);
		game.findViewById(R.id.home_button).performClick();
		assertTrue(GameContext.instance().isCurrentBoardHome());
		assertEquals(View.GONE, game.findViewById(R.id.home_button).getVisibility());
	}

	// ---- the way there ----

	private MessageCenterActivity messageCenter() throws Exception {
		// menu comes from GameTestSupport and opens the main menu; the message center is the next
		// activity started.
		click(menu(), "Messages");
		return next(MessageCenterActivity.class);
	}

	private SocialActivity social() throws Exception {
		click(menu(), "Neighbors");
		return next(SocialActivity.class);
	}

	private void click(Activity activity, int id) throws Exception {
		// Each click is followed by idle, so the work the click queues runs before the caller
		// checks anything.
		activity.findViewById(id).performClick();
		idle();
	}

	private void click(Activity activity, String text) throws Exception {
		// Searches the whole window for a label whose text equals the given text exactly; the text
		// is also the assertion message when nothing matches.
		View button = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
		idle();
	}

	/** Sends the queued change events, as the game loop does every 30 seconds. */
	private void flushChanges() throws Exception {
		// Counting first lets the wait below detect the new batch; applyChanges sends the change
		// events queued so far.
		final int before = server.receivedChangeEvents().size();
		StormApi.instance().applyChanges(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.receivedChangeEvents().size() > before;
			}
		});
	}

	private void tap(Cell cell) throws Exception {
		// Turns the cell's board position into world units by dividing by 120, after adding half
		// the item's tile width and height to aim at the item's center; y is 0, the floor.
		Vertex center = Vertex.make((cell.x + cell.getItem().tileWidth() / 2f) / 120f, 0, (cell.z + cell.getItem().tileHeight() / 2f) / 120f);
		CGPoint point = DriveEngine.currentScene.screenCoordinatesForVertex(center);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make one tap on the GL view.
		game.glview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		game.glview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
	}

	// ---- what the player sees ----

	/** Waits for the server's message and closes it with its button. */
	private void waitForShown(final String message) throws Exception {
		// A one-element array lets the anonymous Callable hand the found overlay back.
		final View[] shown = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (View overlay : ViewUtil.getShowingOverlays()) {
					if (findContaining(overlay, message) != null) {
						// Keeps the last overlay whose text contains the message.
						shown[0] = overlay;
					}
				}
				return shown[0] != null;
			}
		});
		// The overlay's main button closes it; the assertion below checks that it has left the
		// showing overlays.
		shown[0].findViewById(R.id.main_button).performClick();
		idle();
		assertFalse(ViewUtil.getShowingOverlays().contains(shown[0]));
	}

	/** The list's rows as the list lays them out. */
	private static List<View> rows(ListView list) throws Exception {
		// ListView creates row views only during layout, so the list is measured and laid out at
		// 800 by 4000 pixels.
		idle();
		// Only rows that fit into those 4000 pixels become children, so rows further down are not
		// returned.
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 4000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static View row(ListView list, String name) throws Exception {
		// Returns the first row containing the name, or fails the test.
		for (View row : rows(list)) {
			if (findContaining(row, name) != null) {
				return row;
			}
		}
		throw new AssertionError("no row for " + name);
	}

	private static View find(View view, String text) {
		return search(view, text, false);
	}

	private static View findContaining(View view, String text) {
		return search(view, text, true);
	}

	/**
	 * Searches depth first and returns the first match; part chooses substring over exact
	 * matching, and only visible TextViews count.
	 */
	private static View search(View view, String text, boolean part) {
		if (view instanceof ListView) {
			try {
				// A ListView is laid out before its children are searched, because its rows exist
				// only after layout.
				rows((ListView) view);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			String shown = ((TextView) view).getText().toString();
			if (part ? shown.contains(text) : shown.equals(text)) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = search(group.getChildAt(i), text, part);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void idle() throws Exception {
		// The condition is already true, so waitFor returns after a single pass, and work already
		// queued on the main thread runs before the next step.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}
}
