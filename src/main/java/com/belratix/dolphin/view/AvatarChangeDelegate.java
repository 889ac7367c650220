/*
 * Callback interface for buy-all and undo-all requests, each given the requesting View.
 */
package com.belratix.dolphin.view;

import android.view.View;

public interface AvatarChangeDelegate {
    public void buyAllRequested(View wizard);
    public void undoAllRequested(View wizard);
}
