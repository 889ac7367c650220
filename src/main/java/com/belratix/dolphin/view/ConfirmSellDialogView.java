/*
 * A dialog that asks whether to sell a cell's item and shows its selling price. Yes dismisses and
 * passes the stored cell to the game activity's confirmedSellCell; no only dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;

public class ConfirmSellDialogView extends DialogView {

	Cell cell;
	TextView text;
	
	public ConfirmSellDialogView(Context context, Cell cell) {
		super(context);
		

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.confirm_sell_dialog_view, this, true);
		
		this.text = (TextView) this.findViewById(R.id.TextView01);
		
		// The message reads the price from the constructor's cell argument, since the field is
		// stored later in init.
		if (this.text!=null)
			this.text.setText("Are you sure you want to sell this item for "+cell.getItem().sellingPrice+" coins?");
		
		this.findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ConfirmSellDialogView.this.confirmYesButtonTapped();
			}
			
		});
		
		this.findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ConfirmSellDialogView.this.confirmNoButtonTapped();
			}
			
		});

		// The cell is stored after the listeners are set, which works because they only run on a
		// later tap.
		this.init(cell);
	}
	
	public void init(Cell cell) {
		this.cell = cell;
	}
	
	void confirmYesButtonTapped() {
		this.dismiss();
		CallCenter.getGameActivity().confirmedSellCell(this.cell);
	}
	
	void confirmNoButtonTapped() {
		this.dismiss();
	}


}
