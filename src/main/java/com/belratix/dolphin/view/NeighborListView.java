/*
 * Hosts the neighbor ListView, which NeighborListViewAdapter fills from the group member and
 * invite lists held in GameContext. refresh either reads the cached lists or, when the
 * "groupMarker" key is not valid, starts a StormApi request and shows null lists, which the
 * adapter renders as a loading row. When the request's callback fires, didReceiveNeighborInfo
 * re-reads the lists from GameContext and redraws. The editing flag is kept here and copied to the
 * adapter.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.QuestManager;

import java.util.ArrayList;

public class NeighborListView extends FrameLayout implements Refreshable {
    ListView neighborsListTable;
    /**
     * Whether neighbor rows are shown in edit mode. setEditing copies it to the adapter, and
     * refresh pushes it again.
     */
    boolean editing;
    // Instance variables.
    ArrayList<StormHashMap> groupMembers;
    ArrayList<Object> groupInvites;

    // Constructors.
    public NeighborListView(android.content.Context context) {
        super(context);
        init();
    }

    public NeighborListView(android.content.Context context,
                            AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    // Internal methods.
    void init() {
        System.gc();
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.neighbor_list_view, this, true);

        neighborsListTable = (ListView) findViewById(R.id.neighbors_list_table);
        neighborsListTable.setAdapter(new NeighborListViewAdapter(getContext(), this));
    }

    NeighborListViewAdapter getAdapter() {
        return (NeighborListViewAdapter) neighborsListTable.getAdapter();
    }

    /**
     * Copies the context's lists and replaces a null list with an empty one. As a result, the
     * adapter shows the "no neighbors" message instead of "Loading...".
     */
    void fetchGroupData() {
        GameContext ctx = GameContext.instance();

        groupMembers = ctx.groupMembers;
        if (groupMembers == null) {
            groupMembers = new ArrayList<StormHashMap>();
        }

        groupInvites = ctx.groupInvites;
        if (groupInvites == null) {
            groupInvites = new ArrayList<Object>();
        }
    }

    /**
     * callResult is not read. The data is taken back from GameContext through fetchGroupData.
     */
    void didReceiveNeighborInfo(StormHashMap callResult) {
        fetchGroupData();

        getAdapter().setData(groupMembers, groupInvites);

        GameContext.instance().userAchievements().checkForServerUpdate(true);

        getAdapter().notifyDataSetChanged();
    }

      // Public methods.
      public void refresh() {
          GameContext ctx = GameContext.instance();

          // When the "groupMarker" check fails, new data is requested, and until the callback
          // arrives the lists are set to null so the adapter shows its loading row.
          if (!ctx.isKeyValid("groupMarker", 30)) {
              StormApi.instance().getGroupData(new StormApiRequestDelegate() {
                  public void apiCalledWithResult(StormHashMap callResult) {
                      didReceiveNeighborInfo(callResult);
                  }
              });

              groupMembers = null;
              groupInvites = null;
          } else {
              fetchGroupData();
          }

          getAdapter().setData(groupMembers, groupInvites);
          getAdapter().setEditing(editing);

          getAdapter().notifyDataSetChanged();

          // Called on every refresh, whether the data came from cache or a request is still
          // pending.
          QuestManager.instance().haveNeighbors();

    }

    public boolean getEditing() {
        return editing;
    }

    /**
     * Only the flag is stored. The visible rows change after reloadData, which NeighborListHeader
     * calls right after this.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        getAdapter().setEditing(editing);
    }

    public void reloadData() {
        getAdapter().notifyDataSetChanged();
    }
}
