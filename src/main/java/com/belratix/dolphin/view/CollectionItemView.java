/*
 * An ensemble item view that uses the collection_item_view layout and shows its storage count in
 * the inventory label.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.base.util.ResourceHelper;

public class CollectionItemView extends EnsembleItemView {
	
	public CollectionItemView(Context context) {
		super(context);
	}
	
	public CollectionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	/**
	 * Set the number of items owned in storage.
	 */
	public void setNumberInStorage(int newNumberInStorage) {
		super.setNumberInStorage(newNumberInStorage);
		// Reads the inherited numberInStorage after the super call has stored the new value.
		this.itemInventoryLabel.setText(Integer.toString(this.numberInStorage));
		
	}

	@Override
	public int getLayout() {
		return ResourceHelper.getLayout("collection_item_view");
	}
}
