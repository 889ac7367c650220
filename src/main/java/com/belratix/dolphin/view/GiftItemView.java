/*
 * Gift-grid variant of MarketItemViewBase that uses the gift layout and reports the tapped item's
 * id to a hosting GiftActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;

public class GiftItemView extends MarketItemViewBase
{
    public GiftItemView(Context context)
    {
        super(context);
    }

    protected int getLayout() {
        return R.layout.gift_item_view;
    }
    
    @Override
    protected void itemButtonPressed(View sender) 
    {
        // Presses are ignored when no item is bound or the context is not a GiftActivity.
        if((item != null) && (getContext() instanceof GiftActivity))
            ((GiftActivity)getContext()).itemSelected(item.id);
    }
}
