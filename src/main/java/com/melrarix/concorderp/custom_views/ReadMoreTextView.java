package com.melrarix.concorderp.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for long remarks: text past TRIM_LENGTH characters is cut and ends in "... Read more";
 * a tap shows the whole text (ending in " Read less") and another tap cuts it again.
 */
public class ReadMoreTextView extends AppCompatTextView {

    private static final int TRIM_LENGTH = 120;
    private static final String READ_MORE = "... Read more";
    private static final String READ_LESS = " Read less";

    // No initialisers: TextView's constructor already calls setText, before field initialisers
    // would run, and they would wipe what it stored.
    private CharSequence fullText;
    private BufferType bufferType;
    private boolean expanded;

    public ReadMoreTextView(Context context) {
        super(context);
        init();
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                showText();
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        bufferType = type;
        showText();
    }

    private void showText() {
        CharSequence shown = fullText;
        if (fullText != null && fullText.length() > TRIM_LENGTH) {
            shown = expanded ? fullText + READ_LESS : fullText.subSequence(0, TRIM_LENGTH) + READ_MORE;
        }
        super.setText(shown, bufferType);
    }
}
