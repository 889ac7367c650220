/*
 * Maps the suggested group invites onto TableViewAdapter's section model with three fixed
 * sections. Section 0 is only the invite header, section 1 holds a single "Loading..." row while
 * the list is null, and section 2 holds one FriendRequestRowView per invite. FriendListView
 * supplies the list through setData and then calls notifyDataSetChanged.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.view.FriendRequestRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class FriendListViewAdapter extends TableViewAdapter {

    private Context context;

    /**
     * Null means the data is still loading; an empty list means loading finished with no invites.
     */
    private ArrayList<Object> suggestedGroupInvites;
    
    public FriendListViewAdapter(Context context, FriendListView friendListView) {
        this.context = context;
    }
    
    public void setData(ArrayList<Object> suggestedGroupInvites)
    {
        this.suggestedGroupInvites = suggestedGroupInvites;
    }

    protected View getView(int section,
            int row, View convertView, ViewGroup parent) {
        
        View view = null;
        // Section 1 reuses any recycled view as it is; a new one is an EmptyRowView showing
        // "Loading...".
        if(section == 1)
        {
            view = convertView;
            if (view == null) {
                EmptyRowView emptyRow = new EmptyRowView(context);
                emptyRow.setMessage("Loading...");
                view = emptyRow; 
            }
        }
        else if(section == 2)
        {
            FriendRequestRowView requestRow = null;
            if (convertView == null)
            {
                requestRow = new FriendRequestRowView(context);
                view = requestRow; 
            }
            else
            {
                // Assumes the recycled view for this section is a FriendRequestRowView; each bind
                // re-runs setup with the invite at this row index.
                requestRow = (FriendRequestRowView) convertView;
                view = requestRow;
            }
            StormHashMap suggestedInvite = (StormHashMap)suggestedGroupInvites.get(row);
            requestRow.setup(suggestedInvite);
        }

        return view;
    }

    
    @Override
    protected View getHeader(int section, View convertView, ViewGroup parent)
    {
        View view = null;
        if (section == 0)
        {
            SocialInviteViewHeader header = null; 
            if (convertView == null)
            {
                header = new SocialInviteViewHeader(context);
                view = header;
            }
            else
            {
                header = (SocialInviteViewHeader)convertView;
                view = header;
            }
            // The header re-reads its state on every bind, whether new or recycled.
            header.refresh();
        }
        else
        {
            // Sections 1 and 2 get a plain empty View as their header.
            view = convertView;
            if (view == null)
            {
                view = new View(context);
            }
        }
        
        return view;
    }
    
    @Override
    protected boolean showHeaderForEmptySection(int section){
        // Only section 0 shows its header while empty, and it is always empty because getRows
        // returns 0 for it.
        return section == 0;
    }

    @Override
    protected int getRows(int section) {

        int rows = 0;
        if(section == 0)
        {
            rows = 0;
        }
        else if(section == 1)
        {
            // With a null list, sections 1 and 2 give 1 and 0 rows. With four invites they give 0
            // and 4, and with an empty list both give 0.
            rows = suggestedGroupInvites == null ? 1 : 0;
        }
        else
        {
            if(suggestedGroupInvites != null)
                rows = suggestedGroupInvites.size();
        }

        return rows;
    }

    @Override
    protected int getSections() {
        return 3;
    }

}
