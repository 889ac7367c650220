/*
 * Shows a confirmation dialog for an undo: the layout is inflated by resource name, the undo
 * button reports the confirmation to the delegate and closes the dialog, and the keep button only
 * closes it. The two static factories build the same dialog, and the second also fills the message
 * label. Every close goes through the overridden dismiss, which plays the tap sound before the
 * base dismissal.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

public class ConfirmUndoDialogView extends DialogView {
  public UndoActionDelegate undoActionDelegate;
  private TextView textLabel;
  private ImageButton undoButton;
  private ImageButton keepButton;
  public ConfirmUndoDialogView(Context context, UndoActionDelegate undoActionDelegate) {
    super(context);
    this.undoActionDelegate = undoActionDelegate;
    // The same delegate is also given to the base dialog's delegate field, so both this class and
    // DialogView can reach it.
    this.delegate = undoActionDelegate;
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(ResourceHelper.getLayout("confirm_undo_dialog_view"), this, true);
    textLabel = (TextView)this.findViewById(ResourceHelper.getId("text_label"));
    undoButton = (ImageButton)this.findViewById(ResourceHelper.getId("undo_button"));
    undoButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        undoTapped(v);
      }
    });
    keepButton = (ImageButton)this.findViewById(ResourceHelper.getId("keep_button"));
    keepButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dismiss();
      }
    });
    
  }

  public static ConfirmUndoDialogView dialogWithDelegate(Context context, UndoActionDelegate undoActionDelegate)
  {
    return new ConfirmUndoDialogView(context, undoActionDelegate);
  }

  public static ConfirmUndoDialogView dialogWithDelegate(Context context, UndoActionDelegate undoActionDelegate, String text)
  {
    ConfirmUndoDialogView view = new ConfirmUndoDialogView(context, undoActionDelegate);
    view.setText(text);
    return view;
  }

  /**
   * The delegate is told first, while the dialog is still showing, and the dialog then closes
   * through the overridden dismiss.
   */
  public void undoTapped(View v)
  {
    undoActionDelegate.undoWasConfirmed(this);
    AppBase.instance().playTapSound();
    this.dismiss();
  }
  public void dismiss()
  {
    AppBase.instance().playTapSound();
    super.dismiss();
  }
  /**
   * Replaces the message in the label that the constructor looked up.
   */
  public void setText(String text)
  {
    textLabel.setText(text);
  }
}
