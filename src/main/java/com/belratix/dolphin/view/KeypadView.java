/*
 * Keypad for typing a non-negative whole amount. Digit buttons append to amount, the double-zero
 * button appends two zeros, and delete drops the last digit. Each accepted change updates the text
 * field and notifies every registered listener in the order added. setAmount and reset change the
 * amount without notifying listeners.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------------------------------------
// keypad view for entering an amount
//-----------------------------------------------------------------------------------------------------------

public class KeypadView extends FrameLayout {
	public long amount;
	/**
	 * Upper bound of 10^14, checked before each append is accepted.
	 */
	public long maxAllowed = 100000000000000l;
	protected TextView amountTextField;

	public interface KeypadValueChangedListener {
		public void onValueChanged(long newAmount);
	};

	/**
	 * Listeners are called in the order they were added; a listener added twice is called twice.
	 */
	protected List<KeypadValueChangedListener> valueChangeListeners = new ArrayList<KeypadValueChangedListener>();

	public KeypadView(Context context) {
		super(context);
		init();
	}

	public KeypadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void addValueChangeListener(KeypadValueChangedListener listener) {
		valueChangeListeners.add(listener);
	}

	protected void notifyValueChangeListener() {
		for (KeypadValueChangedListener listener : valueChangeListeners) {
			listener.onValueChanged(amount);
		}
	}

	protected void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(ResourceHelper.getLayout("keypad_view"), this, true);
		amountTextField = (TextView) findViewById(R.id.amount_text_field);

		// Each key's value comes from its button's tag, read in numberButtonPressed; the ids here
		// only attach the shared listener.
		int[] keys = { ResourceHelper.getId("button0"), ResourceHelper.getId("button1"), ResourceHelper.getId("button2"), ResourceHelper.getId("button3"), ResourceHelper.getId("button4"),
				ResourceHelper.getId("button5"), ResourceHelper.getId("button6"), ResourceHelper.getId("button7"), ResourceHelper.getId("button8"), ResourceHelper.getId("button9"),
				ResourceHelper.getId("button00") };

		View.OnClickListener numKeyPressListener = new View.OnClickListener() {
			//---------------------------------------------------------------------------------
			// on get the number button pressed
			//------------------------------------------------------------------------------------
			public void onClick(View view) {
				numberButtonPressed(view);
			}
		};

		for (int k : keys) {
			findViewById(k).setOnClickListener(numKeyPressListener);
		}

		findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
			//----------------------------------------------------------------------------------------------
			// on delete button pressed
			//-------------------------------------------------------------------------------------------------
			public void onClick(View view) {
				deleteButtonPressed(view);
			}
		});
	}

	public void setAmount(long amount) {
		// Negative input is stored as 0.
		this.amount = amount < 0 ? 0 : amount;
		amountTextField.setText(StringUtil.stringWithAmount(this.amount));
	}

	//--------------------------------------------------------------------------------------------------
	// on number button pressed
	//--------------------------------------------------------------------------------------------------
	public void numberButtonPressed(View button) {
		// The tag must parse as an integer, or Integer.valueOf throws NumberFormatException.
		int value = Integer.valueOf(button.getTag().toString());

		// With amount 0 only digits 1 to 9 are taken, so no leading zeros appear; any tag value of
		// 10 or more acts as the double-zero key.
		if (amount > 0 || (value > 0 && value < 10)) {
			long newAmount = amount;

			// Example: amount 12 with digit 3 gives 123; amount 12 with the double-zero key gives
			// 1200.
			newAmount *= 10;
			if (value < 10) {
				newAmount += value;
			} else {
				newAmount *= 10;
			}

			// The non-negative check also drops a product that wrapped past the long range; a
			// rejected press leaves amount and listeners untouched.
			if (newAmount <= maxAllowed && newAmount >= 0) {
				amount = newAmount;
				amountTextField.setText(StringUtil.stringWithAmount(amount));
				notifyValueChangeListener();
			}
		}
	}

	//---------------------------------------------------------------------------
	// on delete button pressed
	//---------------------------------------------------------------------------
	public void deleteButtonPressed(View button) {
		// Integer division drops the last digit: 123 becomes 12, and 0 stays 0; listeners are
		// notified even when the value is unchanged.
		amount = amount / 10;
		amountTextField.setText(StringUtil.stringWithAmount(amount));
		notifyValueChangeListener();
	}

	public void reset() {
		amount = 0;
		// The text is set to "0" directly instead of being formatted through StringUtil.
		amountTextField.setText("0");
	}
}
