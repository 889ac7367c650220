/*
 * An S8ImageView whose constructors turn on showImageOnSet, so the current image stays shown while
 * a new url is placed.
 */
package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;

public class S8NoClearImageView extends S8ImageView {
    public S8NoClearImageView(Context context) {
        super(context);
        showImageOnSet = true;
    }

    public S8NoClearImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showImageOnSet = true;
    }
}
