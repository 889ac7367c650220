/*
 * Gives this app a neighbor request row, built entirely by NeighborRequestRowViewBase from the
 * context.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.NeighborRequestRowViewBase;

public class NeighborRequestRowView extends NeighborRequestRowViewBase {
    public NeighborRequestRowView(Context context) {
        super(context);
    }
}
