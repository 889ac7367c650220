/*
 * Dialog delegate that is also told when the user confirms an undo.
 */
package com.belratix.dolphin.view;

import android.view.View;

import com.belratix.base.view.DialogView;

public interface UndoActionDelegate extends DialogView.Delegate {
    public void undoWasConfirmed(View dialog);
}
