/*
 * Dialog for a factory cell whose contract has expired, offering to recover the contract by paying
 * favor points or to clear it. The constructor inflates the layout from getLayout(), wires the
 * recover, trash and close buttons, and shows the cell's fertilize cost. Both actions go through
 * BoardManager on the stored factoryCell. When an action succeeds they refresh caller, which the
 * opener must assign for that refresh to happen.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.utilities.DialogManager;

public class FactoryExpirationView extends DialogView {

    public FactoryExpirationView(Context context, Cell cell) {
        super(context);
        factoryCell = cell;

        // Inflating with attachToRoot true makes the layout's children part of this view, so the
        // findViewById calls below can find them.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(getLayout(), this, true);

        fertilizeCostLabel = (TextView)findViewById(R.id.fertilize_cost_label);

        findViewById(R.id.recover_dish_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { recoverContract(); }
        });

        findViewById(R.id.trash_dish_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { clearContract(); }
        });

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { dismiss(); }
        });

        int cost = factoryCell.getFertilizeCost();

        // The cost label is only written when the cost is positive; otherwise it keeps whatever
        // text the layout gives it.
        if (cost > 0) {
            fertilizeCostLabel.setText(String.valueOf(cost));
        }
    }
    
    /**
     * Subclasses may return another layout, but it must still contain the button and label ids
     * looked up in the constructor.
     */
    protected int getLayout() {
        return R.layout.factory_expiration_view;
    }

    public void recoverContract() {
        int cost = factoryCell.getFertilizeCost();

        // Checks run in order: the cost must be positive, then the favor balance must cover it.
        // For example, cost 5 with 5 favor points proceeds, while 4 points shows the
        // insufficient-points dialog and leaves this dialog open.
        if (cost > 0) {
        	if (GameContext.instance().userInfo.favorAmount >= cost) {
        		// Proceed with recovering the dish
        		if (!BoardManager.instance().fertilizeCell(factoryCell)) {
        			StormHashMap dict = new StormHashMap();
        			dict.put("headerImage", "header_failure.png");
        			dict.put("description", "Cannot recover contract.");
        			MessageDialogView.getView(getContext(), dict).show();
        		}
        		else {
        			AppBase.instance().playSound("fertilize_all");
        			if (AppBase.ZOO_STORY()) MarketActivity.fertilizerSelected(cost); // special zoo function call to alert fp spent
        			if (caller != null) {
        				caller.refresh();
        			}
        		}

        		// The dialog closes after a fertilize attempt whether or not it succeeded; on
        		// failure the error message is shown first.
        		dismiss();
        	}
        	else {
        		DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        	}
        }
        else {
            // A cost of zero or less is reported as an invalid contract, and this dialog stays
            // open.
            StormHashMap dict = new StormHashMap();
            dict.put("headerImage", "header_failure.png");
            dict.put("description", "Invalid contract.");
            MessageDialogView.getView(getContext(), dict).show();	

        }
    }

    public void clearContract() {
        // Without contracts enabled the trash button does nothing and the dialog stays open.
        if (AppBase.HAS_CONTRACTS())  {
            // The dialog closes before the clear is attempted, so any failure message appears
            // after it has gone.
            dismiss();

            if (!BoardManager.instance().clearContractCell(factoryCell)) {
                StormHashMap dict = new StormHashMap();
                dict.put("headerImage", "header_failure.png");
                dict.put("description", "Can't clear contract");
                MessageDialogView.getView(getContext(), dict).show();
            }
            else {
                if (AppBase.ZOO_STORY()) {
            		// The zoo build switches the game into clear mode instead of playing the
            		// cleaning sound.
            		CallCenter.getGameActivity().setMode(GameMode.GameModeClear);
            	}
            	else {
            		AppBase.instance().playSound("stove_clean");
            	}

                if (caller != null) {
                    caller.refresh();
                }
            }
        }
    }

    public Cell factoryCell;
    /**
     * Optional; when null, a successful recover or clear refreshes nothing.
     */
    public Refreshable caller;
    public TextView fertilizeCostLabel;
}
