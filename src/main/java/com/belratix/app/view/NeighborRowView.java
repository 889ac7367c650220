/*
 * Gives this app a neighbor row, built entirely by NeighborRowViewBase from the context.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.NeighborRowViewBase;

public class NeighborRowView extends NeighborRowViewBase {
    public NeighborRowView(Context context) {
        super(context);
    }
}
