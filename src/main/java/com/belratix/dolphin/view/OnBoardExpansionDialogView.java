/*
 * Builds a dialog offering a board expansion for either coins or favor points, from a pair of item
 * ids: the coin offer first, then the gem offer. init fills the labels and enables or dims the
 * coin button based on the player's level and neighbor count. Each buy button stores its item id
 * as a tag, and buyExpansion reads that tag when the button is clicked. It checks the relevant
 * balance, then either opens an insufficient-funds dialog or starts the purchase and closes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.utilities.DialogManager;

public class OnBoardExpansionDialogView extends DialogView{

    protected Context context;
    private View buyButton;
    private View buyWithGemsButton;
    private TextView coinsLabel;
    private TextView description;
    private TextView gemsLabel;
    private TextView neighborsLabel;
    
    public OnBoardExpansionDialogView(Context con, int[] expansions) {
        super(con);
        this.context = con;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the findViewById calls below search it.
        inflater.inflate(R.layout.on_board_expansion_dialog_view, this, true);
        
        this.buyButton = findViewById(R.id.buy_button);
        this.buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnBoardExpansionDialogView.this.buyExpansion(v);
            }
        });
        
        this.buyWithGemsButton = findViewById(R.id.buy_with_gems_button);
        // The gems button is optional in the layout, so it is used only when present.
        if (this.buyWithGemsButton != null){
            this.buyWithGemsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    OnBoardExpansionDialogView.this.buyExpansion(v);
                }
            });
        }
        
        this.coinsLabel = (TextView)this.findViewById(R.id.coins_label);
        this.description = (TextView)this.findViewById(R.id.description_label);
        this.gemsLabel = (TextView)this.findViewById(R.id.gems_label);        
        this.neighborsLabel = (TextView)this.findViewById(R.id.neighbors_label);
        
        ImageButton closeButton =  (ImageButton)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnBoardExpansionDialogView.this.dismiss();
            }
        });
        
        // init runs last because it needs all the views found above.
        init(expansions);
    }

    
    private void init(int[] expansions) {
        // Anything other than exactly two ids leaves the labels and tags unset. A buy click would
        // then find no tag.
        if (expansions == null || expansions.length != 2){
            return;
        }
        
        int coinExpansionId = expansions[0];
        int gemExpansionId = expansions[1];
        // The tag holds a boxed Integer, which buyExpansion casts back to read the id.
        this.buyButton.setTag(coinExpansionId);
        if (this.buyWithGemsButton != null){
            this.buyWithGemsButton.setTag(gemExpansionId);
        }

        Item coinExpansion = Item.loadById(coinExpansionId);
        Item gemExpansion = Item.loadById(gemExpansionId);

        // Reward values are divided by 120 with integer division. Values 1440 and 1200 give
        // "Expand to 12x10!".
        this.description.setText("Expand to " + (coinExpansion.rewardValue / 120) + "x" + (coinExpansion.rewardValue2 / 120) + "!");
        
        int playerLevel = GameContext.instance().userInfo.getLevel();
        if (coinExpansion.minLevel <= playerLevel) {    
            this.coinsLabel.setVisibility(View.VISIBLE);
            this.buyButton.setVisibility(View.VISIBLE);
            
            int numNeighbors = 0;
            if (GameContext.instance().groupMembers != null){
                numNeighbors = GameContext.instance().groupMembers.size();
            }
            
            // prepare neighbors label; the group also counts the player
            if (coinExpansion.minGroupSize > numNeighbors + 1) {
                int moreNeighborsNeeded = coinExpansion.minGroupSize - (numNeighbors + 1);
                neighborsLabel.setText(String.format("(%d more neighbor%s needed)", moreNeighborsNeeded, (moreNeighborsNeeded == 1) ? "" : "s"));
                neighborsLabel.setVisibility(View.VISIBLE);
                buyButton.setEnabled(false);
                // An ImageView is dimmed through its own alpha; any other button is dimmed through
                // its background drawable.
                if (buyButton instanceof ImageView){
                    ((ImageView)buyButton).setAlpha(127);
                }else{
                    buyButton.getBackground().setAlpha(127);
                }

            } else {
                neighborsLabel.setVisibility(View.GONE);
                buyButton.setEnabled(true);
                if (buyButton instanceof ImageView){
                    ((ImageView)buyButton).setAlpha(255);
                }else{
                    buyButton.getBackground().setAlpha(255);
                }
            }
            
        } else {
            // The coin label and button keep whatever visibility the layout gives them in this
            // branch.
            neighborsLabel.setText("(Level " + coinExpansion.minLevel + " Required)");
            neighborsLabel.setVisibility(View.VISIBLE);
            buyButton.setEnabled(false);
            if (buyButton instanceof ImageView){                
                ((ImageView)buyButton).setAlpha(127);
            }else{
                buyButton.getBackground().setAlpha(127);
            }
        }
        
        
        String buyText = "Expand for " + StringUtil.stringWithAmount(coinExpansion.cost) + " Coins";
        this.coinsLabel.setText(buyText);
        // The gem offer text is always set, whether or not the gems button exists.
        buyText = "Expand for " + gemExpansion.favorCost + " " + 
            this.getContext().getResources().getString(R.string.favor_points);
        this.gemsLabel.setText(buyText);
        
    }
    
    public static OnBoardExpansionDialogView viewWithExpansion(Context con, int expansionId_, int gemsExpansionId_) {
      return new OnBoardExpansionDialogView(con, new int[] { expansionId_, gemsExpansionId_ });
    }   

    public void buyExpansion(View button) {
        Item expansion = Item.loadById((Integer)button.getTag());

        // Coins are checked before favor points, and a cost of 0 skips that check. When both
        // checks pass, the processing flag is set before the purchase starts and the dialog
        // closes.
        if (expansion.cost > 0 && expansion.cost > GameContext.instance().userInfo.cash) {
            DialogManager.instance().showInsufficientCashDialog(context, expansion.id);
        } else if (expansion.favorCost > 0 && expansion.favorCost > GameContext.instance().userInfo.favorAmount) {
            DialogManager.instance().showDialog(context, "dialogInsufficientFP");
        } else {
            ViewUtil.setProcessing(true);
            MarketActivity.buyItem(expansion.id);
            this.dismiss();
        }
    }    
}
