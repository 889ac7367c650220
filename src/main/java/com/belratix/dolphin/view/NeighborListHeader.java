/*
 * Header row holding a single edit/done toggle for a NeighborListView. A click flips the list's
 * editing flag, reloads the list and swaps the button background to match the new state.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;

public class NeighborListHeader extends RelativeLayout {
    ImageButton editButton;
    NeighborListView listView;

    public NeighborListHeader(Context context, NeighborListView listView) {
        super(context);
        // listView has to be set before init runs, because init calls refresh, which reads
        // listView.getEditing().
        this.listView = listView;
        init();
        setClickable(true);
    }

    // Internal methods.
    void init() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.neighbor_list_header, this, true);

        editButton = (ImageButton) findViewById(R.id.edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editClicked(v);
            }
        });
        refresh();
    }

    void refresh() {
        if (listView.getEditing()) {
            editButton.setBackgroundResource(ResourceHelper.getDrawable("done_btn"));
        } else {
            editButton.setBackgroundResource(ResourceHelper.getDrawable("edit_btn"));
        }
    }

    /**
     * The button is refreshed after the list's flag changes, so it shows "done" while the list is
     * in editing mode and "edit" otherwise.
     */
    void editClicked(View v) {
        listView.setEditing(!listView.getEditing());
        listView.reloadData();
        refresh();
    }
}
