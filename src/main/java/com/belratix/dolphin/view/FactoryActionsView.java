/*
 * Shows a dialog of actions for a factory board cell: finishing its work early for favor points,
 * cancelling to move to another screen, or closing. The fertilize cost is read from the cell once
 * for the label and again when finishing. AppBase.FASHION_STORY() decides which screen cancel
 * opens and how the caller is refreshed. caller is a public field that the opener sets after
 * construction.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.PurchaseManager;

public class FactoryActionsView extends DialogView {

    public TextView fertilizeCostLabel;
    public Cell factoryCell;
    /**
     * Refreshed after a finish, and in the FASHION_STORY branch of cancel passed on as the
     * catalog's item-selection delegate.
     */
    public Object caller; 	
    
	public FactoryActionsView(Context context,Cell cell) {
		
		super(context);
		factoryCell = cell;
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getLayout is protected, so a subclass can inflate a different layout as long as it keeps
		// the same ids.
		inflater.inflate(this.getLayout(), this, true);
		
		fertilizeCostLabel =  (TextView)this.findViewById(R.id.fertilize_cost_label);
		
		findViewById(R.id.finish_dish_button).setOnClickListener(new OnClickListener() {
			 @Override 
			 public void onClick(View v) {
				 completeContract();
			 }
		});
		
		findViewById(R.id.cancel_dish_button).setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) { 
				cancelContract();
			}
		});
		
		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {FactoryActionsView.this.dismiss();}
		});
		
		
		int fertilizeCost = cell.getFertilizeCost();
		
		// With no positive cost, the label keeps its layout text.
		if (fertilizeCost > 0) {
			fertilizeCostLabel.setText(String.valueOf(fertilizeCost)); 
		}
	}
	
	protected int getLayout() {
	
		return R.layout.factory_actions_view;
	
	}
	
	protected void completeContract() {
		
		int fertilizeCost = factoryCell.getFertilizeCost();
		
		  // With a positive cost, the dialog closes only if the user can afford it in favor
		  // points, checked against the secondary item id when one is set and otherwise the item
		  // id; if not, it stays open. With a cost of zero or less it just closes.
		  if (fertilizeCost > 0)
		  {if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.COMPLETE_CONTRACT,fertilizeCost,
			                                                      PurchaseManager.CurrencyType.FAVORPOINTS,(factoryCell.secondaryItemId != 0) ?
			                                                      factoryCell.secondaryItemId : factoryCell.itemId))
		  {
			if (BoardManager.instance().fertilizeCell(factoryCell))
			{SoundEffect.play("fertilize_all");
			// After a successful fertilize, the caller is refreshed if it implements Refreshable;
			// under FASHION_STORY it is refreshed again whether or not fertilizing succeeded.
			if ((caller != null) && (caller instanceof Refreshable)) ((Refreshable) caller).refresh();
			
			}
			 { if (AppBase.FASHION_STORY())  {if (caller != null) ((Refreshable)caller).refresh(); }}
		  	dismiss();
		  }
		  }
		  else dismiss();
	
	}
	
	public void cancelContract() {
	
		
		// The default path hands the cell and the return page to ProductionActivity through
		// CallCenter and then starts it. The FASHION_STORY path instead opens the catalog with
		// caller as its delegate and returns to OrderSlotActivity.
		if (!AppBase.FASHION_STORY()){	   
		 
		    CallCenter.set("ProductionActivity", "factoryCell",factoryCell);
		    dismiss();
		    CallCenter.set("ProductionActivity", "onClosePageName","GameActivity");
			Intent intent = CallCenter.getActivityIntent(CallCenter.getGameActivity(), "ProductionActivity");
			CallCenter.getGameActivity().startActivity(intent,R.anim.slide_up,AppBase.menuSlideOutSound);
		
		} 
		else 
		 { 
			dismiss();
			 CallCenter.set("CatalogActivity","itemSelectedDelegate", (ItemSelectedProtocol) caller);	
			 CallCenter.set("CatalogActivity","onClosePageName","OrderSlotActivity");
			 CallCenter.set("CatalogActivity","onBackPageName","OrderSlotActivity");
		     AppBase.jumpToPage("CatalogViewController",R.anim.slide_up,R.anim.slide_down,AppBase.menuSlideInSound);
           }
        }	
	  
	}
