/*
 * Shows the action dialog for a counter on one cell. The clear button asks the board manager to
 * clear that cell's counter and then closes; the keep and close buttons only close. The header
 * image and both captions can be replaced afterwards through overrideHeader.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.view.DialogView;

public class CounterActionsView extends DialogView {

  private Cell cell;
  private ImageView headerView;
  private TextView clearTextView;
  private TextView keepTextView;
  
  public CounterActionsView(Context context, Cell cell) {
    super(context);
    this.cell = cell;
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // getLayout is called here, from the constructor, so a subclass override runs before that
    // subclass's own fields are set.
    inflater.inflate(getLayout(), this, true);
    
    findViewById(R.id.clear_counter_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The cell given to the constructor is cleared before the dialog closes.
        BoardManager.instance().clearCounter(CounterActionsView.this.cell);
        CounterActionsView.this.dismiss();
      }
    });

    findViewById(R.id.keep_item_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CounterActionsView.this.dismiss();
      }
    });
    
    findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CounterActionsView.this.dismiss();
      }
    });
    
    headerView = (ImageView)findViewById(R.id.header_image);
    clearTextView = (TextView)findViewById(R.id.clear_text_view);
    keepTextView = (TextView)findViewById(R.id.keep_text_view); 
  }
  
  protected int getLayout() {
    return R.layout.counter_actions_view;
  }
  
  /**
   * Must follow construction, because the three views it changes are looked up at the end of the
   * constructor. It sets the header from a drawable id and replaces both captions.
   */
  public void overrideHeader(int image, String clearText, String keepText) {
    headerView.setImageResource(image);
    clearTextView.setText(clearText);
    keepTextView.setText(keepText);
  }
}
