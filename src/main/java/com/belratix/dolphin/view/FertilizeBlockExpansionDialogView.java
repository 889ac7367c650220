/*
 * Dialog for an expansion that is still maturing: it shows a countdown and the fertilize cost, and
 * lets the player finish the expansion at once by spending favor points. The constructor inflates
 * the layout by resource name and wires the two buttons. initWithId then stores the expansion id,
 * fills the labels and starts a java.util.Timer. The timer thread only posts
 * MaturityTimingRunnable to the UI thread, which refreshes the countdown and closes the dialog
 * once no seconds remain. Each close path in this class goes through dismiss, which cancels the
 * timer before the parent dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.Timer;
import java.util.TimerTask;

public class FertilizeBlockExpansionDialogView extends DialogView {
    /**
     * Given in seconds and converted to milliseconds when the timer is scheduled.
     */
    private static final float REFRESHFREQUENCY = 1.0f;

    public void clearTimer() {
    	if ( timer != null) {
    		// Nulling the field after cancelling lets initTimer create a fresh timer later and
    		// makes repeated calls do nothing.
    		timer.cancel();
    		timer = null;
    	}

    }

    public void initTimer() {
	    // Only one timer runs at a time; calling this again while a timer exists has no effect.
	    if (timer == null) {
		   timer = new Timer("FertilizeBlockExpansionDialogView for expansion: " + this.expansionId);  
		   
		   
		   final Runnable actualTask = new MaturityTimingRunnable(this);
		   // The first tick comes after 100 ms and later ticks every 1000 ms. Fixed-rate
		   // scheduling runs late ticks back to back to keep that rate.
		   timer.scheduleAtFixedRate(new TimerTask() {
			   private final Runnable task = actualTask;
						        	  
			   @Override 
			   public void run() {
			      // TimerTask.run executes on the timer's own thread, so the label update is
			      // handed to the UI thread rather than run here.
			      AppBase.runOnUiThread( task );
			   }
			    }, (long)(0.1f * 1000), (long)(REFRESHFREQUENCY * 1000));
	    }
	}

    public FertilizeBlockExpansionDialogView(Context ctx, int expansionId, boolean isForPendingExpansion) {
        super(ctx);

        context = ctx;

        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(ResourceHelper.getLayout("fertilize_block_expansion_dialog_view"), this, true);

        buyWithGemsButton = (Button)findViewById(ResourceHelper.getId("buy_with_gems_button"));
        closeButton = (Button)findViewById(ResourceHelper.getId("close_button"));
        timingLabel = (TextView)findViewById(ResourceHelper.getId("timing_label"));
        description = (TextView)findViewById(ResourceHelper.getId("description"));
        gemsLabel = (TextView)findViewById(ResourceHelper.getId("gems_label"));
        buyWithGemsButton.setOnClickListener(new OnClickListener() {
    	   public void onClick(View arg0) {
                instantComplete();
		   }
	       });

        closeButton.setOnClickListener(new OnClickListener() {
   	       public void onClick(View arg0) {
               closeButtonClicked();
		   }
	       });
        // Runs last because it writes to the labels looked up above.
        initWithId(expansionId, isForPendingExpansion);

    }

    protected void initWithId(int eId, boolean isFPE) {
       	this.isForPendingExpansion = isFPE;
       	this.expansionId = eId;
       	// The expansion is looked up by the string form of its id.
       	Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
    	setMaturityTimingLabel();
    	this.gemsLabel.setText(String.valueOf(expansion.fertilizeCost));
    	// The timer starts after the first label update, so the countdown shows at once rather
    	// than after the first tick.
    	initTimer();
    }
    
    public static FertilizeBlockExpansionDialogView getViewWithId(Context ctx, int eId, boolean isFPE) {
        return new FertilizeBlockExpansionDialogView(ctx, eId, isFPE);
    }
    
    public void setMaturityTimingLabel() {
        UserExpansion userExpansion = GameContext.instance().board.userExpansion(this.expansionId);
        
        //uncompleted expansion
        if (!userExpansion.isComplete()) {
            int remainingSeconds = userExpansion.secondsToMaturity();
            // Negative remaining time is clamped to zero, so an overdue expansion closes the
            // dialog too: -3 becomes 0, and the dialog closes.
            if (remainingSeconds < 0) {
                remainingSeconds = 0;
            }
            if ( remainingSeconds == 0) {
            	this.closeButtonClicked();
            	
            } else {
                String timingString = StringUtil.stringWithTimeFormat(remainingSeconds);
            	this.timingLabel.setText(timingString);
            }
        }
    }
    
    /**
     * Overridden so that closing the dialog always stops the timer.
     */
    public void dismiss() {
    	clearTimer();
    	super.dismiss();
    }
    
    public void instantComplete() {
        UserExpansion userExpansion = GameContext.instance().board.userExpansion(this.expansionId);
        int fert = userExpansion.expansion().fertilizeCost;

        // With a cost of 10 and 9 favor points, the insufficient-points dialog appears and this
        // dialog stays open.
        if (GameContext.instance().userInfo.favorAmount < fert) {
            DialogManager.instance().showDialog(this.context, "dialogInsufficientFP");
        } else {
        	// If fertilizing fails, nothing is shown and the dialog stays open.
        	if (BoardManager.instance().fertilizeExpansion(this.expansionId)) {
        		// On success the land view, the expansion model and its view are refreshed before
        		// the completion message appears and the dialog closes.
        		GameContext.instance().board.getLand().refreshView();
        		OnBoardExpansion.instance().refresh();
        		OnBoardExpansion.instance().refreshView();
                CallCenter.getGameActivity().showInfoMessage(AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("s_expansion_completed")), 0, 2);
        		this.dismiss();
        	}
        }
        
    }
    

	public void closeButtonClicked() {
        this.dismiss();
        
    }
	
	protected boolean isForPendingExpansion;
	protected int expansionId;
	protected TextView timingLabel;
	protected TextView description;
	protected TextView gemsLabel;
	protected Button closeButton;
	protected Button buyWithGemsButton;
	protected Context context;
	private Timer timer;
	
	/**
	 * Holds the dialog so that each timer tick, once on the UI thread, updates this dialog's
	 * countdown.
	 */
	class MaturityTimingRunnable implements Runnable {
		 private FertilizeBlockExpansionDialogView fbedView;
	     public MaturityTimingRunnable(FertilizeBlockExpansionDialogView view)
	     {
	         fbedView = view;
	     }
			        	 
	     public void run() 
	     {
	         fbedView.setMaturityTimingLabel();
	     }
	 } 

}
