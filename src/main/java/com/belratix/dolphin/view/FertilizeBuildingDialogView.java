/*
 * Shows a dialog for one board cell that counts down to the cell's start time and offers to finish
 * it at once for the cost shown in gemsLabel. The constructor inflates the layout, wires the two
 * buttons and hands the cell to initWithCell, which fills the labels and starts a java.util.Timer.
 * Each tick runs MaturityTimingRunnable on the UI thread, and that calls setMaturityTimingLabel.
 * When the remaining time reaches zero, that method closes the dialog, and dismiss cancels the
 * timer. instantComplete checks the player's balance, asks BoardManager to fertilize the cell and
 * dismisses only on success.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Timer;
import java.util.TimerTask;

public class FertilizeBuildingDialogView extends DialogView 
{
    protected Button buyWithGemsButton;
    protected Button closeButton;
    protected S8ImageView imageView;
    protected TextView timingLabel;
    protected TextView description;
    protected TextView gemsLabel;
    private static final float REFRESHFREQUENCY = 1.0f;
    protected Context context;
    /**
     * Created by initTimer and cleared by clearTimer; a non-null value means ticks are scheduled,
     * which keeps initTimer from starting a second timer.
     */
    private Timer timer;
    
    private Cell cell;

    /**
     * Cancelling stops future ticks. Resetting the field to null lets initTimer build a fresh
     * Timer later, because a cancelled Timer cannot be scheduled again.
     */
    public void clearTimer()
    {
    	if(timer != null)
    	{
    		timer.cancel();
            timer = null;
       }
    }
    public void initTimer()
    {
    	if (timer == null)
    	{
    		// The thread name reads cell.itemId, so cell must already be set, as initWithCell does
    		// before calling here.
    		timer = new Timer("FertilizeBuildingDialogView for itemId" + cell.itemId);
    		Runnable actualTask = new MaturityTimingRunnable(this);
    		
    		// The TimerTask runs on the timer's background thread, so it only posts the label
    		// update to the UI thread through AppBase.runOnUiThread instead of touching views
    		// itself.
    		@SuppressWarnings("serial")
			TimerTask task = new TimerTask()
    		{
    			private final Runnable task;
    			{
    				this.task = actualTask;
    			}
    			public void run()
    			{
    				AppBase.runOnUiThread(task);
    			}	
    		};
            // The first tick comes after 100 ms, then one every 1000 ms at a fixed rate.
            timer.scheduleAtFixedRate(task, 100, 1000);    			
    	}
    }    
    public FertilizeBuildingDialogView(Context context, Cell associatedCell) 
    {
        super(context);

        this.context = context;
        
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        li.inflate(ResourceHelper.getLayout("fertilize_building_dialog_view"), this, true);  
        
        buyWithGemsButton = (Button) findViewById(ResourceHelper.getId("buy_with_gems_button"));
        closeButton = (Button) findViewById(ResourceHelper.getId("close_button"));
        imageView = (S8ImageView)findViewById(ResourceHelper.getId("image_view"));
        timingLabel = (TextView) findViewById(ResourceHelper.getId("timing_label"));
        description = (TextView) findViewById(ResourceHelper.getId("description"));
        gemsLabel = (TextView) findViewById(ResourceHelper.getId("gems_label"));

        buyWithGemsButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                instantComplete();
            }
        });        
        
        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeButtonClicked();
            }
        });
        
        // Must come after the findViewById calls, because initWithCell writes to the labels and
        // the image view.
        initWithCell(associatedCell);
    }

    protected void initWithCell(Cell associatedCell) {
    	this.cell = associatedCell;
    	// Fills the countdown before the first tick, so the label is not blank for the first 100
    	// ms.
    	setMaturityTimingLabel();

    	// The cost depends on the current time, but it is set only here and the timer ticks do not
    	// update it; instantComplete recomputes it when the button is pressed.
    	gemsLabel.setText(String.valueOf(cell.fertilizeBuildingCost(GameContext.instance().now())));
        
        imageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(cell.getItem().imagePath));
        initTimer();
    }

    static public FertilizeBuildingDialogView getViewWithCell(Context context, Cell associatedCell)
    {
    	return new FertilizeBuildingDialogView(context, associatedCell);
    }
    
    public void setMaturityTimingLabel()
    {
    	// Time left is the cell's start time minus now, clamped at zero. For example, a start time
    	// of 1000 and a now of 940 give 60, while a start time already passed gives 0.
    	int timeToMaturity = cell.getStartTime() - GameContext.instance().now();
    	if(timeToMaturity < 0)
    		timeToMaturity = 0; 
        // At zero the dialog closes itself, and through dismiss it also stops the timer.
        if(timeToMaturity == 0)
        {
        	this.closeButtonClicked();
        }
        else
        {
            // In the animal-story variant, animals use the habitat string with the time only, and
            // other items use the building string with the item name followed by the time.
            if(AppBase.ANIMAL_STORY())
            {
            	if (cell.getItem().isAnimal())
            	{
            		String time = StringUtil.stringWithTimeFormat(timeToMaturity);
            		timingLabel.setText(String.format(context.getResources().getString(ResourceHelper.getString("s_habitat_maturity_time")), time));
            	}
            	else
            	{
                    String time = StringUtil.stringWithTimeFormat(timeToMaturity);
                    timingLabel.setText(String.format(context.getResources().getString(ResourceHelper.getString("s_building_maturity_time")), cell.getItem().name, time));
                }
            }
            else
            {
    			// Outside the animal-story variant, the building string is formatted with the time
    			// as its only argument.
    			String time = StringUtil.stringWithTimeFormat(timeToMaturity);
    			timingLabel.setText(String.format(context.getResources().getString(ResourceHelper.getString("s_building_maturity_time")), time));    			
    		}
        }
    }

    @Override
    public void dismiss()
    {
        // The timer is cancelled before the view is dismissed, so no later tick calls
        // setMaturityTimingLabel on a dismissed dialog.
        clearTimer();
        super.dismiss();
    }
    
    public void instantComplete()
    {
        // The cost is recomputed at press time. If favorAmount is below it, for example 3 against
        // a cost of 5, the insufficient-funds dialog is shown and this dialog stays open.
        int costInFPs = cell.fertilizeBuildingCost(GameContext.instance().now());
        if(GameContext.instance().userInfo.favorAmount < costInFPs)
        {
            DialogManager.instance().showDialog(context, "dialogInsufficientFP");
        }
        else 
        {
            // fertilizeBuilding reports success as a boolean. Only on success is the cell's view
            // refreshed and the dialog dismissed; otherwise nothing visible changes.
            if(BoardManager.instance().fertilizeBuilding(cell))
            {
                cell.refreshView();
                this.dismiss();
            }
        }
    }
    
    public void closeButtonClicked()
    {
    	this.dismiss();
    }
    
    /**
     * Static nested class that holds the dialog explicitly; it is run on the UI thread for each
     * timer tick and re-renders the countdown.
     */
    static class MaturityTimingRunnable implements Runnable
    {
    	private FertilizeBuildingDialogView fbedView;
    	
    	public MaturityTimingRunnable(FertilizeBuildingDialogView fbedView)
    	{
    		this.fbedView = fbedView;
    	}
    	
    	public void run()
    	{
    		fbedView.setMaturityTimingLabel();
    	}
    }
}
