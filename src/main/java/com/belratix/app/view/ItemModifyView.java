/*
 * Provides the floating sell/rotate panel for the selected board cell. The constructor wires the
 * sell button to sellCell. refresh enables or dims that button by sellability and hides rotate for
 * wall decorations. detailsShouldShow decides visibility from the game's placement mode and the
 * cell's phantom flag. updatePosition pins the panel near the bottom-right corner in
 * density-scaled pixels.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.view.ConfirmSellDialogView;
import com.belratix.dolphin.view.ItemModifyViewBase;

public class ItemModifyView extends ItemModifyViewBase
{
    protected ImageView sellButton;
    protected static ItemModifyView instance = null;

    protected static int WIDTH = 50;
    protected static int HEIGHT = 208;

    /**
     * Reads the panel held by the game activity, not the static field above.
     */
    public static ItemModifyView instance()
    {
    	return CallCenter.getGameActivity().getItemModifyView();
    }
    
	@Override
	protected int getLayoutWidth()
	{
		return ItemModifyView.WIDTH;
	}	
	
	@Override
	protected int getLayoutHeight()
	{
		return ItemModifyView.HEIGHT;
	}	

	public ItemModifyView(Context context)
	{
		super(context);
        this.sellButton = (ImageView)this.findViewById(R.id.sell_button);
        // The click wiring is skipped when the layout has no sell button.
        if (this.sellButton != null) {
            this.sellButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View source) {
                    sellCell();
                }
            });
        }
    }
    
    protected boolean detailsShouldShow() {
        boolean result = false;
        if (cell != null) {
            GameActivity game = CallCenter.getGameActivity();
            // The first case forces the panel visible for a phantom wall decoration whenever wall
            // items are not being placed, bypassing the base check.
            if (!game.isPlacingWallItems() && cell != null && cell.getItem() != null && cell.getItem().isWallDecoration() && cell.phantom)
            {
                result = true;
            }
            else if (!game.isPlacingWallItems() && !game.isPlacingGroundTile() || cell.phantom)
            {
                result = super.detailsShouldShow();
            }
        }
        return result;
    }
    
    //Actions
    
    protected void sellCell() {
        if (this.cell == null) {
            return;
        }
        
        Item item = this.cell.getItem();
        // Non-sellable items do nothing here.
        if (item.isSellable()) {
            // A stove or counter with a secondary item (secondaryItemId > 0) goes through a
            // confirmation dialog first. Every other sellable item is sold straight away by the
            // activity.
            if (item.isStove() && this.cell.secondaryItemId > 0) {
                ConfirmSellDialogView dialog = new ConfirmSellDialogView(this.getContext(), cell);
                dialog.show();
            }
            else if (item.isCounter() && this.cell.secondaryItemId > 0) {
                ConfirmSellDialogView dialog = new ConfirmSellDialogView(this.getContext(), cell);
                dialog.show();
            }
            else {
                CallCenter.getGameActivity().sellCell(this.cell);
            }
        }
    }
    
    @Override
    protected void updatePosition() {
    	//get the density of the screen
        float density = this.getResources().getDisplayMetrics().density;
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);        
        // Margins count from the top-left. At density 2 the panel sits 104 px left of the right
        // edge and 500 px above the bottom, leaving a little room around the 50x208 layout.
        params.setMargins(ScreenMetrics.orientedWidth() - (int)(52 * density), ScreenMetrics.orientedHeight() - (int)(250 * density), 0, 0);
        this.setLayoutParams(params);
    }
    
    @Override
    public void refresh() {
        super.refresh();
        
        if (cell != null) {
            Item item = this.cell.getItem();
            if (item.isSellable()) {
                this.sellButton.setEnabled(true);
                // ImageView.setAlpha(int) takes 0–255, so 255 is opaque and 128 is about
                // half-transparent for the disabled state.
                this.sellButton.setAlpha(255);
            }
            else {
                this.sellButton.setEnabled(false);
                this.sellButton.setAlpha(128);
            }
            
            // Wall decorations hide rotate entirely with GONE, so it also takes no layout space.
            if (item.isWallDecoration()) {
                this.rotateButton.setVisibility(View.GONE);
            }
            else {
                this.rotateButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
