/*
 * Dialog that offers a block expansion for purchase. It looks up the Expansion record in
 * GameContext by its id as a string, fills the labels with its cash and favor costs, and wires the
 * buy and close buttons. Buying checks the user's group size and then cash, and asks BoardManager
 * to add the expansion. Only when that add succeeds does the dialog close, opening a fertilize
 * dialog if the expansion has maturity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;

public class BlockExpansionDialogView extends DialogView {

	protected Button buyButton;
	protected ImageButton closeButton;

	protected TextView coinsLabel1;
	protected TextView coinsLabel2;
	protected TextView description;
	protected TextView gemsLabel;
	protected int expansionId;
	protected Context context;

	/**
	 * Private, so instances come from getViewWithBlockExpansion.
	 */
	private BlockExpansionDialogView(Context context_, int expansionId_) {
		super(context_);
		context = context_;
		initWithBlockExpansion(expansionId_);
	}

	protected void initWithBlockExpansion(int expansionId_) {
		expansionId = expansionId_;

		Expansion expansion = (Expansion) GameContext.instance().expansions.get(
				String.valueOf(expansionId));
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view, so the findViewById calls below resolve against
		// it.
		li.inflate(ResourceHelper
				.getLayout("block_expansion_dialog_view"), this, true);

		description = (TextView) this
				.findViewById(ResourceHelper.getId("description"));
		buyButton = (Button) this.findViewById(ResourceHelper.getId("buy_button"));
		closeButton = (ImageButton) this.findViewById(ResourceHelper.getId("close_button"));

		coinsLabel1 = (TextView) this.findViewById(ResourceHelper.getId("coins_label_1"));
		coinsLabel2 = (TextView) this.findViewById(ResourceHelper.getId("coins_label_2"));
		gemsLabel = (TextView) this.findViewById(ResourceHelper.getId("gems_label"));

		if (this.description != null) {
			this.description.setText("Block Expansion");
		}

		int costOfExpansion = expansion.cost;
		int costOfFavorPoints = expansion.favorCost;

		String expansionString = AppBase.instance().getBaseContext()
				.getResources().getString(ResourceHelper.getString("s_expansion_msg"));
		this.coinsLabel1.setText(expansionString);

		// With no second coins label, the message, cost and cash word go into one label. Otherwise
		// the cost is formatted by StringUtil into its own label.
		if (this.coinsLabel2 == null) {
			this.coinsLabel1.setText(expansionString
					+ " "
					+ costOfExpansion
					+ " "
					+ AppBase.instance().getBaseContext().getResources()
							.getString(ResourceHelper.getString("s_cash")));
		} else {
			this.coinsLabel1.setText(expansionString);
			this.coinsLabel2.setText(StringUtil
					.stringWithAmount(costOfExpansion));
		}
		// The favor cost is shown here, but buyExpansion does not check it.
		this.gemsLabel.setText(expansionString
				+ " "
				+ costOfFavorPoints
				+ " "
				+ AppBase.instance().getBaseContext().getResources()
						.getString(R.string.favor_points));

		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyExpansion(v);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public static BlockExpansionDialogView getViewWithBlockExpansion(
			Context con, int expansionId_) {
		return new BlockExpansionDialogView(con, expansionId_);
	}

	/**
	 * The expansion is looked up again by id at click time. The group-size check comes before the
	 * cash check, so only one warning dialog appears.
	 */
	private void buyExpansion(View sender) {
		Expansion expansion = (Expansion) GameContext.instance().expansions.get(
				String.valueOf(expansionId));
		UserInfo userInfo = GameContext.instance().userInfo;
		if (userInfo.groupSize < expansion.groupSize) {
			DialogManager.instance().showDialog(this.context,
					"dialogInsufficientNeighbors");
		} else if (userInfo.cash < expansion.cost) {
			DialogManager.instance().showDialog(this.context,
					"dialogInsufficientCash");
		} else {
			// A null result from addExpansion leaves the dialog open with no message.
			if (BoardManager.instance().addExpansion(expansionId, false) != null) {
				dismiss();

				if (expansion.maturity > 0) {
					// if the expansion has maturity, display the dialog
					// fertilize
					FertilizeBlockExpansionDialogView dialog = FertilizeBlockExpansionDialogView
							.getViewWithId(context, expansionId, false);
					dialog.show();
				}
			}
		}
	}
}
