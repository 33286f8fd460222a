package com.melrivik.notebook.components;

import android.content.Context;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

/**
 * The editable twin of LinedTextView: it takes typed text, styled as an EditText, and keeps that
 * text when its view state is saved and restored.
 */
public class LinedEditText extends LinedTextView {

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return ArrowKeyMovementMethod.getInstance();
    }

    @Override
    public boolean getFreezesText() {
        return true;
    }
}
