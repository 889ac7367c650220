/*
 * Extends the market item view with an info button that opens a crate description dialog for the
 * item shown.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;

public class CrateItemView extends MarketItemView {

  protected ImageView infoButton;
  
  public CrateItemView(Context context) {
    super(context);
    // Looked up after super(context), so the crate layout must already be inflated by then.
    infoButton = (ImageView)findViewById(R.id.info_button);
    infoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View sender) {
        showCrateInfo();
      }
    });
  }
  
  protected int getLayout() {
    return R.layout.crate_item_view;
  }
  
  /**
   * Does nothing until an item is set; otherwise it passes the item's id as crateId.
   */
  protected void showCrateInfo() {
    if (item != null) {
      StormHashMap infoDictionary = new StormHashMap();
      infoDictionary.put("crateId", new Integer(item.id));
      CrateInfoView view = CrateInfoView.getView(getContext(), infoDictionary);
      view.show();
    }
  }
}
