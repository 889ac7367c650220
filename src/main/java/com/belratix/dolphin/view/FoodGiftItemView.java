/*
 * Shows one gift item in a grid, reusing FactoryItemView's setup and adding the gifted quantity
 * and a plate-or-piece unit label; tapping the item reports its id to GiftActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftItem;

import java.util.HashMap;

public class FoodGiftItemView extends FactoryItemView
{
    public FoodGiftItemView(Context context)
    {
        super(context);
    }

    /**
     * Looked up as a field initializer, which runs after the superclass constructor returns;
     * findViewById gives null when the layout lacks this view, and setup checks for that.
     */
    public TextView unitLabel = (TextView)findViewById(ResourceHelper.getId("unit_label"));  

    protected int getLayout() {
        return R.layout.food_gift_item_view;
    }
    
    public void setup(Object object)
    {
        super.setup(object);   
        if(item != null)
        {
            HashMap<String, GiftItem> giftItems = GameContext.instance().giftItems;
            if(giftItems != null)
            {
                // The gift map is keyed by the item id converted to a string.
                GiftItem giftItem = giftItems.get(String.valueOf(item.id));
                quantityLabel.setText(String.valueOf(giftItem.quantity));
                
                // Units appear only in the restaurant and bakery variants. Ordinary items count in
                // plates, while constructable parts and display items count in pieces. The plural
                // is used only above one, so a quantity of 1 or 0 gives "Plate" and 3 gives
                // "Plates".
                if ((unitLabel != null)&&(AppBase.RESTAURANT_STORY() || AppBase.BAKERY_STORY()))
                {
                	if (!item.isConstructablePart()&&!item.isDisplay())
                	{
                		unitLabel.setText(((giftItem.quantity) > 1) ? "Plates" : "Plate");
                	}
                	else
                	{
                		unitLabel.setText(((giftItem.quantity) > 1)? "Pieces": "Piece");
                	}
                }
            }
        }
    }  
    @Override
    protected void itemButtonPressed(View sender) 
    {
        // Only a hosting GiftActivity receives the selection; in any other context the press does
        // nothing.
        if(getContext() instanceof GiftActivity)
            ((GiftActivity)getContext()).itemSelected(item.id);    
    }  
    public int getBackgroundImageId() 
    {
        return R.drawable.thumbnail_backgr_gift;
    }
}
