/*
 * Numeric keypad for one-time codes that inflates its own key layout and types into an EditText
 * set through setEditText. Clicks from every key reach onClick. Tagged number keys append their
 * label, except a label of "C" in either case, which goes on to the id switch along with the
 * backspace and clear keys. getInputText returns the registered field's text, so setEditText must
 * be called first.
 */
package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.interfaces.KeyboardEdittextClearCallback;

public class KeyboardViewOTP extends FrameLayout implements View.OnClickListener {

	private EditText mPasswordField;
	KeyboardEdittextClearCallback clearCallback;
	public void setKeyboardEdittextClearCallback(KeyboardEdittextClearCallback keyboardEdittextClearCallback){
		this.clearCallback = keyboardEdittextClearCallback;
	}
	public KeyboardViewOTP(Context context) {
		super(context);
		init();
	}

	public KeyboardViewOTP(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KeyboardViewOTP(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		inflate(getContext(), R.layout.keyboard_otp, this);
		initViews();
	}

	/**
	 * Register an {@link EditText} with this soft keyboard
	 * @param editText The {@link EditText} instance
	 */
	public void setEditText(EditText editText) {
		mPasswordField = editText;
	}

	private void initViews() {

		findTypedView(R.id.t9_key_0).setOnClickListener(this);

		findTypedView(R.id.t9_key_1).setOnClickListener(this);

		findTypedView(R.id.t9_key_2).setOnClickListener(this);

		findTypedView(R.id.t9_key_3).setOnClickListener(this);

		findTypedView(R.id.t9_key_4).setOnClickListener(this);

		findTypedView(R.id.t9_key_5).setOnClickListener(this);

		findTypedView(R.id.t9_key_6).setOnClickListener(this);

		findTypedView(R.id.t9_key_7).setOnClickListener(this);

		findTypedView(R.id.t9_key_8).setOnClickListener(this);

		findTypedView(R.id.t9_key_9).setOnClickListener(this);

		findTypedView(R.id.t9_key_clear).setOnClickListener(this);

		findTypedView(R.id.t9_key_backspace).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Object keytag = v.getTag();

		// The instanceof check keeps a tagged view that is not a TextView from being cast; such a
		// view goes straight to the id switch.
		if (keytag != null && "number_button".equals(keytag) && v instanceof TextView) {
			TextView tv = (TextView) v;
			// A "C" key falls through to the id switch below
			if (!tv.getText().toString().equalsIgnoreCase("C")) {
				mPasswordField.append(tv.getText());
				return;
			}
		}

		switch (v.getId()) {
			case R.id.t9_key_backspace:
				final Editable editable = mPasswordField.getText();
				final int charCount = editable.length();
				// Deletes just the last character, so "1234" becomes "123"; an empty field is left
				// unchanged.
				if (charCount > 0) {
					editable.delete(charCount - 1, charCount);
				}
				break;

			case R.id.t9_key_clear:
				// Empties the field. A tagged "C" key reaches this case only if it also carries
				// the clear id.
				mPasswordField.setText("");

				break;
		}
	}

	/**
	 * Returns the text input currently
	 * @return the text of the registered field
	 */
	public String getInputText() { return mPasswordField.getText().toString();}


	/**
	 * Casts the result of findViewById, unchecked, to the type the caller expects.
	 */
	protected <T extends View> T findTypedView(@IdRes int id) {
		return (T) super.findViewById(id);
	}
}
