/*
 * Places a collection-found dialog centred horizontally on the screen. It is at the top edge when
 * shown and just above the screen when hidden. Each frame method changes and returns the same
 * layout parameters, originalFrame.
 */
package com.belratix.app.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.view.CollectionFoundDialogViewBase;

public class CollectionFoundDialogView extends CollectionFoundDialogViewBase {

    /**
     * Static factory that does the same as calling the constructor.
     */
    public static CollectionFoundDialogView viewWithItem(Context context, int itemId) {
        return new CollectionFoundDialogView(context,itemId);
    }

    public CollectionFoundDialogView(Context context, int itemId) {
        super(context, itemId);
    }

    /**
     * Centres horizontally. For example, an 800-wide screen and a 400-wide frame give a left
     * margin of (800 - 400) / 2 = 200.
     */
    @Override
    public RelativeLayout.LayoutParams showFrame() {
        originalFrame.topMargin = 0;
        originalFrame.leftMargin=(ScreenMetrics.orientedWidth()- originalFrame.width)/2;
        return originalFrame;
    }

    @Override
    public RelativeLayout.LayoutParams hideFrame() {
        // A negative margin equal to the frame's height puts its bottom edge exactly at the top of
        // the screen.
        originalFrame.topMargin = - originalFrame.height;
        originalFrame.leftMargin=(ScreenMetrics.orientedWidth()- originalFrame.width)/2;
        return originalFrame;
    }
}
