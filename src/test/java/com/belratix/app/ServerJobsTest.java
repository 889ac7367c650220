package com.belratix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.GoogleIapService;
import com.belratix.base.util.InstallReferrerReceiver;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.ProcessingView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.ChangeUserNameDialogView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.SaleDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The server round trips: saving on stop, the connection error, buying gems, moving between pages, server dialogs and
 * the notices the login brings.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends GameTestSupport {
	/**
	 * This is the field pair a UserInfo change event carries once the effects sound is off. The
	 * commas on both sides keep it from matching a longer name or value.
	 */
	private static final String EFFECTS_OFF = ",isEffectsSoundEnabled,0,";

	@Test
	public void progressIsSavedWhenTheGameStops() throws Exception {
		turnEffectsSoundOff();
		// Exactly one change event is queued, the settings toggle, so nothing else is pending at
		// the time of the stop.
		assertEquals(1, GameContext.instance().getNumberOfChangeEvents());

		// Stopping the game sends the save. Once the server has the event, the local queue must be
		// empty and the local changeEventVersion must equal the server's.
		controller.pause().stop();
		waitForEffectsOffOnServer();
		assertFalse(GameContext.instance().hasChangeEvents());
		assertEquals(server.world().at("/gameData/userInfo/changeEventVersion").asInt(), GameContext.instance().userInfo.changeEventVersion);
	}

	@Test
	public void theScreenComingOnAfterTheGameClosedLeavesItStopped() throws Exception {
		// controller is set to null so that stopGame after the test doesn't destroy the game a
		// second time.
		controller.pause().stop().destroy();
		controller = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(GameController.instance().isGameStopped());
	}

	@Test
	public void offlineProgressIsKeptAndTryAgainLogsInOnceTheServerIsBack() throws Exception {
		String baseHost = ConfigManager.instance().stringValue(ConfigManager.C_BASE_HOST);
		int port = Integer.parseInt(baseHost.replaceAll(".*:(\\d+)/?$", "$1"));
		turnEffectsSoundOff();
		server.stop();

		controller.pause().stop(); // the save can't reach the server
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ViewUtil.isConnectionErrorShowing();
			}
		});
		assertFalse(RootAppBase.isNetworkAlive);
		// The failed save puts its event back in the queue, so the count is still 1.
		assertEquals("the unsent events are queued again", 1, GameContext.instance().getNumberOfChangeEvents());

		// The referrer broadcast arrives after the server restarts but before the retry.
		controller.restart().resume();
		server.start(port);
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The login replaces the UserInfo object, so a different reference marks the retry's login
		// as done.
		final UserInfo before = GameContext.instance().userInfo;
		overlay(ConnectionErrorDialogView.class).findViewById(R.id.main_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameContext.instance().userInfo != before;
			}
		});
		assertTrue(RootAppBase.isNetworkAlive);
		assertFalse(ViewUtil.isConnectionErrorShowing());
		assertFalse(ViewUtil.showingOverlay(ProcessingView.class));
		assertFalse("the kept events went before the login", GameContext.instance().hasChangeEvents());
		assertFalse("the new login shows the player's change", GameContext.instance().userInfo.isEffectsSoundEnabled);
		waitForEffectsOffOnServer();
		// The referrer is sent to the server and the local copy is cleared.
		assertEquals("utm_source=friend", server.world().at("/player/referrer").asText());
		assertEquals("the server has the referrer", null, InstallReferrerReceiver.getReferrer());
	}

	@Test
	public void buyingGemsComesBackUnpaid() throws Exception {
		// The gem count and the label text are taken before the purchase, and both must be
		// unchanged after it ends unpaid.
		int gems = GameContext.instance().userInfo.favorAmount;
		String gemsShown = text(game.findViewById(R.id.gems_label));
		DialogManager.instance().showDialog(game, "dialogInsufficientFP");
		overlay(MessageDialogView.class).findViewById(R.id.main_button).performClick(); // "Go": the gem store
		// Waits until StoreManager reports in-app purchases supported, so the buy tap goes down
		// the purchase path.
		waitForStore();
		overlay(BuyGemsView.class).findViewById(R.id.buy_gems_button).performClick();
		storeEndsUnpaid(gems);
		assertEquals(gemsShown, text(game.findViewById(R.id.gems_label)));
	}

	@Test
	public void mandatoryNoticeFollowsTheDailyBonusBeforeTheOtherNotices() throws Exception {
		passTime();
		// passTime runs the game loop, and no mandatory notice may open while the daily bonus is
		// still showing.
		assertFalse("the daily bonus is still open", ViewUtil.showingOverlay(MandatoryDialogView.class));
		closeDailyBonus();
		MandatoryDialogView notice = nextDialog(MandatoryDialogView.class);
		assertEquals(server.world().at("/gameData/mandatoryNotices/0/text").asText(), text(notice.findViewById(R.id.description_label)));
		notice.findViewById(R.id.main_button).performClick();
		assertTrue(GameContext.instance().mandatoryNotices.isEmpty());
		passTime();
		// After the mandatory notice, only one optional notice is open at a time.
		assertEquals("then the optional ones, one at a time", 1, ViewUtil.getShowingOverlays().size());
		nextDialog(AnnouncementDialogView.class);
	}

	@Test
	public void announcementBuysItsItemThroughItsLink() throws Exception {
		AnnouncementDialogView announcement = closeStartDialogs(AnnouncementDialogView.class);
		assertEquals("Floor Lamps are here! Buy one for 60 coins.", text(announcement.findViewById(R.id.label_view)));
		UserInfo user = GameContext.instance().userInfo;
		int cash = user.cash, lamps = GameContext.instance().storedItems().get("311").count;
		announcement.findViewById(R.id.main_button).performClick(); // buyItemDirect:311
		assertFalse(ViewUtil.showingOverlay(AnnouncementDialogView.class));
		// The purchase applies locally at once: cash drops by the price and the stored count of
		// item 311 rises by one.
		assertEquals(cash - 60, user.cash);
		assertEquals(lamps + 1, GameContext.instance().storedItems().get("311").count);
		// applyChanges(null) sends the queued purchase. The wait passes once the server's stored
		// count of item 311 reads 2.
		StormApi.instance().applyChanges(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.world().at("/gameData/storedItems/311/count").asInt() == 2;
			}
		});
	}

	@Test
	public void saleOfferGoesToTheStoreAndComesBackUnpaid() throws Exception {
		SaleDialogView sale = closeStartDialogs(SaleDialogView.class);
		// The offer shows both the normal price and the sale price.
		assertTrue(text(sale.findViewById(R.id.normal_price_text_1)).contains("4.99"));
		assertTrue(text(sale.findViewById(R.id.price_text_1)).contains("3.99"));
		waitForStore();
		sale.findViewById(R.id.buy_button_1).performClick();
		storeEndsUnpaid(GameContext.instance().userInfo.favorAmount);
	}

	@Test
	public void giftSaleOfferShowsItsGiftAndComesBackUnpaid() throws Exception {
		GiftSaleDialogView sale = closeStartDialogs(GiftSaleDialogView.class);
		assertEquals("Floor Lamp", text(sale.findViewById(R.id.itemLabel)));
		assertEquals(server.world().at("/gameData/optionalNotices/2/notice").asText(), text(sale.findViewById(R.id.noticeLabel)));
		waitForStore();
		sale.findViewById(R.id.buy_button_2).performClick();
		storeEndsUnpaid(GameContext.instance().userInfo.favorAmount);
	}

	@Test
	public void gemPacksWithoutStoreProductsShowTheirPriceButAreNotSold() throws Exception {
		// With an empty product list, the store still shows its pack prices.
		GameContext.instance().androidMarketProductInfos = new ArrayList<com.belratix.base.util.ProductInfo>();
		DialogManager.instance().handleAction(game, "showBuyGems");
		BuyGemsView store = overlay(BuyGemsView.class);
		assertTrue(text(store.findViewById(R.id.price_label)).contains("0.99"));

		store.findViewById(R.id.buy_gems_button).performClick();
		// The buy tap ends in a message and no purchase screen is launched, because no intent
		// sender request is recorded.
		assertTrue(shownMessage().contains("does not support in-app purchases"));
		assertEquals(null, shadowOf(game).getLastIntentSenderRequest());
	}

	@Test
	public void jumpToPageOpensThePageWithTheValuesSetForIt() throws Exception {
		// Quests are keyed by id strings.
		Quest quest = (Quest) GameContext.instance().quests.get("1");
		new QuestAlertDialogView(game, quest).show();
		overlay(QuestAlertDialogView.class).findViewById(R.id.quest_new_ok_button).performClick();

		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(QuestPartActivity.class.getName(), next.getComponent().getClassName());
		QuestPartActivity page = Robolectric.buildActivity(QuestPartActivity.class, next).setup().get();
		// The page gets the very quest object that was set for it before the jump.
		assertSame(quest, page.quest);
		assertEquals(quest.title, text(page.findViewById(R.id.quest_title_label)));
		assertFalse(ViewUtil.showingOverlay(QuestAlertDialogView.class));
	}

	@Test
	public void serverReplyDialogIsShown() throws Exception {
		String name = GameContext.instance().userInfo.name;
		String taken = server.world().at("/players/1/name").asText();
		new ChangeUserNameDialogView(game).show();
		ChangeUserNameDialogView dialog = overlay(ChangeUserNameDialogView.class);
		((EditText) dialog.findViewById(R.id.nameField)).setText(taken);
		dialog.findViewById(R.id.okayButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return overlay(MessageDialogView.class) != null;
			}
		});
		assertEquals("The name " + taken + " is taken.", shownMessage());
		assertFalse(ViewUtil.showingOverlay(ProcessingView.class));
		assertEquals(name, GameContext.instance().userInfo.name);
	}

	private void waitForStore() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StoreManager.instance().isIAPSupported();
			}
		});
	}

	/** The store's purchase screen ends unpaid: Android starts the game's billing service with the purchase intent. */
	private void storeEndsUnpaid(int gems) {
		Intent answer;
		do {
			// Started services are read in order, skipping all until the billing response.
			answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!"com.android.vending.billing.RESPONSE_CODE".equals(answer.getAction()));
		// Creating the service and running one start command delivers the store's unpaid answer to
		// the game.
		Robolectric.buildService(GoogleIapService.class, answer).create().startCommand(0, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(shownMessage().startsWith("Purchase failed"));
		assertFalse(ViewUtil.showingOverlay(ProcessingView.class));
		assertEquals(gems, GameContext.instance().userInfo.favorAmount);
	}

	// A few of the game loop's turns
	private static void passTime() throws Exception {
		// This is 300 ms of wall time, with waitFor idling the main looper between checks so that
		// the game loop ticks.
		final long until = System.currentTimeMillis() + 300;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
	}

	/** Opens the settings page as the main menu does, turns the sound effects off and goes back to the game. */
	private void turnEffectsSoundOff() {
		// The game pauses first, as it would under a covering page. Settings then resumes the game
		// before settings is destroyed, the order Android uses when a page closes.
		controller.pause();
		Intent intent = CallCenter.getActivityIntent(game, "SettingsActivity");
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		// The switch click queues the UserInfo change event that the tests look for.
		settings.get().findViewById(R.id.effects_switch).performClick();
		settings.pause();
		controller.resume();
		settings.stop().destroy();
	}

	private void waitForEffectsOffOnServer() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Searches every change event the server has received so far, not only the latest
				// one.
				for (String event : server.receivedChangeEvents()) {
					if (event.startsWith("UserInfo,") && event.contains(EFFECTS_OFF)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private static String shownMessage() {
		MessageDialogView message = overlay(MessageDialogView.class);
		assertTrue("a message is shown", message != null);
		return text(message.findViewById(R.id.description_label));
	}

	private static String text(View label) {
		return ((TextView) label).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T overlay(Class<T> type) {
		List<View> overlays = ViewUtil.getShowingOverlays();
		// Searches from the top overlay down and returns the newest one of the type, or null if
		// none is showing. The unchecked cast is backed by the isInstance check.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (type.isInstance(overlays.get(i))) {
				return (T) overlays.get(i);
			}
		}
		return null;
	}
}
