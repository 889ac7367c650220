/*
 * Runs the server-sent tutorial one step at a time. currentStep reads the step at the user's
 * tutorialState and caches its allowed and arrows maps. reload shows that step's arrows and
 * message. The game's event hooks go through stepEvent, which advances once the event and the
 * step's conditions match. The permission methods read the cached allowed map, and allow
 * everything outside the tutorial. Arrows live as TutorialArrowModels in arrowsInPlay and are
 * hidden before each rebuild and when the tutorial ends.
 */
package com.belratix.dolphin.controllers.helpers;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.TutorialArrowModel;
import com.belratix.dolphin.utilities.ClientApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the tutorial sent by the server in GameContext.tutorialData: a list of steps, of which
 * userInfo.tutorialState is the current one (the tutorial is over once it reaches the end of the list).
 * A step is a map with:
 *   "text"       message shown when the step begins
 *   "arrows"     [{"coordinates":{"x","z"}} | {"tools":true} | {"upArrow":true}]   (x, z in server units, 120 a tile)
 *   "allowed"    what the player may do meanwhile: "market":{"categoryId"}, "categories":[ids], "click":[{"x","z"}],
 *                "itemId" (the one market item offered), "avatars", "doneButton", "minimizeMarket" (booleans)
 *   "questMode"  true while the player has to work in the quest menu
 *   "overlayCategoryId"  market category that shows its tutorial overlay
 *   "advanceOn"  the event that finishes the step: tap, tappedOnCell, tappedOnEmptyLand, wrapperEnqueued, performAction,
 *                marketSelectedItem, marketOpenedFromPlow, marketClosedNoSelection, harvestContract, questOpened, questViewed
 *   "itemId", "action", "questId", "x", "z"   optional conditions on that event
 */
public class TutorialParserBase {
	protected StormHashMap allowed = null;
	protected List<StormHashMap> arrows = null;
	public List<TutorialArrowModel> arrowsInPlay = null;

	/**
	 * Index of the step whose maps are cached; -1 makes the next currentStep read them again.
	 */
	private int loadedStep = -1;

	public boolean isUserInTutorial() {
		GameContext gameContext = GameContext.instance();
		// Only a state that indexes a step counts as in the tutorial, so a negative state, or the
		// step count that endTutorial sets, both count as outside.
		return gameContext.userInfo != null && gameContext.tutorialData != null
				&& gameContext.userInfo.tutorialState >= 0 && gameContext.userInfo.tutorialState < gameContext.tutorialData.size();
	}

	// The current step, with allowed and arrows taken from it
	@SuppressWarnings("unchecked")
	protected StormHashMap currentStep() {
		if (!isUserInTutorial()) {
			return null;
		}
		GameContext gameContext = GameContext.instance();
		int state = gameContext.userInfo.tutorialState;
		StormHashMap step = gameContext.tutorialData.get(state);
		// Maps are re-read only when the state changed, so the frequent permission checks reuse
		// them; a step without allowed or arrows leaves them null.
		if (loadedStep != state) {
			loadedStep = state;
			allowed = step.getDictionary("allowed");
			arrows = (List<StormHashMap>) step.getArray("arrows");
		}
		return step;
	}

	// Shows the current step (after login or when the step changes)
	public void reload() {
		// Forces the maps to be read again even when tutorialState did not change.
		loadedStep = -1;
		StormHashMap step = currentStep();
		if (step == null) {
			clearArrowsIfNeeded();
			return;
		}
		showArrows();
		refreshViews();
		String text = step.getString("text");
		GameActivity gameActivity = CallCenter.getGameActivity();
		if (text != null && gameActivity != null) {
			gameActivity.showInfoMessage(text, 0, 3);
		}
	}

	protected void advance() {
		// Whether the tutorial goes on is judged from userInfo.tutorialState as it stands after
		// this call; past the last step, endTutorial clears arrows and caches instead of
		// reloading.
		ClientApi.instance().setTutorialState(GameContext.instance().userInfo.tutorialState + 1);
		if (isUserInTutorial()) {
			reload();
		} else {
			endTutorial();
		}
	}

