package com.belratix.dolphin.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StoreManager;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.DialogManagerDelegateBase;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.CashStoreView;

import java.lang.reflect.Method;
import java.util.HashMap;

/** Shows the dialogs the server asks for, the game's named dialogs, and carries out the actions of their buttons. */
public class DialogManager {
	public static interface Delegate {
		/** Carries out a game-specific action; false when it is not one. */
		boolean handleAction(String actionUrl);
	}

	/**
	 * Packages are tried in this order, and the first one holding a class named by the dialogType
	 * is used.
	 */
	private static final String[] VIEW_PACKAGES = {"com.belratix.base.view.", "com.belratix.dolphin.view.", "com.belratix.app.view."};
	/** The button action of each named dialog; the dialog's text is the string resource of that name. */
	private static final HashMap<String, String> ACTION_BY_DIALOG = new HashMap<String, String>();
	static {
		ACTION_BY_DIALOG.put("dialogInsufficientFP", "showBuyGems");
		ACTION_BY_DIALOG.put("dialogInsufficientCash", "showCashStore");
		ACTION_BY_DIALOG.put("dialogInsufficientNeighbors", "jumpToPage:InviteActivity");
	}

	private static DialogManager instance;
	/**
	 * Taken once, when the manager is first made.
	 */
	private final Delegate delegate = DialogManagerDelegateBase.instance();

	/**
	 * The manager is made on the first call and kept from then on.
	 */
	public static DialogManager instance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * An Activity is used as it is. Any other context is replaced by the app's current activity,
	 * which shows the dialogs and starts pages and links.
	 */
	private static Context pageFor(Context context) {
		return context instanceof Activity ? context : AppBase.instance().currentActivity();
	}

	public void showDialog(Context context, StormHashMap result) {
		showDialog(context, result, null);
	}

	/**
	 * Shows the dialog of a server reply: its "dialogMessageDictionary", or the reply itself when it names a
	 * "dialogType". Nothing when there is none. The delegate hears when the dialog closes.
	 */
	public void showDialog(Context context, StormHashMap result, DialogView.Delegate dialogDelegate) {
		if (result == null) {
			return;
		}
		StormHashMap dict = result.getDictionary("dialogMessageDictionary");
		// A reply that names a dialogType itself is the dialog's dictionary.
		if (dict == null && result.get("dialogType") != null) {
			dict = result;
		}
		if (dict == null) {
			return;
		}
		dialogViewFor(pageFor(context), dict).show(dialogDelegate);
	}

	/** The dialog class named by dialogType (through its static getView(Context, StormHashMap)), else a message. */
	private DialogView dialogViewFor(Context context, StormHashMap dict) {
		String type = dict.getString("dialogType");
		// A missing type and "MessageDialogView" both get the plain message dialog.
		if (type != null && !type.equals("MessageDialogView")) {
			for (String pkg : VIEW_PACKAGES) {
				try {
					// getView must be static, since it is invoked with a null receiver, and must
					// take exactly (Context, StormHashMap).
					Method getView = Class.forName(pkg + type).getMethod("getView", Context.class, StormHashMap.class);
					return (DialogView) getView.invoke(null, context, dict);
				} catch (ClassNotFoundException e) {
					// try the next package
				} catch (Exception e) {
					// Any other failure stops the search without trying later packages: no such
					// method, an exception inside getView, or a result that isn't a DialogView.
					// The message dialog is shown instead.
					Log.d("Storm8", "Can't show dialog " + type, e);
					break;
				}
			}
		}
		return MessageDialogView.getView(context, dict);
	}

	/** Shows one of the game's named dialogs, e.g. "dialogInsufficientFP". */
	public void showDialog(Context context, String dialogName) {
		int text = ResourceHelper.getString(dialogName);
		// 0 means there is no string resource of that name.
		if (text == 0) {
			Log.d("Storm8", "Unknown dialog " + dialogName);
			return;
		}
		Context page = pageFor(context);
		// A name missing from ACTION_BY_DIALOG gives a null action, so the message has no button.
		showMessage(page, page.getString(text), ACTION_BY_DIALOG.get(dialogName));
	}

	/** Tells how many coins the item still needs, offering the cash store. */
	public void showInsufficientCashDialog(Context context, int itemId) {
		Context page = pageFor(context);
		Item item = Item.loadById(itemId);
		if (item == null) {
			// An unknown item falls back to the general message, without an amount.
			showDialog(page, "dialogInsufficientCash");
			return;
		}
		// Example: cost 500, cash 320 gives 180. Nothing keeps this above 0 when the cash already
		// covers the cost.
		int missing = item.cost - GameContext.instance().userInfo.cash;
		showMessage(page, page.getString(R.string.dialogInsufficientCashForItem, missing, item.name), ACTION_BY_DIALOG.get("dialogInsufficientCash"));
	}

	private void showMessage(Context page, String description, String action) {
		// Button text is given only when there is an action for the button.
		String buttonText = action == null ? null : page.getString(R.string.dialog_button_go);
		MessageDialogView.getView(page, "header_failure.png", description, null, buttonText, action).show();
	}

	/**
	 * Carries out a dialog or notice action: showBuyGems / showOffers, showCashStore, jumpToPage:&lt;page&gt;,
	 * StormApi:buyPack:&lt;itemId&gt;, a web link, or else the game's own actions (showTabMarket:..., buyItemDirect:...).
	 */
	public boolean handleAction(Context context, String action) {
		// A null or empty action is not handled.
		if (action == null || action.length() == 0) {
			return false;
		}
		Context page = pageFor(context);
		// "showOffers" with any suffix also opens the gem store.
		if (action.equals("showBuyGems") || action.startsWith("showOffers")) {
			new BuyGemsView(page).show();
		} else if (action.equals("showCashStore")) {
			CashStoreView cashStore = new CashStoreView(page);
			cashStore.refresh();
			cashStore.show();
		} else if (action.startsWith("jumpToPage:")) {
			AppBase.jumpToPage(action.substring("jumpToPage:".length()), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
		} else if (action.startsWith("StormApi:buyPack:")) {
			// An id that is not a number throws NumberFormatException out of this method.
			Item item = Item.loadById(Integer.valueOf(action.substring("StormApi:buyPack:".length())));
			if (item == null || item.productId() == null) {
				return false;
			}
			StoreManager.instance().buyItem(item.productId(), 1, null);
		} else if (action.startsWith("http://") || action.startsWith("https://") || action.startsWith("market://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
			// The link opens in a new task of whichever app handles the URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			page.startActivity(intent);
		} else {
			// Any other action goes to the game's delegate, and its answer is the result.
			return delegate.handleAction(action);
		}
		// True means the action was started, e.g. the purchase was asked for, not that it
		// finished.
		return true;
	}
}
