/*
 * The ButtonHolder is made on first use and carries the private-drawable flag. setImageUrl loads
 * through ImageUtil with that holder. A drawable set directly clears the holder's loaded url, so a
 * later setImageUrl with the same url loads again instead of being skipped.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A button showing an image, which may come from the server (setImageUrl). */
public class S8ImageButton extends ImageButton {
	protected ButtonHolder holder = null;
	/**
	 * The flag is kept here so that a holder created later still receives it.
	 */
	private boolean usePrivateDrawable;

	public S8ImageButton(Context context) {
		super(context);
	}

	public S8ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewHolder getHolder() {
		if (holder == null) {
			holder = new ButtonHolder(this);
			holder.setUsePrivateDrawable(usePrivateDrawable);
		}
		return holder;
	}

	public void setImageUrl(String fullUrl) {
		getHolder().setFullUrl(fullUrl);
		// Passing true removes the old image while the new one loads.
		ImageUtil.placeImageInHolder(getHolder(), true);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (holder != null) {
			// ImageUtil skips a url equal to the loaded one, so forgetting it here keeps a
			// directly set drawable from blocking a reload.
			holder.setLoadedImageFullUrl("");
		}
		super.setImageDrawable(drawable);
	}

	public final void setUsePrivateDrawable(boolean usePrivateDrawable) {
		this.usePrivateDrawable = usePrivateDrawable;
		if (holder != null) {
			holder.setUsePrivateDrawable(usePrivateDrawable);
		}
	}
}
