/*
 * Shows one item as a tile with its plural name, thumbnail and stored count. setup binds an Item
 * and then refreshState looks up how many are in storage; setNumberInStorage shows an "xN" badge,
 * or hides the badge and dims the image when the count is 0. Passing anything other than an Item
 * clears the item, and refreshState then returns without touching the views, so they keep their
 * previous content.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class EnsembleItemView extends RelativeLayout implements Setupable
{
	protected Item item;
	protected int numberInStorage;
	protected S8ImageButton itemButton;
	protected TextView      itemNameLabel;
	public S8ImageView   itemImage;
	
	protected View	itemInventoryView;
	protected TextView		itemInventoryLabel;
	
	public EnsembleItemView(Context context)
	{
		super(context);

		initView();
	}

	public EnsembleItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initView();
	}
	
	public void setup(Object object) {
		if(object instanceof Item) {
			item = (Item)object;
			itemNameLabel.setText(item.namePlural);
			itemImage.setVisibility(View.VISIBLE);
			itemImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		}
		else {
			item = null;
		}

		refreshState();
	}
	
	public void playTapSound(View view)
	{
		AppBase.instance().playTapSound();
	}

	public void refreshState() {
		if(item == null) {
			return;
		}
		// Storage is keyed by the decimal string of the unrotated item id, so id 42 looks up "42";
		// a missing entry counts as 0.
		UserItem ui = GameContext.instance().storedItems().get(Integer.toString(item.getUnrotatedItemId()));
		if(ui != null) {
			setNumberInStorage(ui.count);
		}
		else {
			setNumberInStorage(0);
		}
	}
	
	protected void setNumberInStorage(int newNumberInStorage) {
		this.numberInStorage = newNumberInStorage;
		this.itemInventoryLabel.setText("x" + numberInStorage);

		if (this.numberInStorage == 0)
		{
			this.itemInventoryView.setVisibility(View.INVISIBLE);
			this.itemInventoryLabel.setVisibility(View.INVISIBLE);
			// Alpha 63 of 255 leaves the image at about a quarter opacity.
			this.itemImage.setAlpha(63);
		} else
		{
			this.itemInventoryView.setVisibility(View.VISIBLE);
			this.itemInventoryLabel.setVisibility(View.VISIBLE);
			this.itemImage.setAlpha(255);
		}
	}

	protected void initView()
	{
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getLayout() is called from the constructor, so an override runs before any subclass
		// fields are initialised and must not rely on them.
		layoutInflater.inflate(getLayout(), this, true);

		this.itemButton = (S8ImageButton)findViewById(R.id.item_button);
		this.itemNameLabel = (TextView)findViewById(R.id.item_name_label);
		this.itemImage = (S8ImageView)findViewById(R.id.item_image);
		this.itemInventoryView = findViewById(R.id.item_inventory_view);
		this.itemInventoryLabel = (TextView)findViewById(R.id.item_inventory_label);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	public int getLayout() {
		return ResourceHelper.getLayout("ensemble_item_view");
	}
}
