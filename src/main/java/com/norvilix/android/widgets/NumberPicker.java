package com.norvilix.android.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvilix.android.R;

/**
 * A number field between a "+" and a "-" button, for values from start to end in steps of
 * incrementBy. Stepping past either end wraps to the other. The listener hears only changes the
 * user makes, by the buttons or by typing a value; setRange and setCurrent stay silent.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final Button incrementButton;
	private final Button decrementButton;
	private final EditText text;
	private OnChangedListener listener = null;
	private int start = 0;
	private int end = 9;
	private int current = 0;
	private int incrementBy = 1;
	/**
	 * Set while the field is written from code, so the text watcher does not take it for typing.
	 */
	private boolean updatingText = false;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

		incrementButton = (Button) findViewById(R.id.increment);
		decrementButton = (Button) findViewById(R.id.decrement);
		text = (EditText) findViewById(R.id.timepicker_input);

		incrementButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int next = current + incrementBy;
				changeCurrent(next > end ? start : next);
				updateText();
			}
		});
		decrementButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int next = current - incrementBy;
				changeCurrent(next < start ? lastStep() : next);
				updateText();
			}
		});

		// A screen holds many pickers whose fields share one id, so the field must not save
		// and restore its own text; the value always comes from setCurrent.
		text.setSaveEnabled(false);
		text.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (updatingText) {
					return;
				}
				try {
					int typed = Integer.parseInt(s.toString().trim());
					if (isValid(typed)) {
						changeCurrent(typed);
					}
				} catch (NumberFormatException e) {
					// incomplete input such as an empty field
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		// Whatever was typed, the field shows the value again when it loses focus.
		text.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					updateText();
				}
			}
		});
		updateText();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the bounds, both included, and moves the value to start.
	 */
	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		current = start;
		updateText();
	}

	/**
	 * Sets the value, held within the range, without telling the listener.
	 */
	public void setCurrent(int current) {
		this.current = Math.max(start, Math.min(end, current));
		updateText();
	}

	public int getCurrent() {
		return current;
	}

	public void setIncrementBy(int incrementBy) {
		this.incrementBy = incrementBy;
	}

	public int getIncrementBy() {
		return incrementBy;
	}

	/**
	 * Enables or disables the buttons and the field with the picker.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		incrementButton.setEnabled(enabled);
		decrementButton.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	/**
	 * A value the picker can step to: within the range and a whole number of steps from start.
	 */
	private boolean isValid(int value) {
		return value >= start && value <= end && (value - start) % incrementBy == 0;
	}

	/**
	 * The highest value the picker can step to, for example 5 for 0 to 9 in steps of 5.
	 */
	private int lastStep() {
		return start + ((end - start) / incrementBy) * incrementBy;
	}

	/**
	 * A change made by the user: stores it and tells the listener.
	 */
	private void changeCurrent(int value) {
		int old = current;
		current = value;
		if (listener != null && old != value) {
			listener.onChanged(this, old, value);
		}
	}

	private void updateText() {
		String shown = String.valueOf(current);
		if (!shown.equals(text.getText().toString())) {
			updatingText = true;
			text.setText(shown);
			updatingText = false;
		}
	}
}
