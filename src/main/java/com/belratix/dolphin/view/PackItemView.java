/*
 * Displays a pack entry in the market, extending MarketItemView. Of its hooks, only initOutlets
 * does anything, looking up the info button; setup, button press, pack info and dealloc are empty.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.Item;

public class PackItemView extends MarketItemView {

  private Button infoButton;
  
  public PackItemView(Context context) {
    super(context);
  }

  protected void initOutlets() {
    this.infoButton = (Button) this.findViewById(R.id.info_button);
  }
  
  protected void setupWithObject(Item item_) {
  }

  public void itemButtonPressed(View sender) {
  }

  public void showPackInfo() {
  }

  protected void dealloc() {
  }
}
