/*
 * Puts two RecipientsRowView rows side by side in one LinearLayout, which defaults to horizontal.
 * The right row's column separator is hidden when its layout has one, so no divider trails the
 * pair.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belratix.app.R;

public class PairRecipientsRowView extends LinearLayout {

  public RecipientsRowView left;
  public RecipientsRowView right;
  
  public PairRecipientsRowView(Context context) {
    super(context);
    
    this.left = new RecipientsRowView(context);
    this.right = new RecipientsRowView(context);
    
    this.addView(this.left);
    this.addView(this.right);
    
    View sep = this.right.findViewById(R.id.column_sep);
    if (sep != null) {
      sep.setVisibility(View.GONE);
    }
  }

}