	// Finishes the step when it waits for this event and the event meets its conditions
	protected boolean stepEvent(String event, int itemId, int action, Vertex point, int questId) {
		StormHashMap step = currentStep();
		// Every condition the step names must equal the event's value, and keys the step lacks are
		// not checked. For example, a marketSelectedItem step with itemId 12 ignores item 7 but
		// advances on item 12, whatever point was passed.
		if (step == null || !event.equals(step.getString("advanceOn"))
				|| (step.containsKey("itemId") && step.getInt("itemId") != itemId)
				|| (step.containsKey("action") && step.getInt("action") != action)
				|| (step.containsKey("questId") && step.getInt("questId") != questId)
				|| (step.containsKey("x") && !isAtServerPoint(point, step))) {
			return false;
		}
		advance();
		return true;
	}

	private static boolean isAtServerPoint(Vertex point, StormHashMap coordinates) {
		// A null point, as the market and quest hooks pass, never matches a step or click entry
		// that names x.
		if (point == null) {
			return false;
		}
		Vertex target = Vertex.serverPointToVertex(coordinates.getInt("x"), coordinates.getInt("z"));
		// Allows 0.5 either way on x and z, so the point must fall in a one-unit square around the
		// target.
		return Math.abs(target.x - point.x) <= 0.5f && Math.abs(target.z - point.z) <= 0.5f;
	}

	public void endTutorial() {
		GameContext gameContext = GameContext.instance();
		// Jumps the state to the step count, the first value isUserInTutorial rejects, unless it
		// is already at or past it.
		if (gameContext.tutorialData != null && gameContext.userInfo != null
				&& gameContext.userInfo.tutorialState < gameContext.tutorialData.size()) {
			ClientApi.instance().setTutorialState(gameContext.tutorialData.size());
		}
		clearArrowsIfNeeded();
		allowed = null;
		arrows = null;
		loadedStep = -1;
		refreshViews();
	}

	public void complete() {
		endTutorial();
	}

	// ---- Arrows and views ----

	public void showArrows() {
		// Old arrows are hidden and detached first, so each call leaves one set in play; the list
		// is made even when empty.
		clearArrowsIfNeeded();
		arrowsInPlay = new ArrayList<TutorialArrowModel>();
		if (arrows == null) {
			return;
		}
		for (StormHashMap arrow : arrows) {
			StormHashMap coordinates = arrow.getDictionary("coordinates");
			// Only entries with coordinates become models here; tools and upArrow entries are
			// skipped.
			if (coordinates != null) {
				TutorialArrowModel model = new TutorialArrowModel(TutorialArrowModel.AnimationType.FLASH_ANIMATION);
				model.setPosition(Vertex.serverPointToVertex(coordinates.getInt("x"), coordinates.getInt("z")));
				model.setHidden(false);
				arrowsInPlay.add(model);
			}
		}
	}

	public void clearArrowsIfNeeded() {
		if (arrowsInPlay != null) {
			for (TutorialArrowModel arrow : arrowsInPlay) {
				arrow.setHidden(true);
				arrow.clearAssociatedView();
			}
			arrowsInPlay = null;
		}
	}

	public void refreshViews() {
		if (arrowsInPlay != null) {
			for (TutorialArrowModel arrow : arrowsInPlay) {
				arrow.refreshView();
			}
		}
		// Marks the scene dirty even with no arrows, so cleared arrows vanish on the next frame.
		DriveEngine.currentScene.dirtyScene();
	}

	public void updateTutorialUI() {
		ActionWrapper wrapper = ActionQueue.instance().getCurrentWrapper();
		// The current queued action can finish a performAction step; advance has then already
		// shown the new step, so nothing more is done.
		if (wrapper != null && stepEvent("performAction", wrapper.itemId, wrapper.action, wrapper.getTargetPoint(), 0)) {
			return;
		}
		if (isUserInTutorial()) {
			showArrows();
			refreshViews();
		}
	}

