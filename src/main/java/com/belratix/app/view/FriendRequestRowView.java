/*
 * Gives the friend-request row base view a concrete type, built from a Context.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.FriendRequestRowViewBase;

public class FriendRequestRowView extends FriendRequestRowViewBase {
    public FriendRequestRowView(Context context) {
        super(context);
    }
}
