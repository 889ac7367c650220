/*
 * Shows the result of opening a crate. init fills the description, the won item's name and
 * thumbnail, the rarity badge and the crate id from a parameter map. The buy button closes the
 * dialog and buys the same crate again, while the close button only closes it. getView is the
 * usual entry point: it constructs the view and then calls init.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class CrateResultView extends DialogView {
  
  protected S8ImageView openedCrateImageView;
  protected TextView titleLabel;
  protected ImageView crateImageView;
  protected TextView descriptionLabel;
  protected S8ImageView itemImageView;
  protected TextView nameLabel;
  protected int crateId;
  
  public CrateResultView(Context context) {
    super(context);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(getLayout(), this, true);

    crateImageView = (ImageView)findViewById(R.id.crate_image_view);
    descriptionLabel = (TextView)findViewById(R.id.description_label);
    itemImageView = (S8ImageView)findViewById(R.id.item_image_view);
    nameLabel = (TextView)findViewById(R.id.name_label);
    
    findViewById(R.id.buy_button).setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        acceptAgainPressed();
      }
    });
    
    ImageView button = (ImageView)findViewById(R.id.close_button);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dismiss();
      }
    });
  }
  
  protected int getLayout() {
    return R.layout.crate_result_view;
  }
  
  protected void acceptAgainPressed() {
    dismiss();
          
    MarketActivity.buyCrate(crateId);
  }
  
  public static CrateResultView getView(Context context, StormHashMap dict) {
    CrateResultView crv = new CrateResultView(context);
    crv.init(dict);
    return crv;
  }
  
  /**
   * The constructor never looks up openedCrateImageView or titleLabel, so the null checks skip
   * both unless they have been assigned.
   */
  public void init(StormHashMap params) {
    if (openedCrateImageView != null)
      openedCrateImageView.setImageUrl(ImageUtilExtensions.itemImageUrlWithFileName(params.getString("crateImageUrl")));
    
    if (titleLabel != null)
      titleLabel.setText(params.getString("titleText"));
    
    String descriptionText = params.getString("descriptionText");
    descriptionLabel.setText(descriptionText);
    
    // The map must hold itemId; the item's name is then measured to pick a text size.
    Item item = Item.loadById(params.getInt("itemId"));
    nameLabel.setText(item.name);
    
    float scale = this.getResources().getDisplayMetrics().density;
    Paint paint = new Paint();
    // The limit is 100 density-independent units, or 150 for the two story variants checked here,
    // converted to pixels with the density scale.
    float maxNameWidth = 100 * scale;
    
    if (AppBase.RESTAURANT_STORY() || AppBase.BAKERY_STORY())
      maxNameWidth = 150 * scale;
      
    // shrink the name's text size until it fits the label, but not below 6
    for (int textSize = 14; textSize >= 4; --textSize) {
      paint.setTextSize(textSize);
      // Both sides are multiplied by the scale, so the test compares the raw width at this size
      // against 100 or 150. Because the check also accepts any size at or below 6, the loop stops
      // by 6 at the latest. For example, a name measuring 120 at size 14 is too wide and, with
      // width proportional to size, first fits at 11 (about 94).
      float widthNeeded = paint.measureText(item.name) * scale;
      if (widthNeeded <= maxNameWidth || textSize <= 6) {
        nameLabel.setTextSize(textSize);
        break;
      }
    }
    
    itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
    
    // Stored for acceptAgainPressed, which buys this crate again.
    crateId = params.getInt("crateId");
    
    int rarity = params.getInt("rarity");
    // Rarities 2 to 4 get their own badge; any other value, 1 included, falls back to the first
    // badge.
    switch (rarity) {
      case 2:
        crateImageView.setImageResource(R.drawable.crate_rarity_badge_2);
        break;
      case 3: 
        crateImageView.setImageResource(R.drawable.crate_rarity_badge_3);
        break;
      case 4:
        crateImageView.setImageResource(R.drawable.crate_rarity_badge_4); 
        break;
      default:
        crateImageView.setImageResource(R.drawable.crate_rarity_badge_1);
        break;
    }
  }
}
