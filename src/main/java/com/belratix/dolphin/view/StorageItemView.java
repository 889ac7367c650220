/*
 * Shows one stored inventory entry as a fixed-size tile. The constructor inflates the layout,
 * sizes the tile by screen density and looks up its child views, some of which a given layout may
 * not have. setup takes a UserItem and loads its Item by id. It then fills in the name, gift tag,
 * count, thumbnail, build indicator and energy text, and shrinks the name font to fit. Tapping the
 * button reports the loaded item's id to the current activity when that activity is a
 * StorageActivity, so setup must run before a click.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class StorageItemView extends RelativeLayout implements Setupable {
	/**
	 * Tile size in density-independent units; the constructor multiplies both values by display
	 * density, so at density 2.0 the tile is 280 by 240 pixels.
	 */
	public static final float ITEM_WIDTH = 140f;
	public static final float ITEM_HEIGHT = 120f;
	
	protected Item item;
	protected TextView itemNameLabel;
	protected TextView giftTagLabel;
	protected TextView quantityLabel;
	protected TextView energyLabel;
	protected S8ImageButton itemButton;
	protected S8ImageView itemImageView;
	protected View giftTagView;
	protected ImageView buildImageView;

	public int getLayout() {
        return ResourceHelper.getLayout("storage_item_view");
    }

	public StorageItemView(Context context) {
		super(context);
		
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so the findViewById calls below search inside
		// it.
		li.inflate(getLayout(), this, true);
		
		// scale the view based on density
		float density = getResources().getDisplayMetrics().density;
		this.setLayoutParams(new RelativeLayout.LayoutParams((int)(ITEM_WIDTH*density), (int)(ITEM_HEIGHT*density)));
		
		this.itemButton = (S8ImageButton)this.findViewById(R.id.item_button);
		this.itemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sender) {
				StorageItemView.this.itemButtonClicked(sender);
			}
		});

        itemImageView = (S8ImageView) this.findViewById(ResourceHelper.getId("item_image_view"));
		this.itemNameLabel = (TextView)this.findViewById(ResourceHelper.getId("item_name_label"));
        this.giftTagView = this.findViewById(ResourceHelper.getId("gift_tag_view"));
        this.giftTagLabel = (TextView)this.findViewById(ResourceHelper.getId("gift_tag_label"));
        this.quantityLabel = (TextView)this.findViewById(ResourceHelper.getId("quantity_label"));
        
        this.buildImageView = (ImageView)this.findViewById(ResourceHelper.getId("build_image_view"));
        
        // The energy label id is read from R.id by reflection, so resources without that id leave
        // energyLabel null instead of failing, and setup then skips the energy text.
        try {
            int energy_label_id = R.id.class.getField("energy_label").getInt(null);
        	energyLabel = (TextView) this.findViewById(energy_label_id);
        } catch (Exception e) {
        	energyLabel = null;
        }
	}
	
	 @Override
	public void setup(Object object) {
		if (object instanceof UserItem) {
			UserItem ui = (UserItem)object;
			// An unknown item id gives null, and then none of the views are touched.
			item = Item.loadById(ui.itemId);
			if (item != null) {
				this.itemNameLabel.setText(item.name);
				if (this.giftTagLabel != null) {
					this.giftTagLabel.setText(ui.giftName);
				}
				this.quantityLabel.setText("x"+ui.count);
				// INVISIBLE rather than GONE keeps the tag's space in the tile whether or not a
				// gift name is present.
				if (ui.giftName == null || ui.giftName.length() == 0) {
					this.giftTagView.setVisibility(View.INVISIBLE);
				} else {
					this.giftTagView.setVisibility(View.VISIBLE);
				}
				
				// load the image
	            String imagePath = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
	            itemButton.setImageUrl(imagePath);
	    		if (itemImageView != null)
	    		{
		            itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName((item.imagePath)));
	    		}
	    		if (this.buildImageView != null) {
		            // Hidden first on every call, so only constructable parts end up with the
		            // build indicator.
		            this.buildImageView.setVisibility(View.INVISIBLE);
		            if (item.isConstructablePart()) {
		            	// show the build indicator for constructable parts
		            	this.buildImageView.setVisibility(View.VISIBLE);
		            }
	    		}
	            
	            if (energyLabel!=null) {
		            // The energy text appears only for refill items with nonzero energy, for
		            // example "+25 Energy"; every other case hides the label.
		            if (item.isEnergyRefill()) {
		            	int energy = item.energy;
		            	if (energy != 0) {
			            	energyLabel.setVisibility(View.VISIBLE);
			            	energyLabel.setText("+" + energy + " Energy");	
		            	} else {
		                    energyLabel.setVisibility(View.INVISIBLE);
		            	}
		            } else {
		            	energyLabel.setVisibility(View.INVISIBLE);
		            }
	            }
	            
	            // get the needed density
	            float density = getResources().getDisplayMetrics().density;
	            
	            // shrink the name's text size until it fits the label width
	            Paint testPaint = new Paint();
	            float maxWidth = 120;
	            int textSize = 14; // start from 14
	            // Steps the size down one point at a time until the measured name width times
	            // density is at most 120, or until the size reaches 4. For example, at density 2 a
	            // name measuring 70 at size 14 gives 140, so the loop goes on to try 13, 12 and so
	            // on.
	            while (true) {
		            testPaint.setTextSize(textSize);
		            float width = testPaint.measureText(item.name) * density;
		            if (width > maxWidth && textSize > 4) {
		            	textSize--;
		            } else {
		            	break;
		            }
	            }
	            itemNameLabel.setTextSize(textSize);
			}
		}
	}
	 
	protected void itemButtonClicked(View sender) {
		// Nothing happens outside StorageActivity; the id sent belongs to the item loaded by the
		// last setup call.
		if(AppBase.instance().currentActivity() instanceof StorageActivity){
		    ((StorageActivity)AppBase.instance().currentActivity()).itemSelected(this.item.id);
		}
	}
}
