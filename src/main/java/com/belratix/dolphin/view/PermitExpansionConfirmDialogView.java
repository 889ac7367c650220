/*
 * Shows the confirm dialog for a block expansion that costs permits. init looks up the expansion
 * by id in GameContext.expansions, takes the permit item id from appConstants and counts the
 * permits in storage, then fills both labels and shows either the confirm button or the request
 * button. Confirming checks the permits again, then the neighbour group size and the cash cost,
 * adds the expansion through BoardManager and then takes the permits. After that it closes,
 * refreshes the on-board expansion and, for a maturing expansion, opens its fertilize dialog.
 * Requesting closes the dialog and opens either the invite page or the part request page.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.ArrayList;

/**
 * A block expansion that needs permits (appConstants.expansionPermitId items): with enough permits in storage
 * they are used up and the expansion bought; without, the player can ask the neighbours for them.
 */
public class PermitExpansionConfirmDialogView extends DialogView {
	protected int expansionId;
	protected int permitId;
	protected int permitsNeeded;
	protected TextView descriptionLabel;
	protected TextView permitsLabel;
	protected View confirmButton;
	protected View requestButton;

	/**
	 * init must run last, because it writes to the labels and buttons found above.
	 */
	protected PermitExpansionConfirmDialogView(Context context, int expansionId) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.permit_expansion_confirm_dialog_view, this, true);
		descriptionLabel = (TextView) findViewById(R.id.description_label);
		permitsLabel = (TextView) findViewById(R.id.permits_label);
		confirmButton = findViewById(R.id.confirm_button);
		requestButton = findViewById(R.id.request_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmed();
			}
		});
		requestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestPermits();
			}
		});
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		init(expansionId);
	}

	public static PermitExpansionConfirmDialogView getViewWithBlockExpansion(Context context, int expansionId) {
		return new PermitExpansionConfirmDialogView(context, expansionId);
	}

	/**
	 * The id is used as a string key. The result is null when the map is missing, the key is
	 * absent or the value is not an Expansion, and every caller treats null as an expansion that
	 * can't be bought.
	 */
	protected Expansion expansion() {
		StormHashMap expansions = GameContext.instance().expansions;
		Object value = expansions == null ? null : expansions.get(String.valueOf(expansionId));
		return value instanceof Expansion ? (Expansion) value : null;
	}

	protected void init(int expansionId) {
		this.expansionId = expansionId;
		permitId = GameContext.instance().appConstants.expansionPermitId;
		Expansion expansion = expansion();
		// An unknown expansion shows 0 permits and cost 0, but it still can't be bought, because
		// enough below also requires a non-null expansion.
		permitsNeeded = expansion == null ? 0 : expansion.numPermits;
		Item permit = Item.loadById(permitId);
		String permitName = permit == null ? "" : permit.name;
		int permitsOwned = BoardManager.instance().numberOfItemsInStorage(permitId);
		descriptionLabel.setText(getResources().getString(R.string.permit_expansion_description, permitsNeeded, permitName,
				expansion == null ? 0 : expansion.cost));
		permitsLabel.setText(getResources().getString(R.string.permit_expansion_owned, permitsOwned, permitsNeeded));
		// For example, with 2 owned and 3 needed, enough is false and only the request button
		// shows. With 3 owned, only the confirm button shows.
		boolean enough = expansion != null && permitsOwned >= permitsNeeded;
		confirmButton.setVisibility(enough ? View.VISIBLE : View.GONE);
		requestButton.setVisibility(enough ? View.GONE : View.VISIBLE);
	}

	/** The expansion is bought with coins, then its permits are taken from storage. */
	protected void confirmed() {
		Expansion expansion = expansion();
		BoardManager boardManager = BoardManager.instance();
		// The storage count is read again here, so tapping confirm does nothing if permits left
		// storage after init.
		if (expansion == null || boardManager.numberOfItemsInStorage(permitId) < permitsNeeded) {
			return;
		}
		if (GameContext.instance().userInfo.groupSize < expansion.groupSize) {
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientNeighbors");
			return;
		}
		// The cash check and addExpansion both come before any permit is taken, so a refused
		// purchase or a null from addExpansion uses up no permits.
		if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_ITEM, expansion.cost,
				PurchaseManager.CurrencyType.CASH, 0) || boardManager.addExpansion(expansionId, false) == null) {
			return;
		}
		// Each call takes one permit, so with permitsNeeded 3 there are three calls.
		for (int i = 0; i < permitsNeeded; i++) {
			boardManager.unstoreOrBuyItemId(permitId);
		}
		dismiss();
		OnBoardExpansion.instance().refresh();
		// The fertilize dialog opens only for an expansion with maturity above 0, and only after
		// this dialog has been dismissed.
		if (expansion.maturity > 0) {
			FertilizeBlockExpansionDialogView.getViewWithId(getContext(), expansionId, false).show();
		}
	}

	/** Asks the neighbours for permits (or, with none, opens the page to invite some). */
	protected void requestPermits() {
		// The dialog closes in both branches before the page jump.
		dismiss();
		ArrayList<StormHashMap> neighbors = GameContext.instance().groupMembers;
		// With no group members, the social page opens on its invite section. Otherwise the part
		// request page opens for the permit item and returns to GameActivity.
		if (neighbors == null || neighbors.isEmpty()) {
			CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
			AppBase.jumpToPage("SocialActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);
		} else {
			CallCenter.set("PartRequestActivity", "itemId", permitId);
			CallCenter.set("PartRequestActivity", "onBackPageName", "GameActivity");
			AppBase.jumpToPage("PartRequestActivity", R.anim.slide_up, 0, AppBase.menuSlideOutSound);
		}
	}
}
