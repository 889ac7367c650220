/*
 * Maps neighbor data onto four fixed sections for TableViewAdapter: pending invites, a placeholder
 * for an empty or loading neighbor list, and the neighbors themselves, each under its own header
 * view. Header and row views are reused from convertView when one is supplied, and otherwise
 * created to match their section. The data lists and the editing flag are pushed in by
 * NeighborListView. A null members list means data is still loading, and an empty list means the
 * user has no neighbors.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class NeighborListViewAdapter extends TableViewAdapter {
    /**
     * Copied to every neighbor row each time it is bound.
     */
    private boolean editing;

    // Instance variables.
    private ArrayList<StormHashMap> groupMembers;
    private ArrayList<Object> groupInvites;
    private Context context;
    private NeighborListView neighborListView;

    // Constructors.
    public NeighborListViewAdapter(Context context,
                                   NeighborListView neighborListView) {
        this.context = context;
        this.neighborListView = neighborListView;
    }

    // Public getters and setters.
    public void setData(ArrayList<StormHashMap> groupMembers,
                        ArrayList<Object> groupInvites) {
        this.groupMembers = groupMembers;
        this.groupInvites = groupInvites;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    // Public methods.
    protected int getSections() {
        // The section count is always 4, whatever data is present.
        return 1 + 1 + 1 + 1;
        // 0. Invite neighbor header.
        // 1. Invite list.
        // 2. Your neighbors header.
        // 3. Neighbors list.
    }

    /**
     * Section 0 never has rows. Section 2 has one placeholder row only when there are no members.
     * For example, null members give section 2 one row and section 3 none, while 5 members give
     * section 2 no rows and section 3 five.
     */
    protected int getRows(int section) {
        int count = 0;

        switch (section) {
            case 0:
                break;

            case 1:
                if (groupInvites != null) {
                    count = groupInvites.size();
                }
                break;

            case 2:
                if (groupMembers == null || groupMembers.isEmpty()) {
                    count = 1;
                }
                break;

            default:
                if (groupMembers == null) {
                    count = 0;
                } else {
                    count = groupMembers.size();
                }
                break;
        }

        return count;
    }

    /**
     * Only section 0 can return true, and only when invites exist, so the requests image header
     * appears for that rowless section only while invites are pending.
     */
    protected boolean showHeaderForEmptySection(int section) {
        boolean show = false;

        switch (section) {
            case 0:
                show = (groupInvites != null && !groupInvites.isEmpty());
                break;

            case 1:
                break;

            case 2:
                break;

            case 3:
                break;
        }

        return show;
    }

    /**
     * A supplied convertView is returned unchanged. When none is given, section 0 gets the
     * requests image, section 1 a NeighborRequestHeader, section 2 the neighbors image, and any
     * other section a NeighborListHeader with the edit toggle.
     */
    protected View getHeader(int section, View convertView, ViewGroup parent) {
        View view = null;

        switch (section) {
            case 0:
                if (convertView == null) {
                    ImageView imageView = new ImageView(context);
                    imageView.setClickable(true);
                    imageView.setImageResource(R.drawable.section_header_neighbor_requests);
                    view = imageView;
                } else {
                    view = convertView;
                }
                break;

            case 1:
                if ((convertView == null)) {
                    view = new NeighborRequestHeader(context);
                } else {
                    view = convertView;
                }
                break;

            case 2:
                if ((convertView == null)) {
                    ImageView imageView = new ImageView(context);
                    imageView.setClickable(true);
                    imageView.setImageResource(R.drawable.section_header_neighbors);
                    view = imageView;
                } else {
                    view = convertView;
                }
                break;

            default:
                if ((convertView == null)) {
                    view = new NeighborListHeader(context, neighborListView);
                } else {
                    view = convertView;
                }
                break;
        }

        return view;
    }

    /**
     * convertView is cast to the row class for its section, which works only if the recycled view
     * came from the same section. Sections other than 1 to 3 return null.
     */
    protected View getView(int section, int row, View convertView, ViewGroup parent) {
        View view = null;

        if (section == 1) {
            NeighborRequestRowView neighborRequestRowView = null;
            if ((convertView == null)) {
                neighborRequestRowView = new NeighborRequestRowView(context);
                view = neighborRequestRowView;
            } else {
                neighborRequestRowView = (NeighborRequestRowView) (convertView);
                view = neighborRequestRowView;
            }
            // Invites are stored as plain Objects, and each one is cast to StormHashMap when it is
            // bound.
            neighborRequestRowView.setWithRequestItem((StormHashMap) groupInvites.get(row));
        } else if (section == 2) {
            EmptyRowView emptyRowView = null;
            if ((convertView == null)) {
                emptyRowView = new EmptyRowView(context);
            } else {
                emptyRowView = (EmptyRowView) (convertView);
            }

            // NeighborListView nulls the members list while a request is pending, so null means
            // "Loading...". An empty list shows the no-neighbors message.
            if (groupMembers == null) {
                emptyRowView.setMessage("Loading...");
            } else {
                emptyRowView.setMessage(R.string.no_neighbor_message);
            }

            view = emptyRowView;
        } else if (section == 3) {
            NeighborRowView neighborRowView;
            if ((convertView == null)) {
                neighborRowView = new NeighborRowView(context);
            } else {
                neighborRowView = (NeighborRowView) (convertView);
            }

            StormHashMap neighborItem = groupMembers.get(row);
            neighborRowView.setUp(neighborItem);

            // Edit mode is set on every bind, so a recycled row cannot keep the state it had
            // before.
            if (editing) {
                neighborRowView.setEditing(true);
            } else {
                neighborRowView.setEditing(false);
            }

            view = neighborRowView;
        }

        return view;
    }
}