	// Bounces and fades an arrow image by the given distance (dip)
	public static void flashArrow(ImageView arrowView, float distance) {
		// Converts dip to pixels, e.g. 10 dip at density 2 gives a 20 pixel bounce upward.
		float pixels = distance * arrowView.getResources().getDisplayMetrics().density;
		TranslateAnimation bounce = new TranslateAnimation(0, 0, 0, -pixels);
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.4f);
		AnimationSet animation = new AnimationSet(true);
		for (Animation part : new Animation[] { bounce, fade }) {
			// Each part runs 500 ms and reverses forever, so the arrow rises and fades, then drops
			// and brightens, once a second.
			part.setDuration(500);
			part.setRepeatMode(Animation.REVERSE);
			part.setRepeatCount(Animation.INFINITE);
			animation.addAnimation(part);
		}
		arrowView.clearAnimation();
		arrowView.startAnimation(animation);
	}

	// ---- What the player may do ----

	public boolean avatarsAllowed() {
		return !isUserInTutorial() || isAllowed("avatars");
	}

	public boolean doneButtonAllowed() {
		return !isUserInTutorial() || isAllowed("doneButton");
	}

	public boolean canMinimizeMarket() {
		return !isUserInTutorial() || isAllowed("minimizeMarket");
	}

	private boolean isAllowed(String what) {
		// Refreshes the cache so allowed belongs to the current step.
		currentStep();
		return allowed != null && allowed.getBoolean(what);
	}

	public boolean marketAllowed() {
		currentStep();
		// The market may open when the step's allowed map has a market entry of any value.
		return !isUserInTutorial() || (allowed != null && allowed.get("market") != null);
	}

	public boolean categoryAllowed(int categoryId) {
		if (!isUserInTutorial()) {
			return true;
		}
		currentStep();
		List<?> categories = (allowed != null) ? allowed.getArray("categories") : null;
		// A step that lists no categories allows every category.
		if (categories == null) {
			return true;
		}
		for (Object category : categories) {
			// Ids may be numbers or strings: 5, 5.0 and "5" all match category 5.
			if (String.valueOf(categoryId).equals(String.valueOf(category))
					|| (category instanceof Number && ((Number) category).intValue() == categoryId)) {
				return true;
			}
		}
		return false;
	}

	public boolean isMarketInSingleItemMode() {
		currentStep();
		// A positive itemId in allowed means the market offers only that one item.
		return isUserInTutorial() && allowed != null && allowed.getInt("itemId") > 0;
	}

	public boolean isTutorialQuestMode() {
		StormHashMap step = currentStep();
		return step != null && step.getBoolean("questMode");
	}

	public boolean shouldShowMarketOverlayForCategoryId(Object categoryId) {
		StormHashMap step = currentStep();
		// Compared as strings, so an Integer or a String categoryId both match.
		return step != null && step.containsKey("overlayCategoryId")
				&& String.valueOf(step.getInt("overlayCategoryId")).equals(String.valueOf(categoryId));
	}

	public boolean clickAllowedForPoint(Vertex point) {
		if (!isUserInTutorial()) {
			return true;
		}
		currentStep();
		List<?> clicks = (allowed != null) ? allowed.getArray("click") : null;
		// No click list allows any point; otherwise the point must lie within 0.5 of one listed x,
		// z entry.
		if (clicks == null) {
			return true;
		}
		for (Object click : clicks) {
			if (click instanceof StormHashMap && isAtServerPoint(point, (StormHashMap) click)) {
				return true;
			}
		}
		return false;
	}

	public boolean clickAllowedForScreenPoint(CGPoint screenPoint) {
		if (!isUserInTutorial()) {
			return true;
		}
		Vertex point = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
		// A screen point with no ground point under it is refused.
		return point != null && clickAllowedForPoint(point);
	}

	// ---- Events from the game ----

	public void tapThatDidNotConfirm(Vertex point) {
		// Hooks pass 0 or null for values they lack, so a step naming such a value advances on
		// them only if it names 0, and never when it names x.
		stepEvent("tap", 0, 0, point, 0);
	}

	public void tappedOnCell(Cell cell) {
		stepEvent("tappedOnCell", cell.itemId, 0, cell.getPoint(), 0);
	}

	public void tappedOnEmptyLand(Vertex point) {
		stepEvent("tappedOnEmptyLand", 0, 0, point, 0);
	}

	public void wrapperEnqueued(ActionWrapper wrapper) {
		stepEvent("wrapperEnqueued", wrapper.itemId, wrapper.action, wrapper.getTargetPoint(), 0);
	}

	public void marketSelectedItem(int itemId) {
		stepEvent("marketSelectedItem", itemId, 0, null, 0);
	}

	public void marketOpenedFromPlow() {
		stepEvent("marketOpenedFromPlow", 0, 0, null, 0);
	}

	public void marketClosedNoSelection() {
		stepEvent("marketClosedNoSelection", 0, 0, null, 0);
	}

	public void harvestContract(int itemId) {
		stepEvent("harvestContract", itemId, 0, null, 0);
	}

	public void questOpened(Quest quest) {
		stepEvent("questOpened", 0, 0, null, quest.questId);
	}

	public void questViewed(Quest quest) {
		stepEvent("questViewed", 0, 0, null, quest.questId);
	}
}
