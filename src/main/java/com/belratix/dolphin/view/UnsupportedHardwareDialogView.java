/*
 * Simple dialog telling the user about unsupported hardware; getView builds it and sets the
 * description text, and its single button dismisses it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.view.DialogView;

public class UnsupportedHardwareDialogView extends DialogView {
    protected Button mainButton;

    public UnsupportedHardwareDialogView(Context context) {
        super(context);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.unsupported_hardware_dialog_view, this, true);
        
        this.mainButton = (Button)this.findViewById(R.id.main_button);
        this.mainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UnsupportedHardwareDialogView.this.dismiss();
            }
        });
    }
    
    /**
     * Must run after construction, since it looks up the description label inside the inflated
     * layout.
     */
    public void init(String description) {
    	
    	TextView descriptionLabel = (TextView)this.findViewById(R.id.description_label);
    	
    	descriptionLabel.setText(description);
    }

    /**
     * Builds the dialog and fills in the description in one call.
     */
    public static UnsupportedHardwareDialogView getView(Context context, String description)
    {
        UnsupportedHardwareDialogView cedv = new UnsupportedHardwareDialogView(context);
        cedv.init(description);
        
        return cedv;
    }
}
