/*
 * Shows a message dialog that describes a crate; its main button closes the dialog and buys the
 * crate whose id init read.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.MessageDialogView;

public class CrateInfoView extends MessageDialogView {
  
  protected int crateId;
  
  /**
   * Builds the dialog and fills it from a map that must hold crateId.
   */
  public static CrateInfoView getView(Context context, StormHashMap dict) {
    CrateInfoView civ = new CrateInfoView(context);
    civ.init(dict);
    return civ;
  }
  
  public CrateInfoView(Context context) {
    super(context);
  }
  
  protected int getLayout() {
    return R.layout.crate_info_view;
  }
  
  @Override
  public void mainButtonClicked() {
    this.dismiss();
    MarketActivity.buyCrate(crateId);
  }

  /**
   * The stored id is used for the purchase. The name falls back to the default when no item has
   * that id, and it is formatted into the string resource for the description label.
   */
  public void init(StormHashMap info) {
    int crateId = info.getInt("crateId"); 
    this.crateId = crateId;
    String discoveryChestName = "Discovery Chest";
    Item item = Item.loadById(crateId);
    if (item != null)
      discoveryChestName = item.name;
    
    String message = String.format(this.getResources().getString(R.string.crate_info_view_message), discoveryChestName);
    descriptionLabel.setText(message);
  }
}
