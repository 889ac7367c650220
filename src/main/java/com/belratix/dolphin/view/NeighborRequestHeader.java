/*
 * Clickable header view that inflates the neighbor_request_header layout into itself; the adapter
 * uses it above the list of invite rows.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belratix.app.R;

public class NeighborRequestHeader extends RelativeLayout {
    public NeighborRequestHeader(Context context) {
        super(context);
        init();
        setClickable(true);
    }

    // Internal methods.
    void init() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.neighbor_request_header, this, true);
    }
}
