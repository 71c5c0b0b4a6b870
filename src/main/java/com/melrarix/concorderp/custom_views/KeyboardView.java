/*
 * Numeric on-screen keypad that inflates its key layout into itself and types into an EditText
 * registered through setEditText. All twelve keys send their clicks to onClick. Keys tagged
 * "number_button" append their own label to the field, while the backspace and clear keys edit the
 * text already in it. getInputText reads the same field back, so a field must be registered before
 * any key is pressed or any read is made.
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

public class KeyboardView extends FrameLayout implements View.OnClickListener {

	private EditText mPasswordField;
	KeyboardEdittextClearCallback clearCallback;
	public void setKeyboardEdittextClearCallback(KeyboardEdittextClearCallback keyboardEdittextClearCallback){
		this.clearCallback = keyboardEdittextClearCallback;
	}
	public KeyboardView(Context context) {
		super(context);
		init();
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor, so the keys are inflated and wired however the view is created.
	 */
	private void init() {

		inflate(getContext(), R.layout.keyboard, this);
		initViews();
	}

	/**
	 * Register an {@link android.widget.EditText} with this soft keyboard
	 * @param editText The {@link android.widget.EditText} instance
	 */
	public void setEditText(EditText editText) {
		// Only the reference is kept, and a later call replaces the target field.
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

		// Digit keys are recognised by their view tag rather than by id, and they append the key's
		// visible text; a key labelled "7" adds 7.
		if (keytag != null && "number_button".equals(keytag)) {
			TextView key = (TextView) v;
			mPasswordField.append(key.getText());
			return;
		}

		switch (v.getId()) {
			case R.id.t9_key_backspace:
				final Editable editable = mPasswordField.getText();
				final int charCount = editable.length();
				// Removes only the last character, so "123" becomes "12". An empty field is left
				// alone instead of deleting a range with a negative start.
				if (charCount > 0) {
					editable.delete(charCount - 1, charCount);
				}
				break;

			case R.id.t9_key_clear:
				mPasswordField.setText(null);

				break;
		}
	}

	/**
	 * Returns the text input currently
	 * @return the text of the registered field
	 */
	public String getInputText() { return mPasswordField.getText().toString();}


	/**
	 * Unchecked cast to whatever type the caller expects; if the view has a different type, the
	 * call site fails with a ClassCastException.
	 */
	protected <T extends View> T findTypedView(@IdRes int id) {
		return (T) super.findViewById(id);
	}
}
