/*
 * An ImageView that loads images by url through a lazily created ViewHolder and ImageUtil, and in
 * the layout editor can preview an image from a file path held in its tag. getHolder creates the
 * holder once and passes it the stored private-drawable flag, and setUsePrivateDrawable updates
 * both the field and any existing holder, so the flag takes effect whichever is called first.
 * setImageUrl records the url on the holder, then asks ImageUtil to place it, passing the inverse
 * of showImageOnSet.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

public class S8ImageView extends ImageView {
    /**
     * Stays null until getHolder first runs, so other code should go through getHolder rather than
     * read this field.
     */
    protected ViewHolder holder = null;
    // When set, the current image stays shown while a new url is being placed
    public boolean showImageOnSet;
    private boolean usePrivateDrawable;

    // Need this boolean to only ever load in edit mode once
    private boolean editImageLoaded = false;

    public S8ImageView(Context context) {
        super(context);
    }

    public S8ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //////////////////////////////////////////////////////////////////////
    // getHolder
    public ViewHolder getHolder() {
        if (holder == null) {
            holder = new ViewHolder(this);
            holder.setUsePrivateDrawable(usePrivateDrawable);
        }
        return holder;
    }

    //////////////////////////////////////////////////////////////////////
    // setImageUrl
    public void setImageUrl(String fullUrl) {
        getHolder().setFullUrl(fullUrl);
        ImageUtil.placeImageInHolder(getHolder(), !showImageOnSet);
    }

    ///////////////////////////////////////////////////////////////////////
    // setImageDrawable
    public void setImageDrawable(Drawable drawable) {
        // Blanks the holder's loaded url, because this drawable was set directly and not loaded
        // from a url.
        getHolder().setLoadedImageFullUrl("");
        super.setImageDrawable(drawable);
    }

    public final void setUsePrivateDrawable(boolean usePrivateDrawable) {
        this.usePrivateDrawable = usePrivateDrawable;
        // With no holder yet, the stored field is enough: getHolder copies it in on creation.
        if (holder != null) {
            holder.setUsePrivateDrawable(usePrivateDrawable);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // onFinishInflate
    protected void onFinishInflate() {
        super.onFinishInflate();

        /*
           Allow the layout designer to show the image assigned to a view
           To use this set the following
           android:tag="file-path-to-preview-image"
           */
        if (isInEditMode() && !editImageLoaded) {
            // Set before the file is touched, so a missing or unreadable file is not tried again.
            editImageLoaded = true;
            Object tag = this.getTag();
            if (tag != null) {
                File file = new File(tag.toString());
                if (file != null && file.exists()) {
                    if (file.canRead()) {
                        try {
                            FileInputStream in = new FileInputStream(file);
                            Bitmap bm = BitmapFactory.decodeStream(in);
                            // An undecodable file gives a null bitmap, and the resulting exception
                            // is swallowed, which leaves the preview empty.
                            bm.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                            setImageDrawable(new BitmapDrawable(bm));
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
    }

}
